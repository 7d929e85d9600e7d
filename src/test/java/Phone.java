import java.io.File;
import java.lang.reflect.Field;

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

  /**
   * Set once per JVM. Every test class in that JVM shares the one running game.
   */
  private static ClassLoader midletLoader;

  public Phone(Class testClass) throws InitializationError {
    super(load(testClass));
  }

  private static synchronized Class load(Class testClass) throws InitializationError {
    try {
      if (midletLoader == null) {
        String build = System.getProperty("buildDir", "target");
        // Starts CCMIDlet with the JAD's properties. Its class loader then also gets the compiled
        // tests.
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
      // The test class comes from the MIDlet's loader, so its GameConfig and other game classes
      // are the running game's.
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
    // The condition is checked before the timeout, so one that already holds returns at once, even
    // with ms 1.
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

  /** A static field of the game's GameConfig. */
  private static Object config(String name) {
    try {
      // Phone is loaded outside the MIDlet loader and cannot name GameConfig, so it reaches it
      // through that loader.
      return field(midletLoader.loadClass("GameConfig"), name);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /** The game's keys as RaceCanvas last polled them. */
  private static int keyState() {
    return ((Integer)field(config("canvas"), "keyState")).intValue();
  }

  /**
   * Holds a key until the game has seen it and 60 ms more (a race reads its keys once per 50 ms step), releases it
   * and waits until the game has seen that too (or has ended), then lets the game's 200 ms key pause run out.
   */
  public static void press(int keyCode) {
    // Only bits new since this snapshot count as seen, so a throttle the test holds cannot satisfy
    // the wait.
    final int before = keyState(); // keys the test holds (a throttle) stay
    hold(keyCode, true);
    waitFor("key " + keyCode + " seen", 20000, new Condition() {
      public boolean holds() {
        return (keyState() & ~before) != 0;
      }
    });
    // 60 ms outlasts a race's 50 ms step, so at least one step reads the key down.
    sleep(60);
    hold(keyCode, false);
    waitFor("key " + keyCode + " released", 20000, new Condition() {
      public boolean holds() {
        // A game that is exiting may no longer poll its keys, so exiting also ends this wait.
        return (keyState() & ~before) == 0 || ((Boolean)field(config("midlet"), "exiting")).booleanValue();
      }
    });
    // 250 ms outlasts the game's 200 ms key pause.
    sleep(250);
  }

  public static void hold(int keyCode, boolean down) {
    if (down) {
      display().keyPressed(keyCode);
    } else {
      display().keyReleased(keyCode);
    }
  }

  /** The owner's field (private, or declared by a superclass); a class as owner gives its static field. */
  public static Object field(Object owner, String name) {
    try {
      return declared(owner, name).get(owner);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  public static void set(Object owner, String name, Object value) {
    try {
      declared(owner, name).set(owner, value);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  private static Field declared(Object owner, String name) {
    // Walks up the superclasses. For a static field the owner passed to get and set is ignored.
    // Throws RuntimeException when no class in the chain declares the name.
    for (Class type = owner instanceof Class ? (Class)owner : owner.getClass(); ; type = type.getSuperclass()) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (NoSuchFieldException e) {
        if (type.getSuperclass() == null) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }
}
