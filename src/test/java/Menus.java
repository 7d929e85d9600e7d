/** Test helper: the game's screens and menu pages, and key-driven steps from the start to the menu and a race. */
public class Menus {
  /** The screen shown, read between two frames. */
  public static BaseScreen current() {
    if (GameConfig.canvas == null || GameConfig.screenManager == null) {
      return null;
    }
    synchronized (GameConfig.canvas) {
      return GameConfig.screenManager.current;
    }
  }

  public static Phone.Condition showing(final Class type) {
    return new Phone.Condition() {
      public boolean holds() {
        // isInstance is false for null, so a game not yet started never matches.
        return type.isInstance(current());
      }
    };
  }

  public static void until(String what, Class screen) {
    // 40 s covers screen loading. The 300 ms afterwards let the new screen settle before keys.
    Phone.waitFor(what, 40000, showing(screen));
    Phone.sleep(300);
  }

  /** The main menu's page (index in its MenuSequence). */
  public static int page() {
    MainMenuScreen menu = (MainMenuScreen)current();
    // currentIndex is private, so it is read by reflection from the screen's MenuSequence.
    return ((Integer)Phone.field(MainMenuScreen.getPanelManager(menu), "currentIndex")).intValue();
  }

  /** The start screen's page: 0 language, 1 music question (0 when the language was chosen before). */
  public static int startPage() {
    MenuSequence pages = LanguageMenu.getMenu((LanguageMenu)current());
    return ((Integer)Phone.field(pages, "currentIndex")).intValue();
  }

  /** Presses the keys, then waits for the main menu to show the page. */
  public static void open(final int page, int[] keys) {
    for (int i = 0; i < keys.length; i++) {
      Phone.press(keys[i]);
    }
    try {
      Phone.waitFor("page " + page, 5000, new Phone.Condition() {
        public boolean holds() {
          return page() == page;
        }
      });
    } catch (AssertionError e) {
      // Rethrows with the page actually shown, to tell where the keys led.
      throw new AssertionError(e.getMessage() + ", on page " + page());
    }
    Phone.sleep(300);
  }

  /** Presses the key, again every 3 s while the condition does not hold (a screen may still be loading). */
  public static void pressUntil(int key, String what, Phone.Condition condition) {
    // At most 10 presses, about 30 s in all. The inner wait ends early once the condition holds.
    for (int i = 0; i < 10 && !condition.holds(); i++) {
      Phone.press(key);
      long end = System.currentTimeMillis() + 3000;
      while (!condition.holds() && System.currentTimeMillis() < end) {
        Phone.sleep(20);
      }
    }
    // A 1 ms wait makes one last check and fails with the message if the condition still does not
    // hold.
    Phone.waitFor(what, 1, condition);
  }

  /** Presses a key on a menu that takes keys only 1 s after the last one. */
  public static void menuKey(int key) {
    // 1.5 s leaves margin over the menu's 1 s key pause.
    Phone.sleep(1500);
    Phone.press(key);
  }

  /** Waits for the game's first screen. */
  public static void started() {
    Phone.waitFor("first screen", 20000, new Phone.Condition() {
      public boolean holds() {
        return current() != null;
      }
    });
  }

  /** On the language page: down that many times from English, fire, then music on or off on its question, fire. */
  public static void startPages(int downs, boolean music) {
    for (int i = 0; i < downs; i++) {
      Phone.press(Phone.DOWN);
    }
    Phone.press(Phone.FIRE);
    // Keys pressed before the music question shows would still go to the language page.
    Phone.waitFor("music question", 5000, new Phone.Condition() {
      public boolean holds() {
        return startPage() == 1;
      }
    });
    Phone.sleep(300);
    if (!music) {
      Phone.press(Phone.DOWN);
    }
    Phone.press(Phone.FIRE);
  }

  /**
   * From wherever the game is (start pages, a race ending, the menu) to the main menu's first page, once its track
   * has loaded, focus on its first item (English and music on when the start pages show).
   */
  public static void mainMenu() {
    started();
    // Skipped when the game is already past its start pages (a race or the menu).
    if (current() instanceof LanguageMenu) {
      until("language page", LanguageMenu.class);
      startPages(0, true);
    }
    // Waits for initialized so the keys below reach a menu whose track has loaded.
    Phone.waitFor("main menu and its track", 60000, new Phone.Condition() {
      public boolean holds() {
        BaseScreen menu = current();
        return menu instanceof MainMenuScreen && ((Boolean)Phone.field(menu, "initialized")).booleanValue();
      }
    });
    Phone.sleep(1000);
    // Each SOFT_LEFT goes back one page until the first.
    while (page() != 0) {
      open(0, new int[] {Phone.SOFT_LEFT});
    }
  }

  /** From the main menu or the track choice: single race, the first class, its track, the first car, the gearbox. */
  public static LevelScene toRace(boolean automatic) {
    pressUntil(Phone.FIRE, "track choice", showing(GameScreen.class));
    // Taken before the car choice shows. Its menuOpen flag marks the gearbox choice below.
    final BaseScreen cars = GameConfig.screens[3];
    pressUntil(Phone.FIRE, "car choice", showing(CameraScene.class));
    if (automatic) {
      pressUntil(Phone.FIRE, "gearbox choice", new Phone.Condition() {
        public boolean holds() {
          return ((Boolean)Phone.field(cars, "menuOpen")).booleanValue();
        }
      });
      // Without this DOWN the first gearbox is taken; RaceTest checks that it is the manual one.
      menuKey(Phone.DOWN);
    }
    pressUntil(Phone.FIRE, "race", showing(LevelScene.class));
    return (LevelScene)current();
  }

  /** Ends the intro with fire and waits for the countdown to run out. */
  public static void start(final LevelScene race) {
    // FIRE repeats, every 3 s, until showingIntro turns false.
    pressUntil(Phone.FIRE, "countdown", new Phone.Condition() {
      public boolean holds() {
        return !((Boolean)Phone.field(race, "showingIntro")).booleanValue();
      }
    });
    Phone.waitFor("countdown 3-2-1-go", 15000, new Phone.Condition() {
      public boolean holds() {
        // Race time stays 0 until go, so a positive time means the countdown is over.
        return LevelScene.getRaceTime(race) > 0;
      }
    });
  }

  /** Registers the car and tile models as the game does after its language page (RaceCanvas.initSecondStage). */
  public static void registerModels() throws Exception {
    // loadResources is private and static, so it is invoked by reflection with a null target.
    java.lang.reflect.Method m = RaceCanvas.class.getDeclaredMethod("loadResources");
    m.setAccessible(true);
    m.invoke(null);
  }
}
