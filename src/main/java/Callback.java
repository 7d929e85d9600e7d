/**
 * The physics world: Verlet particles of the registered meshes, gravity, the meshes' distance constraints, the
 * track's tile handlers and car against car. The tile grid lies in map space, whose z is the physics z negated.
 */
public final class Callback {
	/**
	 * Null means the meshes move under gravity and their constraints only, with no tile handlers.
	 */
	public TileGrid trackData;
	private MeshData meshes;
	private Widget2 bodies;
	private static final float GRAVITY = 4;

	public final void visit(MeshData mesh) {
		mesh.next = meshes;
		meshes = mesh;
	}

	public final void visit(Widget2 body) {
		body.next = bodies;
		bodies = body;
	}

	public final void start() {
		for (MeshData m = meshes; m != null; m = m.next) {
			m.update();
		}
	}

	public final void init() {
		start();
	}

	public final void update(long time) {
		for (MeshData m = meshes; m != null; m = m.next) {
			if (!m.active) {
				continue;
			}
			float[] p = m.points;
			m.moved = false;
			for (int i = 0; i < m.pointCount; i++) {
				m.dirty[i] = false;
				// Each point takes 10 floats: the current position at 4..6 and the previous one at
				// 7..9. The Verlet step is new = 2*current - previous.
				for (int k = 10 * i + 4; k < 10 * i + 7; k++) {
					float old = p[k + 3];
					p[k + 3] = p[k];
					p[k] += p[k] - old;
				}
				// Gravity is taken off y (index 5) once per step, after the position has been
				// pushed forward.
				p[10 * i + 5] -= GRAVITY;
			}
			// Two constraint passes per step.
			m.relax();
			m.relax();
			if (trackData != null) {
				// Handlers work in map space, so the current and previous z of every point are
				// negated here. The loop below must negate them back before the next step.
				for (int i = 6; i < p.length; i += 10) {
					p[i] = -p[i];
					p[i + 3] = -p[i + 3];
				}
				// Only tiles within 2048 of the first point's x and map z are visited.
				trackData.setRegion((int) p[4], (int) p[6], 2048);
				while (trackData.hasMore()) {
					Handler[] h = trackData.nextTileObjects();
					for (int j = 0; j < h.length; j++) {
						for (int i = 0; i < m.pointCount; i++) {
							h[j].canAccept(m, 10 * i);
						}
					}
				}
				for (int i = 6; i < p.length; i += 10) {
					p[i] = -p[i];
					p[i + 3] = -p[i + 3];
				}
			}
		}
		for (Widget2 a = bodies; a != null; a = a.next) {
			a.updatePositions();
		}
		for (Widget2 a = bodies; a != null; a = a.next) {
			// Each pair of bodies is resolved once, with the earlier body in the list acting on
			// the later one.
			for (Widget2 b = a.next; b != null; b = b.next) {
				a.resolveCollisions(b.body);
			}
		}
	}

	public final void advance(long time) {
		update(time);
	}
}
