/*
 * Checks the cup rules by writing race places straight into GameConfig and reading the game's
 * verdict. LevelScene.isPlayerLeadingRow gives who won. Hud.drawRanking draws the standings onto
 * an offscreen image. Each cup entry on the main menu reports whether it is enabled for a given
 * count of unlocked levels. The tests hold the canvas lock while they change the shared GameConfig
 * state, and they put back the racer names, text layers and unlocked count they change.
 */
import static org.junit.Assert.*;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Cup rules: points of the last three races (10, 6, 3, 1 by place), the standings order, who won, which cups open. */
@RunWith(Phone.class)
public class CupRulesTest {
  @Before
  public void gameStarted() {
    Menus.started();
  }

  /** Places (0 = first) of the player and the three computer cars in the races at levels 3, 4, 5. */
  private static void results(int[] player, int[][] rivals) {
    // Level 5 is the third race of the cup, so levels 3, 4 and 5 are the ones counted.
    GameConfig.currentLevel = 5;
    for (int race = 0; race < 3; race++) {
      GameConfig.playerRanks[3 + race] = (byte) player[race];
      for (int rival = 0; rival < 3; rival++) {
        // opponentRanks keeps 12 levels per rival, so rival r's place at level L is at index 12 *
        // r + L.
        GameConfig.opponentRanks[12 * rival + 3 + race] = (byte) rivals[rival][race];
      }
    }
    GameConfig.playerRanks[2] = 3; // the race before the cup: not counted
    // Rival 3 winning level 2 would add 10 points to its total if that race were counted.
    GameConfig.opponentRanks[24 + 2] = 0;
  }

  @Test
  public void playerWinsWithMorePointsThanEveryRival() {
    synchronized (GameConfig.canvas) {
      results(new int[] {1, 1, 1}, new int[][] {{0, 3, 3}, {3, 0, 2}, {2, 2, 0}}); // 18 against 12, 14, 16
      // Three second places at 6 points each outscore rivals who each won a single race.
      assertTrue("more points without winning a race", LevelScene.isPlayerLeadingRow());
      results(new int[] {1, 1, 1}, new int[][] {{0, 3, 3}, {3, 0, 2}, {1, 1, 1}}); // 18 against 18
      assertFalse("a tie does not win", LevelScene.isPlayerLeadingRow());
    }
  }

  /** Draws the standings onto an image (text layers and DrawUtil redirected) and returns it. */
  private static Image drawRanking() {
    Image image = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
    Graphics g = image.getGraphics();
    // A black background lets nameEnd treat any non-black pixel as drawn text.
    g.setColor(0);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    // Every text layer draws through its graphics field. Pointing all layers, and DrawUtil, at the
    // image's Graphics sends Hud.drawRanking's output to the image instead of the screen.
    Object[] layers = (Object[]) Phone.field(TextRenderer.class, "textLayers");
    Object screen = Phone.field(layers[0], "graphics");
    for (int i = 0; i < layers.length; i++) {
      Phone.set(layers[i], "graphics", g);
    }
    DrawUtil.setup(g, GameConfig.screenWidth, GameConfig.screenHeight);
    try {
      Hud.drawRanking();
    } finally {
      for (int i = 0; i < layers.length; i++) {
        Phone.set(layers[i], "graphics", screen);
      }
      DrawUtil.setup(GameConfig.graphics, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    return image;
  }

  /** The right end of the name on standings row r (below the title: a name line, then a points line, per row). */
  private static int nameEnd(Image image, int row) {
    int[] line = new int[image.getWidth()];
    int end = 0;
    int top = 10 + (TextRenderer.getLayerHeight(1) - 1) * (2 * row + 2);
    for (int y = top + 2; y < top + TextRenderer.getLayerHeight(1) - 2; y++) {
      image.getRGB(line, 0, line.length, 0, y, line.length, 1);
      for (int x = 0; x < line.length; x++) {
        // The alpha byte is masked off, so only non-black colour counts. end is the rightmost lit
        // x, or 0 if the line is dark.
        if ((line[x] & 0xFFFFFF) != 0) {
          end = Math.max(end, x);
        }
      }
    }
    return end;
  }

  @Test
  public void standingsListTheRacersByTheirPoints() {
    String[] names = {"MMMMMMMMMM", "M", "MMMM", "MMMMMMM"}; // player, rival 1, 2, 3
    String[] saved = new String[4];
    Image image;
    synchronized (GameConfig.canvas) {
      // points 19 (6+3+10), 5, 10, 26: rival 3, player, rival 2, rival 1
      results(new int[] {1, 2, 0}, new int[][] {{3, 3, 2}, {2, 1, 3}, {0, 0, 1}});
      for (int i = 0; i < 4; i++) {
        GameConfig.carIds[i] = (byte) i;
        saved[i] = GameConfig.racerNames[i];
        GameConfig.racerNames[i] = names[i];
      }
      try {
        image = drawRanking();
      } finally {
        // The names go back even if drawing fails, because racerNames is shared game state.
        System.arraycopy(saved, 0, GameConfig.racerNames, 0, 4);
      }
    }
    // The names differ only in length (1 M for rival 1, 4, 7, and 10 for the player), so the
    // rightmost lit pixel of a row tells whose name it holds. Rows 0 to 3 read rival 3, player,
    // rival 2, rival 1, matching the points 26, 19, 10 and 5.
    int rival3 = nameEnd(image, 0), player = nameEnd(image, 1), rival2 = nameEnd(image, 2), rival1 = nameEnd(image, 3);
    assertTrue("rival 3 first, then the player, rival 2, rival 1", rival1 < rival2 && rival2 < rival3 && rival3 < player);
  }

  /**
   * A depth-first walk: each sibling in turn, then its children, adding every TextLabel to out.
   */
  private static void labels(ScreenNode node, Vector out) {
    for (; node != null; node = node.nextSibling) {
      if (node instanceof TextLabel) {
        out.addElement(node);
      }
      labels(node.firstChild, out);
    }
  }

  @Test
  public void cupsOpenAtFiveEightAndElevenUnlockedLevels() {
    Menus.mainMenu();
    EventTarget[] cups = new EventTarget[4];
    Item[] pages = (Item[]) Phone.field(Phone.field(Menus.current(), "panelManager"), "items");
    Vector found = new Vector();
    for (int i = 0; i < pages.length; i++) {
      labels((ScreenNode) Phone.field(pages[i], "root"), found);
    }
    for (int i = 0; i < found.size(); i++) {
      // Labels with text indices 44 to 47 are the four cup entries, and their targets answer
      // isEnabled.
      int text = ((Integer) Phone.field(found.elementAt(i), "sourceIndex")).intValue();
      if (text >= 44 && text <= 47) {
        cups[text - 44] = ((TextLabel) found.elementAt(i)).target;
      }
    }
    int[] unlocked = {2, 4, 5, 7, 8, 10, 11};
    // The counts come in pairs on each side of a threshold. 2 and 4 open cup 1 only, 5 and 7 add
    // cup 2, 8 and 10 add cup 3, and 11 opens all four, so cups open at exactly 5, 8 and 11.
    String[] open = {"1000", "1000", "1100", "1100", "1110", "1110", "1111"};
    synchronized (GameConfig.canvas) {
      // Saved so that the game's own progress returns after the sweep.
      short before = GameConfig.unlockedLevels;
      for (int i = 0; i < unlocked.length; i++) {
        GameConfig.unlockedLevels = (short) unlocked[i];
        String state = "";
        for (int cup = 0; cup < 4; cup++) {
          state += cups[cup].isEnabled() ? "1" : "0";
        }
        assertEquals("unlocked " + unlocked[i], open[i], state);
      }
      GameConfig.unlockedLevels = before;
    }
  }
}
