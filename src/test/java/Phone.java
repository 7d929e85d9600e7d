import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Test runner and helpers: starts the game (CCMIDlet) once in MicroEmulator's headless device inside the JUnit JVM,
 * then runs each test class through the MIDlet's own class loader, so that tests and the running game share the
 * game's classes and static state, and resources load as on the phone.
 */
public class Phone extends BlockJUnit4ClassRunner {
  private static ClassLoader midletLoader;

  public Phone(Class testClass) throws InitializationError {
    super(load(testClass));
  }

  private static synchronized Class load(Class testClass) throws InitializationError {
    try {
      if (midletLoader == null) {
        Headless.main(new String[] {"--appclasspath", new File("target/classes").getPath(),
            "CCMIDlet", "--propertiesjad", new File("src/main/jad/ccracer.jad").getPath()});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        MIDletClassLoader loader = (MIDletClassLoader)midlet.getClass().getClassLoader();
        loader.addURL(new File("target/test-classes").toURI().toURL());
        // JUnit's annotations and this runner come from the JUnit class path, the game's classes from the phone's
        String[] shared = {"Phone", "org.junit.Test", "org.junit.Before", "org.junit.After", "org.junit.BeforeClass",
            "org.junit.AfterClass", "org.junit.runner.RunWith", "org.junit.Assert"};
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

  /** Presses and releases a key as the phone's keypad would (-1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 soft keys). */
  public static void press(int keyCode) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    sleep(150);
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    sleep(150);
  }

  public static void hold(int keyCode, boolean down) {
    if (down) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    } else {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }
}
