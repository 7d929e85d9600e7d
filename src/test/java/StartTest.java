/*
 * Walks a first start through the language page, the music question, the intro and the main menu.
 * Each choice takes the second item with DOWN and FIRE. The first choice turns string 5 from
 * "Quit" to "Beenden" and sets language 0; the second turns music off.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The first start shows the language page, then the music question, the intro, the main menu. */
@RunWith(Phone.class)
public class StartTest {
  @Test
  public void languageMusicIntroMenu() {
    Menus.until("language page", LanguageMenu.class);
    assertEquals(0, Menus.startPage());
    assertEquals("Quit", GameConfig.strings.getString(5));
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor("music question", 5000, new Phone.Condition() {
      public boolean holds() {
        return Menus.startPage() == 1;
      }
    });
    assertEquals(0, GameConfig.language);
    assertEquals("Beenden", GameConfig.strings.getString(5));
    Phone.sleep(300);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Menus.until("intro", SplashScene.class);
    assertFalse(GameConfig.musicOn);
    assertTrue(GameConfig.languageChosen);
    long intro = System.currentTimeMillis();
    Menus.until("main menu", MainMenuScreen.class);
    // The intro must last over ten seconds, and no sound may be playing once the main menu is
    // shown.
    assertTrue(System.currentTimeMillis() - intro > 10000);
    assertFalse(GameConfig.soundPlayer.isPlaying());
  }
}
