/*
 * Checks the level loader against the game's level files, run through the Phone runner so
 * resources load as on the phone. The first test loads track 2 and reads back its title,
 * difficulty, start, route, checkpoints, sky box, tile heights, tile objects and camera. The
 * second test loads the splash level and tracks 1 to 12. It checks that start, checkpoints and
 * route agree, and that a physics box dropped at each route point settles upright on the floor.
 * Models must be registered once before any load, and Level.reset after each test clears the
 * static level state the tests share.
 */
import static org.junit.Assert.*;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The level files as Level.load reads them (inside the phone, beside the game waiting on its first page). */
@RunWith(Phone.class)
public class LevelFileTest {
  @BeforeClass
  public static void registerModels() throws Exception {
    // Loading a level needs the car and tile models, so they are registered once per class through
    // the same private method the game runs.
    Menus.registerModels();
  }

  @After
  public void unload() {
    // Level keeps its data in static fields shared with the running game, so each test leaves them
    // empty.
    Level.reset();
  }

  @Test
  public void readsEveryKeyOfTrackTwo() {
    Level.reset();
    assertEquals(0, Level.load("/content/level/2.wb1", false));
    assertEquals("Dune Loop", Level.title);
    assertEquals(1, Level.difficulty, 0);
    assertArrayEquals(new float[] {9216, -100, 0, -90}, Level.startPosition, 0);
    assertEquals(6 * 4 + 1, Level.getLength());
    assertEquals(17, Level.route.pointCount);
    assertEquals(20480, Level.route.getCoordinate(4, 0), 0);
    assertEquals("route z is the physics z, the map z negated", -4096, Level.route.getCoordinate(4, 2), 0);
    // 34 ints are 17 x, z pairs, so indices 6 and 7 are the fourth pair: x 19880, map z 600.
    assertEquals(34, Level.checkpointPath.length);
    assertEquals(19880, Level.checkpointPath[6]);
    assertEquals(600, Level.checkpointPath[7]);
    assertNotNull(Level.skyBox);
    // MAP rows are j (z), columns i (x); each tile type has its own handlers
    TileGrid grid = Level.trackModel;
    assertEquals("corner tile floor", 0, grid.heightAt(0, 0));
    // heightAt takes map x and map z and gives Integer.MIN_VALUE where no tile floor lies.
    assertEquals("empty tile", Integer.MIN_VALUE, grid.heightAt(4096, 4096));
    assertEquals("bridge", 384, grid.heightAt(2 * 4096, 3 * 4096));
    assertEquals("slope halfway down", 192, grid.heightAt(3 * 4096, 3 * 4096), 1);
    assertEquals(0, grid.heightAt(5 * 4096, 1 * 4096));
    // nextTileObjects then returns the objects of the region just set, here at map x 16384, z 0.
    grid.setRegion(4 * 4096, 0, 0);
    assertEquals("floor and two walls", 3, grid.nextTileObjects().length);
    Camera c = Level.cameraAt(21000, 5000);
    assertEquals(21680, c.localTransform.getOriginX());
    assertEquals(-900, c.localTransform.getOriginY());
    assertEquals(5296, c.localTransform.getOriginZ());
  }

  @Test
  public void everyTrackCarriesACarAlongItsRoute() {
    // n 0 loads the splash level, whose checkpoints are not checked; 1 to 12 are the numbered
    // tracks.
    for (int n = 0; n <= 12; n++) {
      String file = "/content/level/" + (n == 0 ? "splash" : "" + n) + ".wb1";
      Level.reset();
      Level.load(file, false);
      Path r = Level.route;
      assertTrue(file, Level.title != null && Level.difficulty >= 0 && Level.difficulty <= 2);
      assertEquals(file + " start = route[0]", Level.startPosition[0], r.getCoordinate(0, 0), 0);
      // The start position's z is map z, so it is compared with the route z negated.
      assertEquals(file + " start = route[0]", Level.startPosition[2], -r.getCoordinate(0, 2), 0);
      int[] cp = n == 0 ? new int[0] : Level.checkpointPath;
      // Pair 0 is skipped; each later pair must lie within 1000 on x and on map z of some route
      // point.
      for (int k = 2; k < cp.length; k += 2) {
        boolean onRoute = false;
        for (int i = 0; i < r.pointCount; i++) {
          onRoute |= Math.abs(cp[k] - r.getCoordinate(i, 0)) < 1000 && Math.abs(cp[k + 1] + r.getCoordinate(i, 2)) < 1000;
        }
        assertTrue(file + " checkpoint " + k / 2 + " on the route", onRoute);
      }
      for (int i = 0; i < r.pointCount; i++) {
        // The modulo wraps to point 0, so the leg from the last point back to the start must also
        // be longer than 1000.
        int j = (i + 1) % r.pointCount;
        float dx = r.getCoordinate(j, 0) - r.getCoordinate(i, 0);
        float dz = r.getCoordinate(j, 2) - r.getCoordinate(i, 2);
        assertTrue(file + " route points more than 1000 apart", dx * dx + dz * dz > 1000 * 1000);
        // a box dropped on the route point rests on the track's floor there
        int x = (int) r.getCoordinate(i, 0);
        int z = (int) -r.getCoordinate(i, 2);
        int floor = Level.trackModel.heightAt(x, z);
        assertTrue(file + " floor under route point " + i, floor > Integer.MIN_VALUE);
        Callback w = new Callback();
        w.trackData = Level.trackModel;
        // Dropped 60 above the floor at physics z; points[5] is the bottom corner's height and
        // points[45] the corner above it.
        SoftCube car = new SoftCube(120, 70, 220, x, floor + 60, -z, 0.2f, 0.75f);
        car.accept(w);
        w.start();
        // 40 steps of 50 give two simulated seconds to settle, within 40 of the floor.
        for (int s = 0; s < 40; s++) {
          w.update(50);
        }
        assertEquals(file + " resting at route point " + i, floor, car.mesh.points[5], 40);
        assertTrue(file + " upright at route point " + i, car.mesh.points[45] > car.mesh.points[5] + 20);
      }
    }
  }
}
