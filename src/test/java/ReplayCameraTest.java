/*
 * Checks that the replay recorder keeps one pose per 250 ms of race time, stops when full, and
 * plays poses back interpolated. The sampled 16-float array carries -10000 in component 10 for any
 * time without a pose.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** ReplayCamera: one pose every interval while racing, played back interpolated, with an end marker. */
@RunWith(Phone.class)
public class ReplayCameraTest {
  /**
   * Component i is v + i, so each interpolated component can be checked on its own; component 10
   * holds the marker instead.
   */
  private static float[] pose(float v, float trailMarker) {
    float[] m = new float[12];
    for (int i = 0; i < 12; i++) {
      m[i] = v + i;
    }
    m[10] = trailMarker;
    return m;
  }

  @Test
  public void recordsOnePosePerIntervalAndSamplesBetween() {
    ReplayCamera replay = new ReplayCamera(250L, 1000L); // room for 4 poses
    replay.setTrack(null);
    replay.setStartMatrix(pose(0, 0));
    replay.record(pose(100, 100), 200L, 1, 0, true, 0);
    float[] out = replay.sample(new float[16], 300L);
    assertEquals("nothing before its time", -10000.0F, out[10], 0);
    // Past the 250 ms mark, so this call stores the pose for 250 with its trail flag set.
    replay.record(pose(100, 100), 260L, 1, 0, true, 0);
    replay.record(pose(200, 200), 800L, 1, 0, false, 0); // catches up: poses at 500 and 750
    replay.record(pose(300, 300), 2000L, 1, 0, false, 0); // full: ignored
    // Halfway from the start matrix (component 0 is 0) to the 250 pose (100) gives 50; component 5
    // runs from 5 to 105, giving 55.
    out = replay.sample(new float[16], 125L);
    assertEquals("halfway between the first two poses", 50.0F, out[0], 0.01F);
    assertEquals(55.0F, out[5], 0.01F);
    assertFalse(replay.sampledTrail);
    out = replay.sample(out, 260L);
    assertTrue("the trail flag of the pose", replay.sampledTrail);
    // The 750 pose came from pose(200, 200), so component 3 is 203.
    assertEquals(200.0F + 3, replay.sample(out, 750L)[3], 0.01F);
    assertEquals("past the last pose", -10000.0F, replay.sample(out, 1000L)[10], 0);
    replay.setTrack(null);
    assertEquals("cleared", -10000.0F, replay.sample(out, 0L)[10], 0);
  }
}
