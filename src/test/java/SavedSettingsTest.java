/*
 * Checks that settings written to the "settings" record store come back after the in-memory values
 * are reset to defaults. It also checks that a missing or too-short record leaves those defaults
 * in place. Changes to the shared static config are made while holding the canvas's lock, as is
 * the screen change.
 */
import static org.junit.Assert.*;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Saved settings survive a restart; the settings record's error path. */
@RunWith(Phone.class)
public class SavedSettingsTest {
  @Test
  public void settingsSurviveRestartAndSkipLanguagePage() {
    Menus.until("language page", LanguageMenu.class);
    // The asserts below expect these start pages to set language 2 and music off.
    Menus.startPages(2, false);
    Menus.until("intro", SplashScene.class);
    synchronized (GameConfig.canvas) {
      GameConfig.soundEnabled = false;
      GameConfig.unlockedLevels = 8;
      GameConfig.bestTimes[11] = 95000;
      GameConfig.save();
      // Back to defaults (language 1, two levels), so the later values can only come from load.
      GameConfig.init((short)0);
      assertEquals(1, GameConfig.language);
      assertEquals(2, GameConfig.unlockedLevels);
      GameConfig.load();
    }
    assertEquals(2, GameConfig.language);
    assertTrue(GameConfig.languageChosen);
    assertFalse(GameConfig.musicOn);
    // Vibration must be off as well, though only sound was turned off here.
    assertFalse(GameConfig.soundEnabled || Controls.vibrateEnabled);
    assertEquals(8, GameConfig.unlockedLevels);
    assertEquals(95000, GameConfig.bestTimes[11]);
    synchronized (GameConfig.canvas) {
      GameConfig.screenManager.show(new LanguageMenu());
    }
    // Once a language is chosen, this menu opens on its start page, and FIRE goes straight to the
    // intro with music on.
    Menus.until("start page", LanguageMenu.class);
    Phone.press(Phone.FIRE);
    Menus.until("intro without the language page", SplashScene.class);
    assertTrue(GameConfig.musicOn);
  }

  @Test
  public void missingOrShortRecordKeepsDefaults() throws Exception {
    Menus.started();
    synchronized (GameConfig.canvas) {
      try {
        // A missing store is ignored, so the test starts without a record either way.
        RecordStore.deleteRecordStore("settings");
      } catch (RecordStoreNotFoundException e) {
      }
      GameConfig.init((short)0);
      GameConfig.load();
      assertDefaults();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // A record of a single 4-byte int; load must still leave every default in place.
      new DataOutputStream(bytes).writeInt(3);
      RecordStore store = RecordStore.openRecordStore("settings", true);
      store.addRecord(bytes.toByteArray(), 0, 4);
      store.closeRecordStore();
      GameConfig.load();
      assertDefaults();
    }
  }

  /**
   * Defaults: language 1, no language chosen, two unlocked levels, music and sound on, and 12 best
   * times with the last at zero.
   */
  private static void assertDefaults() {
    assertEquals(1, GameConfig.language);
    assertFalse(GameConfig.languageChosen);
    assertEquals(2, GameConfig.unlockedLevels);
    assertTrue(GameConfig.musicOn && GameConfig.soundEnabled);
    assertEquals(12, GameConfig.bestTimes.length);
    assertEquals(0, GameConfig.bestTimes[11]);
  }
}
