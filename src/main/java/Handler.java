/**
 * Declares mesh acceptance, a range setter and a value calculation from bounds.
 */
public interface Handler
{

    public abstract boolean canAccept(MeshData mesh, int meshIndex);

    public abstract void setRange(int min, int max);

    public abstract int calcValue(int min, int max, int val);
}
