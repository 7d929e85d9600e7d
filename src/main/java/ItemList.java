public final class ItemList {
	// List Members
	public Actor[] items;
	public int count;
	
	
	// Constructor
	public ItemList() {
		items = null;
		count = 0;
	}
	
	
	// Add Item
	public final void add(final Actor item) {
		// Allocate New List
		if (items == null) {
			items = new Actor[1];
			items[0] = item;
			count = 1;
		}
		else {
			// Allocate New Array
			if (count == items.length) {
				// Grows by a single slot each time, so n adds copy the array about n times. clear
				// keeps the capacity.
				Actor[] tmp = new Actor[items.length + 1];

				// Copy Old
				System.arraycopy(items, 0, tmp, 0, items.length);

				// Append
				tmp[items.length] = item;
				items = tmp;
				count++;
			}
			else {
				items[count] = item;
				count++;
			}
		}
	}
	
	
	// Clear list 
	public final void clear() {
		// Only count resets. Old references stay in the array until they are overwritten.
		count = 0;
	}
	
	
	// Action - Execute All Nodes in List
	public final void updateAll() {
		// Every matrix is updated before any onInit runs, so each onInit sees current matrices for
		// all items.
		for (int i = 0; i < count; i++) {
			items[i].updateMatrix();
		}
		
		for (int i = 0; i < count; i++) {
			items[i].onInit();
		}
	}
}
