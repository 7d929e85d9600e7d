/*
 * Builds cars with CarBuilder after registering the models, then checks the parsed setup. Car 0
 * must match exact box and wheel values. Each of cars 0 to 6 must have a positive width, a height
 * of at least 60 and a length under 250, wheel 2 at positive z, wheel 0 at negative z, and wheel 2
 * at a smaller x than wheel 3.
 */
import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The car setup files as CarBuilder parses them: box size and wheel places. */
@RunWith(Phone.class)
public class CarSetupTest {
  /**
   * The models are registered once for the class, before any car is built.
   */
  @BeforeClass
  public static void registerModels() throws Exception {
    Menus.registerModels();
  }

  private static CarBuilder build(int n) {
    CarBuilder car = new CarBuilder();
    car.build(n, null);
    // A car whose physics stays null fails here, before its box or wheels are read.
    assertNotNull("car " + n + " built", car.physics);
    return car;
  }

  @Test
  public void readsBoxAndWheelsOfCarZero() {
    CarBuilder car = build(0);
    assertArrayEquals(new float[] {120, 70, 220}, car.bbox, 0);
    // Wheel 0 sits at negative x and z and wheel 3 at positive x and z, each in the car's local
    // space.
    Camera2 rearLeft = car.wheels[0].localTransform;
    Camera2 frontRight = car.wheels[3].localTransform;
    assertEquals(-55, rearLeft.getOriginX());
    assertEquals(-25, rearLeft.getOriginY());
    assertEquals(-70, rearLeft.getOriginZ());
    assertEquals(55, frontRight.getOriginX());
    assertEquals(70, frontRight.getOriginZ());
  }

  @Test
  public void everyCarHasABoxThePhysicsCanCarry() {
    for (int n = 0; n < 7; n++) {
      CarBuilder car = build(n);
      assertTrue("car " + n + " width", car.bbox[0] > 0);
      assertTrue("car " + n + " height keeps it upright", car.bbox[1] >= 60);
      assertTrue("car " + n + " length fits the start grid", car.bbox[2] > 0 && car.bbox[2] < 250);
      assertTrue("car " + n + " front wheels ahead", car.wheels[2].localTransform.getOriginZ() > 0 && car.wheels[0].localTransform.getOriginZ() < 0);
      assertTrue("car " + n + " left wheels left", car.wheels[2].localTransform.getOriginX() < car.wheels[3].localTransform.getOriginX());
    }
  }
}
