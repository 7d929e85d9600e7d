/*
 * Opens the quit question from the main menu twice, answering no and then yes. It checks that a
 * best time set before quitting is read back from storage after the MIDlet has ended.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Quit asks (56); no (58) returns, yes (57) saves the settings and ends the MIDlet. */
@RunWith(Phone.class)
public class QuitTest {
  private static final int DOWN = Phone.DOWN, FIRE = Phone.FIRE;

  @Test
  public void noReturnsYesSavesAndEnds() {
    Menus.mainMenu();
    Menus.open(19, new int[] {DOWN, DOWN, DOWN, DOWN, DOWN, FIRE});
    Menus.open(0, new int[] {FIRE});
    GameConfig.bestTimes[4] = 61000;
    Menus.open(19, new int[] {DOWN, DOWN, DOWN, DOWN, DOWN, FIRE});
    Phone.press(DOWN);
    // Fire is held rather than pressed, since press waits for the release to be seen; the test
    // waits for the game thread to end instead.
    Phone.hold(FIRE, true);
    Phone.waitFor("MIDlet ended", 10000, new Phone.Condition() {
      public boolean holds() {
        return !GameConfig.midlet.prThread.isAlive();
      }
    });
    Phone.hold(FIRE, false);
    GameConfig.init((short)0);
    GameConfig.load();
    assertEquals(61000, GameConfig.bestTimes[4]);
    assertTrue(GameConfig.languageChosen);
  }
}
