import java.lang.reflect.Field;

/** Test helper: waits for the game's screens and main-menu pages, and walks from the start to the main menu. */
public class Menus {
  public static void until(String what, final Class screen) {
    Phone.waitFor(what, 40000, new Phone.Condition() {
      public boolean holds() {
        return screen.isInstance(current());
      }
    });
    Phone.sleep(300);
  }

  /** The screen shown, read between two frames. */
  public static BaseScreen current() {
    if (GameConfig.canvas == null || GameConfig.screenManager == null) {
      return null;
    }
    synchronized (GameConfig.canvas) {
      return GameConfig.screenManager.current;
    }
  }

  public static Object field(Object o, Class c, String name) {
    try {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** The main menu's page (index in its MenuSequence). */
  public static int page() {
    MainMenuScreen menu = (MainMenuScreen)GameConfig.screenManager.current;
    return ((Integer)field(MainMenuScreen.getPanelManager(menu), MenuSequence.class, "currentIndex")).intValue();
  }

  /** The start screen's page: 0 language, 1 music question (0 when the language was chosen before). */
  public static int startPage() {
    MenuSequence pages = LanguageMenu.getMenu((LanguageMenu)GameConfig.screenManager.current);
    return ((Integer)field(pages, MenuSequence.class, "currentIndex")).intValue();
  }

  private static int keyState() {
    return ((Integer)field(GameConfig.canvas, RaceCanvas.class, "keyState")).intValue();
  }

  /** Presses a key until the game has seen it once, then lets the game's 200 ms key pause run out. */
  public static void tap(int key) {
    Phone.hold(key, true);
    Phone.waitFor("key " + key + " seen", 5000, new Phone.Condition() {
      public boolean holds() {
        return keyState() != 0;
      }
    });
    Phone.hold(key, false);
    Phone.waitFor("key " + key + " released", 5000, new Phone.Condition() {
      public boolean holds() {
        return keyState() == 0;
      }
    });
    Phone.sleep(250);
  }

  /** Presses the keys, then waits for the main menu to show the page. */
  public static void open(final int page, int[] keys) {
    for (int i = 0; i < keys.length; i++) {
      tap(keys[i]);
    }
    try {
      Phone.waitFor("page " + page, 5000, new Phone.Condition() {
        public boolean holds() {
          return page() == page;
        }
      });
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + ", on page " + page());
    }
    Phone.sleep(300);
  }

  /** Waits for the game's first screen. */
  public static void started() {
    Phone.waitFor("first screen", 20000, new Phone.Condition() {
      public boolean holds() {
        return current() != null;
      }
    });
  }

  /** From wherever the game is (start pages or menu) to the main menu's first page, focus on its first item. */
  public static void mainMenu() {
    started();
    if (current() instanceof LanguageMenu) {
      until("language page", LanguageMenu.class);
      tap(Phone.FIRE);
      Phone.waitFor("music question", 5000, new Phone.Condition() {
        public boolean holds() {
          return startPage() == 1;
        }
      });
      Phone.sleep(300);
      tap(Phone.FIRE);
    }
    until("main menu", MainMenuScreen.class);
    Phone.waitFor("track 1 loaded", 20000, new Phone.Condition() {
      public boolean holds() {
        return ((Boolean)field(GameConfig.screenManager.current, MainMenuScreen.class, "initialized")).booleanValue();
      }
    });
    while (page() != 0) {
      open(0, new int[] {Phone.SOFT_LEFT});
    }
  }
}
