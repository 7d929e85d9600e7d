import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The car frame the two phones exchange: no data, or fewer bytes than a frame, loads nothing. */
@RunWith(Phone.class)
public class CameraFrameTest {
  @Test
  public void noOrShortDataIsNotLoaded() {
    CameraFrame got = new CameraFrame();
    got.load(null);
    assertFalse(got.loaded);
    // Twenty bytes are still fewer than a frame, so this loads nothing either.
    got.load(new byte[20]);
    assertFalse(got.loaded);
  }
}
