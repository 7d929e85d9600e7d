/**
 * Integer 3D vector in 12-bit fixed point, where 4096 stands for 1.0.
 */
public final class Cursor {
	/** Vector Fields */
	public int x;
	public int y;
	public int z;

	/**
	 * Vector Constructor
	 */
	public Cursor(int in_x, int in_y, int in_z) {
		super();
		x = in_x;
		y = in_y;
		z = in_z;
	}
	
	/**
	 * Vector Constructor
	 */
	public Cursor() {
		super();
		x = y = z = 0;
	}
	
	
	/**
	 * Vector Constructor - Clone
	 * 
	 * @param src
	 */
	public Cursor(Cursor src) {
		super();
		x = src.x;
		y = src.y;
		z = src.z;
	}
	
	
	/**
	 * Vector - Clone
	 * 
	 * @param rhs
	 */
	public final void set(Cursor rhs)  {
		x = rhs.x;
		y = rhs.y;
		z = rhs.z;
	}
	
	
	/**
	 * Set Fields
	 */
	public final void set(int X, int Y, int Z) {
		x = X; y = Y; z = Z;
	}
	
	
	/**
	 * Vector - Dot Product
	 * 
	 * @param vec - Vector
	 * 
	 * @return Dot
	 */
	public final int dot(Cursor vec) {
		// Each product is shifted separately. Int products wrap once they pass 2^31-1, that is
		// components near 46341 when both are equal.
		return (((x * vec.x) >> 12) + ((y * vec.y) >> 12) + ((z * vec.z) >> 12));
	}
	
	
	/**
	 * Vector - Cross Product
	 * 
	 * Stores result in reference to the target Vector
	 * 
	 * @param vec - Rhs Vector 
	 * @param res - Reference Vector
	 * 
	 * @return Cross of <i>this</i> and <i>vec</i>
	 */
	public final Cursor cross(Cursor vec, Cursor res) {
		// res must differ from this and vec, because later rows read fields that earlier rows may
		// have overwritten.
		res.x = ((y * vec.z) >> 12) - ((z * vec.y) >> 12);
		res.y = ((z * vec.x) >> 12) - ((x * vec.z) >> 12);
		res.z = ((x * vec.y) >> 12) - ((y * vec.x) >> 12);
		return res;
	}
	
	
	/**
	 * Vector - Addition
	 * 
	 * @param vec - Rhs Vector
	 */
	public final void translate(Cursor vec) {
		x += vec.x;
		y += vec.y;
		z += vec.z;
	}
	
	
	/**
	 * Vector - Subtraction
	 * 
	 * @param vec - Rhs Vector
	 */
	public final void subtract(Cursor vec) {
		x -= vec.x;
		y -= vec.y;
		z -= vec.z;
	}
	
	
	/**
	 * Vector - Scale
	 * 
	 * @param s
	 */
	public final void scale(final int s) {
		// The long product keeps the multiply from wrapping before the shift. For example, s =
		// 2048 halves each component.
		x = (int) (((long) s * x) >> 12);
		y = (int) (((long) s * y) >> 12);
		z = (int) (((long) s * z) >> 12);
	}
	
	
	/**
	 * Vector - Normalization
	 * 
	 * Stores result in reference to the target Vector
	 * 
	 * @param res - Reference Vector
	 * 
	 * @return Normalized Vector
	 */
	private Cursor normalizeInto(Cursor res) {
		// The squared length uses long products. The per-component scaling by n below is plain
		// int.
		int n = MathUtil.inverseSqrt((int) ((((long) x * x) >> 12) + (((long) y * y) >> 12) + (((long) z * z) >> 12)));
		res.x = (x * n) >> 12;
		res.y = (y * n) >> 12;
		res.z = (z * n) >> 12;
		return res;
	}
	
	
	/**
	 * Vector - Normalization
	 * 
	 * Modify Fields of this Object
	 */
	public final void normalize() {
		normalizeInto(this);
	}
	

	/**
	 * Output Formatted Vector String
	 */
	public final String toString() {
		return "AEVector3D | " + x + ",\t" + y + ",\t" + z;
	}
}
