import static org.junit.Assert.*;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs 1, 2 and 6 seen through the scene graph: the intro's track camera keeps the car that drives along the route
 * of splash.wb1 in view, the menu's track cameras follow the car along track 1, the race's chase camera follows the
 * player's car. Every 3D frame goes through RenderQueue and Graphics3DRenderer (bind, clear, draw, release).
 */
@RunWith(Phone.class)
public class CameraJobTest {
  /** Checks the frame order and keeps the view-space positions drawn in the last frame. */
  static class Recorder extends Graphics3D {
    boolean bound;
    String error;
    Hashtable frames = new Hashtable();
    Vector drawing = new Vector(), drawn = new Vector(), tiles;
    TileGrid grid;

    public void bindTarget(Object target) {
      if (bound) {
        error = "bound twice: a frame did not end";
      }
      bound = true;
      drawing = new Vector();
      String screen = GameConfig.screenManager.current.getClass().getName();
      Integer n = (Integer)frames.get(screen);
      frames.put(screen, new Integer(n == null ? 1 : n.intValue() + 1));
    }

    public void render(Node node, Transform transform) {
      if (!bound) {
        error = "drawn outside a frame";
      }
      if (Level.tileGrid != grid && Level.tileGrid != null) {
        grid = Level.tileGrid;
        SceneObject[] all = (SceneObject[])Menus.field(grid, TileGrid.class, "tiles");
        tiles = new Vector();
        for (int i = 0; i < all.length; i++) {
          tiles.addElement(all[i] == null ? null : Menus.field(all[i], Model.class, "rootNode"));
        }
      }
      float[] m = new float[16];
      transform.get(m);
      drawing.addElement(new float[] {m[3], m[7], m[11], Level.tileGrid != null && tiles.contains(node) ? 1 : 0});
    }

    public void releaseTarget() {
      bound = false;
      drawn = drawing;
    }
  }

  static Recorder recorder = new Recorder();

  /** The screen's camera, the car's distance from it and the cosine between its view and the car. */
  static double[] view(Class screen, SceneObject car) {
    Camera camera = (Camera)Menus.field(GameConfig.screenManager.current, screen, "camera");
    int[] c = camera.worldTransform.components;
    double dx = car.getOriginX() - c[3], dy = car.getOriginY() - c[7], dz = car.getOriginZ() - c[11];
    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
    return new double[] {d, -(dx * c[2] + dy * c[6] + dz * c[10]) / 4096 / d, c[3], c[7], c[11], c[2], c[6], c[10]};
  }

  /** Samples the camera and car for ms; asserts the car stays in view; returns how far car and camera view moved. */
  static double[] follow(String what, Class screen, long ms, double minCos, double maxDistance) {
    double[] first = null, last = null;
    int[] start = null;
    double carMoved = 0;
    for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Phone.sleep(200)) {
      synchronized (GameConfig.canvas) {
        SceneObject car = Engine.carNode;
        last = view(screen, car);
        if (first == null) {
          first = last;
          start = new int[] {car.getOriginX(), car.getOriginZ()};
        }
        assertTrue(what + ": car in view, cos " + last[1], last[1] > minCos);
        assertTrue(what + ": car near, " + last[0], last[0] < maxDistance);
        carMoved = Math.max(carMoved, Math.abs(car.getOriginX() - start[0]) + Math.abs(car.getOriginZ() - start[1]));
        assertCarDrawn(what, ((Camera)Menus.field(GameConfig.screenManager.current, screen, "camera")).worldTransform.components, last[0]);
      }
    }
    double turned = 0;
    for (int i = 2; i < 8; i++) {
      turned += Math.abs(last[i] - first[i]);
    }
    return new double[] {carMoved, turned};
  }

  /** The last frame drew something where the camera sees the car, and only tiles within two of the camera's. */
  static void assertCarDrawn(String what, int[] camera, double distance) {
    boolean car = false;
    int tiles = 0;
    for (int i = 0; i < recorder.drawn.size(); i++) {
      float[] v = (float[])recorder.drawn.elementAt(i);
      double d = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
      car |= v[2] < 0 && Math.abs(d - distance) < 200;
      if (v[3] == 1) {
        tiles++;
        double x = (camera[0] * v[0] + camera[1] * v[1] + camera[2] * v[2]) / 4096;
        double z = (camera[8] * v[0] + camera[9] * v[1] + camera[10] * v[2]) / 4096;
        assertTrue(what + ": tile " + x + "," + z + " near the camera", Math.abs(x) < 10300 && Math.abs(z) < 10300);
      }
    }
    log(what + " n=" + recorder.drawn.size() + " tiles=" + tiles + " dist=" + (int) distance + " car=" + car);
    assertTrue(what + ": car drawn", car);
    assertTrue(what + ": tiles drawn", tiles > 0);
  }

  static void log(String l) { try { java.io.FileWriter w = new java.io.FileWriter("/tmp/p2probe/out.txt", true); w.write(l + "\n"); w.close(); } catch (Exception e) {} }
  /** Presses fire (menu item, class, track, car, gearbox) until the screen shows. */
  static void fireUntil(String what, final Class screen) {
    Phone.waitFor(what, 30000, new Phone.Condition() {
      public boolean holds() {
        Phone.press(Phone.FIRE);
        Phone.sleep(500);
        Object c = Menus.current();
        if (c instanceof CameraScene) log("cs open=" + Menus.field(c, CameraScene.class, "menuOpen") + " st=" + Menus.field(c, CameraScene.class, "state") + " car=" + GameConfig.playerCarId + " unl=" + Menus.field(c, CameraScene.class, "levelUnlocked") + " act=" + Menus.field(c, CameraScene.class, "active") + " d=" + Menus.field(c, CameraScene.class, "inputDelay") + " p=" + Menus.field(c, CameraScene.class, "paused"));
        return screen.isInstance(Menus.current());
      }
    });
  }

  @Test
  public void camerasFollowTheCarInIntroMenuAndRace() {
    Menus.until("language page", LanguageMenu.class);
    synchronized (GameConfig.canvas) {
      Graphics3DRenderer.graphics3D = recorder;
    }
    Phone.press(Phone.FIRE);
    Phone.waitFor("music question", 5000, new Phone.Condition() {
      public boolean holds() {
        return Menus.startPage() == 1;
      }
    });
    Phone.sleep(300);
    Phone.press(Phone.FIRE);
    Menus.until("intro", SplashScene.class);
    // the car drives along the route into the fixed track camera's view, stops, then drives on
    double[] intro = follow("intro", SplashScene.class, 6500, 0.8, 8000);
    assertTrue("intro car moves " + intro[0], intro[0] > 2000);
    assertTrue("intro camera turns " + intro[1], intro[1] > 1000);

    Menus.mainMenu();
    double[] menu = follow("menu", MainMenuScreen.class, 3000, 0.8, 8000);
    assertTrue("menu car moves " + menu[0], menu[0] > 200);
    assertTrue("menu camera turns " + menu[1], menu[1] > 100);

    fireUntil("track choice", GameScreen.class);
    fireUntil("car choice", CameraScene.class);
    fireUntil("race", LevelScene.class);
    Phone.waitFor("race started", 20000, new Phone.Condition() {
      public boolean holds() {
        Phone.press(Phone.FIRE);
        return ((Long)Menus.field(Menus.current(), LevelScene.class, "countdownTimer")).longValue() < 0;
      }
    });
    int throttle = Controls.reversing ? '1' : Phone.UP;
    Phone.hold(throttle, true);
    double[] race = follow("race", LevelScene.class, 5000, 0.95, 1000);
    Phone.hold(throttle, false);
    assertTrue("race car moves " + race[0], race[0] > 500);
    assertTrue("chase camera moves " + race[1], race[1] > 500);

    synchronized (GameConfig.canvas) {
      assertNull(recorder.error, recorder.error);
      String[] screens = {"SplashScene", "MainMenuScreen", "GameScreen", "CameraScene", "LevelScene"};
      for (int i = 0; i < screens.length; i++) {
        Integer frames = (Integer)recorder.frames.get(screens[i]);
        assertTrue(screens[i] + " frames " + frames, frames != null && frames.intValue() > 10);
      }
    }
  }
}
