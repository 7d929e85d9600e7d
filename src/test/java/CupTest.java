/*
 * Plays the first cup through the menus and wins its three tracks. Each race is won by marking the
 * player's LapCounter finished after a short drive, and the test steps through the replay, the
 * standings and the won panel by waiting on LevelScene.phase. It then checks that winning raised
 * unlockedLevels to 5, that loading the saved settings restores that value, and that the cup entry
 * one step down now starts the second cup at track 3.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A cup of three races in a row, the standings, the won panel, and the next cup opened for good. */
@RunWith(Phone.class)
public class CupTest {
  /**
   * The test's phase numbers are 1 for the replay, 2 for the standings and 3 for the won panel.
   */
  private static Phone.Condition phase(final LevelScene race, final int phase) {
    return new Phone.Condition() {
      public boolean holds() {
        return race.phase == phase;
      }
    };
  }

  /** Cup page, one entry down (locked cups are skipped), then its first track. */
  private static void chooseCup() {
    Phone.press(Phone.DOWN);
    Menus.menuKey(Phone.FIRE);
    Menus.menuKey(Phone.DOWN);
    Menus.pressUntil(Phone.FIRE, "cup track", Menus.showing(GameScreen.class));
  }

  /** Starts the race with its keys, drives a moment, then lets the player win it. */
  private static LevelScene winRace(int level) {
    final LevelScene race = (LevelScene) Menus.current();
    assertEquals(level, GameConfig.currentLevel);
    Menus.start(race);
    Phone.hold(Phone.UP, true);
    Phone.sleep(1000);
    Phone.hold(Phone.UP, false);
    synchronized (GameConfig.canvas) {
      ((LapCounter) LevelScene.getRacers(race)[0]).finished = true;
    }
    // The player is first (0), and the three rivals' places, 12 levels apart, add up to 6, as
    // places 1, 2 and 3 do.
    Phone.waitFor("results: first place", 5000, new Phone.Condition() {
      public boolean holds() {
        int level = GameConfig.currentLevel;
        byte[] others = GameConfig.opponentRanks;
        return GameConfig.playerRanks[level] == 0 && others[level] + others[level + 12] + others[level + 24] == 6;
      }
    });
    return race;
  }

  private static void nextTrack(int level) {
    Menus.pressUntil(Phone.FIRE, "next track", Menus.showing(GameScreen.class));
    assertEquals(level, GameConfig.currentLevel);
    // On a cup track page, FIRE goes straight to the race, skipping the car choice.
    Menus.menuKey(Phone.FIRE);
    Phone.waitFor("race without car choice", 10000, Menus.showing(LevelScene.class));
  }

  @Test
  public void wonCupOpensTheNextCup() {
    Menus.mainMenu();
    chooseCup();
    assertEquals("cups 2..4 are closed: the first cup", 3, GameConfig.speedPreset);
    assertEquals(0, GameConfig.currentLevel);
    Menus.toRace(true);
    assertFalse("automatic gearbox", Controls.manualGearbox);
    LevelScene race = winRace(0);
    Menus.pressUntil(Phone.FIRE, "replay", phase(race, 1));
    nextTrack(1);
    race = winRace(1);
    Menus.pressUntil(Phone.FIRE, "replay", phase(race, 1));
    nextTrack(2);
    race = winRace(2);
    // After the third race, FIRE leads to the standings instead of the replay, and the won cup has
    // already raised unlockedLevels to 5.
    Menus.pressUntil(Phone.FIRE, "standings", phase(race, 2));
    assertEquals("won cup opens cup 2", 5, GameConfig.unlockedLevels);
    Menus.pressUntil(Phone.FIRE, "won panel", phase(race, 3));
    assertTrue(LevelScene.isPlayerLeadingRow());
    Menus.pressUntil(Phone.FIRE, "replay", phase(race, 1));
    Menus.pressUntil(Phone.FIRE, "menu", Menus.showing(MainMenuScreen.class));
    synchronized (GameConfig.canvas) {
      // Clearing the value in memory before load shows that the 5 comes from the saved settings.
      GameConfig.unlockedLevels = 2;
      GameConfig.load();
    }
    assertEquals("saved", 5, GameConfig.unlockedLevels);
    Menus.mainMenu();
    // With cup 2 open, one step down lands on it, giving speed preset 4 and track 3.
    chooseCup();
    assertEquals("cup 2 is open", 4, GameConfig.speedPreset);
    assertEquals(3, GameConfig.currentLevel);
  }
}
