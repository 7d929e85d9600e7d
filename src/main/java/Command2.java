/**
 * Declares an action with execute and an isEnabled query.
 */
public interface Command2 {
   void execute();

   boolean isEnabled();
}
