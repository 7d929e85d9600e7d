/*
 * Plays one single race end to end. The player starts last and is moved by reflection to the last
 * checkpoint before the line. Held keys then drive it across the line, into a wall and the wrong
 * way, while the three computer cars are set to their final lap and left to finish. The player is
 * put back before the line on its final lap to finish, then fire opens the replay and the main
 * menu. The best time is checked in memory and after reloading the settings. Each write to game
 * state happens under the canvas lock, between frames.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Single race -> class -> track -> car -> gearbox -> race against three computer cars -> results, replay, menu. */
@RunWith(Phone.class)
public class RaceTest {
  private static final int THROTTLE = 49; // key 1 = GAME_A, the accelerator of the manual gearbox

  @Test
  public void singleRaceKeepsBestTime() {
    Menus.mainMenu();
    final LevelScene race = Menus.toRace(false);
    assertTrue("manual gearbox", Controls.manualGearbox);
    final Racer[] racers = LevelScene.getRacers(race);
    final LapCounter player = (LapCounter) racers[0];
    Menus.start(race);
    assertTrue("countdown reached go", race.hintShown[3]);
    assertEquals("starts behind the computer cars", 4, player.getRank());
    synchronized (GameConfig.canvas) {
      Phone.set(player, "currentIndex", 12); // the next checkpoint is the finish line, just ahead
    }
    // Camera origin before driving: forward shows as growing x, a left turn as falling z.
    final int x0 = Engine.cameraNode.getOriginX(), z0 = Engine.cameraNode.getOriginZ();
    Phone.hold(THROTTLE, true);
    Phone.hold(Phone.LEFT, true);
    Phone.sleep(400);
    Phone.hold(Phone.LEFT, false);
    Phone.waitFor("crosses the line: lap 2, first place", 5000, new Phone.Condition() {
      public boolean holds() {
        return player.getLap() == 2 && player.getRank() == 1 && LapCounter.getLapProgress() > 0;
      }
    });
    assertTrue("drives on", Engine.cameraNode.getOriginX() > x0 + 100);
    assertTrue("steers left", Engine.cameraNode.getOriginZ() < z0 - 50);
    Phone.waitFor("reaches the wall", 5000, new Phone.Condition() {
      public boolean holds() {
        return Engine.cameraNode.getOriginZ() < -600;
      }
    });
    Phone.sleep(1000);
    assertTrue("the wall holds the car", Engine.cameraNode.getOriginZ() > -1000);
    // On the manual gearbox, up shifts a gear.
    Phone.press(Phone.UP);
    assertTrue("shifts up", Engine.player.getGear() > 1);
    // Right held with the throttle turns the car until it faces against the route.
    Phone.hold(Phone.RIGHT, true);
    Phone.waitFor("wrong way", 8000, new Phone.Condition() {
      public boolean holds() {
        return !Engine.player.facingForward;
      }
    });
    Phone.hold(Phone.RIGHT, false);
    Phone.hold(THROTTLE, false);
    synchronized (GameConfig.canvas) {
      // Indices 1 to 3 are the computer cars, index 0 being the player.
      for (int i = 1; i < 4; i++) {
        ((LapTracker) racers[i]).currentLap = 3; // the computer cars finish at the end of this lap
      }
    }
    Phone.waitFor("the computer cars drive the route to the finish", 90000, new Phone.Condition() {
      public boolean holds() {
        return racers[1].isFinished() && racers[2].isFinished() && racers[3].isFinished();
      }
    });
    synchronized (GameConfig.canvas) {
      player.currentLap = 3;
      Phone.set(player, "currentIndex", 12);
      float[] grid = Level.startPosition; // back on the grid, facing the line
      // Offsets from the start position put the car just before the line, where the throttle alone
      // carries it across.
      Engine.player.setTransform((int) grid[0] - 1029, (int) grid[1] + 50, (int) grid[2] + 192, 1024);
    }
    Phone.hold(THROTTLE, true);
    Phone.waitFor("player finishes near the line", 5000, new Phone.Condition() {
      public boolean holds() {
        return player.isFinished() && GameConfig.playerRanks[0] == 3;
      }
    });
    Phone.hold(THROTTLE, false);
    Menus.pressUntil(Phone.FIRE, "replay", new Phone.Condition() {
      public boolean holds() {
        return race.phase == 1;
      }
    });
    // End position of the race; the replay must move the camera more than 500 away from it.
    final int xEnd = Engine.cameraNode.getOriginX();
    Phone.waitFor("the replay moves the car", 5000, new Phone.Condition() {
      public boolean holds() {
        return Math.abs(Engine.cameraNode.getOriginX() - xEnd) > 500;
      }
    });
    Menus.pressUntil(Phone.FIRE, "menu", Menus.showing(MainMenuScreen.class));
    long time = LevelScene.getRaceTime(race);
    assertTrue(time > 0);
    assertEquals("best time", time, GameConfig.bestTimes[0]);
    synchronized (GameConfig.canvas) {
      // Clearing the time in memory makes the reload prove it was stored.
      GameConfig.bestTimes[0] = 0;
      GameConfig.load();
    }
    assertEquals("best time saved", time, GameConfig.bestTimes[0]);
  }
}
