/*
 * Holds the game's global state as static fields that screens read and write directly. init fills
 * in defaults, calls apply to set the key masks, and checks for Bluetooth. shareReferences copies
 * each primary reference into its alias fields, so it must run after the primary fields are set.
 * load and save keep the language, unlocked levels, sound flags and twelve best times in record 1
 * of the "settings" record store, both using the same field order. Many setters are thin wrappers
 * that write one shared field: levelType or statusText.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/** Global state of the game: set-once references (with the names the callers use), settings, key masks. */
public class GameConfig {
  /**
   * width and height are aliases filled only by shareReferences.
   */
  public static int screenWidth, width;
  public static int screenHeight, height;
  public static Graphics graphics, screenGraphics;
  public static Font font;
  public static final int menuStyle = 30, menuLabels = 30;
  public static TextTable strings, textTable, languageSet, menuImages, texts;
  public static String textTablePath = "/content/text/en.txt";
  public static RaceCanvas canvas, currentScreen, raceCanvas;
  public static CCMIDlet midlet, runtime;
  public static ScreenManager screenManager, screenSwitch, app, soundManager, menuSequence, activeScene;
  public static BaseScreen[] screens, scenes, screenIds, sounds, hintFlags;
  public static MusicPlayer soundPlayer;
  public static RenderQueue renderer, renderQueue, graphics3d, sceneRenderer;
  public static Scene output, initialScene;
  public static long[] bestTimes;
  public static final byte[] rankPoints = {10, 6, 3, 1};
  public static byte[] playerRanks;
  public static byte[] opponentRanks;
  public static byte[] nameIndex, carIds;
  public static final String[] racerNames = {"AGRESSOR", "BAD BUGGY", "COMMANDO", "LIZARD", "ORANGE BLITZ", "RED REBEL", "RUDE BOY"};
  public static final int backgroundColor = 0, clearColor = 0;
  public static short menuState, startMode;
  public static Image loadingBar;
  public static Object controls, controlsConfig;
  public static boolean inputLocked;
  public static int state;
  public static String levelName, levelPath;
  public static int levelType;
  public static String statusText;

  public static int currentLevel, speedPreset, selectedMode, playerCarId, language, headerHeight;
  public static short unlockedLevels;
  public static boolean musicOn, soundEnabled, languageChosen, bluetoothReady;

  /**
   * Each group of names shares one mask, set in apply.
   */
  public static int keyLeft, KEY_LEFT;
  public static int keyRight, KEY_RIGHT;
  public static int keyBegin, keyCancel, KEY_UP, keyBoost, keyFire1;
  public static int keyEnd, keyMenu, KEY_DOWN, keyItem, keyDrop1;
  public static int keyDrop2, keyFire3, keyBrake, keyHonk;
  public static int keyFire2, keyDrop3;

  /**
   * Sets defaults, which load may later overwrite. nameIndex and carIds share one 4-byte array, so
   * a write through one name shows through the other.
   */
  public static void init(short orientation) {
    unlockedLevels = 2;
    bestTimes = new long[12];
    playerRanks = new byte[12];
    opponentRanks = new byte[36];
    nameIndex = carIds = new byte[4];
    language = 1;
    languageChosen = false;
    musicOn = true;
    soundEnabled = true;
    apply(orientation);
    // getLocalDevice throws when Bluetooth is off or the API is absent. Catching Throwable also
    // covers a missing class, and in that case bluetoothReady stays false.
    try {
      javax.bluetooth.LocalDevice.getLocalDevice();
      bluetoothReady = true;
    } catch (Throwable t) {
    }
  }

  /**
   * The same orientation goes to the menu state, MenuSequence and Settings. Key masks do not
   * depend on orientation; two of them are raw bit values outside GameCanvas.
   */
  public static void apply(short orientation) {
    menuState = startMode = orientation;
    MenuSequence.textAlign = orientation;
    Settings.orientation = orientation;
    keyLeft = KEY_LEFT = GameCanvas.LEFT_PRESSED;
    keyRight = KEY_RIGHT = GameCanvas.RIGHT_PRESSED;
    keyBegin = keyCancel = KEY_UP = keyBoost = keyFire1 = GameCanvas.UP_PRESSED;
    keyEnd = keyMenu = KEY_DOWN = keyItem = keyDrop1 = GameCanvas.DOWN_PRESSED;
    keyDrop2 = keyBrake = GameCanvas.GAME_A_PRESSED;
    keyFire3 = keyHonk = 0x200000;
    keyFire2 = GameCanvas.GAME_B_PRESSED;
    keyDrop3 = 0x100000;
  }

  /**
   * Copies references once. Reassigning a primary field later does not update its aliases.
   */
  public static void shareReferences() {
    width = screenWidth;
    height = screenHeight;
    screenGraphics = graphics;
    strings = languageSet = menuImages = texts = textTable;
    currentScreen = raceCanvas = canvas;
    runtime = midlet;
    screenSwitch = app = soundManager = menuSequence = activeScene = screenManager;
    screens = screenIds = sounds = hintFlags = scenes;
    renderer = graphics3d = sceneRenderer = renderQueue;
    output = initialScene;
  }

  public static void load() {
    RecordStore rs = null;
    try {
      // Opened without creation, so on first run this throws and the defaults stay.
      rs = RecordStore.openRecordStore("settings", false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
      // The bytes are already in memory, so the store is closed before parsing.
      rs.closeRecordStore();
      rs = null;
      int lang = in.readInt();
      boolean chosen = in.readBoolean();
      short unlocked = in.readShort();
      boolean music = in.readBoolean();
      boolean sound = in.readBoolean();
      long[] best = new long[12];
      for (int i = 0; i < 12; i++) {
        best[i] = in.readLong();
      }
      // Settings are applied only after every field is read, so a short record leaves all defaults
      // intact.
      language = lang;
      languageChosen = chosen;
      unlockedLevels = unlocked;
      musicOn = music;
      soundEnabled = sound;
      System.arraycopy(best, 0, bestTimes, 0, 12);
    } catch (Exception e) {
      // close swallows its own exception, including when rs is null.
      close(rs);
    }
    // Vibration follows the sound flag whether or not loading succeeded.
    Controls.vibrateEnabled = soundEnabled;
  }

  public static void save() {
    RecordStore rs = null;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(language);
      out.writeBoolean(languageChosen);
      out.writeShort(unlockedLevels);
      out.writeBoolean(musicOn);
      out.writeBoolean(soundEnabled);
      for (int i = 0; i < 12; i++) {
        out.writeLong(bestTimes[i]);
      }
      byte[] data = bytes.toByteArray();
      rs = RecordStore.openRecordStore("settings", true);
      // The first save adds the record, which becomes id 1 in a new store; later saves overwrite
      // record 1. Fields go in the order load reads them.
      if (rs.getNumRecords() == 0) {
        rs.addRecord(data, 0, data.length);
      } else {
        rs.setRecord(1, data, 0, data.length);
      }
      rs.closeRecordStore();
    } catch (Exception e) {
      close(rs);
    }
  }

  private static void close(RecordStore rs) {
    try {
      rs.closeRecordStore();
    } catch (Exception e) {
    }
  }

  public static void release() {
    save();
  }

  public static void reset() {
  }

  public static void resetLevelState() {
  }

  public static void loadSettings() {
    resetLevelState();
  }

  /**
   * setLaps, setGridSize, applyLevelParameter and setLevelIndex all end up writing levelType.
   */
  public static void setDifficulty(int type) {
    levelType = type;
  }

  public static void setLaps(int type) {
    setDifficulty(type);
  }

  public static void setGridSize(int type) {
    setDifficulty(type);
  }

  public static void applyLevelParameter(int type) {
    setDifficulty(type);
  }

  public static void setLevelIndex(int type) {
    setDifficulty(type);
  }

  /**
   * setCamera and setName both end up writing statusText.
   */
  public static void setMessage(String text) {
    statusText = text;
  }

  public static void setCamera(String text) {
    setMessage(text);
  }

  public static void setName(String text) {
    setMessage(text);
  }

  public static void copyLevel(String from, String to) {
  }

  public static void resetLevel() {
  }
}
