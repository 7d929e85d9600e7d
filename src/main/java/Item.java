// A menu page: a tree of ScreenNodes shown, navigated and closed as one.
public final class Item {
	public boolean finished;
	public TextPanel panel;
	private ScreenNode root;
	private Widget focus;
	/**
	 * Indexed by the trigger's code; with three slots, codes 0 to 2 are valid.
	 */
	private ActionTrigger[] softKey = new ActionTrigger[3];
	/**
	 * Counts show minus hide calls; closing and soft-key firing wait until it returns to 0.
	 */
	private int pending;
	/**
	 * activate sets it to 3, and input is accepted once it goes below 0, which happens on the
	 * fourth update.
	 */
	private int cooldown;
	private int key = -1;
	private boolean closing;

	public final void add(ScreenNode node) {
		if (root == null) {
			root = node;
		} else {
			root.addChild(node);
		}
		if (node instanceof ActionTrigger) {
			softKey[((ActionTrigger) node).code] = (ActionTrigger) node;
		}
	}

	public final void addNode(ScreenNode node) { add(node); }

	public final void setContent(ScreenNode node) { add(node); }

	public final void show() { pending++; }

	public final void hide() { pending--; }

	public final void activate() {
		pending = 0;
		finished = false;
		closing = false;
		key = -1;
		cooldown = 3;
		root.show(this);
		focus = root.focusNext();
	}

	/**
	 * Finishes a close, or fires a pending soft key, only after every hide has balanced. Otherwise
	 * it updates the tree.
	 */
	public final void update() {
		cooldown--;
		if (closing && pending == 0) {
			finished = true;
			if (focus != null) {
				focus.updateTarget();
			}
		} else if (key >= 0 && pending == 0) {
			finished = true;
			softKey[key].fire();
		} else {
			root.update();
		}
	}

	private boolean ready() {
		return cooldown < 0 && !closing && key < 0;
	}

	public final void start() {
		if (ready()) {
			move(focus == null ? null : focus.focusPrevious());
			if (panel != null) {
				panel.scrollUp();
			}
		}
	}

	public final void stop() {
		if (ready()) {
			move(focus == null ? null : focus.focusNext());
			if (panel != null) {
				panel.scrollDown();
			}
		}
	}

	/**
	 * A null target means there is no further widget, so the current focus is selected instead.
	 */
	private void move(Widget w) {
		if (w != null) {
			focus = w;
		} else if (focus != null) {
			focus.select();
		}
	}

	public final void run() {
		if (ready() && focus != null) {
			root.hide(this);
			closing = true;
		}
	}

	/**
	 * Code 2 with no trigger acts as run. Otherwise the key is stored and fired by a later update.
	 */
	public final void handleKey(short k) {
		if (k == 2 && softKey[k] == null) {
			run();
		} else if (ready() && softKey[k] != null) {
			root.hide(this);
			key = k;
		}
	}
}
