import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The car frame the two phones exchange: twelve matrix values, the finished flag and the progress, as bytes. */
@RunWith(Phone.class)
public class CameraFrameTest {
  @Test
  public void bytesRoundTrip() {
    CameraFrame sent = new CameraFrame();
    for (int i = 0; i < 12; i++) {
      sent.matrix[i] = i * 1.5f - 7.25f;
    }
    sent.extraFlag = true;
    sent.extraValue = 47;
    CameraFrame got = new CameraFrame();
    got.load(sent.serialize());
    assertTrue(got.loaded);
    for (int i = 0; i < 12; i++) {
      assertEquals(sent.matrix[i], got.matrix[i], 0f);
    }
    assertTrue(got.extraFlag);
    assertEquals(47, got.extraValue);
  }

  @Test
  public void noOrShortDataIsNotLoaded() {
    CameraFrame got = new CameraFrame();
    got.load(null);
    assertFalse(got.loaded);
    got.load(new byte[20]);
    assertFalse(got.loaded);
  }
}
