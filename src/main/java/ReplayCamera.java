/** Records one car's pose (12 floats) every interval ms and plays it back for the replay. */
public final class ReplayCamera {
	private long interval;
	private float[] frames;
	private boolean[] trails;
	private int count;
	public boolean sampledTrail;

	/**
	 * Example: interval 100 and duration 60000 give 600 slots of 12 floats each.
	 */
	public ReplayCamera(long interval, long duration) {
		this.interval = interval;
		trails = new boolean[(int) (duration / interval)];
		frames = new float[trails.length * 12];
	}

	/**
	 * Clears the recording and ignores data.
	 */
	public final void setTrack(byte[] data) {
		count = 0;
	}

	/**
	 * Fills slot 0, so record continues from slot 1.
	 */
	public final void setStartMatrix(float[] m) {
		System.arraycopy(m, 0, frames, 0, 12);
		count = 1;
	}

	/**
	 * Copies the current pose into every slot whose time has been reached, catching up after a
	 * long frame. It stops when the buffer is full.
	 */
	public final void record(float[] m, long time, int gear, int steer, boolean trail, int progress) {
		while (count < trails.length && count * interval <= time) {
			System.arraycopy(m, 0, frames, count * 12, 12);
			trails[count++] = trail;
		}
	}

	public final void playback(float[] m, long time, int gear, int steer, boolean trail, int progress) {
		record(m, time, gear, steer, trail, progress);
	}

	/**
	 * Blends slot i toward slot i+1, holding the last slot. Past the recording, out[10] is set to
	 * -10000. Example: interval 100 and time 250 give i=2 and f=0.5.
	 */
	public final float[] sample(float[] out, long time) {
		int i = (int) (time / interval);
		if (i >= count) {
			out[10] = -10000.0F;
			return out;
		}
		int j = i + 1 < count ? i + 1 : i;
		float f = (time - i * interval) / (float) interval;
		for (int k = 0; k < 12; k++) {
			out[k] = frames[i * 12 + k] + (frames[j * 12 + k] - frames[i * 12 + k]) * f;
		}
		sampledTrail = trails[i];
		return out;
	}

	public final void rewind() {
		sampledTrail = false;
	}

	public final void reset() {
		count = 0;
		frames = null;
		trails = null;
	}
}
