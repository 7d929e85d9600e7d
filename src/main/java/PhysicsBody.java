import java.util.Random;

/**
 * A SoftCube body linked to a scene node and steered toward markers along an optional path.
 */
public final class PhysicsBody {

	private SoftCube world;
	private SceneObject node;

	// Path Marker + Path Controller
	private Camera2 transform;
	private Path path;
	private float phase = 0;
	private static float phaseStep = 0.5f;
	public static float targetSpeed = 26;
	public int pathIndex;
	
	// Path Marker Position
	private float[] position;
	private float[] direction;

	
	// Constructor
	public PhysicsBody(final float x, final float y, final float z, final float width, final float depth, final float height, final SceneObject node, final Path path) {
		// Link Node
		this.node = node;
		
		// Link Path
		this.path = path;

		// SoftCube Constructor
		world = new SoftCube(x, y, z, width, depth, height, 0.2f, 0.75f);

		// Start Mesh
		world.mesh.moved = true;

		// Path Controller
		pathIndex = 0;
		// Path marker state: pathIndex selects the marker and position holds its coordinates.
		transform = new Camera2();
		
		// Path Marker - Array [x,y,z]
		position = new float[3];
		direction = new float[3];
		
		random = new Random();
	}


	// Render Mesh
	public final void render(final Callback renderList) {
		world.accept(renderList);
	}
	
	
	// Single Position Update
	public final void updatePosition(int posX, int posZ, int yaw) {
		// Check Path
		if (path != null) {
			// Always restarts at path marker 0, and the node is placed at that marker plus
			// posX/posZ.
			pathIndex = 0;

			// Calculate Position in Path
			transform.setIdentity();
			position = path.pointAt(pathIndex, position);
			
			// Generate Matrix
			transform.rotate(2048, yaw, 0);
			transform.translate((int) position[0] + posX, (int) position[1] + 50, (int) position[2] + posZ);
			
			// Apply Matrix to Mesh
			world.applyTransform(transform);
			node.localTransform.set(world.writeTransform(node.localTransform));

			// Update/Enable Node
			node.translate(0, 0, 0);
			node.update(true);
		}
	}
	
	
	// Process Points through Engine
	public final float[] readMatrix(float[] pnts) {
		return world.writeOffsets(pnts);
	}
	
	
	// Sync Node to Engine
	public final void sync() {
		// Update/Enable Node
		node.translate(0, 0, 0);
		node.update(true);
	}

	
	// Update - Physics + Node
	public final void update() {
		// Update/Enable Node
		node.localTransform.set(world.writeTransform(node.localTransform));
		node.translate(0, 0, 0);
		node.update(true);
		
		// Check Path
		if (path != null && world.mesh.active) {
			// Calculate Attraction
			if (phase < targetSpeed) { phase += phaseStep; }
			else { phase -= phaseStep; }

			float dX = position[0] - world.mesh.points[4];
			float dY = position[1] - world.mesh.points[5];
			float dZ = position[2] - world.mesh.points[6];

			// Scales the vector to the marker so its length equals phase.
			float magnitude = phase / (float) Math.sqrt(dX * dX + dY * dY + dZ * dZ);
			dX = dX * magnitude;
			dY = dY * magnitude;
			dZ = dZ * magnitude;

			// Apply Attraction
			if (world.mesh.dirty[2]) {
				world.mesh.points[24] += dX;
				world.mesh.points[25] += dY;
				world.mesh.points[26] += dZ;
			}

			if (world.mesh.dirty[3]) {
				world.mesh.points[34] += dX;
				world.mesh.points[35] += dY;
				world.mesh.points[36] += dZ;
			}

			// Check Path Update
			if (Math.abs((int) world.mesh.points[4] - position[0]) < 1000 && Math.abs((int) world.mesh.points[6] - position[2]) < 1000) {
				while (Math.abs((int) world.mesh.points[4] - position[0]) < 1000 && Math.abs((int) world.mesh.points[6] - position[2]) < 1000) {
					pathIndex++;

					// Check Bounds
					if (pathIndex >= path.count) {
						pathIndex = 0;
					}

					// Calculate Next Path Marker
					position= path.pointAt(pathIndex, position);
				}
				
				// Set Path Marker Offset
				direction= path.directionAt(pathIndex, direction);

				// Random offset in [-256, 256), truncated toward zero, shifts the marker along the
				// path direction.
				int offset = (int) (512 * random.nextFloat() - 256);

				position[0] = position[0] + (offset * direction[0]);
				position[1] = position[1] + (offset * direction[1]);
				position[2] = position[2] + (offset * direction[2]);
			}

		}
	}

	
	// Attractor Distance
	public final int distanceToTarget() {
		// Larger of the X and Z gaps to the marker. Height is ignored.
		return Math.max(Math.abs((int) world.mesh.points[4] - (int) position[0]), Math.abs((int) world.mesh.points[6] - (int) position[2]));
	}
	
	
	// Non Static
	public Random random;
}
