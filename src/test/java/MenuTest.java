/*
 * Drives the real main menu with emulated key presses and checks which page index it shows after
 * each. Menus.open waits up to 5 s per step. Each test begins with Menus.mainMenu, so it starts on
 * page 0 with focus on the first item. Besides page moves, the tests check the effects of the
 * options on the static GameConfig state. They also check that pauseApp and startApp stop and
 * resume the menu and its music.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The main menu, options, info pages, and the pause by the phone. */
@RunWith(Phone.class)
public class MenuTest {
  /**
   * The left soft key serves as back on every page.
   */
  private static final int UP = Phone.UP, DOWN = Phone.DOWN, FIRE = Phone.FIRE, BACK = Phone.SOFT_LEFT;

  /**
   * Waits until both the setting and the player's actual state match, then gives the menu 300 ms
   * before the next key.
   */
  private static void waitMusic(final boolean on) {
    Phone.waitFor("music " + on, 5000, new Phone.Condition() {
      public boolean holds() {
        return GameConfig.musicOn == on && GameConfig.soundPlayer.isPlaying() == on;
      }
    });
    Phone.sleep(300);
  }

  @Test
  public void mainMenuItemsOpenAndReturn() {
    Menus.mainMenu();
    Menus.open(11, new int[] {FIRE});
    Menus.open(0, new int[] {BACK});
    Menus.open(13, new int[] {DOWN, FIRE});
    Menus.open(0, new int[] {BACK});
    Menus.open(9, new int[] {DOWN, DOWN, Phone.SOFT_RIGHT});
    Menus.open(0, new int[] {BACK});
    // Four downs and one up land on the fourth item, so this also checks that up moves focus back.
    Menus.open(1, new int[] {DOWN, DOWN, DOWN, DOWN, UP, FIRE});
    Menus.open(0, new int[] {BACK});
  }

  @Test
  public void optionsTakeEffect() {
    Menus.mainMenu();
    Menus.open(1, new int[] {DOWN, DOWN, DOWN, FIRE});
    waitMusic(true);
    // Each fire on this item flips the music, off then on again.
    Phone.press(FIRE);
    waitMusic(false);
    Phone.press(FIRE);
    waitMusic(true);
    // The next item down turns sound and vibration off together with one fire.
    Phone.press(DOWN);
    Phone.press(FIRE);
    Phone.waitFor("sound off", 5000, new Phone.Condition() {
      public boolean holds() {
        return !GameConfig.soundEnabled && !Controls.vibrateEnabled;
      }
    });
    Phone.sleep(300);
    Menus.open(8, new int[] {DOWN, DOWN, FIRE});
    // The second entry on page 8 sets language index 0, after which string 3 reads in German.
    Menus.open(1, new int[] {DOWN, FIRE});
    assertEquals(0, GameConfig.language);
    assertEquals("Optionen", GameConfig.strings.getString(3));
    Menus.open(0, new int[] {BACK});
  }

  @Test
  public void infoPagesOpenAndReturn() {
    Menus.mainMenu();
    Menus.open(2, new int[] {DOWN, DOWN, DOWN, DOWN, FIRE});
    Menus.open(3, new int[] {FIRE});
    Menus.open(2, new int[] {BACK});
    Menus.open(4, new int[] {DOWN, FIRE});
    Menus.open(2, new int[] {BACK});
    Menus.open(6, new int[] {DOWN, DOWN, FIRE});
    Menus.open(2, new int[] {BACK});
    Menus.open(0, new int[] {BACK});
  }

  @Test
  public void phonePausesScreenAndMusic() {
    Menus.mainMenu();
    final MainMenuScreen menu = (MainMenuScreen)Menus.current();
    // The MIDlet lifecycle is called as the phone would call it on an interruption.
    GameConfig.midlet.pauseApp();
    assertTrue(GameConfig.screenManager.canBack);
    assertTrue(menu.paused);
    assertFalse(GameConfig.soundPlayer.isPlaying());
    Phone.sleep(2500);
    GameConfig.midlet.startApp();
    // After startApp the menu stays paused until a fire press resumes it.
    Phone.press(FIRE);
    Phone.waitFor("resumed", 5000, new Phone.Condition() {
      public boolean holds() {
        return !GameConfig.screenManager.canBack && !menu.paused;
      }
    });
    assertEquals(GameConfig.musicOn, GameConfig.soundPlayer.isPlaying());
    assertSame(menu, Menus.current());
    assertEquals(0, Menus.page());
  }
}
