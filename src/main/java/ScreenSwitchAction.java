// Menu action that switches the menu sequence to another page.
public final class ScreenSwitchAction implements EventTarget {
	private MenuSequence sequence;
	private int index;

	public ScreenSwitchAction(MenuSequence sequence, int index) {
		this.sequence = sequence;
		this.index = index;
	}

	public final void execute() {
		sequence.setPending(index);
	}

	public final boolean isEnabled() {
		return true;
	}
}
