/**
 * Handler that, when a mesh point's entries offset+4 and offset+6 lie strictly inside the min/max
 * box, moves them radially onto the circle of radius restLength around the anchor. It pushes
 * outward when pushOut is set and the point is closer, and pulls inward when pushOut is clear and
 * the point is farther. Example: anchor (0,0), restLength 10, point (3,4), pushOut: distance 5,
 * and each coordinate gains (10-5)*coord/5, giving (6,8). Entries offset+7, +8 and +9 then move
 * toward +4, +5 and +6 by the fraction mesh.stiffness, and mesh.moved is set. canAccept returns
 * false in every case. setRange shifts the box and anchor from their constructor values.
 */
public final class DistanceConstraint implements Handler {
  private float restLength;
  private float initialAnchorX;
  private float initialAnchorY;
  private float anchorX;
  private float anchorY;
  private float originalMinX;
  private float originalMaxX;
  private float originalMinY;
  private float originalMaxY;
  private float minX;
  private float maxX;
  private float minY;
  private float maxY;
  private boolean pushOut;

  public DistanceConstraint(float minX, float maxX, float minY, float maxY, float restLength, float anchorX, float anchorY, boolean pushOut) {
    this.minX = minX;
    this.originalMinX = minX;
    this.maxX = maxX;
    this.originalMaxX = maxX;
    this.minY = minY;
    this.originalMinY = minY;
    this.maxY = maxY;
    this.originalMaxY = maxY;
    this.restLength = restLength;
    this.anchorX = anchorX;
    this.initialAnchorX = anchorX;
    this.anchorY = anchorY;
    this.initialAnchorY = anchorY;
    this.pushOut = pushOut;
  }

  public final boolean canAccept(MeshData mesh, int offset) {
    if (mesh.points[offset + 4] > this.minX && mesh.points[offset + 4] < this.maxX && mesh.points[offset + 6] > this.minY && mesh.points[offset + 6] < this.maxY) {
      float dx = mesh.points[offset + 4] - this.anchorX;
      float dy = mesh.points[offset + 6] - this.anchorY;
      float distance;
      // push the point back onto the circle around the anchor
      if ((distance = (float)Math.sqrt(dx * dx + dy * dy)) < this.restLength && this.pushOut || distance > this.restLength && !this.pushOut) {
        mesh.points[offset + 4] += (this.restLength - distance) * dx / distance;
        mesh.points[offset + 6] += (this.restLength - distance) * dy / distance;
        mesh.points[offset + 7] += (mesh.points[offset + 4] - mesh.points[offset + 7]) * mesh.stiffness;
        mesh.points[offset + 8] += (mesh.points[offset + 5] - mesh.points[offset + 8]) * mesh.stiffness;
        mesh.points[offset + 9] += (mesh.points[offset + 6] - mesh.points[offset + 9]) * mesh.stiffness;
        mesh.moved = true;
      }
    }

    return false;
  }

  public final void setRange(int offsetX, int offsetY) {
    this.minX = this.originalMinX + (float)offsetX;
    this.maxX = this.originalMaxX + (float)offsetX;
    this.anchorX = this.initialAnchorX + (float)offsetX;
    this.minY = this.originalMinY + (float)offsetY;
    this.maxY = this.originalMaxY + (float)offsetY;
    this.anchorY = this.initialAnchorY + (float)offsetY;
  }

  public final int calcValue(int x, int y, int value) {
    return value;
  }
}
