/**
 * Runs a list of menu items with one current item. Key, start, stop and run calls all go to that
 * item. advance waits for the current item to finish, then activates the pending one and makes it
 * current. textAlign is a shared layout switch read by labels when they draw.
 */
public final class MenuSequence {
	private Item[] items;
	private int currentIndex;
	private int pendingIndex;
	public static short textAlign;

	public MenuSequence() {
		items = null;
		currentIndex = 0;
		pendingIndex = 0;
	}

	/**
	 * Activates the first item but leaves currentIndex where it was.
	 */
	public final void reset() {
		if (items != null) {
			items[0].activate();
		}
	}

	/**
	 * If pendingIndex was never set, a finished item hands over to item 0.
	 */
	public final void advance() {
		if (items != null && currentIndex < items.length) {
			items[currentIndex].update();
			if (items[currentIndex].finished) {
				items[pendingIndex].activate();
				currentIndex = pendingIndex;
			}
		}
	}

	public final void add(Item item) {
		if (items == null) {
			items = new Item[1];
			items[0] = item;
		} else {
			Item[] newItems = new Item[items.length + 1];
			int i = 0;
			while (i < items.length) {
				newItems[i] = items[i];
				++i;
			}
			newItems[items.length] = item;
			items = newItems;
		}
	}

	public final void beginCurrent() {
		if (items != null && currentIndex < items.length) {
			items[currentIndex].start();
		}
	}

	public final void endCurrent() {
		if (items != null && currentIndex < items.length) {
			items[currentIndex].stop();
		}
	}

	public final void runCurrent() {
		if (items != null && currentIndex < items.length) {
			items[currentIndex].run();
		}
	}

	public final void handleKey(short key) {
		if (items != null && currentIndex < items.length) {
			items[currentIndex].handleKey(key);
		}
	}

	/**
	 * Any index past the end, or an empty list, falls back to 0.
	 */
	public final void setPending(int index) {
		if (items != null && index < items.length) {
			pendingIndex = index;
		} else {
			pendingIndex = 0;
		}
	}

	/**
	 * An index past the end is ignored and the current item stays unchanged.
	 */
	public final void selectItem(int index) {
		if (items != null && index < items.length) {
			currentIndex = index;
			items[currentIndex].activate();
		}
	}
}
