import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Test runner and helpers: starts the game (CCMIDlet) in MicroEmulator's headless device inside the JUnit JVM
 * (a fresh JVM per test class), then runs the test class through the MIDlet's own class loader, so that the test and
 * the running game share the game's classes and static state, and resources load as on the phone.
 */
public class Phone extends BlockJUnit4ClassRunner {
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  private static ClassLoader midletLoader;

  public Phone(Class testClass) throws InitializationError {
    super(load(testClass));
  }

  private static synchronized Class load(Class testClass) throws InitializationError {
    try {
      if (midletLoader == null) {
        String build = System.getProperty("buildDir", "target");
        Headless.main(new String[] {"--quiet", "--appclasspath", new File(build, "classes").getPath(),
            "CCMIDlet", "--propertiesjad", new File("src/main/jad/ccracer.jad").getPath()});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        MIDletClassLoader loader = (MIDletClassLoader)midlet.getClass().getClassLoader();
        loader.addURL(new File(build, "test-classes").toURI().toURL());
        // JUnit's annotations and this runner come from the JUnit class path, the game's classes from the phone's
        String[] shared = {"Phone", "Phone$Condition", "org.junit.Test", "org.junit.Before", "org.junit.After",
            "org.junit.BeforeClass", "org.junit.AfterClass", "org.junit.runner.RunWith", "org.junit.Assert"};
        for (int i = 0; i < shared.length; i++) {
          loader.disableClassPreporcessing(shared[i]);
        }
        midletLoader = loader;
      }
      return midletLoader.loadClass(testClass.getName());
    } catch (Exception e) {
      throw new InitializationError(e);
    }
  }

  public interface Condition {
    boolean holds();
  }

  /** Waits up to ms milliseconds for the condition; fails the test with the message when it does not come. */
  public static void waitFor(String message, long ms, Condition condition) {
    long end = System.currentTimeMillis() + ms;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out: " + message);
      }
      sleep(20);
    }
  }

  private static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Presses and releases a key as the phone's keypad would. */
  public static void press(int keyCode) {
    hold(keyCode, true);
    sleep(150);
    hold(keyCode, false);
    sleep(150);
  }

  public static void hold(int keyCode, boolean down) {
    if (down) {
      display().keyPressed(keyCode);
    } else {
      display().keyReleased(keyCode);
    }
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }
}
