/*
 * Tests the track collision handlers one particle at a time. A flat floor and a slope push a
 * particle below them up and set dirty[0] as its ground flag. Walls and a solid block push it back
 * to their side and set moved. Two circles keep it in the lane between kerb and outer radius. Each
 * MeshData holds one particle with its current position in points[4..6] and its previous position
 * in points[7..9]. The tests check the new position, the friction pull on the previous position
 * and both flags.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Each track handler against one particle (x, y up, z in tile space): which way it pushes, which flag it sets. */
@RunWith(Phone.class)
public class HandlerRulesTest {
  /** One particle at rest at x,y,z; floor friction (length) 0.5, wall friction (stiffness) 0.25. */
  private static MeshData particle(float x, float y, float z) {
    // The current and previous positions start equal, so the particle has no motion. points[1..3]
    // stay 0.
    float[] p = new float[10];
    p[0] = 1;
    p[4] = p[7] = x;
    p[5] = p[8] = y;
    p[6] = p[9] = z;
    return new MeshData(p, 0.5f, 0.25f, null);
  }

  @Test
  public void floorLiftsParticleInItsTileAndMarksItGrounded() {
    BoxBounce floor = new BoxBounce(-2048, 2048, -2048, 2048, 100);
    // After setRange(4096, 4096), a particle at x 4096 lies inside the handler's tile and one at x
    // 0 lies outside.
    floor.setRange(4096, 4096);
    MeshData m = particle(4096, 40, 4000);
    // A previous x of 4000 against a current x of 4096 is a slide of 96. Floor friction 0.5 halves
    // it, moving the previous x to 4048.
    m.points[7] = 4000;
    floor.canAccept(m, 0);
    assertEquals(100, m.points[5], 0);
    assertEquals("floor friction pulls the previous position half way", 4048, m.points[7], 0.01);
    assertTrue(m.dirty[0]);
    assertFalse(m.moved);
    m = particle(4096, 150, 4096);
    // The flag is set beforehand, so the check shows the floor clears it for a particle above the
    // surface.
    m.dirty[0] = true;
    floor.canAccept(m, 0);
    assertEquals(150, m.points[5], 0);
    assertFalse("above the floor is not on the ground", m.dirty[0]);
    m = particle(0, 40, 4096);
    floor.canAccept(m, 0);
    assertEquals("outside the tile", 40, m.points[5], 0);
    assertEquals(100, floor.calcValue(4096, 4096, Integer.MIN_VALUE));
  }

  @Test
  public void slopeInFileWindingPushesUpAndGivesItsHeight() {
    // rises 1000 towards +z: origin, the point towards +x, the point towards +z (the level file's order)
    PlaneConstraint slope = new PlaneConstraint(-2048, 2048, -2048, 2048, -2048, 0, -2048, 2048, 0, -2048, -2048, 1000, 2048);
    slope.setRange(4096, 4096);
    // At the tile center, z is halfway along the 1000 rise, so the height is 500. At z 6140, 4
    // short of the far edge, it is almost 1000.
    assertEquals(500, slope.calcValue(4096, 4096, Integer.MIN_VALUE), 1);
    assertEquals(999, slope.calcValue(4096, 6140, Integer.MIN_VALUE), 2);
    MeshData m = particle(4096, 400, 4096);
    slope.canAccept(m, 0);
    // A particle at 400, under the 500 surface, is pushed up along the slope's normal, which also
    // moves it toward -z, downhill.
    assertTrue("pushed up towards the surface, not down", m.points[5] > 490);
    assertTrue(m.points[6] < 4096);
    assertTrue(m.dirty[0]);
    m = particle(4096, 600, 4096);
    // At 600 the particle is above the surface, so it is left alone and gets no ground flag.
    slope.canAccept(m, 0);
    assertEquals(600, m.points[5], 0);
    assertFalse(m.dirty[0]);
  }

  @Test
  public void wallsPushBackToTheirSideAndMarkAHit() {
    MeshData m = particle(1500, 0, 0);
    m.points[7] = 1400;
    // The short argument picks the side: 0 sends the particle to the box's low x edge (1000), and
    // 3 sends it to the high z edge (-900).
    new BoundsConstraint(1000, 2048, -2048, 2048, (short) 0).canAccept(m, 0);
    assertEquals(1000, m.points[4], 0);
    assertEquals("wall friction", 1300, m.points[7], 0.01);
    assertTrue(m.moved);
    assertFalse(m.dirty[0]);
    m = particle(0, 0, -1500);
    new BoundsConstraint(-2048, 2048, -2048, -900, (short) 3).canAccept(m, 0);
    assertEquals(-900, m.points[6], 0);
    assertEquals(0, m.points[4], 0);
    m = particle(0, 0, 0);
    new BoundsConstraint(1000, 2048, -2048, 2048, (short) 0).canAccept(m, 0);
    assertFalse("no hit outside the wall", m.moved);
  }

  @Test
  public void blockPushesOutThroughTheNearestSide() {
    // In this block from x -100 to 100 and z -200 to 200, a particle at 80,10 is 20 from the +x
    // side and leaves there. One at -10,-190 is 10 from the -z side and leaves there.
    BoundsConstraint2 block = new BoundsConstraint2(-100, 100, -200, 200);
    MeshData m = particle(80, 0, 10);
    block.canAccept(m, 0);
    assertEquals(100, m.points[4], 0);
    assertEquals(10, m.points[6], 0);
    assertTrue(m.moved);
    m = particle(-10, 0, -190);
    block.canAccept(m, 0);
    assertEquals(-200, m.points[6], 0);
    assertEquals(-10, m.points[4], 0);
  }

  @Test
  public void roundWallsKeepTheLaneBetweenKerbAndOuterCircle() {
    // Both circles center on -2048,2048. true marks the kerb, which pushes out to radius 1148, and
    // false the outer wall, which pushes in to 2948.
    DistanceConstraint kerb = new DistanceConstraint(-2048, 2048, -2048, 2048, 1148, -2048, 2048, true);
    DistanceConstraint outer = new DistanceConstraint(-2048, 2048, -2048, 2048, 2948, -2048, 2048, false);
    // The offset from the center is 600,-800, so the distance is 1000, inside the kerb. The
    // particle moves out along 0.6,-0.8 to radius 1148.
    MeshData m = particle(-1448, 0, 1248);
    kerb.canAccept(m, 0);
    assertEquals(-2048 + 1148 * 0.6f, m.points[4], 0.5);
    assertEquals(2048 - 1148 * 0.8f, m.points[6], 0.5);
    assertTrue(m.moved);
    m = particle(-2048 + 3000 * 0.6f, 0, 2048 - 3000 * 0.8f);
    outer.canAccept(m, 0);
    assertEquals(-2048 + 2948 * 0.6f, m.points[4], 0.5);
    // The offset of about 1048,-1048 gives a distance of about 1482, between 1148 and 2948, so
    // neither circle moves it.
    m = particle(-1000, 0, 1000);
    kerb.canAccept(m, 0);
    outer.canAccept(m, 0);
    assertFalse("the lane itself is free", m.moved);
  }
}
