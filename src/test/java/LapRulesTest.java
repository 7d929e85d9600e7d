/*
 * Moves cars through checkpoints by placing a NodeContainer and calling update, then checks the
 * counters. LapCounter follows Engine.cameraNode for the player, and LapTracker follows a
 * CarBuilder's chassis for a computer car. LevelScene's private isAhead is called through
 * reflection to check the ranking order. A tracker is also driven along each level's route in
 * 100-unit steps, so that lap and route point can be checked never to fall back.
 */
import static org.junit.Assert.*;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Lap and checkpoint counting (LapCounter for the player, LapTracker for a computer car) and the ranking rule. */
@RunWith(Phone.class)
public class LapRulesTest {
  // pair 0 is the start (never examined), then two checkpoints and the finish line
  private static final int[] CHECKPOINTS = {5000, 5000, 10000, 0, 20000, 0, 0, 0};

  private static NodeContainer at(NodeContainer car, int x, int z) {
    // update(false) after setPosition brings the new place into the node before a counter reads
    // it.
    car.setPosition(x, 0, z);
    car.update(false);
    return car;
  }

  @Test
  public void countsCheckpointsInOrderAndFinishesAfterTheLastLap() {
    NodeContainer car = new NodeContainer();
    Engine.cameraNode = car; // the game on its language page does not use it
    LapCounter counter = new LapCounter(CHECKPOINTS, 2);
    // 10999,-999 counts as checkpoint 1 though 11000,0 does not. Then 20000,0 and 0,0 complete the
    // lap. The first 20000,0 and 0,0 come out of order and count for nothing.
    int[][] drive = {{20000, 0}, {11000, 0}, {20000, 0}, {0, 0}, {10999, -999}, {20000, 0}, {0, 0}};
    for (int i = 0; i < drive.length; i++) {
      at(car, drive[i][0], drive[i][1]);
      counter.update(100 + 100 * i);
    }
    assertEquals("out of order or a miss by 1000 does not count; the start pair is skipped", 2, counter.getLap());
    assertFalse(counter.isFinished());
    at(car, 0, 0);
    counter.update(900);
    assertEquals("the finish line counts only after the checkpoints", 2, counter.getLap());
    int[][] lap2 = {{10000, 0}, {20000, 0}, {0, 0}};
    for (int i = 0; i < lap2.length; i++) {
      at(car, lap2[i][0], lap2[i][1]);
      counter.update(1000 + 100 * i);
    }
    // The first update came at time 100 and the line was reached at 1200, so the finish time is
    // 1100.
    assertTrue(counter.isFinished());
    assertEquals(2, counter.getLap());
    assertEquals("time from the first update to the line", 1100, counter.getFinishTime());
    counter.update(5000);
    assertEquals("the clock stops at the finish", 1100, counter.getFinishTime());
  }

  @Test
  public void computerCarFollowsItsChassis() {
    CarBuilder car = new CarBuilder();
    car.chassisNode = new NodeContainer();
    // Checkpoint 1, then 0,0 out of order, checkpoint 2, then the line at time 150. The first
    // update was at 0, so the finish time is 150.
    LapTracker tracker = new LapTracker(CHECKPOINTS, 1, car);
    int[][] drive = {{10000, 0}, {0, 0}, {20000, 0}, {0, 0}};
    for (int i = 0; i < drive.length; i++) {
      at((NodeContainer) car.chassisNode, drive[i][0], drive[i][1]);
      tracker.update(50 * i);
      assertEquals(i == 3, tracker.isFinished());
    }
    assertEquals(150, tracker.getFinishTime());
  }

  /**
   * A stub whose answers are fixed by the arguments, for feeding isAhead.
   */
  private static Racer racer(final boolean finished, final long time, final int lap, final int checkpoint, final int distance) {
    return new Racer() {
      public boolean isFinished() { return finished; }
      public long getFinishTime() { return time; }
      public int getLap() { return lap; }
      public int getCheckpoint() { return checkpoint; }
      public int getProgress() { return distance; }
      public void setRank(int rank) { }
      public void advanceRank() { }
      public int getRank() { return 0; }
    };
  }

  private static boolean ahead(Racer a, Racer b) throws Exception {
    // isAhead is private and static, so it is opened by reflection and invoked with a null
    // receiver.
    Method isAhead = LevelScene.class.getDeclaredMethod("isAhead", new Class[] {Racer.class, Racer.class});
    isAhead.setAccessible(true);
    return ((Boolean) isAhead.invoke(null, new Object[] {a, b})).booleanValue();
  }

  @Test
  public void ranksByFinishThenLapCheckpointAndDistance() throws Exception {
    Racer done = racer(true, 90000, 3, 0, 0);
    assertTrue("finished before running", ahead(done, racer(false, 0, 3, 11, 0)));
    assertFalse(ahead(racer(false, 0, 3, 11, 0), done));
    assertTrue("the faster finish", ahead(racer(true, 80000, 3, 0, 0), done));
    assertFalse(ahead(done, racer(true, 80000, 3, 0, 0)));
    assertTrue("a lap beats checkpoints", ahead(racer(false, 0, 2, 1, 900), racer(false, 0, 1, 11, 10)));
    assertTrue("then the checkpoint", ahead(racer(false, 0, 2, 5, 900), racer(false, 0, 2, 4, 10)));
    assertFalse(ahead(racer(false, 0, 2, 4, 10), racer(false, 0, 2, 5, 900)));
    // The distance is the way still left to the checkpoint, so the smaller value is ahead.
    assertTrue("then the shorter way to it", ahead(racer(false, 0, 2, 5, 100), racer(false, 0, 2, 5, 900)));
    assertFalse("a tie is not ahead", ahead(racer(false, 0, 2, 5, 100), racer(false, 0, 2, 5, 100)));
  }

  @Test
  public void aCarDrivingOnNeverDropsInRankAtTheFinishLine() {
    for (int n = 1; n <= 12; n++) {
      // Each track is loaded after a reset, and the last reset runs after the loop.
      Level.reset();
      Level.load("/content/level/" + n + ".wb1", false);
      Path route = Level.route;
      CarBuilder car = new CarBuilder();
      car.chassisNode = new NodeContainer();
      car.physics = new PhysicsBody(120, 70, 220, 0, 0, 0, new NodeContainer(), route);
      car.setOffset(0, 0, 1024); // on the grid, as LevelScene places the computer cars
      // Writing x and z into the physics world's mesh places the car along the route without
      // driving it.
      float[] mesh = ((SoftCube) Phone.field(car.physics, "world")).mesh.points;
      LapTracker tracker = new LapTracker(Level.checkpointPath, 2, car);
      int lap = 1, checkpoint = 0;
      // along the route from its first point round to its second, 100 units a step
      for (int i = 0; i <= route.pointCount; i++) {
        // The modulo wraps the index, so i equal to pointCount walks from the first point to the
        // second, and the one before it closes the loop from the last point back to 0.
        int a = i % route.pointCount, b = (i + 1) % route.pointCount;
        float dx = route.getCoordinate(b, 0) - route.getCoordinate(a, 0), dz = route.getCoordinate(b, 2) - route.getCoordinate(a, 2);
        // The segment length divided by 100 gives the step count. A 350-long segment gives 3
        // steps, at 0, 1/3 and 2/3 of the way, and one shorter than 100 gives none.
        int steps = (int) Math.sqrt(dx * dx + dz * dz) / 100;
        for (int s = 0; s < steps; s++) {
          mesh[4] = route.getCoordinate(a, 0) + dx * s / steps;
          mesh[6] = route.getCoordinate(a, 2) + dz * s / steps;
          // The chassis node takes the mesh z negated.
          at((NodeContainer) car.chassisNode, (int) mesh[4], -(int) mesh[6]);
          car.physics.update();
          tracker.update(0);
          // the ranking orders by lap, then by the route point ahead: neither may fall back
          assertTrue("track " + n + ": lap " + tracker.getLap() + ", route point " + tracker.getCheckpoint(),
              tracker.getLap() > lap || tracker.getLap() == lap && tracker.getCheckpoint() >= checkpoint);
          lap = tracker.getLap();
          checkpoint = tracker.getCheckpoint();
        }
      }
      // After one full round the tracker, made for 2 laps, reports lap 2.
      assertEquals("track " + n + " lap counted", 2, tracker.getLap());
    }
    Level.reset();
  }
}
