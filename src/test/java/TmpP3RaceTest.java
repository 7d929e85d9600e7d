import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class TmpP3RaceTest {
  static float[] pose() {
    synchronized (GameConfig.canvas) { return Engine.driver.transform(new float[12]); }
  }
  static MeshData mesh() {
    return ((SoftCube)Menus.field(Engine.driver, Controls.class, "physics")).mesh;
  }
  static String s(float[] p) { return "pos(" + (int)p[9] + "," + (int)p[10] + "," + (int)p[11] + ") fwd(" + p[6] + "," + p[8] + ") up.y " + p[4]; }
  static String ai(CarBuilder[] o) {
    StringBuffer b = new StringBuffer();
    synchronized (GameConfig.canvas) { for (int i = 0; i < o.length; i++) { float[] f = o[i].physics.readMatrix(new float[12]); b.append(" AI" + i + " p" + o[i].physics.pathIndex + " (" + (int)f[9] + "," + (int)f[11] + ")"); } }
    return b.toString();
  }

  @Test
  public void race() {
    Menus.mainMenu();
    Phone.press(Phone.FIRE);
    Phone.sleep(800);
    Phone.press(Phone.FIRE);
    Menus.until("track choice", GameScreen.class);
    Phone.sleep(3000);
    Phone.press(Phone.FIRE);
    Phone.sleep(3000);
    if (!(Menus.current() instanceof CameraScene)) fail("at " + Menus.current() + " level " + GameConfig.currentLevel + " unlocked " + GameConfig.unlockedLevels);
    Menus.until("car choice", CameraScene.class);
    Phone.press(Phone.FIRE);
    Phone.sleep(800);
    Phone.press(Phone.FIRE);
    Menus.until("race", LevelScene.class);
    Phone.waitFor("race started", 20000, new Phone.Condition() {
      public boolean holds() {
        Phone.press(Phone.FIRE);
        return ((Long)Menus.field(Menus.current(), LevelScene.class, "countdownTimer")).longValue() < 0;
      }
    });
    CarBuilder[] opp = (CarBuilder[])Menus.field(Menus.current(), LevelScene.class, "opponents");
    StringBuffer log = new StringBuffer();
    log.append("\nstart " + s(pose()) + ai(opp) + " throttleOn " + Controls.throttleOn + " reversing " + Controls.reversing);
    Phone.sleep(1000);
    log.append("\nidle 1s " + s(pose()) + " speed " + Engine.driver.getSpeed());
    int GAS = Controls.reversing ? 49 : Phone.UP;
    Phone.hold(GAS, true);
    Phone.sleep(1500);
    for (int k = 0; k < 2; k++) {
      int key = k == 0 ? Phone.LEFT : Phone.RIGHT;
      float[] h0 = pose();
      int[] c;
      synchronized (GameConfig.canvas) { c = ((Camera)Menus.field(Menus.current(), LevelScene.class, "camera")).worldTransform.components; }
      Phone.hold(key, true);
      Phone.sleep(400);
      Phone.hold(key, false);
      float[] h1 = pose();
      // engine = (x, -y, -z) of physics
      float sx0 = h0[6] * c[0] - h0[7] * c[4] - h0[8] * c[8], sx1 = h1[6] * c[0] - h1[7] * c[4] - h1[8] * c[8];
      log.append("\n" + (k == 0 ? "LEFT" : "RIGHT") + " heading phys " + h0[6] + "," + h0[8] + " -> " + h1[6] + "," + h1[8] + " screen-x of heading " + sx0 + " -> " + sx1
        + " | camX " + c[0] + "," + c[4] + "," + c[8] + " camY " + c[1] + "," + c[5] + "," + c[9] + " camZ " + c[2] + "," + c[6] + "," + c[10] + " cam pos " + c[3] + "," + c[7] + "," + c[11] + " car " + s(h1));
      Phone.sleep(1500);
    }
    Phone.hold(GAS, false);
    Phone.sleep(10000);
    log.append("\nafter 10s " + s(pose()) + ai(opp));
    fail(log.toString());
  }
}
