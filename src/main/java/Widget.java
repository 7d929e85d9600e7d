/**
 * Abstract screen widget tied to an optional EventTarget. updateTarget forwards to the target's
 * execute. Both enabled checks report the target's isEnabled and return false when there is no
 * target. select sets hasFocus, while deselect and every call to show clear it.
 */
public abstract class Widget extends ScreenNode {
	// Widget State
	public EventTarget target;
	public boolean hasFocus;
	
	
	// Constructor
	public Widget(EventTarget target) {
		this.target = target;
		hasFocus = false;
	}
	
	
	// Bounds
	public abstract int getWidth();
	public abstract int getHeight();
	
	// Coordinates
	public abstract int getX();
	public abstract int getY();
	
	// Position Override
	public abstract void setX(final int x);
	public abstract void setY(final int y);
	
	
	// Toggle Target
	public void updateTarget() {
		if (target != null) {
			target.execute();
		}
	}
	
	
	// Show
	public void show(Item parent) {
		super.show(parent);
		hasFocus = false;
	}
	
	
	// Checks
	public boolean isEnabled() {
		if (target != null) {
			return target.isEnabled();
		}
		else {
			return false;
		}
	}
	
	public final boolean isTargetReady() {
		if (target != null) {
			return target.isEnabled();
		}
		else {
			return false;
		}
	}
	
	
	// Control State
	public final void select() { hasFocus = true; }
	public final void deselect() { hasFocus = false; }
}
