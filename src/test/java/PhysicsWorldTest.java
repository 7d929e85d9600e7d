import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The physics world's step (Callback): gravity, the track's handlers through the tile grid, car against car. */
@RunWith(Phone.class)
public class PhysicsWorldTest {
  /** A 3x3 map of floor tiles (floor at y 0), each with the given extra handler; physics z is the map z negated. */
  private static Callback world(Handler extra) {
    Callback w = new Callback();
    Handler floor = new BoxBounce(-2048, 2048, -2048, 2048, 0);
    // All nine cells use handler list 1; list 0 is empty and unused.
    Handler[] tile = extra == null ? new Handler[] {floor} : new Handler[] {floor, extra};
    w.trackData = new TileGrid(new SceneObject[9], new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1},
        new Handler[][] {new Handler[0], tile}, 3, 3, 1);
    return w;
  }

  private static SoftCube car(Callback w, float x, float y, float z) {
    // A 120 x 70 x 220 box. Each corner takes 10 floats of mesh.points, and the asserts read
    // offsets 4, 5, 6 as x, y, z.
    SoftCube c = new SoftCube(120, 70, 220, x, y, z, 0.1f, 0.1f);
    c.accept(w);
    return c;
  }

  @Test
  public void droppedBoxComesToRestUprightOnTheFloor() {
    Callback w = world(null);
    // Dropped from y 150 onto the floor at y 0. 100 steps of 50 ms give it 5 s to settle.
    SoftCube c = car(w, 4096, 150, -4096);
    w.start();
    for (int s = 0; s < 100; s++) {
      w.update(50);
    }
    float[] p = c.mesh.points;
    for (int i = 0; i < 4; i++) {
      // Corners 0-3 are the bottom and 4-7 the top. An upright box keeps its top near 70, so above
      // 55.
      assertEquals("bottom corner " + i, 0, p[10 * i + 5], 1);
      assertTrue("upright, not flattened", p[10 * i + 45] > 55);
      assertEquals("at rest", 0, p[10 * i + 5] - p[10 * i + 8], 0.1);
      assertTrue(c.mesh.dirty[i]);
      assertFalse(c.mesh.dirty[i + 4]);
    }
    // Corner 0 lies half the width, 60, below the centre x: 4036 + 60 = 4096.
    assertEquals("does not slide away", 4096, p[4] + 60, 5);
    assertFalse("resting on a floor is no hit", c.mesh.moved);
  }

  @Test
  public void wallStopsBoxAndReportsTheHit() {
    // wall on the map's -z side of each tile, pushing back to map z = tile z - 900 (physics z = 900 - tile z)
    Callback w = world(new BoundsConstraint(-2048, 2048, -2048, -900, (short) 3));
    // y 35 is half the 70 height, so the box starts standing on the floor.
    SoftCube c = car(w, 4096, 35, -4096);
    w.start();
    boolean hit = false;
    float reach = -10000;
    for (int s = 0; s < 100; s++) {
      // For the first 30 steps every corner is pushed 8 further along physics z, towards the wall.
      for (int i = 0; s < 30 && i < 8; i++) {
        c.mesh.points[10 * i + 6] += 8;
      }
      w.update(50);
      hit |= c.mesh.moved;
      for (int i = 0; i < 8; i++) {
        reach = Math.max(reach, c.mesh.points[10 * i + 6]);
      }
    }
    assertTrue(hit);
    // At map z 4096 the wall stops the box at physics z 900 - 4096 = -3196.
    assertEquals("stopped at the wall", 900 - 4096, reach, 1);
    w.update(50);
    assertFalse("the hit is cleared each step", c.mesh.moved);
  }

  @Test
  public void carsPushEachOtherApart() {
    Callback w = world(null);
    SoftCube a = car(w, 4096, 35, -4096);
    // Centres 100 apart with a width of 120 overlap by 20, so the first step already reports both
    // as hit.
    SoftCube b = car(w, 4196, 35, -4096);
    w.start();
    w.update(50);
    assertTrue(a.mesh.moved && b.mesh.moved);
    for (int s = 0; s < 40; s++) {
      w.update(50);
    }
    // 4036 and 4136 are the starting x of corner 0 of each car.
    assertTrue("pushed apart", a.mesh.points[4] < 4036 - 50 && b.mesh.points[4] > 4136 + 50);
  }

  @Test
  public void carLeftWithItsFrontOverturnedIsPutBackOnItsWheels() throws Exception {
    Callback w = world(null);
    NodeContainer[] wheels = {new NodeContainer(), new NodeContainer(), new NodeContainer(), new NodeContainer()};
    Controls car = new Controls(120, 70, 220, 0, 0, 0, new NodeContainer(), wheels);
    car.applyInput(w);
    w.start();
    car.setTransform(4096, -35, 4096, 1024);
    float[] p = ((SoftCube) Phone.field(car, "physics")).mesh.points;
    // the state a roll-over left behind in a race: rear on its wheels, front corners 2, 3 swapped with 6, 7
    for (int i = 25; i <= 35; i += 10) {
      p[i] = p[i + 3] = 64;
      p[i + 40] = p[i + 43] = 0;
    }
    for (int s = 0; s < 80; s++) {
      car.update(50);
      w.update(50);
    }
    for (int i = 0; i < 4; i++) {
      // Each top corner must end more than 20 above its bottom corner.
      assertTrue("corner " + (i + 4) + " above corner " + i, p[10 * i + 45] > p[10 * i + 5] + 20);
    }
    assertTrue("front wheels on the ground", ((SoftCube) Phone.field(car, "physics")).mesh.dirty[2]);
  }
}
