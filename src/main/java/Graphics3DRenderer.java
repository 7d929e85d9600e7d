import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

/**
 * All state is static, so every renderer instance shares one Graphics3D, background and viewport.
 */
public final class Graphics3DRenderer extends Scene {
	/** 3D Graphics Drawing */
    public static Graphics3D graphics3D;
    
    /** 3D Viewport - Shared */
    private static Background background;
    private static int viewportX;
    private static int viewportY;
    private static int viewportWidth;
    private static int viewportHeight;
	
	
	/**
	 * Constructor
	 */
	public Graphics3DRenderer () {
		super();
		
		graphics3D = Graphics3D.getInstance();
		// Created once and shared. It clears only depth, so 2D content already drawn stays
		// visible.
		if (background == null) {
			background = new Background();
			background.setColorClearEnable(false);
			background.setDepthClearEnable(true);
		}
		
		// Disabled
		viewportX = viewportY = viewportWidth = viewportHeight = -1;
	}
	
	
	/**
	 * Binds 3D Canvas to the 2D Graphics
	 * 
	 * @param g - Graphics
	 */ 
	public final void bindTarget(Graphics g) {
		try {
            graphics3D.bindTarget(g);
            
            // Update Viewport - Screen coordinates
            if (viewportX != -1) {
            	graphics3D.setViewport(viewportX, viewportY, viewportWidth, viewportHeight);
            }
        }
        catch (Exception ex) {
            // If binding or setting the viewport throws, the target is released so no half-bound
            // context is kept.
            graphics3D.releaseTarget();
        }
	}
	
	
	/**
	 * Clear 3D Depth Buffer
	 */
	public final void clearDepth() {
		try {
			// Any failure, such as having no bound target, is ignored and the frame goes on.
			graphics3D.clear(background);
		} catch(Exception e) {}
	}
	
	
	/**
	 * Release 3D Canvas
	 */
	public final void releaseTarget() {
        graphics3D.releaseTarget();
	}
}
