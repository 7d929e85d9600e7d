/**
 * Abstract linked node holding a SoftBody, mesh and callback; subclasses update positions and
 * resolve collisions.
 */
public abstract class Widget2
{
    public Widget2()
    {
        next = null;
    }

    public abstract void updatePositions();

    public abstract void resolveCollisions(SoftBody softBody);

    public SoftBody body;
    public Widget2 next;
    public MeshData mesh;
    public Runnable onChange;
}
