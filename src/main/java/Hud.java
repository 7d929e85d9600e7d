/*
 * Static HUD drawing for a race. loadImages loads the digit, rank, panel and laps images and calls
 * computeSplits, so it must run before drawSplits or any image-based draw. Millisecond times are
 * formatted as zero-padded MM:SS:HH strings and drawn through TextRenderer. drawRanking and
 * drawStandings draw a framed table of the player and three rivals. Opponent k's result for level
 * L is read from opponentRanks at L + 12*(k-1).
 */
import javax.microedition.lcdui.Image;

public final class Hud {
  private static Image displayPanel;
  private static Image[] rankImages;
  private static Image[] digitImages;
  private static Image lapsImage;
  public static int[] lapTimes;

  public static void loadImages() {
    digitImages = new Image[10];
    rankImages = new Image[4];

    try {
      // Each digit image sits at the index of its numeral, so digitImages[d] draws the digit d.
      for(int digit = 0; digit < digitImages.length; ++digit) {
        digitImages[digit] = ImageLoader.loadImageForScreen("/content/interface/mph/" + digit + "_mph.png");
      }

      for(int rank = 0; rank < rankImages.length; ++rank) {
        rankImages[rank] = ImageLoader.loadImageForScreen("/content/interface/rank/rank_" + (rank + 1) + ".png");
      }

      displayPanel = ImageLoader.loadImageForScreen("/content/interface/anzeige_mph.png");
      lapsImage = ImageLoader.loadImageForScreen("/content/interface/laps.png");
      computeSplits();
    } catch (Exception e) {
      // A failed load is only printed; the images after it, and lapTimes if computeSplits was not
      // reached, are not set by this call.
      System.out.println(e.toString());
    }

  }

  /**
   * Caches the current level's best time as minutes, seconds and hundredths; for example, 83456 ms
   * gives 1, 83-60=23 and (83456-60000-23000)/10=45, shown as 01:23:45.
   */
  public static void computeSplits() {
    long time = GameConfig.bestTimes[GameConfig.currentLevel];
    lapTimes = new int[3];
    // The % 100 keeps minutes within the two-character field that the labels print.
    lapTimes[0] = (int)(time / 60000L) % 100;
    lapTimes[1] = (int)time / 1000 - lapTimes[0] * 60;
    lapTimes[2] = (int)((time - (long)(lapTimes[0] * 60000) - (long)(lapTimes[1] * 1000)) / 10L);
  }

  public static void drawTime(long time) {
    int minutes = (int)(time / 60000L) % 100;
    int seconds = (int)time / 1000 - minutes * 60;
    int hundredths = (int)((time - (long)(minutes * 60000) - (long)(seconds * 1000)) / 10L);
    // Each field is written as its tens digit then its ones digit, so every field is zero-padded
    // to two characters.
    String label = new StringBuffer().append("").append(minutes / 10).append("").append(minutes % 10).append(":").append(seconds / 10).append("").append(seconds % 10).append(":").append(hundredths / 10).append("").append(hundredths % 10).toString();
    TextRenderer.selectLayer(1);
    TextRenderer.drawString(label, GameConfig.screenWidth - 55, 0);
  }

  public static void drawSplits() {
    String label = new StringBuffer().append("").append(lapTimes[0] / 10).append("").append(lapTimes[0] % 10).append(":").append(lapTimes[1] / 10).append("").append(lapTimes[1] % 10).append(":").append(lapTimes[2] / 10).append("").append(lapTimes[2] % 10).toString();
    TextRenderer.selectLayer(2);
    TextRenderer.drawString(label, GameConfig.screenWidth - 55, 10);
  }

  private static void drawRankRow(byte rank, String name, byte points, byte row) {
    // Centres the column on the width of a sample row, so every row shares the same left edge.
    int x = (GameConfig.screenWidth - TextRenderer.getStringWidth("5. ORANGE BLITZ")) / 2;
    DrawUtil.drawText(new StringBuffer().append(rank + 1).append(". ").toString(), x, 10 + (TextRenderer.getCurrentHeight() - 1) * (row * 2 + 2), 5591040);
    DrawUtil.drawText(name, x + TextRenderer.getStringWidth("5. "), 10 + (TextRenderer.getCurrentHeight() - 1) * (row * 2 + 2), 5591040);
    DrawUtil.drawText(new StringBuffer().append(points).append(" ").append(GameConfig.textTable.getText(55)).toString(), x + TextRenderer.getStringWidth("5. "), 10 + (TextRenderer.getCurrentHeight() - 1) * (row * 2 + 3), 5591040);
  }

  public static void drawRanking() {
    String title = GameConfig.textTable.getText(54);
    byte playerPoints = 0;
    byte rival1Points = 0;
    byte rival2Points = 0;
    byte rival3Points = 0;
    byte playerRank = 0;
    byte rival1Rank = 0;
    byte rival2Rank = 0;
    byte rival3Rank = 0;

    // sum the points of the last three races
    int index;
    // Sums points for currentLevel, currentLevel-1 and currentLevel-2, so currentLevel must be at
    // least 2.
    for(index = 0; index < 3; ++index) {
      playerPoints += GameConfig.rankPoints[GameConfig.playerRanks[GameConfig.currentLevel - index]];
      rival1Points += GameConfig.rankPoints[GameConfig.opponentRanks[GameConfig.currentLevel - index]];
      rival2Points += GameConfig.rankPoints[GameConfig.opponentRanks[GameConfig.currentLevel - index + 12]];
      rival3Points += GameConfig.rankPoints[GameConfig.opponentRanks[GameConfig.currentLevel - index + 24]];
    }

    // Each racer's rank is the number of others with strictly more points, so ties share a rank;
    // points 9, 9, 6, 3 give ranks 0, 0, 2, 3.
    if (rival1Points > playerPoints) {
      playerRank = 1;
    }

    if (rival2Points > playerPoints) {
      ++playerRank;
    }

    if (rival3Points > playerPoints) {
      ++playerRank;
    }

    if (playerPoints > rival1Points) {
      rival1Rank = 1;
    }

    if (rival2Points > rival1Points) {
      ++rival1Rank;
    }

    if (rival3Points > rival1Points) {
      ++rival1Rank;
    }

    if (playerPoints > rival2Points) {
      rival2Rank = 1;
    }

    if (rival1Points > rival2Points) {
      ++rival2Rank;
    }

    if (rival3Points > rival2Points) {
      ++rival2Rank;
    }

    if (playerPoints > rival3Points) {
      rival3Rank = 1;
    }

    if (rival1Points > rival3Points) {
      ++rival3Rank;
    }

    if (rival2Points > rival3Points) {
      ++rival3Rank;
    }

    String sample = "5. ORANGE BLITZ";
    // The box is sized from the wider of the title and a sample row.
    index = TextRenderer.getStringWidth(title) > TextRenderer.getStringWidth(sample) ? TextRenderer.getStringWidth(title) : TextRenderer.getStringWidth(sample);
    index = (GameConfig.screenWidth - index) / 2 - 10;
    GameConfig.graphics.setColor(8026746);
    DrawUtil.fillBox(index, 5, index, 105, 5, 5, 5592678);
    GameConfig.graphics.setColor(4473924);
    DrawUtil.fillBox(index + 2, 6, index + 1, 102, 5, 5, 5592678);
    GameConfig.graphics.setColor(0);
    DrawUtil.drawBox(index, 5, index, 105, 5, 5, 5592678);
    GameConfig.graphics.setColor(16777215);
    DrawUtil.drawLine(0, 13 + TextRenderer.getLayerHeight(1), index + 4, 0, 7829094);
    TextRenderer.selectLayer(1);
    DrawUtil.drawText(title, 0, 10, 7827456);
    byte row = 0;

    // Walks the rank values 0 to 3 and draws every racer holding each one. Tied racers land on
    // consecutive rows, and unused rank values draw nothing, so row counts only the rows drawn.
    for(byte rank = 0; rank < 4; ++rank) {
      if (rank == playerRank) {
        // The player's row uses text layer 2 and the rivals use layer 1, as in drawStandings.
        TextRenderer.selectLayer(2);
        drawRankRow(playerRank, GameConfig.racerNames[GameConfig.nameIndex[0]], playerPoints, row);
        ++row;
      }

      if (rank == rival1Rank) {
        TextRenderer.selectLayer(1);
        drawRankRow(rival1Rank, GameConfig.racerNames[GameConfig.nameIndex[1]], rival1Points, row);
        ++row;
      }

      if (rank == rival2Rank) {
        TextRenderer.selectLayer(1);
        drawRankRow(rival2Rank, GameConfig.racerNames[GameConfig.nameIndex[2]], rival2Points, row);
        ++row;
      }

      if (rank == rival3Rank) {
        TextRenderer.selectLayer(1);
        drawRankRow(rival3Rank, GameConfig.racerNames[GameConfig.nameIndex[3]], rival3Points, row);
        ++row;
      }
    }

  }

  public static void drawStandings() {
    String title = GameConfig.textTable.getText(53);
    String sample = "5. ORANGE BLITZ";
    int boxWidth = TextRenderer.getStringWidth(title) > TextRenderer.getStringWidth(sample) ? TextRenderer.getStringWidth(title) : TextRenderer.getStringWidth(sample);
    int boxX = (GameConfig.screenWidth - boxWidth) / 2 - 10;
    GameConfig.graphics.setColor(8026746);
    DrawUtil.fillBox(boxX, 5, boxX, 105, 5, 5, 5592678);
    GameConfig.graphics.setColor(4473924);
    DrawUtil.fillBox(boxX + 2, 6, boxX + 1, 102, 5, 5, 5592678);
    GameConfig.graphics.setColor(0);
    DrawUtil.drawBox(boxX, 5, boxX, 105, 5, 5, 5592678);
    GameConfig.graphics.setColor(16777215);
    DrawUtil.drawLine(0, 13 + TextRenderer.getLayerHeight(1), boxX + 4, 0, 7829094);
    TextRenderer.selectLayer(1);
    DrawUtil.drawText(title, 0, 10, 7827456);
    byte row = 0;

    for(byte rank = 0; rank < 4; ++rank) {
      // Same table as drawRanking but for this level only; each racer's points are rankPoints at
      // its rank in this race.
      if (rank == GameConfig.playerRanks[GameConfig.currentLevel]) {
        TextRenderer.selectLayer(2);
        drawRankRow(rank, GameConfig.racerNames[GameConfig.nameIndex[0]], GameConfig.rankPoints[GameConfig.playerRanks[GameConfig.currentLevel]], row);
        ++row;
      }

      if (rank == GameConfig.opponentRanks[GameConfig.currentLevel]) {
        TextRenderer.selectLayer(1);
        drawRankRow(rank, GameConfig.racerNames[GameConfig.nameIndex[1]], GameConfig.rankPoints[GameConfig.opponentRanks[GameConfig.currentLevel]], row);
        ++row;
      }

      if (rank == GameConfig.opponentRanks[GameConfig.currentLevel + 12]) {
        TextRenderer.selectLayer(1);
        drawRankRow(rank, GameConfig.racerNames[GameConfig.nameIndex[2]], GameConfig.rankPoints[GameConfig.opponentRanks[GameConfig.currentLevel + 12]], row);
        ++row;
      }

      if (rank == GameConfig.opponentRanks[GameConfig.currentLevel + 24]) {
        TextRenderer.selectLayer(1);
        drawRankRow(rank, GameConfig.racerNames[GameConfig.nameIndex[3]], GameConfig.rankPoints[GameConfig.opponentRanks[GameConfig.currentLevel + 24]], row);
        ++row;
      }
    }

  }

  /**
   * Shows value modulo 1000 as hundreds, tens and ones digit images, then draws the panel; for
   * example, 1234 becomes 234 and draws 2, 3, 4. The parameter is reused to hold the hundreds
   * digit.
   */
  public static void drawThreeDigits(int value) {
    int clipped = value % 1000;
    value = clipped / 100;
    int tens = clipped % 100 / 10;
    int ones = clipped % 10;
    DrawUtil.drawImage(digitImages[value], 2 * digitImages[0].getWidth() - 12, displayPanel.getHeight(), 11182080);
    DrawUtil.drawImage(digitImages[tens], digitImages[0].getWidth() - 7, displayPanel.getHeight(), 11182080);
    DrawUtil.drawImage(digitImages[ones], -2, displayPanel.getHeight(), 11182080);
    DrawUtil.drawImage(displayPanel, 0, 0, 11182080);
  }

  public static void drawTwoDigits(int first, int second) {
    // Keeps only the last digit of each number; second is drawn 30 px to the right of first.
    first %= 10;
    second %= 10;
    DrawUtil.drawImage(lapsImage, 0, 7, 10063872);
    DrawUtil.drawImage(digitImages[second], 30, 17, 10063872);
    DrawUtil.drawImage(digitImages[first], 0, 17, 10063872);
  }

  public static void drawRankImage(int rank) {
    // rank indexes the images loaded from rank_1 to rank_4, so 0 selects rank_1.png.
    GameConfig.graphics.drawImage(rankImages[rank], 0, 0, 0);
  }
}
