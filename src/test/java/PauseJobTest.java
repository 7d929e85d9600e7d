import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 7: the pause menu of a race continues, restarts (confirmed), returns to the main menu (confirmed) and quits. */
@RunWith(Phone.class)
public class PauseJobTest {
  private static Phone.Condition paused(final LevelScene race, final boolean open) {
    return new Phone.Condition() {
      public boolean holds() {
        return ((Boolean) RaceSteps.get(race, "pauseMenuOpen")).booleanValue() == open;
      }
    };
  }

  private static void choose(int[] keys) {
    for (int i = 0; i < keys.length; i++) {
      RaceSteps.menuKey(keys[i]);
    }
  }

  @Test
  public void pauseMenuContinuesRestartsLeavesAndQuits() {
    RaceSteps.toMainMenu();
    final LevelScene race = RaceSteps.toRace(false);
    RaceSteps.start(race);
    RaceSteps.pressUntil(Phone.SOFT_LEFT, "pause menu", paused(race, true));
    final long stopped = LevelScene.getRaceTime(race);
    Phone.sleep(1000);
    assertEquals("the clock stops", stopped, LevelScene.getRaceTime(race));
    choose(new int[] {Phone.FIRE}); // continue
    Phone.waitFor("race continues", 5000, new Phone.Condition() {
      public boolean holds() {
        return !((Boolean) RaceSteps.get(race, "pauseMenuOpen")).booleanValue() && LevelScene.getRaceTime(race) > stopped;
      }
    });

    RaceSteps.pressUntil(Phone.SOFT_LEFT, "pause menu", paused(race, true));
    choose(new int[] {Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE}); // restart, yes
    Phone.waitFor("race restarts with its intro", 10000, new Phone.Condition() {
      public boolean holds() {
        return LevelScene.getRaceTime(race) == 0 && ((Boolean) RaceSteps.get(race, "showingIntro")).booleanValue();
      }
    });
    RaceSteps.start(race);

    RaceSteps.pressUntil(Phone.SOFT_LEFT, "pause menu", paused(race, true));
    choose(new int[] {Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE}); // main menu, yes
    RaceSteps.menuReady();

    final LevelScene again = RaceSteps.toRace(false);
    RaceSteps.start(again);
    RaceSteps.pressUntil(Phone.SOFT_LEFT, "pause menu", paused(again, true));
    choose(new int[] {Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE}); // quit, yes
    Phone.waitFor("the game ends", 10000, new Phone.Condition() {
      public boolean holds() {
        return ((Boolean) RaceSteps.get(GameConfig.midlet, "exiting")).booleanValue();
      }
    });
  }
}
