import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** Holds twelve matrix values, a flag and an integer, and converts them to and from bytes. */
public final class CameraFrame
{
	/**
	 * The twelve matrix values.
	 */
	public float matrix[] = new float[12];
	/**
	 * An additional flag stored with the frame.
	 */
	public boolean  extraFlag        = false;
	/**
	 * An additional integer stored with the frame.
	 */
	public int extraValue    = 0;
	/**
	 * Set to true when a frame has been loaded from data.
	 */
	public boolean  loaded           = false;


/**
	 * Reads the matrix values, the flag and the integer from the given bytes. Null data or a read error leave
	 * {@code loaded} false.
	 *
	 * @param data the serialized frame
 	 */
	public final void load(final byte[] data)
	{
		if (data == null)
		{
			loaded = false;
			return;
		}

		try
		{
			// loaded is set before reading, so a short array ends in the catch and resets it to
			// false. Values read before the failure stay in matrix.
			loaded = true;

			final ByteArrayInputStream bais = new ByteArrayInputStream(data);
			final DataInputStream      dis  = new DataInputStream(bais);

			// Layout: twelve 4-byte big-endian float bit patterns, one boolean byte, one 4-byte
			// int, 53 bytes in all. serialize must write the same order.
			for (int i = 0; i < matrix.length; i++)
				matrix[i] = Float.intBitsToFloat(dis.readInt());

			this.extraFlag = dis.readBoolean();
			this.extraValue = dis.readInt();

			dis.close();
			bais.close();
		}
		catch (final Exception e)
		{
			loaded = false;
		}
	}




	 /**
	 * Returns the bytes for serialization, or null on an error.
	 */
	public final byte[] serialize()
	{
		try
		{
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream      dos  = new DataOutputStream(baos);

			for (int i = 0; i < matrix.length; i++)
				dos.writeInt(Float.floatToIntBits(matrix[i]));

			dos.writeBoolean(this.extraFlag);
			dos.writeInt(this.extraValue);

			// The bytes are copied out before the streams are closed.
			final byte[] data = baos.toByteArray();

			dos.close();
			baos.close();

			return data;
		}
		catch (final Exception e)
		{
		}

		return null;
	}

}
