/**
 * Holds raw, decoded and extra byte arrays plus status flags; subclasses fill them through parse.
 */
public abstract class ByteBlock {
	public byte[] rawData;
	public byte[] decodedData;
	public byte[] extraData;
	public boolean hasRawData;
	public boolean hasExtraData;
	public boolean locked;
	public boolean dirty;
	public boolean ready;

	public ByteBlock() {
		locked = false;
		hasRawData = false;
		hasExtraData = false;
		dirty = false;
		decodedData = null;
		rawData = null;
		extraData = null;
		ready = false;
	}

	public abstract void parse(byte[] bytes);

	/**
	 * Returns null until hasRawData is set, even when rawData already holds an array.
	 */
	public final byte[] getRawData() {
		if (hasRawData) {
			return rawData;
		}
		return null;
	}

	public final byte[] getLevelData() {
		if (hasExtraData) {
			return extraData;
		}
		return null;
	}
}
