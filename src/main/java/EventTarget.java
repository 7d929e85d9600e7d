public interface EventTarget
{
    public abstract void toggle();
    
    public abstract boolean isOn();
}
