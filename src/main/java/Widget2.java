public abstract class Widget2
{
    public Widget2()
    {
        next = null;
    }

    public abstract void update();

    public abstract void attach(SoftBody softBody);

    public SoftBody owner;
    public Widget2 next;
    public MeshData renderer;
}
