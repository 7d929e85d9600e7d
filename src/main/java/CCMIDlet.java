/*
 * MIDlet entry point that loads GameConfig, shows a full-screen RaceCanvas and drives it from one
 * game thread. run calls runFrame, sleeps 2 ms and polls keys in a loop until destroyApp sets
 * exiting and destroyRequested. startApp starts that thread on the first launch, and pauseApp
 * passes the pause on to the active scene.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CCMIDlet extends MIDlet implements Runnable {
  private RaceCanvas canvas;
  private Display display;
  public boolean started;
  public boolean paused;
  private boolean exiting;
  private boolean destroyRequested;
  public Thread prThread;

  public CCMIDlet() {
    started = false;
    paused = false;
    exiting = false;
    destroyRequested = false;
    new Vector();
    GameConfig.init((short)0);
    GameConfig.load();
    this.display = Display.getDisplay(this);
    this.canvas = new RaceCanvas(this);
    Controls.display = Display.getDisplay(this);
  }

  public void startApp() {
    this.canvas.setFullScreenMode(true);
    this.display.setCurrent(this.canvas);
    // exiting is set only by destroyApp, so this branch handles startApp after a destroy: it
    // clears the flags and starts a thread only if prThread is null.
    if (this.exiting) {
      this.exiting = false;
      this.paused = false;
      if (GameConfig.activeScene != null && GameConfig.activeScene.canvas != null) {
        GameConfig.activeScene.canvas.pollKeys();
      }

      if (this.prThread == null) {
        this.prThread = new Thread(this);
        this.prThread.start();
      }

    } else {
      if (!this.started) {
        this.prThread = new Thread(this);
        this.prThread.start();
        this.started = true;
      }

    }
  }

  public void pauseApp() {
    GameConfig.activeScene.pause();
  }

  public void destroyApp(boolean unconditional) {
    // Setting exiting and destroyRequested makes run return at its next check.
    this.paused = true;
    this.exiting = true;
    this.destroyRequested = true;
    if (this.canvas != null) {
      RaceCanvas.updateGame();
    }

    this.notifyDestroyed();
  }

  public void run() {
    while(!this.exiting) {
      if (this.destroyRequested) {
        return;
      }

      this.canvas.runFrame();

      try {
        Thread.sleep(2L);
      } catch (InterruptedException e) {
      }

      // Keys are not polled while paused, but frames still run.
      if (!this.paused) {
        this.canvas.pollKeys();
      }
    }

  }

  public void quit() {
    this.destroyApp(false);
  }
}
