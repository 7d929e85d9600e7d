/**
 * An event target that does nothing and always reports itself disabled.
 */
public final class EmptyAction implements EventTarget {
   public final void execute() {
   }

   public final boolean isEnabled() {
      return false;
   }
}
