import static org.junit.Assert.*;
import java.util.Vector;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The scene graph's rules: fixed-point transforms, the update pass, bounding spheres, frustum and tile culling. */
@RunWith(Phone.class)
public class SceneRulesTest {
  /**
   * Components form a 3x4 row-major matrix in units of 1/4096, with the translation at indices 3,
   * 7 and 11. The tolerance of 2 allows for fixed-point rounding.
   */
  private static void assertMatrix(int[] expected, Camera2 m) {
    for (int i = 0; i < 12; i++) {
      assertEquals("component " + i, expected[i], m.components[i], 2);
    }
  }

  /**
   * The translation lands unrotated in the last column: a below keeps 100 at index 3 after its
   * quarter turn.
   */
  private static Camera2 matrix(int ex, int ey, int ez, int x, int y, int z) {
    Camera2 m = new Camera2();
    m.rotate(ex, ey, ez);
    m.translate(x, y, z);
    return m;
  }

  @Test
  public void transformsMatchKnownValues() {
    // a quarter turn about y (1024 = 90 degrees) at (100, 0, 0)
    Camera2 a = matrix(0, 1024, 0, 100, 0, 0);
    assertMatrix(new int[] {0, 0, 4096, 100, 0, 4096, 0, 0, -4096, 0, 0, 0}, a);
    Camera2 b = matrix(1024, 0, 0, 0, 0, 4096);
    assertMatrix(new int[] {4096, 0, 0, 0, 0, 0, -4096, 0, 0, 4096, 0, 4096}, b);
    // a * b: b's rotation after a's, b's translation turned by a
    assertMatrix(new int[] {0, 4096, 0, 4196, 0, 0, -4096, 0, -4096, 0, 0, 0}, a.multiply(b, new Camera2()));
    Camera2 c = new Camera2();
    c.set(a);
    c.multiply(b);
    // The in-place multiply must give the same result as the form that writes into a new matrix.
    assertMatrix(a.multiply(b, new Camera2()).components, c);
    // the inverse: transposed rotation, translation turned back and negated
    Camera2 inverse = a.invert(new Camera2());
    assertMatrix(new int[] {0, 0, -4096, 0, 0, 4096, 0, 0, 4096, 0, 0, -100}, inverse);
    // A fresh Camera2 is the identity, so a times its inverse must equal it.
    assertMatrix(new Camera2().components, a.multiply(inverse, new Camera2()));
    // Removing the translation gives (0, 0, -50), and the transposed rotation turns that into (50,
    // 0, 0).
    Cursor p = a.toLocal(new Cursor(100, 0, -50));
    assertEquals(50, p.x);
    assertEquals(0, p.z);
    // the order of the Euler angles: 0 is Rx*Ry*Rz, 3 (front wheels) is Ry*Rx*Rz
    assertMatrix(new int[] {0, 0, 4096, 0, 4096, 0, 0, 0, 0, 4096, 0, 0}, matrix(1024, 1024, 0, 0, 0, 0));
    Camera2 wheel = new Camera2();
    wheel.setLayer((short) 3);
    wheel.rotate(1024, 1024, 0);
    assertMatrix(new int[] {0, 4096, 0, 0, 0, 0, -4096, 0, -4096, 0, 0, 0}, wheel);
    // scale adds to the angles, rotate keeps the translation
    b.scale(-1024, 0, 0);
    // b was turned 1024 about x, so adding -1024 leaves no rotation and keeps the translation 4096
    // on z.
    assertMatrix(new int[] {4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 4096}, b);
    // set axes: the columns, translation kept
    b.setAxes(new Cursor(0, 0, -4096), new Cursor(0, 4096, 0), new Cursor(4096, 0, 0));
    // Column 0 is components 0, 4 and 8, which holds the x axis (0, 0, -4096).
    assertMatrix(new int[] {0, 0, 4096, 0, 0, 4096, 0, 0, -4096, 0, 0, 4096}, b);
  }

  @Test
  public void childWorldTransformFollowsItsParent() {
    NodeContainer root = new NodeContainer();
    NodeContainer car = new NodeContainer();
    SceneObject wheel = Actor.createMesh("wheel", "/content/3d/black_w_01", 300);
    root.addChild(car);
    car.addChild(wheel);
    wheel.setPosition(500, 0, 0);
    car.setRotation(0, 1024, 0);
    car.setPosition(8192, 0, 4096);
    root.update(false);
    // The car's quarter turn maps the wheel's (500, 0, 0) to (0, 0, -500), so with (8192, 0, 4096)
    // added the wheel is at (8192, 0, 3596).
    assertEquals(8192, wheel.getOriginX());
    assertEquals(4096 - 500, wheel.getOriginZ());
    // only the parent moves: the child follows at the next update of the root
    car.translate(1000, 200, 0);
    root.update(false);
    // translate adds in the parent's frame, unturned: x goes from 8192 to 9192 although the car is
    // rotated.
    assertEquals(9192, wheel.getOriginX());
    assertEquals(200, wheel.getOriginY());
    assertEquals(3596, wheel.getOriginZ());
    assertEquals(1024, car.getLocalPosition().y);
    // the group's sphere holds the child's
    assertTrue(root.bounds.radius >= 300);
    assertEquals(9192, root.bounds.center.x, 300);
  }

  @Test
  public void mergeGivesSmallestSphereAroundBoth() {
    ViewVolume a = new ViewVolume();
    ViewVolume b = new ViewVolume();
    b.setBounds(1000, 0, 0, 100);
    // A fresh ViewVolume counts as empty.
    a.mergeBounds(b);
    assertEquals("an empty sphere takes the other", 1000, a.center.x);
    assertEquals(100, a.radius);
    b.setBounds(-1000, 0, 0, 100);
    a.mergeBounds(b);
    // Spheres at x = -1000 and x = 1000 with radius 100 give centre 0 and radius 1000 + 100.
    assertEquals(0, a.center.x, 1);
    assertEquals(1100, a.radius, 1);
    b.setBounds(0, 500, 0, 200);
    a.mergeBounds(b);
    assertEquals("inside: unchanged", 1100, a.radius, 1);
    b.setBounds(0, 0, 0, 0);
    a.mergeBounds(b);
    assertEquals(1100, a.radius, 1);
    b.setBounds(0, 0, 0, 5000);
    a.mergeBounds(b);
    assertEquals("around this one: the other", 5000, a.radius);
  }

  @Test
  public void frustumKeepsSpheresBetweenItsPlanes() {
    // 67.5 degrees wide, near 100, far 8192, looking down -z from (0, 0, 0)
    Camera camera = Camera.create(176, 220, 768, 100, 8192);
    // The planes come from update, so each move below is followed by one before isVisible.
    camera.update(false);
    assertTrue(camera.isVisible(sphere(0, 0, -1000, 10)));
    assertFalse("behind", camera.isVisible(sphere(0, 0, 1000, 10)));
    assertFalse("nearer than near", camera.isVisible(sphere(0, 0, -50, 10)));
    // The sphere reaches z = -110, past the near plane at 100.
    assertTrue(camera.isVisible(sphere(0, 0, -50, 60)));
    assertFalse("beyond far", camera.isVisible(sphere(0, 0, -8300, 10)));
    assertFalse("left of 33.75 degrees", camera.isVisible(sphere(-1000, 0, -1000, 10)));
    assertFalse("above", camera.isVisible(sphere(0, 1000, -1000, 10)));
    // The centre is 45 degrees off the axis, about 276 units outside the side plane, so a radius
    // of 300 overlaps it.
    assertTrue("overlaps the side", camera.isVisible(sphere(-1000, 0, -1000, 300)));
    // This centre is about 31 degrees off the axis, inside the half angle of 33.75.
    assertTrue(camera.isVisible(sphere(-600, 0, -1000, 10)));
    // turned 90 degrees left and moved: it looks down -x from (5000, 0, 0)
    camera.setRotation(0, 1024, 0);
    camera.setPosition(5000, 0, 0);
    camera.update(false);
    assertTrue(camera.isVisible(sphere(4000, 0, 0, 10)));
    assertFalse(camera.isVisible(sphere(5000, 0, -1000, 10)));
  }

  private static ViewVolume sphere(int x, int y, int z, int r) {
    ViewVolume v = new ViewVolume();
    v.setBounds(x, y, z, r);
    return v;
  }

  @Test
  public void tileGridDrawsOnlyVisibleTilesAroundTheCamera() {
    // The renderer's canvas and output, used by draw, must exist first.
    Menus.until("the game's renderer", LanguageMenu.class);
    // 7 x 7 tiles, window of one tile around the camera, which stands on tile (3, 3) looking down -z
    SceneObject[] tiles = new SceneObject[49];
    for (int i = 0; i < tiles.length; i++) {
      tiles[i] = Actor.createMesh("tile", "/content/3d/d_s_01", 500);
      // Tile i sits at column i % 7 and row i / 7, 4096 apart, so tile (col, row) is index row * 7
      // + col.
      tiles[i].setPosition(i % 7 * 4096, 0, i / 7 * 4096);
    }
    TileGrid grid = new TileGrid(tiles, new int[49], new Handler[][] {new Handler[0]}, 7, 7, 1);
    // A far plane of 16384 reaches (3, 1), so only the window leaves it out.
    Camera camera = Camera.create(176, 220, 768, 100, 16384);
    camera.setPosition(3 * 4096, 0, 3 * 4096);
    // (3, 2) ahead and (3, 3) under the camera; (3, 1) is ahead but outside the window; the rest is beside or behind
    Vector drawn = draw(grid, camera);
    assertEquals(2, drawn.size());
    assertTrue(drawn.contains(node(tiles[3 * 7 + 3])));
    assertTrue(drawn.contains(node(tiles[2 * 7 + 3])));
    // turned to look down -x: (2, 3) ahead, (1, 3) outside the window
    camera.setRotation(0, 1024, 0);
    drawn = draw(grid, camera);
    assertEquals(2, drawn.size());
    assertTrue(drawn.contains(node(tiles[3 * 7 + 2])));
  }

  /** The nodes the grid draws through a queue of the game's renderer, seen by the camera. */
  private static Vector draw(TileGrid grid, Camera camera) {
    final Vector drawn = new Vector();
    // The swap happens under the canvas lock, so nothing else drawing under that lock sees the
    // recording renderer.
    synchronized (GameConfig.canvas) {
      Graphics3D game = Graphics3DRenderer.graphics3D;
      // This renderer records each node instead of drawing it.
      Graphics3DRenderer.graphics3D = new Graphics3D() {
        public void render(Node node, Transform transform) {
          drawn.addElement(node);
        }
      };
      RenderQueue queue = new RenderQueue(GameConfig.output);
      queue.setCamera(camera);
      camera.update(false);
      grid.render(camera, queue);
      queue.renderLayers();
      Graphics3DRenderer.graphics3D = game;
    }
    return drawn;
  }

  private static Object node(SceneObject model) {
    // drawn holds M3G nodes, so a tile is matched through its rootNode field.
    return Phone.field(model, "rootNode");
  }
}
