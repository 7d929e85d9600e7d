/**
 * Models a deformable box as eight mass points in a MeshData, with every pair of corners held by
 * one DistanceConstraints, plus a SoftBody of eight collision spheres tied to the corners. Each
 * corner is a ten-float record: slot 0 holds a mass value, slots 1–3 the local offset, slots 4–6
 * the placed position, and slots 7–9 a copy that applyTransform writes alongside it.
 * applyTransform places the corners from a fixed-point transform, and writeTransform and
 * writeOffsets read the box's current frame back from corners 0, 1, 3 and 4. updatePositions moves
 * the spheres into that frame so that resolveCollisions can push overlapping corners apart.
 */
public final class SoftCube extends Widget2 {
   private DistanceConstraints[] constraints;
   /**
    * Reciprocal sizes multiplied by 4096, turning an edge vector into a fixed-point matrix entry
    * in which 4096 means 1.0.
    */
   private float invWidthFixed;
   private float invHeightFixed;
   private float invDepthFixed;
   /**
    * Plain reciprocal sizes, used for the float frame in writeOffsets and updatePositions.
    */
   private float invWidth;
   private float invHeight;
   private float invDepth;
   /**
    * Stored into slot 0 of the four corners at y = -height/2; the other four corners get 1.0.
    */
   public static float nodeMass = 0.5F;
   /**
    * Reused by applyTransform to receive the 12-entry matrix.
    */
   private int[] matrixBuffer;

   public SoftCube(float width, float height, float depth, float x, float y, float z, float stiffness, float damping) {
      this.invWidthFixed = 1.0F / width * 4096.0F;
      this.invHeightFixed = 1.0F / height * 4096.0F;
      this.invDepthFixed = 1.0F / depth * 4096.0F;
      this.invWidth = 1.0F / width;
      this.invHeight = 1.0F / height;
      this.invDepth = 1.0F / depth;
      this.matrixBuffer = new int[12];
      // eight corners of ten floats each; slots 1..3 hold the local corner offset
      float[] vertices = new float[80];
      float mass = nodeMass;
      vertices[0] = mass;
      vertices[10] = mass;
      vertices[20] = mass;
      vertices[30] = mass;
      vertices[40] = 1.0F;
      vertices[50] = 1.0F;
      vertices[60] = 1.0F;
      vertices[70] = 1.0F;
      // Corners 0–3 form the -height/2 face in the order (-w,-d), (+w,-d), (+w,+d), (-w,+d).
      // Corners 4–7 repeat that order at +height/2, and every corner is shifted by x, y and z.
      vertices[1] = -width * 0.5F + x;
      vertices[2] = -height * 0.5F + y;
      vertices[3] = -depth * 0.5F + z;
      vertices[11] = width * 0.5F + x;
      vertices[12] = -height * 0.5F + y;
      vertices[13] = -depth * 0.5F + z;
      vertices[21] = width * 0.5F + x;
      vertices[22] = -height * 0.5F + y;
      vertices[23] = depth * 0.5F + z;
      vertices[31] = -width * 0.5F + x;
      vertices[32] = -height * 0.5F + y;
      vertices[33] = depth * 0.5F + z;
      vertices[41] = -width * 0.5F + x;
      vertices[42] = height * 0.5F + y;
      vertices[43] = -depth * 0.5F + z;
      vertices[51] = width * 0.5F + x;
      vertices[52] = height * 0.5F + y;
      vertices[53] = -depth * 0.5F + z;
      vertices[61] = width * 0.5F + x;
      vertices[62] = height * 0.5F + y;
      vertices[63] = depth * 0.5F + z;
      vertices[71] = -width * 0.5F + x;
      vertices[72] = height * 0.5F + y;
      vertices[73] = depth * 0.5F + z;
      this.constraints = new DistanceConstraints[1];
      this.mesh = new MeshData(vertices, stiffness, damping, this.constraints);
      int[] edges;
      (edges = new int[56])[0] = 0;
      edges[1] = 10;
      edges[2] = 10;
      edges[3] = 20;
      edges[4] = 20;
      edges[5] = 30;
      edges[6] = 30;
      edges[7] = 0;
      edges[8] = 40;
      edges[9] = 50;
      edges[10] = 50;
      edges[11] = 60;
      edges[12] = 60;
      edges[13] = 70;
      edges[14] = 70;
      edges[15] = 40;
      edges[16] = 0;
      edges[17] = 40;
      edges[18] = 10;
      edges[19] = 50;
      edges[20] = 20;
      edges[21] = 60;
      edges[22] = 30;
      edges[23] = 70;
      edges[24] = 0;
      edges[25] = 20;
      edges[26] = 10;
      edges[27] = 30;
      edges[28] = 40;
      edges[29] = 60;
      edges[30] = 50;
      edges[31] = 70;
      edges[32] = 0;
      edges[33] = 50;
      edges[34] = 10;
      edges[35] = 40;
      edges[36] = 20;
      edges[37] = 70;
      edges[38] = 30;
      edges[39] = 60;
      edges[40] = 0;
      edges[41] = 70;
      edges[42] = 30;
      edges[43] = 40;
      edges[44] = 20;
      edges[45] = 50;
      edges[46] = 10;
      edges[47] = 60;
      edges[48] = 0;
      edges[49] = 60;
      edges[50] = 10;
      edges[51] = 70;
      edges[52] = 20;
      edges[53] = 40;
      edges[54] = 30;
      edges[55] = 50;
      this.constraints[0] = new DistanceConstraints(this.mesh, edges);
      float[] radii = new float[8];
      // Every sphere gets the square of a sixth of width + height + depth; for a 6×6×6 box that is
      // 3 squared, or 9. resolveCollisions subtracts these values directly from a squared
      // distance.
      float radiusSq = (width + height + depth) / 6.0F * ((width + height + depth) / 6.0F);
      radii[7] = radiusSq;
      radii[6] = radiusSq;
      radii[5] = radiusSq;
      radii[4] = radiusSq;
      radii[3] = radiusSq;
      radii[2] = radiusSq;
      radii[1] = radiusSq;
      radii[0] = radiusSq;
      // Rest offsets of the eight spheres, measured from corner 0 along the box's edges in corner
      // order, each at a quarter or a half of its size. For a 4×4×4 box, sphere 0 sits at corner 0
      // + (1, 1, 1) and sphere 6 at corner 0 + (2, 2, 2).
      float[] offsets = new float[24];
      offsets[0] = width * 0.25F;
      offsets[1] = height * 0.25F;
      offsets[2] = depth * 0.25F;
      offsets[3] = width * 0.5F;
      offsets[4] = height * 0.25F;
      offsets[5] = depth * 0.25F;
      offsets[6] = width * 0.5F;
      offsets[7] = height * 0.25F;
      offsets[8] = depth * 0.5F;
      offsets[9] = width * 0.25F;
      offsets[10] = height * 0.25F;
      offsets[11] = depth * 0.5F;
      offsets[12] = width * 0.25F;
      offsets[13] = height * 0.5F;
      offsets[14] = depth * 0.25F;
      offsets[15] = width * 0.5F;
      offsets[16] = height * 0.5F;
      offsets[17] = depth * 0.25F;
      offsets[18] = width * 0.5F;
      offsets[19] = height * 0.5F;
      offsets[20] = depth * 0.5F;
      offsets[21] = width * 0.25F;
      offsets[22] = height * 0.5F;
      offsets[23] = depth * 0.5F;
      int[] anchors;
      (anchors = new int[8])[0] = 4;
      anchors[1] = 14;
      anchors[2] = 24;
      anchors[3] = 34;
      anchors[4] = 44;
      anchors[5] = 54;
      anchors[6] = 64;
      anchors[7] = 74;
      this.body = new SoftBody(this.mesh, radii, offsets, anchors);
   }

   /**
    * Visits the mesh first, then this object.
    */
   public final void accept(Callback callback) {
      callback.visit(this.mesh);
      callback.visit(this);
   }

   /**
    * Builds a fixed-point 3×4 matrix. Its columns run from corner 0 to corners 1, 4 and 3, divided
    * by width, height and depth, with the translation at corner 0 and the y and z rows negated. An
    * edge along x whose length equals width yields 4096.
    */
   public final Camera2 writeTransform(Camera2 transform) {
      transform.reset();
      transform.setMatrix((int)((this.mesh.points[14] - this.mesh.points[4]) * this.invWidthFixed), (int)((this.mesh.points[44] - this.mesh.points[4]) * this.invHeightFixed), (int)((this.mesh.points[34] - this.mesh.points[4]) * this.invDepthFixed), (int)this.mesh.points[4], -((int)((this.mesh.points[15] - this.mesh.points[5]) * this.invWidthFixed)), -((int)((this.mesh.points[45] - this.mesh.points[5]) * this.invHeightFixed)), -((int)((this.mesh.points[35] - this.mesh.points[5]) * this.invDepthFixed)), -((int)this.mesh.points[5]), -((int)((this.mesh.points[16] - this.mesh.points[6]) * this.invWidthFixed)), -((int)((this.mesh.points[46] - this.mesh.points[6]) * this.invHeightFixed)), -((int)((this.mesh.points[36] - this.mesh.points[6]) * this.invDepthFixed)), -((int)this.mesh.points[6]));
      return transform;
   }

   /**
    * Gives the same frame in floats without the y and z negation: out[0..2] is the width axis,
    * out[3..5] the height axis, out[6..8] the depth axis and out[9..11] corner 0, so out needs at
    * least 12 entries.
    */
   public final float[] writeOffsets(float[] out) {
      out[0] = (this.mesh.points[14] - this.mesh.points[4]) * this.invWidth;
      out[1] = (this.mesh.points[15] - this.mesh.points[5]) * this.invWidth;
      out[2] = (this.mesh.points[16] - this.mesh.points[6]) * this.invWidth;
      out[3] = (this.mesh.points[44] - this.mesh.points[4]) * this.invHeight;
      out[4] = (this.mesh.points[45] - this.mesh.points[5]) * this.invHeight;
      out[5] = (this.mesh.points[46] - this.mesh.points[6]) * this.invHeight;
      out[6] = (this.mesh.points[34] - this.mesh.points[4]) * this.invDepth;
      out[7] = (this.mesh.points[35] - this.mesh.points[5]) * this.invDepth;
      out[8] = (this.mesh.points[36] - this.mesh.points[6]) * this.invDepth;
      out[9] = this.mesh.points[4];
      out[10] = this.mesh.points[5];
      out[11] = this.mesh.points[6];
      return out;
   }

   /**
    * Reads back the layout that writeTransform produces. Rotation entries are scaled by 1/4096
    * with rows 1 and 2 negated back, while translation entries 3, 7 and 11 are used unscaled, with
    * 7 and 11 subtracted to match the negation.
    */
   public final void applyTransform(Camera2 transform) {
      this.matrixBuffer = transform.getMatrix(this.matrixBuffer);
      // 0.00024414062 = 1 / 4096, fixed point to float
      float r00 = (float)this.matrixBuffer[0] * 0.00024414062F;
      float r10 = -((float)this.matrixBuffer[4]) * 0.00024414062F;
      float r20 = -((float)this.matrixBuffer[8]) * 0.00024414062F;
      float r01 = (float)this.matrixBuffer[1] * 0.00024414062F;
      float r11 = -((float)this.matrixBuffer[5]) * 0.00024414062F;
      float r21 = -((float)this.matrixBuffer[9]) * 0.00024414062F;
      float r02 = (float)this.matrixBuffer[2] * 0.00024414062F;
      float r12 = -((float)this.matrixBuffer[6]) * 0.00024414062F;
      float r22 = -((float)this.matrixBuffer[10]) * 0.00024414062F;

      // Each ten-float record gets rotation × local + translation in slots 4–6, copied into slots
      // 7–9 so both triples match.
      for(int i = 0; i < this.mesh.points.length; i += 10) {
         this.mesh.points[i + 4] = this.mesh.points[i + 1] * r00 + this.mesh.points[i + 2] * r01 + this.mesh.points[i + 3] * r02 + this.matrixBuffer[3];
         this.mesh.points[i + 7] = this.mesh.points[i + 4];
         this.mesh.points[i + 5] = this.mesh.points[i + 1] * r10 + this.mesh.points[i + 2] * r11 + this.mesh.points[i + 3] * r12 - this.matrixBuffer[7];
         this.mesh.points[i + 8] = this.mesh.points[i + 5];
         this.mesh.points[i + 6] = this.mesh.points[i + 1] * r20 + this.mesh.points[i + 2] * r21 + this.mesh.points[i + 3] * r22 - this.matrixBuffer[11];
         this.mesh.points[i + 9] = this.mesh.points[i + 6];
      }

   }

   /**
    * Reads the sphere positions that updatePositions filled on both bodies, testing each sphere of
    * other against this body's spheres in order.
    */
   public final void resolveCollisions(SoftBody other) {
      for(int i = 0; i < other.indices.length; ++i) {
         int j = 0;

         // push apart the first overlapping pair found for this sphere
         while(j < this.body.indices.length) {
            float dx = other.positions[3 * i] - this.body.positions[3 * j];
            float dy = other.positions[3 * i + 1] - this.body.positions[3 * j + 1];
            float dz = other.positions[3 * i + 2] - this.body.positions[3 * j + 2];
            float distSq;
            float overlap;
            // A pair counts as overlapping only when the squared distance is below the sum of the
            // two radius values.
            if (!((overlap = (distSq = dx * dx + dy * dy + dz * dz) - other.radii[i] - this.body.radii[j]) < 0.0F)) {
               ++j;
               continue;
            }

            // overlap is negative, so each side moves apart by half of dx, dy, dz scaled by
            // overlap / distSq. Example: other at (3,0,0), this at (0,0,0), radii 9 and 9 give
            // distSq 9, overlap -9, scale -0.5 and push (-1.5,0,0); other's corner moves +1.5 in x
            // and this corner moves -1.5.
            float scale = 1.0F / distSq * overlap * 0.5F;
            float pushX = dx * scale;
            float pushY = dy * scale;
            float pushZ = dz * scale;
            other.mesh.points[other.indices[i]] -= pushX;
            other.mesh.points[other.indices[i] + 1] -= pushY;
            other.mesh.points[other.indices[i] + 2] -= pushZ;
            this.body.mesh.points[this.body.indices[j]] += pushX;
            this.body.mesh.points[this.body.indices[j] + 1] += pushY;
            this.body.mesh.points[this.body.indices[j] + 2] += pushZ;
            // Both meshes are flagged as moved after a push.
            this.body.mesh.moved = true;
            other.mesh.moved = true;
            break;
         }
      }

   }

   /**
    * Builds the float frame from corners 0, 1, 4 and 3 and maps each rest offset into it. At rest
    * u, v and w are unit axes, so each sphere sits at corner 0 plus its offset. This must run
    * before resolveCollisions reads positions; onChange, if set, runs afterwards.
    */
   public final void updatePositions() {
      float ox = this.mesh.points[4];
      float oy = this.mesh.points[5];
      float oz = this.mesh.points[6];
      float ux = (this.mesh.points[14] - this.mesh.points[4]) * this.invWidth;
      float uy = (this.mesh.points[15] - this.mesh.points[5]) * this.invWidth;
      float uz = (this.mesh.points[16] - this.mesh.points[6]) * this.invWidth;
      float vx = (this.mesh.points[44] - this.mesh.points[4]) * this.invHeight;
      float vy = (this.mesh.points[45] - this.mesh.points[5]) * this.invHeight;
      float vz = (this.mesh.points[46] - this.mesh.points[6]) * this.invHeight;
      float wx = (this.mesh.points[34] - this.mesh.points[4]) * this.invDepth;
      float wy = (this.mesh.points[35] - this.mesh.points[5]) * this.invDepth;
      float wz = (this.mesh.points[36] - this.mesh.points[6]) * this.invDepth;

      for(int i = 0; i < this.body.indices.length; ++i) {
         this.body.positions[3 * i] = this.body.restPositions[3 * i] * ux + this.body.restPositions[3 * i + 1] * vx + this.body.restPositions[3 * i + 2] * wx + ox;
         this.body.positions[3 * i + 1] = this.body.restPositions[3 * i] * uy + this.body.restPositions[3 * i + 1] * vy + this.body.restPositions[3 * i + 2] * wy + oy;
         this.body.positions[3 * i + 2] = this.body.restPositions[3 * i] * uz + this.body.restPositions[3 * i + 1] * vz + this.body.restPositions[3 * i + 2] * wz + oz;
      }

      if (this.onChange != null) {
         this.onChange.run();
      }

   }
}
