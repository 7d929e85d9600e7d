/** A screen of the game; ScreenManager shows one at a time. */
public abstract class BaseScreen {
  public abstract void initialize();

  public abstract void update(int keys);

  public abstract void release();

  public abstract void pause();

  public abstract void resume();
}
