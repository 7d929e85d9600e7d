/**
 * Models a map of square cells, each 4096 units wide and stored row-major, so cell (x, y) sits at
 * x + y * mapWidth. Each cell may have a scene node and, through tileIndices, a shared set of
 * Handlers. render draws the nodes in a square of 2*cullRadius+1 cells around the camera. heightAt
 * folds every handler's value for one point. setRegion, followed by repeated hasMore and
 * nextTileObjects calls, walks the handlers of each cell in a clamped rectangle, moving them onto
 * that cell each time.
 */
public final class TileGrid {
	private SceneObject[] tiles;
	private Cursor position;

	private Handler[][] tileSets;
	private int[] tileIndices;

	private int mapWidth, mapHeight, cullRadius;
	
	private int minX, minY, maxX, maxY;
	private int cursorX, cursorY;
	
	
	// Constructor
	public TileGrid(SceneObject[] tiles, int[] tileIndices, Handler[][] tileSets,
			int mapWidth, int mapHeight, int cullRadius) {
		this.tiles = tiles;
		this.tileIndices = tileIndices;
		this.tileSets = tileSets;

		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		this.cullRadius = cullRadius;
		
		minX = 0;
		minY = 0;
		maxX = 0;
		maxY = 0;
		cursorX = 0;
		cursorY = 0;

		// All tiles start dirty
		dirty = new boolean[mapWidth * mapHeight];
		for (int i = 0; i < dirty.length; i++) {
			dirty[i] = true;
		}

		position = new Cursor();
	}

	
	// Render
	public final void render(Camera camera, RenderQueue rq) {
		position = camera.inverseTransformPoint(position);
		
		// Adding 2048 before the shift rounds to the nearest cell: 6143 gives 8191 >> 12 = 1, and
		// 6144 gives 2.
		int px = (position.x + 2048 >> 12) - cullRadius;
		int py = (position.z + 2048 >> 12) - cullRadius;

		// Frustum Culling / TilePoint - Region Execute
		for (int x = px; x <= px + (cullRadius * 2); x++) {
			for (int y = py; y <= py + (cullRadius * 2); y++) {
				
				if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
					if (tiles[x + (y * mapWidth)] != null) {
						
						// Render Tile
						rq.renderNode(tiles[x + (y * mapWidth)]);
					}
				}
			}
		}
	}
	
	
	// Lookup Collision
	public final int heightAt(int x, int z) {
		int c = Integer.MIN_VALUE;
		
		// Get Tile
		int tx = x + 2048 >> 12;
		int tz = z + 2048 >> 12;
		// The rounded cell must lie inside the map, because tileIndices is indexed without a range
		// check.
		Handler[] state = tileSets[tileIndices[tx + (tz * mapWidth)]];
		
		// Process Tile
		for (int i = 0; i < state.length; i++) {
			state[i].setRange(tx << 12, tz << 12);
			// Starting from Integer.MIN_VALUE, handlers that only raise the value, such as
			// BoxBounce, leave the highest covering level. If no handler covers the point, the
			// result stays MIN_VALUE.
			c = state[i].calcValue(x, z, c);
		}
		
		return c;
	}
	
	
	// Lookup Configuration
	public final void setRegion(int x, int y, int radius) {
		// Compute Range
		minX = x - radius + 2048 >> 12;
		minY = y - radius + 2048 >> 12;
		maxX = x + radius + 2048 >> 12;
		maxY = y + radius + 2048 >> 12;
		
		// Constrain Range to Map Bounds
		minX = Math.max(Math.min(minX, mapWidth - 1), 0);
		minY = Math.max(Math.min(minY, mapHeight - 1), 0);
		maxX = Math.max(Math.min(maxX, mapWidth - 1), 0);
		maxY = Math.max(Math.min(maxY, mapHeight - 1), 0);
		cursorX = minX;
		cursorY = minY;
	}
	
	
	// Lookup Iterator
	public final Handler[] nextTileObjects() {
		Handler[] tileState = tileSets[tileIndices[cursorX + (cursorY * mapWidth)]];
		
		// Configure Tile State
		for (int i = 0; i < tileState.length; i++) {
			tileState[i].setRange(cursorX << 12, cursorY << 12);
		}
		
		// Move Cursor
		if (cursorX == maxX && cursorY < maxY) {
			// At the end of a row with rows left, the cursor wraps to the next row. After the
			// final cell, cursorX ends at maxX + 1.
			cursorX = minX;
			cursorY++;
		}
		else {
			cursorX++;
		}
		
		return tileState;
	}
	
	
	// Has Tiles
	public final boolean hasMore() {
		// For a region from 0 to 1 on both axes, the calls return cells (0,0), (1,0), (0,1) and
		// (1,1). After that, cursorX is 2 and cursorY equals maxY, so this returns false.
		return cursorX <= maxX || cursorY < maxY;
	}
	
	
	// Non Static
	public boolean[] dirty;
}
