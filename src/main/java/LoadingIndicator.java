/** Drawn by ScreenManager while a screen or level loads. */
public interface LoadingIndicator {
  void draw();
}
