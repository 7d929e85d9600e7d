public final class EmptyAction implements EventTarget {
   public final void toggle() {
   }

   public final boolean isOn() {
      return false;
   }
}
