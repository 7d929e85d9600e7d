/** Switches between the screens, runs the current one every frame, pauses and resumes it. */
public final class ScreenManager {
  public BaseScreen current;
  public RaceCanvas canvas;
  /**
   * True while paused; update then draws the pause text and passes no keys on.
   */
  public boolean canBack;
  private CCMIDlet midlet;
  private LoadingIndicator indicator;

  public ScreenManager(CCMIDlet midlet, RaceCanvas canvas, LoadingIndicator indicator) {
    this.midlet = midlet;
    this.canvas = canvas;
    this.indicator = indicator;
  }

  /**
   * The old screen is released first, then the loading indicator is drawn and the new screen is
   * initialized; if the manager is paused, the new screen is paused at once.
   */
  public final void show(BaseScreen screen) {
    if (current != null) {
      current.release();
    }
    current = screen;
    prepare();
    screen.initialize();
    if (canBack) {
      screen.pause();
    }
  }

  /**
   * All three aliases behave exactly like show.
   */
  public final void switchTo(BaseScreen screen) { show(screen); }

  public final void setScreen(BaseScreen screen) { show(screen); }

  public final void setPending(BaseScreen screen) { show(screen); }

  public final void update(int keys) {
    if (canBack) {
      // The screen still updates with no keys; then the whole display is blacked out and string 50
      // is drawn on top, centred on both axes, because code 0xFFF000 gives nibble 0xF.
      current.update(0);
      GameConfig.graphics.setColor(0);
      GameConfig.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      TextRenderer.selectLayer(1);
      DrawUtil.drawText(GameConfig.strings.getString(50), 0, 0, 0xFFF000);
    } else {
      current.update(keys);
    }
  }

  public final void pause() {
    canBack = true;
    current.pause();
  }

  public final void goBack() {
    canBack = false;
    current.resume();
  }

  /**
   * show must be called before the next update or pause, since both use current.
   */
  public final void closeCurrent() {
    current.release();
    current = null;
  }

  public final void exit() {
    midlet.quit();
  }

  public final void prepare() {
    indicator.draw();
    // The flush puts the indicator on the display before the new screen's initialize runs.
    canvas.flushGraphics();
  }

  public final void start() {
  }
}
