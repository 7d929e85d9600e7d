/** Bounding sphere of a scene node. */
public final class ViewVolume {
	public Cursor center;
	public int radius;

	public ViewVolume() {
		center = new Cursor();
		radius = 0;
	}

	public final void setBounds(int x, int y, int z, int r) {
		center.set(x, y, z);
		radius = r;
	}

	/**
	 * Grows this sphere to enclose o. A radius of 0 marks an empty volume, so merging into an
	 * empty one copies o, and merging an empty o changes nothing.
	 */
	public final void mergeBounds(ViewVolume o) {
		if (radius == 0) {
			center.set(o.center);
			radius = o.radius;
			return;
		}
		if (o.radius == 0) {
			return;
		}
		double dx = o.center.x - center.x;
		double dy = o.center.y - center.y;
		double dz = o.center.z - center.z;
		double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (d + o.radius <= radius) {
			return;
		}
		if (d + radius <= o.radius) {
			center.set(o.center);
			radius = o.radius;
			return;
		}
		// The new diameter spans both far edges, and the center slides toward o by f of the gap.
		// For example, radii 10 and 10 with centers 30 apart give r 25, f 0.5, center 15 and
		// radius 26.
		double r = (d + radius + o.radius) / 2.0;
		double f = (r - radius) / d;
		center.set(center.x + (int) (dx * f), center.y + (int) (dy * f), center.z + (int) (dz * f));
		radius = (int) r + 1;
	}
}
