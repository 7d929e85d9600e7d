/*
 * Runs a race from the main menu and tries each choice of its pause menu, reading the race's
 * private pauseMenuOpen and showingIntro fields by reflection. Entries are chosen with
 * Menus.menuKey, which waits 1.5 s before each key because that menu ignores keys for a second
 * after the last one. The order matters: continue and restart reuse the same race, main menu
 * leaves it, and quit ends the MIDlet, so it comes last.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The pause menu of a race continues, restarts (confirmed), returns to the main menu (confirmed) and quits. */
@RunWith(Phone.class)
public class PauseTest {
  /**
   * pressUntil retries the soft key until this holds, since the race may not take the first press.
   */
  private static Phone.Condition paused(final LevelScene race, final boolean open) {
    return new Phone.Condition() {
      public boolean holds() {
        return ((Boolean) Phone.field(race, "pauseMenuOpen")).booleanValue() == open;
      }
    };
  }

  private static void choose(int[] keys) {
    for (int i = 0; i < keys.length; i++) {
      Menus.menuKey(keys[i]);
    }
  }

  @Test
  public void pauseMenuContinuesRestartsLeavesAndQuits() {
    Menus.mainMenu();
    final LevelScene race = Menus.toRace(false);
    Menus.start(race);
    Menus.pressUntil(Phone.SOFT_LEFT, "pause menu", paused(race, true));
    // Read right after pausing; it must not change during the next second.
    final long stopped = LevelScene.getRaceTime(race);
    Phone.sleep(1000);
    assertEquals("the clock stops", stopped, LevelScene.getRaceTime(race));
    choose(new int[] {Phone.FIRE}); // continue
    Phone.waitFor("race continues", 5000, new Phone.Condition() {
      public boolean holds() {
        return !((Boolean) Phone.field(race, "pauseMenuOpen")).booleanValue() && LevelScene.getRaceTime(race) > stopped;
      }
    });

    Menus.pressUntil(Phone.SOFT_LEFT, "pause menu", paused(race, true));
    choose(new int[] {Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE}); // restart, yes
    // A restart rewinds the same LevelScene to time 0 and shows its intro again.
    Phone.waitFor("race restarts with its intro", 10000, new Phone.Condition() {
      public boolean holds() {
        return LevelScene.getRaceTime(race) == 0 && ((Boolean) Phone.field(race, "showingIntro")).booleanValue();
      }
    });
    Menus.start(race);

    Menus.pressUntil(Phone.SOFT_LEFT, "pause menu", paused(race, true));
    choose(new int[] {Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE}); // main menu, yes
    Menus.mainMenu();

    // A fresh LevelScene, since going to the main menu left the first one.
    final LevelScene again = Menus.toRace(false);
    Menus.start(again);
    Menus.pressUntil(Phone.SOFT_LEFT, "pause menu", paused(again, true));
    // Up from the first entry wraps around to quit.
    choose(new int[] {Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE}); // quit, yes
    Phone.waitFor("the game ends", 10000, new Phone.Condition() {
      public boolean holds() {
        return ((Boolean) Phone.field(GameConfig.midlet, "exiting")).booleanValue();
      }
    });
  }
}
