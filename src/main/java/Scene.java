/*
 * Abstract render target that subclasses bind to a Graphics, release and depth-clear;
 * createInitial returns a Graphics3DRenderer.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Scene {
  public abstract void bindTarget(Graphics g);

  public abstract void releaseTarget();

  public abstract void clearDepth();

  public static Scene createInitial() {
    return new Graphics3DRenderer();
  }
}
