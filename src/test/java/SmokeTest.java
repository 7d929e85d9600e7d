import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class SmokeTest {
  @Test
  public void startsOnLanguagePage() {
    Phone.waitFor("language page", 10000, new Phone.Condition() {
      public boolean holds() {
        return GameConfig.screenManager != null && GameConfig.screenManager.current instanceof LanguageMenu;
      }
    });
  }
}
