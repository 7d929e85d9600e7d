import java.lang.reflect.Field;

/** Key-driven steps shared by the race, pause and cup job tests, and a look at the game's private state. */
public class RaceSteps {
  public static BaseScreen screen() {
    return GameConfig.screenManager == null ? null : GameConfig.screenManager.current;
  }

  public static Phone.Condition showing(final Class type) {
    return new Phone.Condition() {
      public boolean holds() {
        return type.isInstance(screen());
      }
    };
  }

  /** Presses the key, again every 3 s while the condition does not hold (a screen may still be loading). */
  public static void pressUntil(int key, String what, Phone.Condition condition) {
    for (int i = 0; i < 6 && !condition.holds(); i++) {
      Phone.press(key);
      long end = System.currentTimeMillis() + 3000;
      while (!condition.holds() && System.currentTimeMillis() < end) {
        Phone.sleep(20);
      }
    }
    Phone.waitFor(what, 1, condition);
  }

  /** Presses a key on a menu that takes keys only 1 s after the last one. */
  public static void menuKey(int key) {
    Phone.sleep(1500);
    Phone.press(key);
  }

  public static Object get(Object owner, String name) {
    try {
      Class type = owner.getClass();
      while (true) {
        try {
          Field field = type.getDeclaredField(name);
          field.setAccessible(true);
          return field.get(owner);
        } catch (NoSuchFieldException e) {
          type = type.getSuperclass();
        }
      }
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  public static void set(Object owner, String name, int value) {
    try {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.setInt(owner, value);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Language page (English, music on), the intro, then the main menu once its track has loaded. */
  public static void toMainMenu() {
    Phone.waitFor("language page", 20000, showing(LanguageMenu.class));
    pressUntil(Phone.FIRE, "intro", showing(SplashScene.class));
    menuReady();
  }

  /** Waits for the main menu and its background track. */
  public static void menuReady() {
    Phone.waitFor("main menu", 60000, new Phone.Condition() {
      public boolean holds() {
        return screen() instanceof MainMenuScreen && ((Boolean) get(screen(), "initialized")).booleanValue();
      }
    });
    Phone.sleep(1000);
  }

  /** From the main menu or the track choice: single race, the first class, its track, the first car, the gearbox. */
  public static LevelScene toRace(boolean automatic) {
    pressUntil(Phone.FIRE, "track choice", showing(GameScreen.class));
    final BaseScreen cars = GameConfig.screens[3];
    pressUntil(Phone.FIRE, "car choice", showing(CameraScene.class));
    if (automatic) {
      pressUntil(Phone.FIRE, "gearbox choice", new Phone.Condition() {
        public boolean holds() {
          return ((Boolean) get(cars, "menuOpen")).booleanValue();
        }
      });
      menuKey(Phone.DOWN);
    }
    pressUntil(Phone.FIRE, "race", showing(LevelScene.class));
    return (LevelScene) screen();
  }

  /** Ends the intro with fire and waits for the countdown to run out. */
  public static void start(final LevelScene race) {
    pressUntil(Phone.FIRE, "countdown", new Phone.Condition() {
      public boolean holds() {
        return !((Boolean) get(race, "showingIntro")).booleanValue();
      }
    });
    Phone.waitFor("countdown 3-2-1-go", 15000, new Phone.Condition() {
      public boolean holds() {
        return LevelScene.getRaceTime(race) > 0;
      }
    });
  }
}
