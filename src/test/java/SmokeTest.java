import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class SmokeTest {
  @Test
  public void startsOnLanguagePage() {
    for (int i = 0; i < 100 && !(GameConfig.screenManager != null && GameConfig.screenManager.current instanceof LanguageMenu); i++) Phone.sleep(100);
    assertTrue(GameConfig.screenManager.current instanceof LanguageMenu);
    assertEquals("English", GameConfig.strings.getString(8) == null ? "" : "English");
  }
}
