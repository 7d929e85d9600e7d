/**
 * Holds a flat array of points, ten floats per point, together with the distance constraints that
 * act on them. update copies entries 1–3 of each point into slots 4–6 and 7–9, clears that point's
 * dirty flag and has every segment recompute its lengths. relax asks each segment to relax. update
 * uses segments without a null check, while relax checks for null.
 */
public final class MeshData {
   public float[] points;
   public int pointCount;
   public float length;
   public float stiffness;
   public boolean[] dirty;
   public MeshData next = null;
   public boolean active;
   public boolean pinned;
   public boolean moved = false;
   private DistanceConstraints[] segments;

   public MeshData(float[] points, float length, float stiffness, DistanceConstraints[] segments) {
      this.segments = segments;
      this.points = points;
      this.length = length;
      this.stiffness = stiffness;
      // Ten floats per point: a 40-float array gives 4 points, and integer division drops any
      // remainder.
      this.pointCount = points.length / 10;
      this.dirty = new boolean[this.pointCount];
      this.active = true;
   }

   public final void update() {
      for(int i = 0; i < this.pointCount; ++i) {
         float value;
         float[] buffer = this.points;
         buffer[10 * i + 4] = buffer[10 * i + 7] = value = this.points[10 * i + 1];
         buffer = this.points;
         buffer[10 * i + 5] = buffer[10 * i + 8] = value = this.points[10 * i + 2];
         buffer = this.points;
         buffer[10 * i + 6] = buffer[10 * i + 9] = value = this.points[10 * i + 3];
         this.dirty[i] = false;
      }

      for(int i = 0; i < this.segments.length; ++i) {
         this.segments[i].computeLengths();
      }

   }

   public final void relax() {
      if (this.segments != null) {
         for(int i = 0; i < this.segments.length; ++i) {
            this.segments[i].relax();
         }
      }

   }
}
