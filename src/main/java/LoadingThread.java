/*
 * While running is true, logs a timestamped line and flushes the canvas every half second on its
 * own thread. stop takes effect after the current sleep.
 */
import javax.microedition.lcdui.game.GameCanvas;

public class LoadingThread implements Runnable {
	/**
	 * Volatile so that the worker thread sees the write made by stop.
	 */
	public volatile boolean running;
	public GameCanvas canvas;
	
	private Thread worker;
	
	public LoadingThread() {
		this.running = false;
	}
	
	public void run() {
		while (running) {
			logStatus();
			if (canvas != null) {
				canvas.flushGraphics();
			}
		
			try { Thread.sleep(500); }
			catch(Exception e) { running = false; }
		}
	}
	
	public void logStatus() {
		System.out.println("loading thread ..." + System.currentTimeMillis());
	}
	
	public final void stop() { // Stop Thread
		this.running = false;
	}

	public final void start() {
		running = true;
		
		worker = new Thread(this);
		worker.start();
	}
}
