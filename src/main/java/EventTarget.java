/**
 * Runnable action that also reports whether it is currently enabled.
 */
public interface EventTarget
{
    void execute();
    
    boolean isEnabled();
}
