/*
 * Runs one race level from setup to exit. initialize loads the level, places the player and three
 * opponent cars, and creates the lap trackers, replay recorders and a four-screen pause menu;
 * update must come after it. update is called once per frame with the held-key bitmask. Each call
 * runs a countdown, steps physics in fixed 50 ms slices, re-ranks racers and sets a catch-up
 * speed, then draws the scene and HUD. After the finish, the confirm key moves phase through
 * ranking, cup result and a looping replay, then queues the next menu screen. State is shared
 * through the static GameConfig, Engine and Level objects, and release drops everything.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * initialize must run before update, because update dereferences racers, opponents, menu and the
 * replay cameras without null checks.
 */
public final class LevelScene extends BaseScreen {
    /**
     * Set true only at the end of initialize and false in release; until then update only clears
     * the screen and tracks frame time.
     */
    private boolean started;
    /**
     * Set together with pauseMenuOpen by the pause key or pause(). While true, the countdown is
     * frozen and update takes the idle branch instead of stepping the race.
     */
    private boolean finished;
    /**
     * True until the first confirm press. The countdown does not tick and the lap HUD is hidden
     * while it is set.
     */
    private boolean showingIntro;
    /**
     * Camera used by renderScene. During replay it is swapped for mainCamera or for the camera
     * Level.cameraAt picks at the replayed position.
     */
    private Camera camera;
    private Camera mainCamera;
    /**
     * Callback holding the track model; it is advanced by 50 ms on each physics step.
     */
    private Callback trackGroup;
    private long lastFrameTime;
    private long previousFrameTime;
    private long frameDelta;
    /**
     * Milliseconds accumulated only while the player is unfinished. It serves as the finish time
     * for best times and as the replay length.
     */
    private long raceTime;
    /**
     * Leftover milliseconds carried between frames so that physics advances in whole 50 ms steps.
     */
    private long accumulator;
    /**
     * Playback clock for the replay; it wraps to 0 once it passes raceTime.
     */
    private long replayTime;
    private Racer[] racers;
    /**
     * Counts down by 50 per adjustDifficulty call while the player leads. When it drops below
     * zero, the leader speed is applied and the timer is re-rolled.
     */
    private long nextEventTimer;
    private Random random = new Random();
    /**
     * Latest player position, used by the speed sampling and, in replay, to choose the camera.
     */
    private Cursor lastPosition;

    private Image[] countdownImages;
    /**
     * Starts at 4000 and loses frameDelta each unfrozen frame; each full second shows the next
     * countdown image. The race only steps once it is below zero.
     */
    private long countdownTimer;
    /**
     * Blink timer shared by the replay badge and the wrong-way image.
     */
    private long hintTimer;
    private Image pauseButton;
    private Image playButton;
    private Image wrongWayImage;
    private Image replayImage;
    /**
     * Debounce in milliseconds for the pause, confirm and menu keys. Each accepted press resets it
     * to 1000, so a held key repeats at most once per second.
     */
    private long pauseCooldown;
    /**
     * World units per millisecond, measured every fifth rendered frame from the player's x/z
     * movement.
     */
    private float speedEstimate;
    private float smoothedSpeed;
    private int sampleCounter;
    private int sampleTime;
    /**
     * Position at the last speed sample. During sampling it briefly holds the movement delta
     * instead.
     */
    private int lastX;
    private int lastZ;
    /**
     * In the race, true while speedEstimate exceeds 0.1; in replay, copied from the player's
     * recorded track. It is passed into the player's replay recording each step.
     */
    private boolean drawTrail;
    private Speedometer speedometer;
    /**
     * Milliseconds until the next gear or speed key is accepted. It drops by frameDelta every
     * stepping frame and is set to 100 after a gear shift.
     */
    private int boostCooldown;
    /**
     * opponents[i] pairs with racers[i + 1] and replayCameras[i + 1]; several loops rely on this
     * offset of one.
     */
    private CarBuilder[] opponents;

    /**
     * Index 0 follows the player and indexes 1 to 3 follow opponents[0..2].
     */
    private ReplayCamera[] replayCameras;
    /**
     * 16-float scratch array shared by transform reads and replay sampling. Each call overwrites
     * it, so its contents must be used before the next call.
     */
    private float[] matrixBuffer = null;
    public int phase; // 0 = race, 1 = replay, 2 = ranking, 3 = cup result panel
    /**
     * Created only when speedPreset is above 2, which is also the only way phase 3 is reached.
     * Phase 3 shows rankPanel when the player leads the row, otherwise lapPanel.
     */
    private static TextPanel rankPanel;
    private static TextPanel lapPanel;
    /**
     * Pause menu with four screens; each screen's index is the order in which initialize adds it.
     */
    private MenuSequence menu;
    private boolean pauseMenuOpen = false;
    private Image topBar;
    private Image bottomBar;
    /**
     * Entry 4 is the one with an effect: it restarts the in-game music once, in the second after
     * the final image.
     */
    public boolean[] hintShown; // countdown steps already reached
    public NameInputForm gameOverState;

    /**
     * Holds the camera, the camera controller and the opponent bodies, and is updated on every
     * step.
     */
    private GroupNode sceneRoot;
    private CameraController cameraController;

    /**
     * Compares rank points over the current level and the two before it, so currentLevel must be
     * at least 2; callers only call it when (currentLevel + 1) % 3 == 0. Ranks are stored 0-based
     * and index rankPoints. opponentRanks holds 12 entries per opponent, so at level 5 opponent 1
     * reads indexes 17, 16 and 15. Only a strictly higher sum than the best opponent returns true,
     * so a tie returns false.
     */
    public static boolean isPlayerLeadingRow() {
        int playerSum = GameConfig.rankPoints[GameConfig.playerRanks[GameConfig.currentLevel]] + GameConfig.rankPoints[GameConfig.playerRanks[GameConfig.currentLevel - 1]] + GameConfig.rankPoints[GameConfig.playerRanks[GameConfig.currentLevel - 2]];

        int bestOpponent = 0;
        for (int opp = 0; opp < 3; opp++) {
            int opponentSum =
                    GameConfig.rankPoints[GameConfig.opponentRanks[GameConfig.currentLevel + 12 * opp]] +
                            GameConfig.rankPoints[GameConfig.opponentRanks[GameConfig.currentLevel + 12 * opp - 1]]
                            + GameConfig.rankPoints[GameConfig.opponentRanks[GameConfig.currentLevel + 12 * opp - 2]];

            if (opponentSum > bestOpponent) {
                bestOpponent = opponentSum;
            }
        }

        if (playerSum > bestOpponent) {
            return true;
        }

        return false;
    }

    /**
     * Order matters here. The level must be loaded before the grid size, the start position and
     * the track model are read, and the opponents must exist before initReplayCameras reads their
     * matrices.
     */
    public final void initialize() {
        phase = 0;
        finished = false;
        showingIntro = true;

        gameOverState = new NameInputForm();
        // Resets every timer so that a replayed level starts from zero.
        accumulator = raceTime = frameDelta = 0L;
        lastX = lastZ = 0;
        sampleTime = sampleCounter = 0;
        speedEstimate = smoothedSpeed = 0.0F;
        hintTimer = 0;
        // 4000 ms gives four one-second countdown images before the race begins.
        countdownTimer = 4000;
        // Both timestamps are equal, so the first frameDelta covers only the time until the first
        // update.
        lastFrameTime = previousFrameTime = System.currentTimeMillis();
        boostCooldown = 0;
        // Ignores the pause and confirm keys for the first second.
        pauseCooldown = 1000L;
        hintShown = new boolean[5];

        nextEventTimer = 0L;

        Level.reset();
        // Level files are numbered from 1, so currentLevel 0 loads "/content/level/1.wb1".
        Level.load("/content/level/" + (GameConfig.currentLevel + 1) + ".wb1", false);

        GameConfig.loadSettings();

        Engine.setPaused(false);

        GameConfig.setGridSize((int) Level.gridSize);

        lastPosition = new Cursor();

        countdownImages = new Image[4];

        try {
            countdownImages[0] = ImageLoader.loadEncryptedImage("/content/interface/countdown_go.png");
            countdownImages[1] = ImageLoader.loadEncryptedImage("/content/interface/countdown1.png");
            countdownImages[2] = ImageLoader.loadEncryptedImage("/content/interface/countdown2.png");
            countdownImages[3] = ImageLoader.loadEncryptedImage("/content/interface/countdown3.png");

            pauseButton = ImageLoader.loadEncryptedImage("/content/interface/soft_pause.png");
            playButton = ImageLoader.loadEncryptedImage("/content/interface/soft_play.png");

            wrongWayImage = ImageLoader.loadImageForScreen("/content/interface/wrongway.png");
            replayImage = ImageLoader.loadImageForScreen("/content/interface/replay.png");

            topBar = ImageLoader.loadImageForScreen("/content/interface/balken_oben.png");
            bottomBar = ImageLoader.loadEncryptedImage("/content/interface/balken_unten.png");
            // The first loads only supply each bar's native height. Reloading then stretches the
            // bar to the screen width at that height.
            topBar = ImageLoader.loadImageResized("/content/interface/balken_oben.png", GameConfig.screenWidth, topBar.getHeight());
            bottomBar = ImageLoader.loadImageResized("/content/interface/balken_unten.png", GameConfig.screenWidth, bottomBar.getHeight());
        } catch (Exception e) {
            // on failure the remaining images stay null
        }

        camera = Camera.create(GameConfig.screenWidth, GameConfig.screenHeight, 768, 100, 8192);

        sceneRoot = new GroupNode("cameraScene");
        sceneRoot.addChild(camera);

        cameraController = new CameraController(Engine.trackScene, camera);
        sceneRoot.addChild(cameraController);

        if (Level.startPosition != null) {
            // Places the camera 100 units above the start point when the level defines one.
            camera.setPosition((int) Level.startPosition[0], (int) Level.startPosition[1] + 100, (int) Level.startPosition[2]);
        }
        GameConfig.renderer.setCamera(camera);

        trackGroup = new Callback();
        trackGroup.trackData = Level.trackModel;
        Engine.player.applyInput(trackGroup);
        trackGroup.start();

        if (Level.startPosition != null) {
            // Converts the start heading from degrees to 4096 units per full turn and negates it;
            // 90 degrees becomes -1024.
            Engine.player.setTransform((int) Level.startPosition[0], (int) Level.startPosition[1] + 50, (int) Level.startPosition[2], -(int) (Level.startPosition[3] / 360.0F * 4096.0F));
        } else {
            Engine.player.setTransform(7572, 400, 8358, 1024);
        }

        Level.attach(Engine.trackScene);

        // A fresh Callback replaces the first one. The opponents are built against it and the
        // player is bound to it again below.
        trackGroup = new Callback();
        trackGroup.trackData = Level.trackModel;

        opponents = new CarBuilder[3];

        int carIndex;

        // Chooses the first opponent car by level block: levels 0-2 start at car 0, 3-5 at 1, 6-8
        // at 2, and 9 and above at 3.
        if (GameConfig.currentLevel < 3) {
            carIndex = 0;
        } else if (GameConfig.currentLevel < 6) {
            carIndex = 1;
        } else if (GameConfig.currentLevel < 9) {
            carIndex = 2;
        } else {
            carIndex = 3;
        }

        // carIds[0] is the player's car and carIds[1..3] are the opponents'.
        GameConfig.carIds[0] = (byte) GameConfig.playerCarId;

        // Gives each opponent the next car id and skips the player's. At level 4 with player car 2
        // this gives opponents 1, 3 and 4.
        for (int opp = 0; opp < opponents.length; opp++) {
            if (GameConfig.playerCarId == carIndex) {
                carIndex += 1;
            }

            opponents[opp] = new CarBuilder();
            opponents[opp].build(carIndex, trackGroup);
            GameConfig.carIds[opp + 1] = (byte) carIndex;
            carIndex += 1;
            sceneRoot.addChild(opponents[opp].body);
        }

        Engine.player.applyInput(trackGroup);
        trackGroup.start();

        opponents[0].setOffset(-253, -190, 1024);
        opponents[1].setOffset(-517, 198, 1024);
        opponents[2].setOffset(-766, -195, 1024);

        if (Level.startPosition != null) {
            // The player starts offset from the level start point: 1029 back in x, 50 up and 192
            // across in z.
            Engine.player.setTransform((int) Level.startPosition[0] - 1029, (int) Level.startPosition[1] + 50, (int) Level.startPosition[2] + 192, -(int) (Level.startPosition[3] / 360.0F * 4096.0F));
        } else {
            Engine.player.setTransform(7572, 400, 8358, 1024);
        }

        Level.attach(Engine.transformTracker);
        // Fixed camera near the start point. The fallback coordinates match the player's fallback
        // position.
        mainCamera = Level.startPosition != null ? Level.cameraAt((int) Level.startPosition[0], (int) Level.startPosition[2]) : Level.cameraAt(7572, 8358);
        racers = new Racer[4];
        // racers[0] must be a LapCounter and the rest LapTrackers bound to their opponents,
        // because update and renderHud cast by index. Every racer runs 3 laps.
        racers[0] = new LapCounter(Level.checkpointPath, 3);

        for (int opp = 1; opp < racers.length; opp++) {
            racers[opp] = new LapTracker(Level.checkpointPath, 3, opponents[opp - 1]);
        }

        initReplayCameras();

        drawTrail = false;
        Hud.computeSplits();
        speedometer = new Speedometer(GameConfig.screenWidth, GameConfig.screenHeight);

        // The panel id is 40 when speedPreset is 6 and 39 otherwise; lapPanel always uses 41.
        if (GameConfig.speedPreset > 2) {
            if (GameConfig.speedPreset == 6) {
                rankPanel = new TextPanel(GameConfig.screenGraphics, GameConfig.menuImages, 40, 10, 30, 30, GameConfig.screenWidth, GameConfig.screenHeight);
            } else {
                rankPanel = new TextPanel(GameConfig.screenGraphics, GameConfig.menuImages, 39, 10, 30, 30, GameConfig.screenWidth, GameConfig.screenHeight);
            }

            lapPanel = new TextPanel(GameConfig.screenGraphics, GameConfig.menuImages, 41, 10, 30, 30, GameConfig.screenWidth, GameConfig.screenHeight);
            rankPanel.show((Item) null);
            lapPanel.show((Item) null);
        }

        // Music stays off during the countdown; renderHud restarts it through hintShown[4].
        if (GameConfig.soundPlayer.isPlaying()) {
            GameConfig.soundPlayer.stop();
        }

        pauseMenuOpen = false;
        Item screen;
        ScreenNode screenBase;

        // Screen 0 holds the main pause entries. Screens 1 to 3 each confirm one choice, and label
        // 58 on each returns to screen 0.
        menu = new MenuSequence();
        screen = new Item();
        screenBase = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.screenGraphics);
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 5, GameConfig.screenGraphics, new ScreenSwitchAction(menu, 1)));

        // The two branches differ only in the order of image ids 9 and 10, which depends on the
        // current setting. Both execute bodies flip sound and vibration together.
        if (GameConfig.soundEnabled) {
            screenBase.addChild(new ToggleMenuItem(GameConfig.menuImages, 9, 10, GameConfig.screenGraphics, new EventTarget() {
                public final void execute() {
                    if (GameConfig.soundEnabled) {
                        GameConfig.soundEnabled = false;
                        Controls.vibrateEnabled = false;
                    } else {
                        GameConfig.soundEnabled = true;
                        Controls.vibrateEnabled = true;
                    }
                }

                public final boolean isEnabled() {
                    return true;
                }
            }));
        } else {
            screenBase.addChild(new ToggleMenuItem(GameConfig.menuImages, 10, 9, GameConfig.screenGraphics, new EventTarget() {
                public final void execute() {
                    if (GameConfig.soundEnabled) {
                        GameConfig.soundEnabled = false;
                        Controls.vibrateEnabled = false;
                    } else {
                        GameConfig.soundEnabled = true;
                        Controls.vibrateEnabled = true;
                    }
                }

                public final boolean isEnabled() {
                    return true;
                }
            }));
        }

        // Same pattern as the sound toggle, with image ids 6 and 7. Turning music on plays the
        // in-game track immediately.
        if (GameConfig.musicOn) {
            screenBase.addChild(new ToggleMenuItem(GameConfig.menuImages, 6, 7, GameConfig.screenGraphics, new EventTarget() {
                public final void execute() {
                    if (GameConfig.musicOn) {
                        GameConfig.musicOn = false;
                        GameConfig.soundPlayer.stop();
                    } else {
                        GameConfig.musicOn = true;
                        GameConfig.soundPlayer.play("/content/sound/ingame.mid");
                    }
                }

                public final boolean isEnabled() {
                    return true;
                }
            }));
        } else {
            screenBase.addChild(new ToggleMenuItem(GameConfig.menuImages, 7, 6, GameConfig.screenGraphics, new EventTarget() {
                public final void execute() {
                    if (GameConfig.musicOn) {
                        GameConfig.musicOn = false;
                        GameConfig.soundPlayer.stop();
                    } else {
                        GameConfig.musicOn = true;
                        GameConfig.soundPlayer.play("/content/sound/ingame.mid");
                    }
                }

                public final boolean isEnabled() {
                    return true;
                }
            }));
        }

        screenBase.addChild(new TextLabel(GameConfig.menuImages, 52, GameConfig.screenGraphics, new ScreenSwitchAction(menu, 2)));
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 51, GameConfig.screenGraphics, new ScreenSwitchAction(menu, 3)));
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 50, GameConfig.screenGraphics, new EventTarget() {
            private final LevelScene owner;

            {
                this.owner = LevelScene.this;
            }

            public final void execute() {
                // Clears both flags, so the next frame resumes stepping and renders the scene
                // instead of the menu.
                setFinished(this.owner, false);
                setPauseMenuOpen(this.owner, false);
            }

            public final boolean isEnabled() {
                return true;
            }
        }));
        screen.add(screenBase);
        menu.add(screen);
        screen = new Item();
        screenBase = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.screenGraphics);
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 57, GameConfig.screenGraphics, new EventTarget() {
            public final void execute() {
                // Quit path from screen 1: leaves through the shared menu sequence without
                // recording a time.
                GameConfig.menuSequence.exit();
            }

            public final boolean isEnabled() {
                return true;
            }
        }));
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 58, GameConfig.screenGraphics, new ScreenSwitchAction(menu, 0)));
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 56, GameConfig.screenGraphics, new EventTarget() {
            // A label that cannot be chosen: isEnabled is false and execute is empty.
            public final void execute() {
            }

            public final boolean isEnabled() {
                return false;
            }
        }, false));
        screen.add(screenBase);
        menu.add(screen);
        screen = new Item();
        screenBase = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.screenGraphics);
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 57, GameConfig.screenGraphics, new EventTarget() {
            private final LevelScene owner;

            {
                this.owner = LevelScene.this;
            }

            public final void execute() {
                // Records only when the player has finished. A stored time of 0 counts as unset,
                // so any finished time replaces it. At the end of a cup group, a leading player
                // unlocks up to currentLevel + 3; level 5 gives at least 8, and Math.max keeps any
                // higher unlock.
                if (LevelScene.getRacers(this.owner)[0].isFinished()) {
                    if (GameConfig.bestTimes[GameConfig.currentLevel] == 0L || GameConfig.bestTimes[GameConfig.currentLevel] > LevelScene.getRaceTime(this.owner)) {
                        GameConfig.bestTimes[GameConfig.currentLevel] = LevelScene.getRaceTime(this.owner);
                    }

                    if (GameConfig.speedPreset > 2 && (GameConfig.currentLevel + 1) % 3 == 0 && LevelScene.isPlayerLeadingRow()) {
                        GameConfig.unlockedLevels = (short) Math.max(GameConfig.unlockedLevels, GameConfig.currentLevel + 3);
                    }
                }

                // Hands control to the shared menu sequence, using the same pending flag that the
                // final-level path in update uses.
                GameConfig.menuSequence.setPending(GameConfig.hintFlags[1]);
            }

            public final boolean isEnabled() {
                return true;
            }
        }));
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 58, GameConfig.screenGraphics, new ScreenSwitchAction(menu, 0)));
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 52, GameConfig.screenGraphics, new EventTarget() {
            public final void execute() {
            }

            public final boolean isEnabled() {
                return false;
            }
        }, false));
        screen.add(screenBase);
        menu.add(screen);
        screen = new Item();
        screenBase = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.screenGraphics);
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 57, GameConfig.screenGraphics, new EventTarget() {
            public final void execute() {
                // Screen 3's confirm queues hintFlags[0] instead, without touching best times.
                GameConfig.menuSequence.setPending(GameConfig.hintFlags[0]);
            }

            public final boolean isEnabled() {
                return true;
            }
        }));
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 58, GameConfig.screenGraphics, new ScreenSwitchAction(menu, 0)));
        screenBase.addChild(new TextLabel(GameConfig.menuImages, 51, GameConfig.screenGraphics, new EventTarget() {
            public final void execute() {
            }

            public final boolean isEnabled() {
                return false;
            }
        }, false));
        screen.add(screenBase);
        menu.add(screen);
        // Starts the menu on screen 0 for the first time it opens.
        menu.reset();
        started = true;
    }

    /**
     * Expects the player transform and all three opponents in place, because each recorder's start
     * matrix is read from them.
     */
    private void initReplayCameras() {
        matrixBuffer = new float[16];
        new Camera2();
        new Cursor();

        replayCameras = new ReplayCamera[4];

        for (int i = 0; i < replayCameras.length; i++) {
            // Gives all four recorders the same settings and no track data.
            replayCameras[i] = new ReplayCamera(250L, 300000L);
            replayCameras[i].setTrack((byte[]) null);
        }

        // Index 0 takes the player's transform and indexes 1 to 3 take opponents[i - 1], reading
        // through the shared matrixBuffer.
        replayCameras[0].setStartMatrix(Engine.player.transform(matrixBuffer));

        for (int i = 1; i < replayCameras.length; i++) {
            replayCameras[i].setStartMatrix(opponents[i - 1].physics.readMatrix(matrixBuffer));
        }

        replayTime = 0L;
    }

    /**
     * Resets opponents and replay cameras before dropping them, then restarts the menu music if
     * music is on and nothing is playing. It saves GameConfig last. started = false stops update
     * from doing further work.
     */
    public final void release() {
        if (opponents != null) {
            for (int i = 0; i < opponents.length; i++) {
                opponents[i].reset();
            }
        }

        opponents = null;
        Engine.shutdown();
        Level.reset();
        sceneRoot = null;
        cameraController = null;
        gameOverState = null;
        mainCamera = null;
        trackGroup = null;
        racers = null;
        lastPosition = null;
        countdownImages = null;

        if (replayCameras != null) {
            for (int i = 0; i < replayCameras.length; i++) {
                replayCameras[i].reset();
                replayCameras[i] = null;
            }
        }

        replayCameras = null;
        matrixBuffer = null;
        drawTrail = false;
        speedometer = null;
        hintShown = null;
        wrongWayImage = null;
        pauseButton = null;
        playButton = null;
        replayImage = null;
        // The static panels are cleared too, so the next initialize creates them again.
        rankPanel = null;
        lapPanel = null;
        menu = null;

        if (!GameConfig.soundPlayer.isPlaying() && GameConfig.musicOn) {
            GameConfig.soundPlayer.play("/content/sound/speed_spirit.mid");
        }

        bottomBar = null;
        topBar = null;
        GameConfig.save();
        System.gc();
        started = false;
    }

    /**
     * Ordering used for ranking. A finished racer beats an unfinished one, and between two
     * finished racers the lower finish time wins. Otherwise a higher lap wins, then a higher
     * checkpoint, then a smaller getProgress value. Equal racers return false, so they do not push
     * each other's rank.
     */
    private static boolean isAhead(Racer racer, Racer other) {
        if (racer.isFinished() && !other.isFinished()) {
            return true;
        } else if (!racer.isFinished() && other.isFinished()) {
            return false;
        } else if (racer.isFinished() && other.isFinished()) {
            if (racer.getFinishTime() < other.getFinishTime()) {
                return true;
            } else {
                return false;
            }
        }

        if (racer.getLap() > other.getLap()) {
            return true;
        }

        if (racer.getLap() < other.getLap()) {
            return false;
        }

        if (racer.getCheckpoint() > other.getCheckpoint()) {
            return true;
        }

        if (racer.getCheckpoint() < other.getCheckpoint()) {
            return false;
        }

        if (racer.getProgress() < other.getProgress()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called once per 50 ms physics step. It re-ranks the racers, then sets the static
     * PhysicsBody.targetSpeed from the player's rank and the level group.
     */
    private void adjustDifficulty() {
        if (!racers[0].isFinished()) {
            // While racing, only the player's rank is recomputed as 1 plus the number of opponents
            // ahead; two opponents ahead give rank 3.
            racers[0].setRank(1);

            for (int opp = 1; opp < racers.length; opp++) {
                if (isAhead(racers[opp], racers[0])) {
                    racers[0].advanceRank();
                }
            }
        } else {
            // After the player finishes, every racer's rank is recomputed against all the others,
            // so the final standings cover all four.
            for (int opp = 0; opp < racers.length; opp++) {
                racers[opp].setRank(1);

                for (int opp2 = 0; opp2 < racers.length; opp2++) {
                    if (opp != opp2 && isAhead(racers[opp2], racers[opp])) {
                        racers[opp].advanceRank();
                    }
                }
            }
        }

        switch (GameConfig.currentLevel) {
            case 0:
            case 1:
            case 2:
                // When leading, the speed only changes once the timer goes negative; until then
                // the previous value stays. The timer starts at 0, so the second leading call
                // applies the boost and re-rolls a delay of 0 to 11999 ms.
                if (racers[0].getRank() == 1) {
                    if (nextEventTimer < 0L) {
                        PhysicsBody.targetSpeed = 29.5F;
                        nextEventTimer = (long) random.nextInt(12000);
                    } else {
                        nextEventTimer -= 50L;
                    }

                    return;
                }

                // Rank 3 or 4 gets the low value and rank 2 the middle one. Each later level group
                // raises all three values by 0.5, so level 4 at rank 2 gets 25.0.
                if (racers[0].getRank() >= 3) {
                    PhysicsBody.targetSpeed = 19.5F;
                } else {
                    PhysicsBody.targetSpeed = 24.5F;
                }

                return;

            case 3:
            case 4:
            case 5:
                if (racers[0].getRank() == 1) {
                    if (nextEventTimer < 0L) {
                        PhysicsBody.targetSpeed = 30.0F;
                        nextEventTimer = (long) random.nextInt(12000);
                    } else {
                        nextEventTimer -= 50L;
                    }

                    return;
                }

                if (racers[0].getRank() >= 3) {
                    PhysicsBody.targetSpeed = 20.0F;
                } else {
                    PhysicsBody.targetSpeed = 25.0F;
                }

                return;

            case 6:
            case 7:
            case 8:
                if (racers[0].getRank() == 1) {
                    if (nextEventTimer < 0L) {
                        PhysicsBody.targetSpeed = 30.5F;
                        nextEventTimer = (long) random.nextInt(12000);
                    } else {
                        nextEventTimer -= 50L;
                    }

                    return;
                }

                if (racers[0].getRank() >= 3) {
                    PhysicsBody.targetSpeed = 20.5F;
                } else {
                    PhysicsBody.targetSpeed = 25.5F;
                }

                return;

            // Levels above 11 match no case and leave targetSpeed unchanged.
            case 9:
            case 10:
            case 11:
                if (racers[0].getRank() == 1) {
                    if (nextEventTimer < 0L) {
                        PhysicsBody.targetSpeed = 31.0F;
                        nextEventTimer = (long) random.nextInt(12000);
                    } else {
                        nextEventTimer -= 50L;
                    }

                    return;
                }

                if (racers[0].getRank() >= 3) {
                    PhysicsBody.targetSpeed = 21.0F;
                    return;
                }

                PhysicsBody.targetSpeed = 26.0F;
                break;
        }
    }

    public final void update(int keys) {
        // Clears the whole screen every frame before anything else is drawn.
        GameConfig.screenGraphics.setColor(GameConfig.clearColor);
        GameConfig.screenGraphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        previousFrameTime = lastFrameTime;
        lastFrameTime = System.currentTimeMillis();
        frameDelta = lastFrameTime - previousFrameTime;

        if (GameConfig.runtime.paused) {
            previousFrameTime = lastFrameTime;
        }

        // Status 1 stops all stepping and drawing after the screen clear.
        if (gameOverState.status == 1) {
            return;
        }

        if (started && !GameConfig.runtime.paused) {
            // The race steps only after the countdown and while no pause is active; otherwise the
            // else branch holds the cars in place.
            if (!finished && countdownTimer < 0L) {
                int updateSteps;

                if (!racers[0].isFinished()) {
                    // Lap trackers get the shared race clock only until the player finishes, which
                    // freezes raceTime as the finish time.
                    raceTime += frameDelta;
                    ((LapCounter) racers[0]).update(raceTime);

                    for (updateSteps = 1; updateSteps < racers.length; updateSteps++) {
                        ((LapTracker) racers[updateSteps]).update(raceTime);
                    }
                }

                if (phase == 0) {
                    // The int cast applies to the sum before division. With 130 ms elapsed and 20
                    // ms stored this gives 3 steps and leaves 0. A 500 ms frame runs at most 7
                    // steps and carries 150 ms into later frames.
                    updateSteps = Math.min(Math.max((int) (frameDelta + accumulator) / 50, 0), 7);
                    accumulator += frameDelta - updateSteps * 50;
                    boostCooldown = (int) (boostCooldown - frameDelta);

                    for (int step = 0; step < updateSteps; step++) {
                        if (!racers[0].isFinished()) {
                            // Steering works regardless of the throttle setting; only the speed
                            // keys below are gated by Controls.throttleOn.
                            if ((keys & GameConfig.keyLeft) != 0) {
                                Engine.player.turnLeft();
                            }

                            if ((keys & GameConfig.keyRight) != 0) {
                                Engine.player.turnRight();
                            }

                            if (!Controls.throttleOn) {
                                // In manual mode, boost shifts up and item shifts down, each
                                // locked for 100 ms afterwards, and brake or honk calls
                                // updateSpeed. In automatic mode, holding none of boost, brake or
                                // honk lets item, fire2 or drop3 coast; holding any of them calls
                                // updateSpeed once the cooldown has passed.
                                if (Controls.manualGearbox) {
                                    if ((keys & GameConfig.keyBoost) != 0 && boostCooldown < 0) {
                                        Engine.player.shiftUp();
                                        boostCooldown = 100;
                                    }

                                    if ((keys & GameConfig.keyItem) != 0 && boostCooldown < 0) {
                                        Engine.player.shiftDown();
                                        boostCooldown = 100;
                                    }

                                    if ((keys & GameConfig.keyBrake) != 0 || (keys & GameConfig.keyHonk) != 0) {
                                        Engine.player.updateSpeed();
                                    }
                                } else if ((keys & GameConfig.keyBoost) == 0 && (keys & GameConfig.keyBrake) == 0 && (keys & GameConfig.keyHonk) == 0) {
                                    if (((keys & GameConfig.keyItem) != 0 || (keys & GameConfig.keyFire2) != 0 || (keys & GameConfig.keyDrop3) != 0) && boostCooldown < 0) {
                                        Engine.player.coast();
                                    }
                                } else if (boostCooldown < 0) {
                                    Engine.player.updateSpeed();
                                }
                            }
                        }

                        speedometer.progress = Engine.player.getSpeedRatio();
                        // Each step advances the player by exactly 50 ms, whatever the real frame
                        // time.
                        Engine.player.update(50L);

                        for (int opp = 1; opp < racers.length; opp++) {
                            // Opponent physics stops once the player finishes.
                            if (!racers[0].isFinished()) {
                                opponents[opp - 1].physics.update();
                            }
                        }

                        adjustDifficulty();
                        trackGroup.advance(50L);
                        cameraController.update();
                        sceneRoot.update(false);

                        // After the player finishes, each step calls record on every replay
                        // camera; before that, it calls playback with the same arguments.
                        // Opponents pass gear 0, steer 0 and no trail.
                        if (racers[0].isFinished()) {
                            Controls.stop();
                            replayCameras[0].record(Engine.player.transform(matrixBuffer), raceTime, Engine.player.getGear(), Engine.player.steerAngle, drawTrail, LapCounter.getLapProgress());

                            for (int opp = 1; opp < replayCameras.length; opp++) {
                                replayCameras[opp].record(opponents[opp - 1].physics.readMatrix(matrixBuffer), raceTime, 0, 0, false, ((LapTracker) racers[opp]).getLapProgress());
                            }
                        } else {
                            replayCameras[0].playback(Engine.player.transform(matrixBuffer), raceTime, Engine.player.getGear(), Engine.player.steerAngle, drawTrail, LapCounter.getLapProgress());

                            for (int opp = 1; opp < replayCameras.length; opp++) {
                                replayCameras[opp].playback(opponents[opp - 1].physics.readMatrix(matrixBuffer), raceTime, 0, 0, false, ((LapTracker) racers[opp]).getLapProgress());
                            }
                        }
                    }

                    if (racers[0].isFinished()) {
                        // Stores 0-based ranks for this level. Opponents are stored at 12 * opp +
                        // level, the layout that isPlayerLeadingRow reads.
                        GameConfig.playerRanks[GameConfig.currentLevel] = (byte) (racers[0].getRank() - 1);

                        for (int opp = 0; opp < 3; opp++) {
                            GameConfig.opponentRanks[12 * opp + GameConfig.currentLevel] = (byte) (racers[opp + 1].getRank() - 1);
                        }
                    }
                } else if (phase == 1) {
                    updateReplay();

                    if (drawTrail) {
                        int replaySpeedScaled = 0;
                        lastX = lastPosition.x;
                        lastZ = lastPosition.z;
                    }
                }
            } else {
                // During the intro, the countdown or an open pause, the scene is updated but the
                // cars are reset and synced instead of stepped.
                cameraController.update();
                sceneRoot.update(false);
                Engine.player.resetBody();

                for (int opp = 0; opp < opponents.length; opp++) {
                    opponents[opp].physics.sync();
                }
            }

            pauseCooldown -= frameDelta;

            // pause key
            if ((keys & 0x4000) != 0 && pauseCooldown < 0L) {
                // The pause key opens the menu only when it is not already paused; another press
                // just restarts the cooldown.
                pauseCooldown = 1000L;

                if (!finished) {
                    finished = true;
                    pauseMenuOpen = true;
                }
            }

            // confirm key
            if ((keys & 0x100) != 0 && pauseCooldown < 0L) {
                // The first confirm only dismisses the intro, which starts the countdown.
                if (showingIntro && !finished) {
                    showingIntro = false;
                    pauseCooldown = 1000L;
                } else if (racers[0].isFinished() && !pauseMenuOpen) {
                    // Outside replay, a cup run at the last level of a group of three goes race →
                    // ranking (2) → result panel (3) → replay (1), unlocking levels on the way out
                    // of phase 0 if the player leads. Every other case goes straight to replay
                    // with rewound recorders and the fixed start camera.
                    if (phase != 1) {
                        if (GameConfig.speedPreset > 2) {
                            if ((GameConfig.currentLevel + 1) % 3 == 0) {
                                if (phase == 0) {
                                    if (isPlayerLeadingRow()) {
                                        GameConfig.unlockedLevels = (short) Math.max(GameConfig.unlockedLevels, GameConfig.currentLevel + 3);
                                    }

                                    phase = 2;
                                } else if (phase == 2) {
                                    phase = 3;
                                } else {
                                    for (int opp = 0; opp < replayCameras.length; opp++) {
                                        replayCameras[opp].rewind();
                                    }

                                    phase = 1;
                                    camera = mainCamera;
                                }
                            } else {
                                for (int opp = 0; opp < replayCameras.length; opp++) {
                                    replayCameras[opp].rewind();
                                }

                                phase = 1;
                                camera = mainCamera;
                            }
                        } else {
                            for (int opp = 0; opp < replayCameras.length; opp++) {
                                replayCameras[opp].rewind();
                            }

                            phase = 1;
                            camera = mainCamera;
                        }
                    } else if (GameConfig.currentLevel == 11) {
                        if (GameConfig.bestTimes[GameConfig.currentLevel] == 0L || GameConfig.bestTimes[GameConfig.currentLevel] > raceTime) {
                            GameConfig.bestTimes[GameConfig.currentLevel] = raceTime;
                        }

                        GameConfig.menuSequence.setPending(GameConfig.hintFlags[1]);
                    } else {
                        if (GameConfig.bestTimes[GameConfig.currentLevel] == 0L || GameConfig.bestTimes[GameConfig.currentLevel] > raceTime) {
                            GameConfig.bestTimes[GameConfig.currentLevel] = raceTime;
                        }

                        if (GameConfig.speedPreset < 3) {
                            GameConfig.menuSequence.setPending(GameConfig.hintFlags[1]);
                        } else {
                            // In a cup, the level advances until (speedPreset - 2) * 3. With
                            // preset 4 the limit is 6: finishing level 4 gives 5 and queues
                            // hintFlags[4], while finishing level 5 gives 6 and queues
                            // hintFlags[1].
                            GameConfig.currentLevel++;

                            if (GameConfig.currentLevel >= (GameConfig.speedPreset - 2) * 3) {
                                GameConfig.menuSequence.setPending(GameConfig.hintFlags[1]);
                            } else {
                                GameConfig.menuSequence.setPending(GameConfig.hintFlags[4]);
                            }
                        }
                    }

                    pauseCooldown = 1000L;
                    // Returns without drawing, so this frame shows only the cleared screen.
                    return;
                }
            }

            // With the menu open the 3D scene is not drawn; item and boost move through the menu
            // and renderHud draws it.
            if (pauseMenuOpen) {
                if ((keys & GameConfig.keyItem) != 0 && pauseCooldown < 0L) {
                    pauseCooldown = 1000L;
                    menu.endCurrent();
                }

                if ((keys & GameConfig.keyBoost) != 0 && pauseCooldown < 0L) {
                    pauseCooldown = 1000L;
                    menu.beginCurrent();
                }
            } else {
                renderScene();
            }

            renderHud();

            // Handled after the HUD is drawn. It shares pauseCooldown with the keys above, so one
            // press cannot both move and confirm.
            if ((keys & 0x100) != 0 && pauseMenuOpen && pauseCooldown < 0L) {
                pauseCooldown = 1000L;
                menu.runCurrent();
            }
        }
    }

    /**
     * Plays all four recordings at replayTime. The player's sample drives the tracked player node
     * and picks the camera nearest its position; the opponent samples move their bodies.
     */
    private void updateReplay() {
        matrixBuffer = replayCameras[0].sample(matrixBuffer, replayTime);

        // A sample whose element 10 equals -10000 is skipped, leaving that car where it was.
        if (matrixBuffer[10] != -10000.0F) {
            // Rotation floats become fixed point with 4096 as 1.0, so 0.5 becomes 2048.
            // Translations are cast directly. The second and third rows are negated, and the
            // buffer is read column-wise, with elements 0, 3, 6 and 9 forming the first row.
            Engine.positionTracker.localTransform.setMatrix(
                    (int) (matrixBuffer[0] * 4096.0F), (int) (matrixBuffer[3] * 4096.0F), (int) (matrixBuffer[6] * 4096.0F), (int) matrixBuffer[9],
                    -(int) (matrixBuffer[1] * 4096.0F), -(int) (matrixBuffer[4] * 4096.0F), -(int) (matrixBuffer[7] * 4096.0F), -(int) matrixBuffer[10],
                    -(int) (matrixBuffer[2] * 4096.0F), -(int) (matrixBuffer[5] * 4096.0F), -(int) (matrixBuffer[8] * 4096.0F), -(int) matrixBuffer[11]);
            Engine.positionTracker.translate(0, 0, 0);
            Engine.positionTracker.update(false);
            // Converts the replayed position into track coordinates so that Level.cameraAt can
            // choose the camera covering it.
            lastPosition = Engine.transformTracker.inverseTransformPoint(lastPosition);
            camera = Level.cameraAt(lastPosition.x, lastPosition.z);
            GameConfig.renderer.setCamera(camera);
        }

        drawTrail = replayCameras[0].sampledTrail;

        for (int replaySample = 1; replaySample < replayCameras.length; replaySample++) {
            matrixBuffer = replayCameras[replaySample].sample(matrixBuffer, replayTime);

            if (matrixBuffer[10] != -10000.0F) {
                opponents[replaySample - 1].body.localTransform.setMatrix(
                        (int) (matrixBuffer[0] * 4096.0F), (int) (matrixBuffer[3] * 4096.0F), (int) (matrixBuffer[6] * 4096.0F), (int) matrixBuffer[9],
                        -(int) (matrixBuffer[1] * 4096.0F), -(int) (matrixBuffer[4] * 4096.0F), -(int) (matrixBuffer[7] * 4096.0F), -(int) matrixBuffer[10],
                        -(int) (matrixBuffer[2] * 4096.0F), -(int) (matrixBuffer[5] * 4096.0F), -(int) (matrixBuffer[8] * 4096.0F), -(int) matrixBuffer[11]);
                opponents[replaySample - 1].body.translate(0, 0, 0);
                opponents[replaySample - 1].body.update(false);
            }
        }

        // Advances by real frame time. Once past the recorded raceTime, every recorder is rewound
        // so the replay loops from the start.
        replayTime += frameDelta;

        if (replayTime > raceTime) {
            replayTime = 0L;

            for (int replaySample = 0; replaySample < replayCameras.length; replaySample++) {
                replayCameras[replaySample].rewind();
            }
        }
    }

    private void renderScene() {
        // The shadow copies the player's world transform, then drops to the track height under the
        // player's x/z.
        Engine.shadow.localTransform.set(Engine.positionTracker.worldTransform);
        Engine.shadow.translate(0, 0, 0);
        Engine.shadow.setPosition(Engine.positionTracker.getOriginX(), Level.trackModel.heightAt(Engine.positionTracker.getOriginX(), Engine.positionTracker.getOriginZ()), Engine.positionTracker.getOriginZ());

        // Draw order is sky, track, opponents, shadow and player. renderLayers then draws
        // everything into the screen graphics, between bindTarget and releaseTarget.
        if (Level.skyBox != null) {
            GameConfig.renderer.renderNode(Level.skyBox);
        }

        Level.trackModel.render(camera, GameConfig.renderer);

        for (int opp = 0; opp < opponents.length; opp++) {
            GameConfig.renderer.renderNode(opponents[opp].body);
        }

        GameConfig.renderer.renderNode(Engine.shadow);
        GameConfig.renderer.renderNode(Engine.positionTracker);
        GameConfig.output.bindTarget(GameConfig.screenGraphics);
        GameConfig.renderer.renderLayers();
        GameConfig.output.releaseTarget();
        lastPosition = Engine.positionTracker.getPosition();

        // Speed is sampled on every fifth rendered frame (counter 4 down to below 0). Moving 30 by
        // 40 units over 100 ms gives 50 / 100 = 0.5 units per ms. The subtraction order does not
        // matter because the delta is squared.
        if (phase == 0) {
            sampleTime = (int) (sampleTime + frameDelta);
            sampleCounter -= 1;

            if (sampleCounter < 0) {
                sampleCounter = 4;
                lastX -= lastPosition.x;
                lastZ -= lastPosition.z;
                speedEstimate = (float) Math.sqrt((float) (lastX * lastX + lastZ * lastZ)) / sampleTime;
                lastX = lastPosition.x;
                lastZ = lastPosition.z;
                sampleTime = 0;
            }

            if (speedEstimate > 0.1F) {
                drawTrail = true;
            } else {
                drawTrail = false;
            }
        }
    }

    private void renderHud() {
        // The open menu replaces the whole HUD on a black screen between the two bars, and skips
        // the countdown and buttons.
        if (pauseMenuOpen) {
            GameConfig.screenGraphics.setColor(0);
            GameConfig.screenGraphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameConfig.screenGraphics.drawImage(topBar, 0, 0, 0);
            GameConfig.screenGraphics.drawImage(bottomBar, 0, GameConfig.screenHeight - bottomBar.getHeight(), 0);
            menu.advance();
            return;
        }

        if (phase == 0) {
            if (racers[0].isFinished()) {
                Hud.drawStandings();
            } else if (!showingIntro) {
                Hud.drawTwoDigits(((LapCounter) racers[0]).currentLap, ((LapCounter) racers[0]).lapsTotal);
                Hud.drawRankImage(((LapCounter) racers[0]).rank - 1);
                Hud.drawTime(raceTime);
                Hud.drawSplits();
                // Each frame keeps 75% of the old value and takes 25% of the new estimate: from 0
                // toward 1 it reads 0.25, then 0.4375. The displayed number is that value times
                // 60.
                smoothedSpeed = speedEstimate + (smoothedSpeed - speedEstimate) * 0.75F;
                speedometer.draw();
                Hud.drawThreeDigits((int) (smoothedSpeed * 60.0F));

                // Draws lapsTotal segments of 64 / lapsTotal pixels from screenWidth - 70; 3 laps
                // give 21-pixel segments.
                for (int lapStart = 0; lapStart < ((LapCounter) racers[0]).lapsTotal; lapStart++) {
                    GameConfig.screenGraphics.setColor(8947848);
                    GameConfig.screenGraphics.fillRect(GameConfig.screenWidth - 70 + lapStart * (64 / ((LapCounter) racers[0]).lapsTotal), 25, 64 / ((LapCounter) racers[0]).lapsTotal, 4);
                    GameConfig.screenGraphics.setColor(0);
                    GameConfig.screenGraphics.drawRect(GameConfig.screenWidth - 70 + lapStart * (64 / ((LapCounter) racers[0]).lapsTotal), 25, 64 / ((LapCounter) racers[0]).lapsTotal, 4);
                }

                for (int opp = 1; opp < racers.length; opp++) {
                    GameConfig.screenGraphics.setColor(255);
                    // Marker x is (lap - 1) * (60 / lapsTotal) + progress / lapsTotal. On lap 2 of
                    // 3 with progress 30 that is 20 + 10 = 30 pixels from the bar start. The
                    // player's marker is drawn last so it sits on top.
                    GameConfig.screenGraphics.fillRect(GameConfig.screenWidth - 70 + (((LapTracker) racers[opp]).currentLap - 1) * (60 / ((LapTracker) racers[opp]).lapsTotal) + ((LapTracker) racers[opp]).getLapProgress() / ((LapTracker) racers[opp]).lapsTotal, 25, 4, 4);
                }

                GameConfig.screenGraphics.setColor(16711680);
                GameConfig.screenGraphics.fillRect(GameConfig.screenWidth - 70 + (((LapCounter) racers[0]).currentLap - 1) * (60 / ((LapCounter) racers[0]).lapsTotal) + LapCounter.getLapProgress() / ((LapCounter) racers[0]).lapsTotal, 25, 4, 4);
            }
        } else if (phase == 2) {
            Hud.drawRanking();
        } else if (phase == 3) {
            // The panel is chosen again every frame from the current row standings.
            if (isPlayerLeadingRow()) {
                rankPanel.update();
            } else {
                lapPanel.update();
            }
        } else {
            // Replay badge blink: hintTimer falls from 500 to -500, so the badge shows for the
            // negative half of each one-second cycle.
            if (hintTimer < 0L) {
                TextRenderer.selectLayer(1);
                GameConfig.screenGraphics.drawImage(replayImage, GameConfig.screenWidth - replayImage.getWidth() - 10, 10, 0);
            }

            if (hintTimer < -500L) {
                hintTimer = 500L;
            }

            hintTimer -= frameDelta;
        }

        if (!showingIntro) {
            // The countdown keeps falling after it ends, and the race steps only while it is
            // negative.
            if (!finished) {
                countdownTimer -= frameDelta;
            }

            // Each window shows the matching image centred: above 3000 image 3, then 2, then 1,
            // then image 0 from 1000 down to 0.
            if (countdownTimer > 3000L) {
                if (!hintShown[0] && GameConfig.musicOn) {
                    hintShown[0] = true;
                }

                GameConfig.screenGraphics.drawImage(countdownImages[3], (GameConfig.screenWidth >> 1) - (countdownImages[3].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (countdownImages[3].getHeight() >> 1), 0);
            } else if (countdownTimer > 2000L) {
                if (!hintShown[1] && GameConfig.musicOn) {
                    hintShown[1] = true;
                }

                GameConfig.screenGraphics.drawImage(countdownImages[2], (GameConfig.screenWidth >> 1) - (countdownImages[2].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (countdownImages[2].getHeight() >> 1), 0);
            } else if (countdownTimer > 1000L) {
                if (!hintShown[2] && GameConfig.musicOn) {
                    hintShown[2] = true;
                }

                GameConfig.screenGraphics.drawImage(countdownImages[1], (GameConfig.screenWidth >> 1) - (countdownImages[1].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (countdownImages[1].getHeight() >> 1), 0);
            } else if (countdownTimer > 0L) {
                if (!hintShown[3] && GameConfig.musicOn) {
                    hintShown[3] = true;
                }

                GameConfig.screenGraphics.drawImage(countdownImages[0], (GameConfig.screenWidth >> 1) - (countdownImages[0].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (countdownImages[0].getHeight() >> 1), 0);
            } else if (countdownTimer > -1000L && !hintShown[4] && GameConfig.musicOn) {
                hintShown[4] = true;
                GameConfig.soundPlayer.stop();
                GameConfig.soundPlayer.play("/content/sound/ingame.mid");
            }
        }

        // The wrong-way image blinks on a 400 ms on, 400 ms off cycle and shares hintTimer with
        // the replay badge.
        if (!Engine.player.facingForward && !racers[0].isFinished()) {
            hintTimer -= frameDelta;

            if (hintTimer < 0L) {
                GameConfig.screenGraphics.drawImage(wrongWayImage, (GameConfig.screenWidth >> 1) - (wrongWayImage.getWidth() >> 1), 0, 0);
            }

            if (hintTimer < -400L) {
                hintTimer = 400L;
            }
        }

        if (racers[0].isFinished() || showingIntro) {
            // Anchor 33 is HCENTER | BOTTOM, centring the play hint 5 pixels above the bottom edge
            // whenever confirm would act.
            GameConfig.screenGraphics.drawImage(playButton, GameConfig.screenWidth >> 1, GameConfig.screenHeight - 5, 33);
        }

        // Anchor 20 is TOP | LEFT; the y offset places the pause hint in the bottom-left corner.
        GameConfig.screenGraphics.drawImage(pauseButton, 0, GameConfig.screenHeight - pauseButton.getHeight(), 20);

    }

    /**
     * An external pause opens the menu and freezes the race the same way as the pause key, and
     * also stops the sound.
     */
    public final void pause() {
        finished = true;
        pauseMenuOpen = true;
        GameConfig.soundPlayer.stop();
    }

    /**
     * Only resumes sound. The race stays frozen until the menu's resume entry clears finished and
     * pauseMenuOpen.
     */
    public final void resume() {
        GameConfig.soundPlayer.resume();
    }

    /**
     * Static accessors let the anonymous menu actions change or read this scene's private state;
     * the setters return the value they store.
     */
    public static boolean setFinished(LevelScene level, boolean value) {
        level.finished = value;
        return value;
    }

    public static boolean setPauseMenuOpen(LevelScene level, boolean value) {
        level.pauseMenuOpen = value;
        return value;
    }

    public static Racer[] getRacers(LevelScene level) {
        return level.racers;
    }

    public static long getRaceTime(LevelScene level) {
        return level.raceTime;
    }
}
