import javax.microedition.lcdui.Graphics;

public abstract class Scene {
  public abstract void render(Graphics g);

  public abstract void pause();

  public abstract void step();

  public static Scene createInitial() {
    return new Graphics3DRenderer();
  }
}
