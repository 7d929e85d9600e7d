public interface EventTarget
{
    public abstract void execute();
    
    public abstract boolean isEnabled();
}
