/*
 * Previews one level: it flies a camera along the track in 3D and draws a title bar, softkey
 * images and animated labels over it, and it lets the player cycle levels and leave the screen.
 * initialize loads the level, images and label texts and sets the initialized flag, which update
 * needs before it does anything; release drops them again. Each update measures the frame time,
 * renders the scene, draws the HUD, then reads keys. Most state is shared through the static
 * GameConfig, Engine and Level, and a millisecond cooldown in stateTimer keeps one key press from
 * acting on several frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {

	/**
	 * Guards update: set last in initialize and cleared in release.
	 */
	private boolean initialized;

	private long lastTime;
	private long previousTime;
	/**
	 * Frame delta in milliseconds, derived from lastTime and previousTime in update and used by
	 * the progress and HUD timers.
	 */
	private long elapsedTime;
	/**
	 * Key cooldown in milliseconds; level and select keys only act once it has counted below zero.
	 */
	private long stateTimer;

	private Camera renderer;

	private Image scrollArrowImage;
	private Image backImage;
	private Image playImage;
	private Image trackImage;
	private Image lockImage;
	private Image topBarImage;
	private Image bottomBarImage;
	/**
	 * Position along the track animation as a fraction from 0 to 1.
	 */
	private float progress;

	public Camera2 camera;
	public Cursor cursor;

	public int lastX;
	public int lastY;

	/**
	 * HUD animation step 0 to 6, with scrollOffset as the horizontal pixel shift of the sliding
	 * items and phaseTimer as the hold time left in milliseconds.
	 */
	private short phase;
	private int scrollOffset;
	private int phaseTimer;

	private String labelUp;
	private String labelDown;
	private String labelLeftOne;
	private String labelLeftTwo;
	private String labelRightOne;
	private String labelRightTwo;
	private String labelBottomOne;
	private String labelBottomTwo;

	private boolean paused = false;
	
public GameScreen() {
		}

	public final void initialize() {
		elapsedTime = 0L;
		progress = 0.0F;
		camera = new Camera2();
		camera.reset();
		cursor = new Cursor();
		phase = 0;
		// Labels start one screen width to the right, and phase 0 slides them in from there.
		scrollOffset = GameConfig.width;
		phaseTimer = 3 * 1000;
		labelUp = GameConfig.strings.getString(30).toUpperCase();
		labelDown = GameConfig.strings.getString(31).toUpperCase();
		labelLeftOne = GameConfig.strings.getString(32).toUpperCase();
		labelLeftTwo = GameConfig.strings.getString(33).toUpperCase();
		labelRightOne = GameConfig.strings.getString(34).toUpperCase();
		labelRightTwo = GameConfig.strings.getString(35).toUpperCase();
		labelBottomOne = GameConfig.strings.getString(36).toUpperCase();
		labelBottomTwo = GameConfig.strings.getString(37).toUpperCase();
		// Taken before loading, so the first update's delta also covers the loading time.
		lastTime = previousTime = System.currentTimeMillis();
		try {
			renderer = Camera.create(GameConfig.width, GameConfig.height,
					576, 10, 8192);
			GameConfig.graphics3d.setCamera(renderer);
			Engine.reset();
			Engine.setRunning(false);
			Level.reset();
			// Level files are numbered from 1 while currentLevel counts from 0, so level 0 loads
			// "/content/level/1.wb1".
			Level.load("/content/level/" + (GameConfig.currentLevel + 1) + ".wb1", false);
			GameConfig.setDifficulty((int) Level.difficulty);
			scrollArrowImage = ImageLoader.loadEncryptedImage("/content/interface/soft_scroll_h.png");
			backImage = ImageLoader.loadEncryptedImage("/content/interface/soft_back.png");
			playImage = ImageLoader.loadEncryptedImage("/content/interface/soft_play.png");
			trackImage = ImageLoader.loadEncryptedImage("/content/interface/track_" + (GameConfig.currentLevel + 1) + ".png");
			lockImage = ImageLoader.loadEncryptedImage("/content/interface/schloss.png");
			topBarImage = ImageLoader.loadImageForScreen("/content/interface/balken_oben.png");
			bottomBarImage = ImageLoader.loadEncryptedImage("/content/interface/balken_unten.png");
			// The bar images are loaded once only to learn their height, then reloaded stretched
			// to the screen width at that height.
			topBarImage = ImageLoader.loadImageResized("/content/interface/balken_oben.png", GameConfig.width, topBarImage.getHeight());
			bottomBarImage = ImageLoader.loadImageResized("/content/interface/balken_unten.png", GameConfig.width, bottomBarImage.getHeight());
			Engine.worldCamera.setPosition((int) Level.startPose[0], (int) Level.startPose[1], (int) Level.startPose[2]);
			// The start heading in degrees is negated and scaled to 4096 units per turn; 90
			// degrees gives -1024.
			Engine.worldCamera.setRotation(0, -(int) (Level.startPose[3] / 360.0F * 0x1000), 0); // 0x1000 = 4096 = full turn
			Engine.player.rotateWheels(0);
		} catch (Exception ex) {
			Exception error = ex;
			ex.printStackTrace();
		}
		// One second must pass before the first key press is acted on.
		stateTimer = 1000L;
		Level.attachTo(Engine.viewport);
		Hud.computeSplits();
		initialized = true;
	}

	public final void release() {
		renderer = null;
		Engine.reset();
		Level.reset();
		lockImage = null;
		playImage = null;
		backImage = null;
		scrollArrowImage = null;
		trackImage = null;
		camera = null;
		cursor = null;
		bottomBarImage = null;
		topBarImage = null;
		System.gc();
		initialized = false;
	}

	public final void update(int keys) {
		previousTime = lastTime;
        lastTime = System.currentTimeMillis();
        elapsedTime = lastTime - previousTime;
		if (paused)
			previousTime = lastTime;
		if (initialized && !paused) {
			// The cooldown only runs down while not paused.
			stateTimer -= elapsedTime;
			renderScene();
			drawHud();
			// Left steps back three levels, and only when speedPreset is below 3. Levels 0 to 2
			// wrap to 9 + speedPreset, so with preset 1 the sequence is 4 → 1 → 10.
			if ((keys & GameConfig.keyLeft) != 0 && stateTimer < 0L
					&& GameConfig.speedPreset < 3) {
				if (GameConfig.currentLevel > 2) {
					GameConfig.currentLevel -= 3;
				} else {
					GameConfig.currentLevel = 9 + GameConfig.speedPreset;
				}
				GameConfig.setMessage("");
				Level.reset();
				Level.load("/content/level/" + (GameConfig.currentLevel + 1) + ".wb1", false);
				GameConfig.setDifficulty((int) Level.difficulty);
				Engine.worldCamera.setPosition(
						(int) Level.startPose[0],
						(int) Level.startPose[1],
						(int) Level.startPose[2]);
				Engine.worldCamera.setRotation(0, -(int) (Level.startPose[3] / 360F * 0x1000), 0);
				Engine.player.rotateWheels(0);
				Level.attachTo(Engine.root);
				progress = 0F;
				Hud.computeSplits();
				// A failed load keeps the previous track image.
				try {
					trackImage = ImageLoader.loadEncryptedImage("/content/interface/track_" + (GameConfig.currentLevel + 1) + ".png");
				} catch (Exception e) {
				}
				System.gc();
				// Re-arms the cooldown so a held key changes the level at most once a second.
				stateTimer = 1000L;
			}
			if ((keys & GameConfig.keyRight) != 0 && stateTimer < 0L
					&& GameConfig.speedPreset < 3) {
				// Right steps forward three levels, and levels 9 and above wrap to speedPreset, so
				// with preset 1 the sequence is 1 → 4 → 7 → 10 → 1.
				if (GameConfig.currentLevel < 9) {
					GameConfig.currentLevel += 3;
				} else {
					GameConfig.currentLevel = GameConfig.speedPreset;
				}
				GameConfig.setMessage("");
				Level.reset();
				Level.load("/content/level/" + (GameConfig.currentLevel + 1) + ".wb1", false);
				GameConfig.setDifficulty((int) Level.difficulty);
				Engine.worldCamera.setPosition(
						(int) Level.startPose[0],
						(int) Level.startPose[1],
						(int) Level.startPose[2]);
				Engine.worldCamera.setRotation(0, -(int) (Level.startPose[3] / 360F * 0x1000), 0);
				Engine.player.rotateWheels(0);
				Level.attachTo(Engine.root);
				progress = 0F;
				Hud.computeSplits();
				try {
					trackImage = ImageLoader.loadEncryptedImage("/content/interface/track_" + (GameConfig.currentLevel + 1) + ".png");
				} catch (Exception e) {
				}
				System.gc();
				stateTimer = 1000L;
			}
			// Either confirm bit starts the level. Below preset 3 it switches to screenIds[3] only
			// for an unlocked level, and a locked one just re-arms the cooldown. From preset 3 up,
			// levels 0, 3, 6 and 9 go to screenIds[3] and all others to screenIds[0].
			if (((keys & 0x100) != 0 || (keys & 0x2000) != 0) && stateTimer < 0L) {
				stateTimer = 1000L;
				if (GameConfig.speedPreset < 3) {
					if (GameConfig.currentLevel <= GameConfig.unlockedLevels) {
						GameConfig.screenSwitch
								.switchTo(GameConfig.screenIds[3]);
						return;
					}
				} else {
					if (GameConfig.currentLevel == 0
							|| GameConfig.currentLevel == 3
							|| GameConfig.currentLevel == 6
							|| GameConfig.currentLevel == 9) {
						GameConfig.screenSwitch.switchTo(GameConfig.screenIds[3]);
						return;
					}
					GameConfig.screenSwitch.switchTo(GameConfig.screenIds[0]);
				}
				return;
			}
			// This key switches to screenIds[1] without waiting for the cooldown.
			if ((keys & 0x4000) != 0) {
				GameConfig.screenSwitch.switchTo(GameConfig.screenIds[1]);
				return;
			}
		}
	}

	private void renderScene() {
		// One full pass along the track takes 120 seconds: a 40 ms frame adds about 0.00033, and
		// progress restarts at 0 once it passes 1.
		progress += (float) elapsedTime / (float) (120 * 1000);
		if (progress > 1.0F)
			progress = 0.0F;
		camera = Level.trackAnimation.update(progress, camera);
		Engine.worldCamera.localTransform.set(camera);
		Engine.worldCamera.translate(0, 0, 0);
		// lastX and lastY take the cursor position before and after it is mapped back through the
		// viewport, so readers see the mapped values once the method returns.
		lastX = cursor.x;
		lastY = cursor.y;
		cursor = Engine.viewport.inverseTransformPoint(cursor);
		// The camera used for drawing is chosen by Level from the cursor's x and z.
		renderer = Level.cameraAt(cursor.x, cursor.z);
		GameConfig.graphics3d.setCamera(renderer);
		Engine.player.rotateWheels(0);
		Engine.player.moveWheels(Level.trackAnimation.getDuration() / (float)(120 * 1000));
		lastX = cursor.x;
		lastY = cursor.y;
		GameConfig.screenGraphics.setColor(GameConfig.backgroundColor);
		GameConfig.screenGraphics.fillRect(0, 0, GameConfig.width, GameConfig.height);
		Engine.sceneRoot.localTransform.set(Engine.viewport.worldTransform);
		Engine.sceneRoot.translate(0, 0, 0);
		// The scene root sits at the viewport's x, at the track height under the viewport origin,
		// and at the world camera's z.
		Engine.sceneRoot.setPosition(
				Engine.viewport.getOriginX(),
				Level.trackRenderer.heightAt(
						Engine.viewport.getOriginX(),
						Engine.viewport.getOriginZ()),
				Engine.worldCamera.getOriginZ());
		Engine.sceneRoot.translate(0, 0, 0);
		if (Level.overlayMesh != null) {
			GameConfig.graphics3d.renderNode(Level.overlayMesh);
		}
		Level.trackRenderer.render(renderer, GameConfig.graphics3d);
		GameConfig.graphics3d.renderNode(Engine.sceneRoot);
		GameConfig.graphics3d.renderNode(Engine.worldCamera);
		// The 3D layers are drawn onto the screen graphics between bind and release; drawHud runs
		// after this, so the HUD overlays the scene.
		GameConfig.output.bindTarget(GameConfig.screenGraphics);
		GameConfig.graphics3d.renderLayers();
		GameConfig.output.releaseTarget();
	}

	private void drawHud() {
		// cycles between scrolling the labels in/out and the track image in/out
		switch (phase) {
		// Phases form a loop: 0 slides labels in, 2 holds them 3 s, 1 slides them out, 3 slides
		// the track image in, 5 holds it, 4 slides it out, and 6 shows neither for 3 s.
		default:
			break;
		case 0:
			if (scrollOffset == 0) {
				phase = 2;
				phaseTimer = 3 * 1000;
				break;
			}
			// Halving brings the offset to 0 in a few frames: with a width of 240 it goes 240,
			// 120, 60 and so on down to 1, then 0.
			scrollOffset >>= 1;
			break;
		case 1:
			if (scrollOffset > GameConfig.width)
				phase = 3;
			// Doubling from 1 sends the labels off-screen. With a width of 240, the offset passes
			// 256, phase 3 begins, and this line still doubles it to 512, from which phase 3
			// halves it down again.
			scrollOffset <<= 1;
			break;
		case 2:
			if (phaseTimer < 0) {
				phase = 1;
				scrollOffset = 1;
			}
			phaseTimer -= (int) elapsedTime;
			break;
		case 3:
			if (scrollOffset == 0) {
				phase = 5;
				phaseTimer = 3 * 1000;
				break;
			}
			scrollOffset >>= 1;
			break;
		case 4:
			if (scrollOffset > GameConfig.width) {
				phase = 6;
				phaseTimer = 3 * 1000;
				break;
			}
			scrollOffset <<= 1;
			break;
		case 5:
			if (phaseTimer < 0) {
				phase = 4;
				scrollOffset = 1;
			}
			phaseTimer -= (int) elapsedTime;
			break;
		case 6:
			if (phaseTimer < 0) {
				phase = 0;
				scrollOffset = GameConfig.width;
			}
			phaseTimer -= (int) elapsedTime;
			break;
		}
		TextRenderer.selectLayer(2);
		// The title is centred by subtracting half its width from the screen centre, and the grey
		// box around it starts 3 pixels further left and is 4 pixels wider.
		int titleWidth = TextRenderer.getStringWidth(Level.title.toUpperCase());
		GameConfig.screenGraphics.setColor(0xffffff);
		GameConfig.screenGraphics.drawImage(topBarImage, 0, 0, 0);
		GameConfig.screenGraphics.drawImage(bottomBarImage, 0, GameConfig.height - bottomBarImage.getHeight(), 0);
		TextRenderer.drawString(Level.title.toUpperCase(), (GameConfig.width >> 1) - (titleWidth >> 1), (GameConfig.headerHeight >> 1) + 5
				- (TextRenderer.getCurrentHeight() >> 1) );
		GameConfig.screenGraphics.setColor(0x888888);
		GameConfig.screenGraphics.drawRoundRect((GameConfig.width >> 1) - (titleWidth >> 1) - 3, (GameConfig.headerHeight >> 1) + 7
				- (TextRenderer.getCurrentHeight() >> 1), titleWidth + 4,
				TextRenderer.getCurrentHeight(), 2, 2);
		GameConfig.screenGraphics.drawImage(backImage, 5, GameConfig.height - 5, Graphics.LEFT | Graphics.BOTTOM); //button back
		if (GameConfig.speedPreset < 3) {
			GameConfig.screenGraphics.drawImage(scrollArrowImage, GameConfig.width >> 1, GameConfig.height - 5, Graphics.BOTTOM | Graphics.HCENTER); //selection arrows
		}
		// A locked level shows the lock image centred on screen instead of the play button; from
		// preset 3 up the button always shows.
		if (GameConfig.currentLevel <= GameConfig.unlockedLevels
				|| GameConfig.speedPreset > 2) {
			GameConfig.screenGraphics.drawImage(playImage, GameConfig.width - 5,
					GameConfig.height - 5, Graphics.RIGHT | Graphics.BOTTOM); // button play		
		} else {
			GameConfig.screenGraphics.drawImage(lockImage,
					(GameConfig.width >> 1) - (lockImage.getWidth() >> 1),
					(GameConfig.height >> 1) - (lockImage.getHeight() >> 1),
					0);
		}
		// The track image is visible only in phases 3, 4 and 5.
		if (phase > 2 && phase < 6) {
			GameConfig.screenGraphics.drawImage(trackImage, scrollOffset + 10,
					GameConfig.height - 24 - trackImage.getHeight(),
					0);
		}
		// Labels are visible in phases 0, 1 and 2. Each line's shift is scrollOffset times its
		// slot, so lower lines lag further behind: at offset 8 the x positions are 18, 26, 34 and
		// 42.
		if (phase < 3) {
			int slot = 1;
			TextRenderer.selectLayer(1);
			TextRenderer.drawString(labelUp, scrollOffset * (slot++) + 10,
					GameConfig.height - 24 - 40);
			TextRenderer.drawString(labelDown, scrollOffset * (slot++) + 10,
					GameConfig.height - 24 - 24);
			TextRenderer.selectLayer(0);
			// Difficulty 0, 1 or 2 picks the third and fourth label lines; any other value draws
			// neither of them.
			switch ((int) Level.difficulty) {
			default:
				break;
			case 0:
				TextRenderer.drawString(labelLeftOne, scrollOffset * (slot++) + 10,
						GameConfig.height - 24 - 32);
				break;
			case 1:
				TextRenderer.drawString(labelLeftTwo, scrollOffset * (slot++) + 10,
						GameConfig.height - 24 - 32);
				break;
			case 2:
				TextRenderer.drawString(labelRightOne, scrollOffset * (slot++) + 10,
						GameConfig.height - 24 - 32);
				break;
			}
			switch ((int) Level.difficulty) {
			default:
				break;
			case 0:
				TextRenderer.drawString(labelRightTwo, scrollOffset * slot + 10,
						GameConfig.height - 24 - 16);
				break;
			case 1:
				TextRenderer.drawString(labelBottomOne, scrollOffset * slot + 10,
						GameConfig.height - 24 - 16);
				break;
			case 2:
				TextRenderer.drawString(labelBottomTwo, scrollOffset * slot + 10,
						GameConfig.height - 24 - 16);
				break;
			}
		}
	}

	public final void pause() {
		// While paused, update renders nothing and ignores keys.
		paused = true;
		GameConfig.soundPlayer.stop();
		
	}

	public final void resume() {
		// After resuming, keys wait two seconds before acting.
		stateTimer = 2000L;
		paused = false;
		GameConfig.soundPlayer.resume();
	}
}
