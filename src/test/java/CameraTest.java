import static org.junit.Assert.*;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start, the main menu and the race seen through the scene graph: the intro's track camera keeps the car that
 * drives along the route of splash.wb1 in view, the menu's track cameras follow the car along track 1, the race's
 * chase camera follows the player's car. Every 3D frame goes through RenderQueue and Graphics3DRenderer (bind, clear,
 * draw, release).
 */
@RunWith(Phone.class)
public class CameraTest {
  /** Checks the frame order and keeps the view-space positions drawn in the last frame. */
  static class Recorder extends Graphics3D {
    /**
     * bound is true between bindTarget and releaseTarget; error keeps the last ordering fault;
     * frames counts bound frames per screen class name.
     */
    boolean bound;
    String error;
    Hashtable frames = new Hashtable();
    Vector drawing = new Vector(), drawn = new Vector(), tiles;
    TileGrid grid;

    /**
     * A second bind before a release means the previous frame never ended.
     */
    public void bindTarget(Object target) {
      if (bound) {
        error = "bound twice: a frame did not end";
      }
      bound = true;
      // A new vector per frame, so drawn holds only complete frames, swapped in at release.
      drawing = new Vector();
      String screen = Menus.current().getClass().getName();
      Integer n = (Integer)frames.get(screen);
      frames.put(screen, new Integer(n == null ? 1 : n.intValue() + 1));
    }

    public void render(Node node, Transform transform) {
      if (!bound) {
        error = "drawn outside a frame";
      }
      // The tile root nodes are re-read only when Level.tileGrid becomes a different non-null
      // grid; a null grid keeps the old list.
      if (Level.tileGrid != grid && Level.tileGrid != null) {
        grid = Level.tileGrid;
        SceneObject[] all = (SceneObject[])Phone.field(grid, "tiles");
        tiles = new Vector();
        for (int i = 0; i < all.length; i++) {
          tiles.addElement(all[i] == null ? null : Phone.field(all[i], "rootNode"));
        }
      }
      float[] m = new float[16];
      transform.get(m);
      // m is row-major, so m[3], m[7], m[11] are the node's view-space position; the fourth value
      // is 1 for a tile root node, else 0.
      drawing.addElement(new float[] {m[3], m[7], m[11], Level.tileGrid != null && tiles.contains(node) ? 1 : 0});
    }

    public void releaseTarget() {
      bound = false;
      drawn = drawing;
    }
  }

  static Recorder recorder = new Recorder();

  /**
   * Samples the screen's camera and the car for ms: the camera looks at the car, not farther than maxDistance, the
   * last frame drew the car where the camera sees it and only tiles within two tiles of the camera's. Returns how far
   * the car moved and how much the camera moved and turned.
   */
  static double[] follow(String what, Class screen, long ms, double minCos, double maxDistance) {
    int[] first = null, c = null, start = null;
    double carMoved = 0;
    // Samples every 200 ms until ms have passed; c ends up holding the last sample.
    for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Phone.sleep(200)) {
      // Car, camera and the last recorded frame are read together under the canvas lock.
      synchronized (GameConfig.canvas) {
        SceneObject car = Engine.carNode;
        c = (int[])((Camera)Phone.field(Menus.current(), "camera")).worldTransform.components.clone();
        if (first == null) {
          first = c;
          start = new int[] {car.getOriginX(), car.getOriginZ()};
        }
        carMoved = Math.max(carMoved, Math.abs(car.getOriginX() - start[0]) + Math.abs(car.getOriginZ() - start[1]));
        double dx = car.getOriginX() - c[3], dy = car.getOriginY() - c[7], dz = car.getOriginZ() - c[11];
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // c[2], c[6], c[10] are the camera's z axis in 4096 fixed point, and the camera looks down
        // -z. A car straight ahead gives (dx, dy, dz) = -d times that axis, so cos is 1.
        double cos = -(dx * c[2] + dy * c[6] + dz * c[10]) / 4096 / d;
        assertTrue(what + ": car in view, cos " + cos, cos > minCos);
        assertTrue(what + ": car near, " + d, d < maxDistance);
        boolean drawn = false;
        int tiles = 0;
        for (int i = 0; i < recorder.drawn.size(); i++) {
          float[] v = (float[])recorder.drawn.elementAt(i);
          // The car counts as drawn if some node lies in front (view z below 0) at a view distance
          // within 200 of the world distance d.
          drawn |= v[2] < 0 && Math.abs(Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) - d) < 200;
          if (v[3] == 1) {
            tiles++;
            // Rows 0 and 2 of the rotation turn the view-space offset back into world x and z
            // offsets from the camera. 10300 is just over 2.5 × 4096 = 10240.
            double x = (c[0] * v[0] + c[1] * v[1] + c[2] * v[2]) / 4096, z = (c[8] * v[0] + c[9] * v[1] + c[10] * v[2]) / 4096;
            assertTrue(what + ": tile " + x + "," + z + " from the camera", Math.abs(x) < 10300 && Math.abs(z) < 10300);
          }
        }
        assertTrue(what + ": car drawn", drawn);
        assertTrue(what + ": tiles drawn", tiles > 0);
      }
    }
    // Adds up the change in the 12 components of the 3x4 rotation and translation, so both moving
    // and turning count.
    double moved = 0;
    for (int i = 0; i < 12; i++) {
      moved += Math.abs(c[i] - first[i]);
    }
    return new double[] {carMoved, moved};
  }

  @Test
  public void camerasFollowTheCarInIntroMenuAndRace() {
    Menus.until("language page", LanguageMenu.class);
    synchronized (GameConfig.canvas) {
      // The recorder is swapped in before the intro starts, so every later 3D frame passes through
      // it.
      Graphics3DRenderer.graphics3D = recorder;
    }
    Menus.startPages(0, true);
    Menus.until("intro", SplashScene.class);
    // the car drives along the route into the fixed track camera's view, stops, then drives on
    double[] intro = follow("intro", SplashScene.class, 6500, 0.9, 8000);
    assertTrue("intro car moves " + intro[0], intro[0] > 2000);
    assertTrue("intro camera turns " + intro[1], intro[1] > 1000);

    Menus.mainMenu();
    double[] menu = follow("menu", MainMenuScreen.class, 3000, 0.9, 8000);
    assertTrue("menu car moves " + menu[0], menu[0] > 200);
    assertTrue("menu camera turns " + menu[1], menu[1] > 100);

    Menus.start(Menus.toRace(false));
    // The throttle key depends on the gearbox setting.
    int throttle = Controls.manualGearbox ? '1' : Phone.UP;
    Phone.hold(throttle, true);
    // The chase camera is held to a narrower view (cos 0.95) and a shorter distance (1000) than
    // the track cameras.
    double[] race = follow("race", LevelScene.class, 5000, 0.95, 1000);
    Phone.hold(throttle, false);
    assertTrue("race car moves " + race[0], race[0] > 500);
    assertTrue("chase camera moves " + race[1], race[1] > 500);

    synchronized (GameConfig.canvas) {
      // A null error means no frame was bound twice and nothing was drawn outside a frame.
      assertNull(recorder.error, recorder.error);
      // The keys match getClass().getName() as bindTarget stores them. Each screen must have drawn
      // more than two frames.
      String[] screens = {"SplashScene", "MainMenuScreen", "GameScreen", "CameraScene", "LevelScene"};
      for (int i = 0; i < screens.length; i++) {
        Integer frames = (Integer)recorder.frames.get(screens[i]);
        assertTrue(screens[i] + " frames " + frames, frames != null && frames.intValue() > 2);
      }
    }
  }
}
