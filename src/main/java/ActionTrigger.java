/**
 * Pairs a short code with an event target; fire executes the target only when one is set.
 */
public abstract class ActionTrigger extends ScreenNode {
	public short code;
	public EventTarget target;

	public ActionTrigger(EventTarget target, short code) {
		this.target = target;
		this.code = code;
	}

	public final void fire() {
		if (target != null) {
			target.execute();
		}
	}
}
