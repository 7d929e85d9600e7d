/**
 * Holds collision spheres for a mesh: a radius value per sphere, rest offsets and current
 * positions stored as three floats each, and the mesh indices that pushes are applied to.
 */
public final class SoftBody {
   public MeshData mesh;
   public float[] radii;
   public float[] restPositions;
   public float[] positions;
   public int[] indices;

   public SoftBody(MeshData mesh, float[] radii, float[] restPositions, int[] indices) {
      this.mesh = mesh;
      this.radii = radii;
      this.restPositions = restPositions;
      this.indices = indices;
      this.positions = new float[restPositions.length];
   }
}
