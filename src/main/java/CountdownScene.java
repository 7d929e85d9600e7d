/*
 * Drives a two-device linked race. Before the race it holds a link object (a BluetoothServer given
 * the level index in mode 0, a BluetoothLink otherwise) and loads the level through startRace.
 * After that, each update call steps the car simulation, hands the player's transform and lap
 * progress to the link, applies the opponent's received pose, renders the 3D scene and draws the
 * HUD. Callers set the mode, call initialize, then call update once per frame and release at the
 * end. countdownTimer, lowered only in drawHud, gates the simulation in update. wrongWayDirection,
 * set once either side finishes, picks the result text and, after switchTimer, moves phase to 1.
 */
import javax.microedition.lcdui.Image;

public final class CountdownScene extends BaseScreen {
	
	/**
	 * False until startRace completes and again after release; while false, update only runs the
	 * link and level-loading branch.
	 */
	private boolean running;
	/**
	 * Starts true from initialize, which keeps the countdown in drawHud idle. update clears it
	 * once the link is locked while dirty is set, and from then on an unlocked link sends update
	 * into the setCamera branch instead of the race.
	 */
	private boolean raceStarted;
	private Camera startCamera;
	private Camera raceCamera;
	private Callback environment;
	private long currentTime;
	private long previousTime;
	private long frameTime;
	private long raceTime;
	/**
	 * Milliseconds of frame time not yet used by 50 ms simulation steps, carried into the next
	 * frame.
	 */
	private long stepRemainder;
	/**
	 * Milliseconds left, once a finish result is known, before phase moves to 1; initialize sets
	 * it to 3000.
	 */
	private long switchTimer;
	private LapCounter lapCounter;
	private Cursor playerState;
    private Image[] countdownImages;
    /**
     * Starts at 4000 and is lowered only in drawHud while raceStarted is false; the simulation
     * runs once it drops below zero.
     */
    private long countdownTimer;
    /**
     * Blink timer shared by the finish text and the wrong-way image in drawHud; each shows while
     * the timer is negative.
     */
    private long wrongWayTimer;
    private Image softBackImage;
    private Image wrongWayImage;
    /**
     * Debounce for key bit 0x4000: after a press it is set to 1000 ms and counts down by frame
     * time before another press is taken.
     */
    private long menuTimer;
    private float speed;
    /**
     * Exponentially smoothed copy of speed, used for the digits on screen.
     */
    private float smoothedSpeed;
    /**
     * Frames left before the next speed sample. Together with speedSampleTime it spaces samples at
     * least 5 frames and 100 ms apart.
     */
    private int speedSampleCount;
    private int speedSampleTime;
    /**
     * Player x and z at the last speed sample, used to get the distance moved since then.
     */
    private int speedPrevX;
    private int speedPrevZ;
    private String levelName;
    private boolean moving;
    private Speedometer hud;
    /**
     * Milliseconds before another gear shift is accepted; it is set to 100 on each shift and
     * lowered once per frame, not once per step.
     */
    private int weaponCooldown;
    /**
     * Set by pause; it blocks only the pre-race branch of update.
     */
    private boolean suspended = false;
    /**
     * Set in initialize for a non-zero mode, so the first waiting frame skips creating the
     * BluetoothLink.
     */
    private boolean replayPending;
    /**
     * 0 while racing; 1 once switchTimer runs out, which stops the simulation, speed sampling and
     * outgoing frames.
     */
    public int phase;
    public ByteBlock inputSource;
    public CameraFrame cameraFrame;
    private GroupNode scene;
    private CameraController cameraController;
    public TextPanel goSprite;
    public TextPanel waitSprite;
    public boolean opponentFinished;
    /**
     * -1 until a finish is seen. It becomes 1 when this player finished and the opponent had not,
     * and 0 when the opponent finished first or both flags appear in the same frame.
     */
    public int wrongWayDirection;
    /**
     * Opponent's progress as a pixel offset from the lap bar's left edge, read from the received
     * frame.
     */
    public int progressMark;
    public int mode;
    /**
     * One flag per countdown sound, so each of the four sounds is played only once.
     */
    public boolean[] soundPlayed;
    /**
     * Set by setMode. While it is set, drawHud refreshes the go or wait panel, and the first frame
     * with a locked link clears it and arms the countdown.
     */
    public boolean dirty;
    
	public CountdownScene(){
		goSprite = null;
		waitSprite = null;
	}

    /**
     * Mode 0 makes initialize create a BluetoothServer; any other value takes the BluetoothLink
     * path. Setting dirty lets the next locked frame start the countdown.
     */
    public final void setMode(int mode)
    {
        this.mode = mode;
        this.dirty = true;
    }

	/**
	 * Loads the level named by GameConfig.currentLevel plus one, so index 0 reads
	 * /content/level/1.wb1. It then sets up a three-lap counter, the camera scene and the player,
	 * and stops the sound player if it is playing. running is set last, which ends the waiting
	 * branch of update.
	 */
	private void startRace() {
		Level.load("/content/level/"+(GameConfig.currentLevel + 1)+".wb1", false);
		GameConfig.resetLevelState();
		Engine.setup(true);
		GameConfig.applyLevelParameter((int)Level.levelParameter);
		lapCounter = new LapCounter(Level.trackData, 3);
		this.levelName = Level.name;
		this.levelName = this.levelName.toUpperCase();
		GameConfig.font.stringWidth(this.levelName);
		playerState = new Cursor();
		raceCamera = Camera.create(GameConfig.screenWidth, GameConfig.screenHeight, 768, 100, 8192);
		startCamera = raceCamera;
		scene = new GroupNode("cameraScene");
        scene.addChild(startCamera);
        cameraController = new CameraController(Engine.cameraTarget, startCamera);
        scene.addChild(cameraController);
        if (Level.startPosition != null) {
            // The camera is placed 100 units above the stored start point.
            startCamera.translate((int)Level.startPosition[0], (int)Level.startPosition[1] + 100, (int)Level.startPosition[2]);
        }
		GameConfig.renderer.setCamera(startCamera);
		environment = new Callback();
		environment.trackData = Level.trackModel;
		Engine.player.applyInput(environment);
		environment.init();
		// The player starts 50 units above the start point. The heading in degrees is mapped to
		// 4096 units per turn and negated, so 90 degrees gives -1024; without a start point a
		// fixed pose is used.
		if (Level.startPosition != null) {
            Engine.player.setTransform((int)Level.startPosition[0], (int)Level.startPosition[1] + 50, (int)Level.startPosition[2], -(int)(Level.startPosition[3] / 360f * 4096f));
        } else {
            Engine.player.setTransform(7572, 400, 8358, 1024);
        }
		Level.attach(Engine.playerNode);
		this.moving = false;
		Hud.computeSplits();
		this.hud = new Speedometer(GameConfig.screenWidth, GameConfig.screenHeight);
		if (GameConfig.soundPlayer.isPlaying()) {
			GameConfig.soundPlayer.stop();
		}
        new Cursor();
        // Both clocks are reset here so the first race frame does not count level loading time.
        currentTime = previousTime = System.currentTimeMillis();
		GameConfig.soundManager.start();
        running = true;
    }

	/**
	 * Resets all per-race counters and loads the countdown, back-key and wrong-way images. A load
	 * failure is swallowed and leaves the remaining entries null. In mode 0 the level index is
	 * packed into one byte and handed to a BluetoothServer; otherwise link creation is left to
	 * update.
	 */
	public final void initialize() {
        inputSource = null;
        opponentFinished = false;
        progressMark = 0;
        wrongWayDirection = -1;
        switchTimer = 3000L;
        countdownImages = new Image[4];
        try {
            // Index 0 holds the go image and index n shows the digit n, matching the
            // countdownTimer bands in drawHud.
            countdownImages[0] = ImageLoader.loadImageForScreen("/content/interface/countdown_go.png");
            countdownImages[1] = ImageLoader.loadImageForScreen("/content/interface/countdown1.png");
            countdownImages[2] = ImageLoader.loadImageForScreen("/content/interface/countdown2.png");
            countdownImages[3] = ImageLoader.loadImageForScreen("/content/interface/countdown3.png");
            softBackImage = ImageLoader.loadImageForScreen("/content/interface/soft_back.png");
            wrongWayImage = ImageLoader.loadImageForScreen("/content/interface/wrongway.png");
        } catch (Exception ex) { }
        goSprite = new TextPanel(GameConfig.graphics, GameConfig.strings, 49, 10, 10, GameConfig.screenWidth / 2, GameConfig.screenWidth, GameConfig.screenHeight);
        waitSprite = new TextPanel(GameConfig.graphics, GameConfig.strings, 48, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        goSprite.show((Item)null);
        waitSprite.show((Item)null);
        cameraFrame = new CameraFrame();
        if (this.mode == 0) {
            byte[] bytes = new byte[1];
            bytes[0] = (byte)GameConfig.currentLevel;
            inputSource = new BluetoothServer(bytes);
        } else {
            replayPending = true;
        }
        phase = 0;
        raceStarted = true;
        stepRemainder = 0L;
        raceTime = 0L;
        frameTime = 0L;
        speedPrevZ = 0;
        speedPrevX = 0;
        speedSampleTime = 0;
        speedSampleCount = 0;
        speed = 0f;
        smoothedSpeed = 0f;
        wrongWayTimer = 0L;
        countdownTimer = 4000L;
        weaponCooldown = 0;
        soundPlayed = new boolean[4];
    }

	/**
	 * Tears down the engine and level and drops the images, HUD and cameras. It restarts the music
	 * if music is on and nothing is playing, closes whichever link type is held and marks it
	 * dirty; running is cleared last.
	 */
	public final void release() {
		Engine.cleanup();
        Level.unload();
        this.goSprite = null;
        this.waitSprite = null;
        this.raceCamera = null;
        this.startCamera = null;
        this.environment = null;
        this.lapCounter = null;
        this.playerState = null;
        this.countdownImages = null;
        this.moving = false;
        this.hud = null;
        this.soundPlayed = null;
        this.wrongWayImage = null;

		if (!GameConfig.soundPlayer.isPlaying() && GameConfig.musicOn) {
            GameConfig.soundPlayer.play("/content/sound/speed_spirit.mid");
        }
        hud = null;
        if (this.inputSource != null) {
            if (this.inputSource instanceof BluetoothLink) {
                ((BluetoothLink)inputSource).close();
            }
            if (this.inputSource instanceof BluetoothServer) {
                ((BluetoothServer)inputSource).close();
            }
            inputSource.dirty = true;
        }
        cameraFrame = null;
        System.gc();
        running = false;
    }

	/**
	 * Computes frameTime from the wall clock. It then drives either the pre-race link and loading
	 * branch or, when running and the midlet is not paused, the race branch, which steps,
	 * exchanges frames and renders. Key bit 0x4000 switches to sound 1 in both branches, debounced
	 * by menuTimer.
	 */
	public final void update(int keys) {
        previousTime = currentTime;
        currentTime = System.currentTimeMillis();
        frameTime = currentTime - previousTime;
        if (GameConfig.midlet.paused) {
            previousTime = currentTime;
        }
        if (!running && !suspended) {
            // The mode-0 server was made in initialize. While it reports ready, this frame only
            // switches to sound 1; otherwise the level is loaded and the frame ends.
            if (this.mode == 0) {
                if (inputSource.ready) {
                    GameConfig.soundManager.switchTo(GameConfig.sounds[1]);
                    return;
                }
                GameConfig.soundManager.prepare();
                startRace();
                return;
            } else if (inputSource != null && inputSource.getLevelData() != null) {
                GameConfig.currentLevel = inputSource.getLevelData()[0];
                GameConfig.soundManager.prepare();
                startRace();
            } else {
                // The first waiting frame only clears replayPending; a later frame creates the
                // BluetoothLink once.
                if (inputSource == null && !this.replayPending) {
                    inputSource = new BluetoothLink();
                }
                if (this.replayPending) {
                    this.replayPending= false;
                }
                this.waitSprite.update();
                if ((keys & 0x4000) != 0 && menuTimer < 0L) {
                    menuTimer = 1000L;
                    GameConfig.soundManager.switchTo(GameConfig.sounds[1]);
                } else {
                    menuTimer -= frameTime;
                }
            }
        }
        if (running && !GameConfig.midlet.paused) {
            // Once the countdown has been armed, an unlocked link leaves the race path: string 60
            // goes to setCamera and sound 1 is selected on each such frame.
            if (!raceStarted && !inputSource.locked) {
                GameConfig.setCamera(GameConfig.strings.getString(60));
                GameConfig.soundManager.switchTo(GameConfig.sounds[1]);
            } else {
                // Arming happens once per setMode: dirty is consumed and raceStarted is cleared,
                // which lets drawHud count down.
                if (inputSource.locked && dirty) {
                    dirty = false;
                    raceStarted = false;
                }
                // The first side seen finished decides wrongWayDirection; if both flags are set in
                // the same frame, this first check gives 0.
                if (lapCounter.finished && wrongWayDirection == -1) {
                    if (opponentFinished) {
                        wrongWayDirection = 0;
                    } else {
                        wrongWayDirection = 1;
                    }
                }
                if (opponentFinished && wrongWayDirection == -1) {
                    if (lapCounter.finished) {
                        wrongWayDirection = 1;
                    } else {
                        wrongWayDirection = 0;
                    }
                }
                // The car is frozen until the countdown drops below zero; before that, only the
                // camera and scene graph are updated.
                if (countdownTimer < 0L) {
                    if (!lapCounter.finished) {
                        // Race time stops at the player's finish while the world keeps stepping.
                        raceTime += frameTime;
                    }
                    if (phase == 0) {
                        // advance the simulation in fixed 50 ms steps, at most 7 per frame
                        int numSteps = Math.min(Math.max((int)(frameTime + stepRemainder) / 50, 0), 7);
                        // For example, frameTime 120 with remainder 10 gives 2 steps and a new
                        // remainder of 30. A 500 ms frame gives 7 steps and carries 150 ms, so a
                        // backlog is worked off over later frames.
                        stepRemainder += frameTime - numSteps * 50;
                        // Lowered once per frame, so after a shift no further shift happens in the
                        // later steps of the same frame.
                        weaponCooldown -= frameTime;
                        for(int step = 0; step < numSteps; ++step) {
                            // After the finish, input is ignored but the car and world still step.
                            if (!lapCounter.finished) {
                                if ((keys & GameConfig.keyLeft) != 0) {
                                    Engine.player.turnLeft();
                                }
                                if ((keys & GameConfig.keyRight) != 0) {
                                    Engine.player.turnRight();
                                }
                                // Three control layouts apply. With throttleOn, any fire key
                                // shifts up and any drop key shifts down. With manualGearbox,
                                // fire1 and drop1 shift, while drop2 or fire3 call updateSpeed
                                // without the cooldown. Otherwise fire1, drop2 or fire3 call
                                // updateSpeed and drop1, fire2 or drop3 coast, both only while the
                                // cooldown is negative.
                                if (Controls.throttleOn) {
                                    if (((keys & GameConfig.keyFire1) != 0 || (keys & GameConfig.keyFire2) != 0 || (keys & GameConfig.keyFire3) != 0) && weaponCooldown < 0) {
                                        Engine.player.shiftUp();
                                        weaponCooldown = 100;
                                    }
                                    if (((keys & GameConfig.keyDrop1) != 0 || (keys & GameConfig.keyDrop2) != 0 || (keys & GameConfig.keyDrop3) != 0) && weaponCooldown < 0) {
                                        Engine.player.shiftDown();
                                        weaponCooldown = 100;
                                    }
                                } else if (Controls.manualGearbox) {
                                    if ((keys & GameConfig.keyFire1) != 0 && weaponCooldown < 0) {
                                        Engine.player.shiftUp();
                                        weaponCooldown = 100;
                                    }
                                    if ((keys & GameConfig.keyDrop1) != 0 && weaponCooldown < 0) {
                                        Engine.player.shiftDown();
                                        weaponCooldown = 100;
                                    }
                                    if ((keys & GameConfig.keyDrop2) != 0 || (keys & GameConfig.keyFire3) != 0) {
                                        Engine.player.updateSpeed();
                                    }
                                } else if ((keys & GameConfig.keyFire1) != 0 || (keys & GameConfig.keyDrop2) != 0 || (keys & GameConfig.keyFire3) != 0) {
                                    if (weaponCooldown < 0) {
                                        Engine.player.updateSpeed();
                                    }
                                } else if (((keys & GameConfig.keyDrop1) != 0 || (keys & GameConfig.keyFire2) != 0 || (keys & GameConfig.keyDrop3) != 0) && weaponCooldown < 0) {
                                    Engine.player.coast();
                                }
                            }
                            hud.progress = Engine.player.getSpeedRatio();
                            Engine.player.update(50L);
                            environment.update(50L);
                            cameraController.update();
                            scene.update(false);
                            // Incoming link data is loaded on every step; when a frame decodes,
                            // its 12 floats set the opponent pose.
                            cameraFrame.load(inputSource.getRawData());
                            if (cameraFrame.loaded) {
                                // The rotation is read column-wise (0,3,6 then 1,4,7 then 2,5,8)
                                // and scaled to fixed point with 4096 as 1.0, so 0.5 becomes 2048.
                                // Entries 9 to 11 are the translation and stay unscaled, and the
                                // second and third output rows are negated.
                                Engine.opponentModel.localTransform.setMatrix((int)(cameraFrame.matrix[0] * 4096f), (int)(cameraFrame.matrix[3] * 4096f), (int)(cameraFrame.matrix[6] * 4096f), (int)cameraFrame.matrix[9], -(int)(cameraFrame.matrix[1] * 4096f), -(int)(cameraFrame.matrix[4] * 4096f), -(int)(cameraFrame.matrix[7] * 4096f), -(int)cameraFrame.matrix[10], -(int)(cameraFrame.matrix[2] * 4096f), -(int)(cameraFrame.matrix[5] * 4096f), -(int)(cameraFrame.matrix[8] * 4096f), -(int)cameraFrame.matrix[11]);
                                Engine.opponentModel.translate(0, 0, 0);
                                opponentFinished = cameraFrame.extraFlag;
                                progressMark = cameraFrame.extraValue;
                            }
                        }
                        lapCounter.update(raceTime);
                        // Once a result is known, switchTimer runs out after about 3 s of frames
                        // and phase becomes 1, which stops stepping and sending.
                        if (wrongWayDirection != -1) {
                            switchTimer -= frameTime;
                            if (switchTimer < 0L) {
                                phase = 1;
                                startCamera = raceCamera;
                            }
                        }
                    }
                } else {
                    cameraController.update();
                    scene.update(false);
                }
                menuTimer -= frameTime;
                if ((keys & 0x4000) != 0 && menuTimer < 0L) {
                    menuTimer = 1000L;
                    GameConfig.soundManager.switchTo(GameConfig.sounds[1]);
                } else {
                    GameConfig.graphics.setColor(GameConfig.backgroundColor);
                    GameConfig.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    // In phase 1 nothing more is sent. Otherwise this frame's player transform,
                    // finish flag and progress go to the link. Progress is (lap - 1) * (60 / laps)
                    // + lapProgress / laps, so lap 2 of 3 with lap progress 30 gives 20 + 10 = 30,
                    // the same pixel offset drawHud uses for the red marker.
                    if (phase != 1) {
                        cameraFrame.matrix = Engine.player.transform(cameraFrame.matrix);
                        cameraFrame.extraFlag = lapCounter.finished;
                        cameraFrame.extraValue = (lapCounter.currentLap - 1) * (60 / lapCounter.lapsTotal) + LapCounter.getLapProgress() / lapCounter.lapsTotal;
                        inputSource.parse(cameraFrame.serialize());
                    }
                    renderScene();
                    drawHud();
                }
            }
        }
    }

	/**
	 * Samples the player's ground speed and places the shadow under the car on the track surface.
	 * It then queues the track, opponent, shadow and car, and renders the layers into the screen
	 * graphics between bindTarget and releaseTarget.
	 */
	private void renderScene() {
        playerState = Engine.playerNode.inverseTransformPoint(playerState);
        if (phase == 0) {
            speedSampleTime = (int)(speedSampleTime + frameTime);
            speedSampleCount--;
            // For example, 30 units in x and 40 in z over 125 ms give 50 / 125 = 0.4 units per ms;
            // anything above 0.1 counts as moving.
            if (speedSampleCount < 0 && speedSampleTime >= 100) {
                speedSampleCount = 4;
                // Subtracting from the stored position gives the displacement; its sign does not
                // matter because it is squared.
                speedPrevX -= playerState.x;
                speedPrevZ -= playerState.z;
                speed = (float)Math.sqrt((float)(speedPrevX * speedPrevX + speedPrevZ * speedPrevZ)) / speedSampleTime;
                speedPrevX = playerState.x;
                speedPrevZ = playerState.z;
                speedSampleTime = 0;
            }
            if (speed > 0.1f) {
                moving = true;
            } else {
                moving = false;
            }
        }
        Engine.shadow.localTransform.set(Engine.carNode.worldTransform);
        Engine.shadow.translate(0, 0, 0);
        // The shadow keeps the car's orientation but takes its height from the track model at the
        // car's x and z.
        Engine.shadow.setPosition(Engine.carNode.getOriginX(), Level.trackModel.heightAt(Engine.carNode.getOriginX(), Engine.carNode.getOriginZ()), Engine.carNode.getOriginZ());
        if (Level.trackPath != null) {
            GameConfig.renderer.renderNode(Level.trackPath);
        }
        Level.trackModel.render(startCamera, GameConfig.renderer);
        GameConfig.renderer.renderNode(Engine.opponentModel);
        GameConfig.renderer.renderNode(Engine.shadow);
        GameConfig.renderer.renderNode(Engine.carNode);
        GameConfig.output.bindTarget(GameConfig.graphics);
        GameConfig.renderer.renderLayers();
        GameConfig.output.releaseTarget();
        // playerState is left holding the car position, and the next call passes it to
        // inverseTransformPoint.
        playerState = Engine.carNode.getPosition();
    }

	/**
	 * Draws the result text, speed and lap digits, the speedometer, the lap bar with both players'
	 * markers, the countdown images and sounds, the wrong-way image and the back-key image, and
	 * stops the controls after a finish. countdownTimer is lowered here, so the countdown advances
	 * only on frames that draw the HUD.
	 */
	private void drawHud() {
        if (dirty) {
            if (this.mode == 0) {
                goSprite.update();
            } else {
                waitSprite.update();
            }
        }
        // The result text blinks. The timer drops by frameTime twice per frame, the text shows
        // while the timer is negative, and below -500 the timer is reset to 500. String 22 is used
        // when wrongWayDirection is 0 and string 21 when it is 1.
        if (wrongWayDirection != -1) {
            wrongWayTimer -= frameTime;
            if (wrongWayTimer < 0L) {
                String text = GameConfig.strings.getString(21);
                if (wrongWayDirection == 0) {
                    text = GameConfig.strings.getString(22);
                }
                TextRenderer.selectLayer(1);
                DrawUtil.drawText(text, 0, 0, 16773120);
            }
            if (wrongWayTimer < -500L) {
                wrongWayTimer = 500L;
            }
            wrongWayTimer -= frameTime;
        }
        // Moves a quarter of the way toward speed each frame: from 0 with speed 0.4 the value
        // becomes 0.1, shown as 6 after the factor 60.
        smoothedSpeed = speed + (smoothedSpeed - speed) * 0.75f;
        Hud.drawThreeDigits((int)(smoothedSpeed * 60f));
        Hud.drawTwoDigits(lapCounter.currentLap, lapCounter.lapsTotal);
        hud.draw();
        // One grey box per lap, each 64 / laps pixels wide, starting 70 pixels from the right
        // edge; with 3 laps each box is 21 pixels.
        for(int i = 0; i < lapCounter.lapsTotal; ++i) {
            GameConfig.graphics.setColor(8947848);
            GameConfig.graphics.fillRect(GameConfig.screenWidth - 70 + i * (64 / lapCounter.lapsTotal), 25, 64 / lapCounter.lapsTotal, 4);
            GameConfig.graphics.setColor(0);
            GameConfig.graphics.drawRect(GameConfig.screenWidth - 70 + i * (64 / lapCounter.lapsTotal), 25, 64 / lapCounter.lapsTotal, 4);
        }
        // Red marks this player's progress and blue the opponent's progressMark, both on the same
        // offset scale.
        GameConfig.graphics.setColor(16711680);
        GameConfig.graphics.fillRect(GameConfig.screenWidth - 70 + (lapCounter.currentLap - 1) * (60 / lapCounter.lapsTotal) + LapCounter.getLapProgress() / lapCounter.lapsTotal, 25, 4, 4);
        GameConfig.graphics.setColor(255);
        GameConfig.graphics.fillRect(GameConfig.screenWidth - 70 + progressMark, 25, 4, 4);
        // While armed, each 1000 ms band of countdownTimer from 4000 down picks an image and, when
        // music is on, plays its sound once per soundPlayed flag. At 0 or below nothing is drawn.
        if (!raceStarted) {
            countdownTimer -= frameTime;
            if (countdownTimer > 3000L) {
                if (!this.soundPlayed[0] && GameConfig.musicOn) {
                    this.soundPlayed[0] = true;
                    GameConfig.soundPlayer.playSound("/content/sound/3.amr");
                }
                GameConfig.graphics.drawImage(countdownImages[3], (GameConfig.screenWidth >> 1) - (countdownImages[3].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (countdownImages[3].getHeight() >> 1), 0);
            } else if (countdownTimer > 2000L) {
                if (!this.soundPlayed[1] && GameConfig.musicOn) {
                    this.soundPlayed[1] = true;
                    GameConfig.soundPlayer.playSound("/content/sound/2.amr");
                }
                GameConfig.graphics.drawImage(countdownImages[2], (GameConfig.screenWidth >> 1) - (countdownImages[2].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (countdownImages[2].getHeight() >> 1), 0);
            } else if (countdownTimer > 1000L) {
                if (!this.soundPlayed[2] && GameConfig.musicOn) {
                    this.soundPlayed[2] = true;
                    GameConfig.soundPlayer.playSound("/content/sound/1.amr");
                }
                GameConfig.graphics.drawImage(countdownImages[1], (GameConfig.screenWidth >> 1) - (countdownImages[1].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (countdownImages[1].getHeight() >> 1), 0);
            } else if (countdownTimer > 0L) {
                if (!this.soundPlayed[3] && GameConfig.musicOn) {
                    this.soundPlayed[3] = true;
                    GameConfig.soundPlayer.playSound("/content/sound/los.amr");
                }
                GameConfig.graphics.drawImage(countdownImages[0], (GameConfig.screenWidth >> 1) - (countdownImages[0].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (countdownImages[0].getHeight() >> 1), 0);
            }
        }
        // Shares wrongWayTimer with the result text; here it drops once per frame and resets to
        // 400 below -400.
        if (!Engine.player.facingForward && !lapCounter.finished) {
            wrongWayTimer -= frameTime;
            if (wrongWayTimer < 0L) {
                GameConfig.graphics.drawImage(wrongWayImage, (GameConfig.screenWidth >> 1) - (wrongWayImage.getWidth() >> 1), 0, 0);
            }
            if (wrongWayTimer < -400L) {
                wrongWayTimer = 400L;
            }
        }
        // Anchor 20 is TOP | LEFT, and y is the screen height minus the image height, so the image
        // sits in the bottom-left corner.
        GameConfig.graphics.drawImage(softBackImage, 0, GameConfig.screenHeight - softBackImage.getHeight(), 20);
        // Controls.stop is called on every frame after the finish.
        if (lapCounter.finished) {
            Controls.stop();
        }
        if (dirty) {
            if (this.mode == 0) {
                goSprite.update();
            } else {
                waitSprite.update();
            }
        }
    }

    /**
     * Only the pre-race branch of update checks suspended; the race branch checks the midlet's
     * paused flag instead.
     */
    public final void pause() {
        suspended = true;
    }

    public final void resume() {
        suspended = false;
    }
}
