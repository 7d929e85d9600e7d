/*
 * Builds a two-page MenuSequence by hand inside the running game and drives it with direct calls
 * instead of key presses. The first page holds a grid of three labels whose middle one does
 * nothing; the second holds a back image and a long text panel. The canvas lock is held
 * throughout, as Menus.current does, so the calls fall between the game's frames.
 */
import static org.junit.Assert.*;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Menu pages (Item, MenuSequence): focus moves and skips disabled items, fire opens the target page, back returns,
 *  a long text scrolls by pages. */
@RunWith(Phone.class)
public class MenuRulesTest {
  /**
   * Page switches progress only through advance, so waiting means running frames.
   */
  private static void frames(MenuSequence pages, int n) {
    for (int i = 0; i < n; i++) {
      pages.advance();
    }
  }

  /**
   * The panel's scroll position is private and is read by reflection.
   */
  private static int firstLine(TextPanel panel) {
    return ((Integer)Phone.field(panel, "firstLine")).intValue();
  }

  @Test
  public void focusFireBackAndScroll() {
    Menus.started();
    synchronized (GameConfig.canvas) {
      Graphics g = Image.createImage(176, 220).getGraphics();
      MenuSequence pages = new MenuSequence();
      TextLabel top = new TextLabel("top", g, new ScreenSwitchAction(pages, 1));
      TextLabel off = new TextLabel("off", g, new EmptyAction());
      TextLabel low = new TextLabel("low", g, new ScreenSwitchAction(pages, 1));
      ScreenNode list = new MenuGrid(GameConfig.menuStyle, 10, 176, 220, g);
      // Added low, off, top; the test expects focus to start on top.
      list.addChild(low);
      list.addChild(off);
      list.addChild(top);
      Item first = new Item();
      first.add(list);
      Item second = new Item();
      second.add(new MenuImage(g, "/content/interface/soft_back.png", 5, 200, (short)0, new ScreenSwitchAction(pages, 0)));
      second.add(new TextPanel(g, GameConfig.strings, 14, 10, 10, 32, 176, 100));
      pages.add(first);
      pages.add(second);
      pages.reset();
      frames(pages, 5);
      assertTrue(top.hasFocus && !off.hasFocus && !low.hasFocus);
      // Moving down from top passes over off and lands on low.
      pages.endCurrent();
      assertTrue(low.hasFocus && !off.hasFocus && !top.hasFocus);
      pages.beginCurrent();
      assertTrue(top.hasFocus && !low.hasFocus);
      // Fires top's action, a switch to page 1; 40 frames let the switch finish.
      pages.runCurrent();
      frames(pages, 40);
      assertTrue(first.finished && !second.finished);
      frames(pages, 5);
      assertEquals(0, firstLine(second.panel));
      pages.endCurrent();
      int page = firstLine(second.panel);
      assertTrue(page > 0);
      pages.endCurrent();
      assertTrue(firstLine(second.panel) > page);
      pages.beginCurrent();
      pages.beginCurrent();
      assertEquals(0, firstLine(second.panel));
      // Key 0 is expected to go back to page 0 through the back image, with focus again on top.
      pages.handleKey((short)0);
      frames(pages, 40);
      assertTrue(second.finished && !first.finished && top.hasFocus);
    }
  }
}
