import static org.junit.Assert.*;
import javax.bluetooth.LocalDevice;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The game hosts a Bluetooth race through its menus; a second phone (a thread with its own BlueCove emulator
 * device, driving BluetoothLink and CameraFrame as the joining CountdownScene does) joins, gets the track and
 * exchanges car frames; when it leaves, the game shows the connection lost and returns to the menu.
 */
@RunWith(Phone.class)
public class BluetoothRaceTest {
  /**
   * Volatile because the phone 2 thread reads it.
   */
  static volatile boolean leave;
  /**
   * The stack switch is done only once, for all tests in the class.
   */
  static boolean stackShared;

  /** Calls BlueCove's own class (the phone's class loader would load a second, instrumented copy). */
  static Object blueCove(String cls, String method, Class type, Object arg) throws Exception {
    // Loads through LocalDevice's class loader and initialises the class.
    Class c = Class.forName("com.intel.bluetooth." + cls, true, LocalDevice.class.getClassLoader());
    return type == null ? c.getMethod(method).invoke(null) : c.getMethod(method, type).invoke(null, arg);
  }

  /** From the start to the host's race screen: multiplayer, host, the third class (track 2), track, car. */
  static CountdownScene host() throws Exception {
    if (!stackShared) {
      // the stack the game found at its start gives way to this thread's emulator device, which the game's threads
      // then use (phone 1); each phone 2 gets a device of its own
      blueCove("BlueCoveImpl", "shutdown", null, null);
      blueCove("EmulatorTestsHelper", "useThreadLocalEmulator", null, null);
      blueCove("BlueCoveImpl", "setDefaultThreadBluetoothStackID", Object.class,
          blueCove("BlueCoveImpl", "getThreadBluetoothStackID", null, null));
      stackShared = true;
    }
    Menus.mainMenu();
    Menus.open(9, new int[] {Phone.DOWN, Phone.DOWN, Phone.FIRE});
    Menus.open(11, new int[] {Phone.DOWN, Phone.FIRE});
    Phone.press(Phone.UP);
    Menus.pressUntil(Phone.FIRE, "track choice", Menus.showing(GameScreen.class));
    Menus.pressUntil(Phone.FIRE, "car choice", Menus.showing(CameraScene.class));
    // The car choice takes keys only once inputDelay has gone below 0.
    Phone.waitFor("car choice ready", 10000, new Phone.Condition() {
      public boolean holds() {
        return ((Long)Phone.field(Menus.current(), "inputDelay")).longValue() < 0;
      }
    });
    Phone.press(Phone.SOFT_RIGHT);
    Menus.pressUntil(Phone.FIRE, "host waits", Menus.showing(CountdownScene.class));
    // The third class gives track 2.
    assertEquals(2, GameConfig.currentLevel);
    // Slot 5 holds the race screen where the host waits.
    return (CountdownScene)GameConfig.screens[5];
  }

  @Test
  public void hostSendsTrackAndFramesCross() throws Exception {
    final CountdownScene race = host();
    final int track = GameConfig.currentLevel;

    // An array so the phone 2 Runnable can set the link for the test thread.
    final BluetoothLink[] link = new BluetoothLink[1];
    final CameraFrame seen = new CameraFrame();
    Thread phone2 = (Thread)blueCove("EmulatorTestsHelper", "runNewEmulatorStack", Runnable.class, new Runnable() {
      public void run() {
        link[0] = new BluetoothLink();
        CameraFrame mine = new CameraFrame();
        mine.extraFlag = true;
        mine.extraValue = 30;
        // Phone 2 sends its frame and keeps the host's latest one every 50 ms, until leave is set
        // or the link is ready.
        while (!leave && !link[0].ready) {
          link[0].parse(mine.serialize());
          seen.load(link[0].getRawData());
          Phone.sleep(50);
        }
        link[0].close();
      }
    });
    Phone.waitFor("phone 2 joined", 40000, new Phone.Condition() {
      public boolean holds() {
        return link[0] != null && link[0].locked;
      }
    });
    // The first value of the level data is the track number.
    assertEquals(track, link[0].getLevelData()[0]);

    // phone 2 has finished with 30 of 60 progress: the host shows its marker there and has lost
    Phone.waitFor("phone 2's frames shown", 20000, new Phone.Condition() {
      public boolean holds() {
        return race.progressMark == 30 && race.opponentFinished && race.wrongWayDirection == 0;
      }
    });
    Phone.waitFor("host's car pose at phone 2", 5000, new Phone.Condition() {
      public boolean holds() {
        // The pose is read under the canvas lock.
        synchronized (GameConfig.canvas) {
          float[] pose = Engine.player.transform(new float[12]);
          // Position entries 9 and 11 must agree within 100. The first row must have a squared
          // length above 0.5, so a zeroed matrix does not pass.
          return seen.loaded && Math.abs(seen.matrix[9] - pose[9]) < 100 && Math.abs(seen.matrix[11] - pose[11]) < 100
              && seen.matrix[0] * seen.matrix[0] + seen.matrix[1] * seen.matrix[1] + seen.matrix[2] * seen.matrix[2] > 0.5f;
        }
      }
    });

    leave = true;
    phone2.join(10000);
    Menus.until("menu after phone 2 left", MainMenuScreen.class);
    // String 60 is the connection-lost message shown back at the menu.
    assertEquals(GameConfig.strings.getString(60), GameConfig.statusText);
  }

  /** Phone 2 sends a frame, then no more (as on its results screen); the host leaves and closes the connection. */
  @Test
  public void hostLeavingClosesTheConnection() throws Exception {
    final BluetoothServer server = (BluetoothServer)host().inputSource;
    Thread phone2 = (Thread)blueCove("EmulatorTestsHelper", "runNewEmulatorStack", Runnable.class, new Runnable() {
      public void run() {
        BluetoothLink link = new BluetoothLink();
        link.parse(new CameraFrame().serialize());
        // Phone 2 waits at most 300 * 50 ms = 15 s for the host to close.
        for (int i = 0; i < 300 && !server.ready; i++) {
          Phone.sleep(50);
        }
        link.close();
      }
    });
    Phone.waitFor("phone 2's frame at the host", 40000, new Phone.Condition() {
      public boolean holds() {
        return server.locked;
      }
    });
    // Soft left leaves the race.
    Menus.pressUntil(Phone.SOFT_LEFT, "menu after the host left", Menus.showing(MainMenuScreen.class));
    Phone.waitFor("host's connection closed", 5000, new Phone.Condition() {
      public boolean holds() {
        return server.ready;
      }
    });
    phone2.join(20000);
  }
}
