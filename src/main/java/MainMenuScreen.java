/*
 * Runs the title screen. It builds a set of menu pages inside a MenuSequence, loads a level while
 * drawing a progress bar, and then, every frame, moves the view along the level's route, renders
 * the 3D scene and draws the bars, logo and active menu on top. initialize must run first. It
 * leaves initialized false, so update keeps calling Level.load until it returns 0; startLevel then
 * builds the camera and scene and sets initialized. Menu actions reach this screen through
 * getPanelManager and write shared GameConfig fields that other screens read. pause, resume and
 * release suspend, restart or tear down this per-frame state.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Title screen: animated 3D track preview behind the menu pages.
public final class MainMenuScreen extends BaseScreen {
    /**
     * Set only by startLevel after the level has loaded. Until then update drives Level.load and
     * draws the progress bar. initialize and release clear it, so the next update starts loading
     * again.
     */
    private boolean initialized;
    /**
     * Holds every menu page. Each page's position comes from the add order at the end of
     * initialize. The numeric arguments given to ScreenSwitchAction and setPending fall in the
     * same 0 to 19 range.
     */
    private MenuSequence panelManager;
    /**
     * Milliseconds that must pass before another key is accepted. update subtracts each frame's
     * elapsed time, a handled key sets it to 200, and resume sets it to 2000.
     */
    private int inputCooldown;
    /**
     * Wall-clock timestamps of the current and previous frame. Their difference is frameDelta,
     * which drives both inputCooldown and spinProgress.
     */
    private long lastFrameTime;
    private long prevFrameTime;
    private long frameDelta;
    private Image logoImage;
    private Image topBarImage;
    private Image bottomBarImage;
    /**
     * Static, so the value survives from one screen instance to the next. initialize reads it once
     * to preselect position 8 and then clears it.
     */
    public static boolean returnToMenu = false;
    private Camera camera;
    private GroupNode scene;
    private Command2 cameraController;
    /**
     * Fraction of the route the preview view has covered, kept between 0 and 1 by drawScene.
     */
    private float spinProgress;
    /**
     * Reused every frame as the output object passed into Level.route.interpolate.
     */
    private Camera2 transform;
    /**
     * Point passed through Engine.worldMap.inverseTransformPoint each frame; its x and z choose
     * the rendering camera.
     */
    private Cursor renderState;
    public int cameraX;
    public int cameraZ;
    public Item menuContainer;
    public ScreenNode rootMenu;
    public TextLabel statusLabel;
    /**
     * While true, update returns before any key handling or drawing, though timing still advances.
     */
    public boolean paused = false;
    private NameInputForm levelLoader;
    /**
     * When true, update runs the level copy exactly once after the name form finishes, because the
     * flag is cleared before enteredName is checked.
     */
    private boolean levelLoadPending;

    public final void initialize() {
        // Forces the next update into the loading branch, which eventually calls startLevel.
        initialized = false;
        GameConfig.selectedMode = 0;
        cameraZ = 0;
        cameraX = 0;
        spinProgress = 0.0F;
        transform = new Camera2();
        transform.reset();
        renderState = new Cursor();
        // The label starts with the literal text "no" and an EmptyAction. update replaces the text
        // with the level name after a successful copy.
        statusLabel = new TextLabel("no", GameConfig.graphics, new EmptyAction());
        levelLoader = new NameInputForm();
        levelLoadPending = false;

        // If any load throws, the empty catch swallows it and the remaining statements in the
        // block are skipped. A failed logo load, for example, leaves the later images unset and
        // headerHeight at its previous value.
        try {
            logoImage = ImageLoader.loadImageForScreen("/content/interface/logo.png");
            topBarImage = ImageLoader.loadImageForScreen("/content/interface/balken_oben.png");
            bottomBarImage = ImageLoader.loadEncryptedImage("/content/interface/balken_unten.png");
            // Each bar is first loaded only to read its height. It is then loaded again from the
            // same path, stretched to the screen width at that height.
            topBarImage = ImageLoader.loadImageResized("/content/interface/balken_oben.png", GameConfig.screenWidth, topBarImage.getHeight());
            bottomBarImage = ImageLoader.loadImageResized("/content/interface/balken_unten.png", GameConfig.screenWidth, bottomBarImage.getHeight());
            // drawHud places the status text 16 pixels below this height.
            GameConfig.headerHeight = logoImage.getHeight();
        } catch (Exception loadException) {
        }

        // The sequence is created before any page so that each ScreenSwitchAction built below can
        // capture it.
        panelManager = new MenuSequence();
        Item page0 = new Item();
        Item page1 = new Item();
        Item page2 = new Item();
        Item page3 = new Item();
        Item page4 = new Item();
        Item page5 = new Item();
        Item page6 = new Item();
        Item page7 = new Item();
        Item page8 = new Item();
        Item page9 = new Item();
        Item page10 = new Item();
        Item page11 = new Item();
        Item page12 = new Item();
        Item page13 = new Item();
        Item page14 = new Item();
        Item page15 = new Item();
        Item page16 = new Item();
        Item page17 = new Item();
        Item page18 = new Item();
        menuContainer = new Item();
        // rootMenu starts as an empty grid. It lives on menuContainer, and update removes its
        // children after a level copy.
        rootMenu = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics);

        // Main page: six entries built from string ids 5 down to 0. Their targets 19, 2, 1, 9, 13
        // and 11 are the add-order positions of page18, page2, page1, page11, page15 and page13.
        ScreenNode menu;
        (menu = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics)).addChild(
                new TextLabel(GameConfig.strings, 5, GameConfig.graphics, new ScreenSwitchAction(panelManager, 19)));
        menu.addChild(new TextLabel(GameConfig.strings, 4, GameConfig.graphics, new ScreenSwitchAction(panelManager, 2)));
        menu.addChild(new TextLabel(GameConfig.strings, 3, GameConfig.graphics, new ScreenSwitchAction(panelManager, 1)));
        menu.addChild(new TextLabel(GameConfig.strings, 2, GameConfig.graphics, new ScreenSwitchAction(panelManager, 9)));
        menu.addChild(new TextLabel(GameConfig.strings, 1, GameConfig.graphics, new ScreenSwitchAction(panelManager, 13)));
        menu.addChild(new TextLabel(GameConfig.strings, 0, GameConfig.graphics, new ScreenSwitchAction(panelManager, 11)));
        page0.add(menu);

        // Back button drawn 5 pixels from the left and 19 pixels above the bottom edge. Every back
        // button below uses the same placement.
        page1.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 0)));

        // Settings menu. Id 8 leads to position 8, which holds page10, the language list.
        ScreenNode menu1;
        (menu1 = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics)).addChild(
                new TextLabel(GameConfig.strings, 8, GameConfig.graphics, new ScreenSwitchAction(panelManager, 8)));
        // Both branches add the same toggle with the same execute body; only the order of string
        // ids 9 and 10 depends on soundEnabled when the page is built.
        if (GameConfig.soundEnabled)
            menu1.addChild(new ToggleMenuItem(GameConfig.strings, 9, 10, GameConfig.graphics, new EventTarget() {
                public final void execute() {
                    // Sets soundEnabled and Controls.vibrateEnabled to the opposite of the current
                    // soundEnabled, so the two flags always match after a toggle.
                    if (GameConfig.soundEnabled) {
                        GameConfig.soundEnabled = false;
                        Controls.vibrateEnabled = false;
                    } else {
                        GameConfig.soundEnabled = true;
                        Controls.vibrateEnabled = true;
                    }
                }
                public final boolean isEnabled() { return true; }
            }));
        else
            menu1.addChild(new ToggleMenuItem(GameConfig.strings, 10, 9, GameConfig.graphics, new EventTarget() {
                public final void execute() {
                    if (GameConfig.soundEnabled) {
                        GameConfig.soundEnabled = false;
                        Controls.vibrateEnabled = false;
                    } else {
                        GameConfig.soundEnabled = true;
                        Controls.vibrateEnabled = true;
                    }
                }
                public final boolean isEnabled() { return true; }
            }));

        // Music toggle. As with sound, the order of string ids 6 and 7 follows musicOn at build
        // time, and both branches share one execute body.
        if (GameConfig.musicOn)
            menu1.addChild(new ToggleMenuItem(GameConfig.strings, 6, 7, GameConfig.graphics, new EventTarget() {
                public final void execute() {
                    // Switching off stops the sound player at once. Switching on plays the midi
                    // resource through the same player.
                    if (GameConfig.musicOn) {
                        GameConfig.musicOn = false;
                        GameConfig.soundPlayer.stop();
                    } else {
                        GameConfig.musicOn = true;
                        GameConfig.soundPlayer.play("/content/sound/speed_spirit.mid");
                    }
                }
                public final boolean isEnabled() { return true; }
            }));
        else
            menu1.addChild(new ToggleMenuItem(GameConfig.strings, 7, 6, GameConfig.graphics, new EventTarget() {
                public final void execute() {
                    if (GameConfig.musicOn) {
                        GameConfig.musicOn = false;
                        GameConfig.soundPlayer.stop();
                    } else {
                        GameConfig.musicOn = true;
                        GameConfig.soundPlayer.play("/content/sound/speed_spirit.mid");
                    }
                }
                public final boolean isEnabled() { return true; }
            }));
        page1.add(menu1);

        page2.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 0)));

        // Second menu: id 19 leads to position 6 (page8, the version text), id 15 depends on
        // menuState, and id 13 leads to position 3 (page3).
        ScreenNode menu2;
        (menu2 = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics)).addChild(
                new TextLabel(GameConfig.strings, 19, GameConfig.graphics, new ScreenSwitchAction(panelManager, 6)));
        menu2.addChild(new TextLabel(GameConfig.strings, 15, GameConfig.graphics, new EventTarget() {
            private final MainMenuScreen owner;
            {
                this.owner = MainMenuScreen.this;
            }
            public final void execute() {
                // menuState 0, 1 and 2 request positions 4, 17 and 18, which hold page4, page5 and
                // page6 with text ids 16, 17 and 18. Any other value does nothing. menuState also
                // decides the shape of the loading bar in update.
                switch (GameConfig.menuState) {
                    case 0:
                        getPanelManager(owner).setPending(4);
                        break;
                    case 1:
                        getPanelManager(owner).setPending(17);
                        break;
                    case 2:
                        getPanelManager(owner).setPending(18);
                        break;
                }
            }
            public final boolean isEnabled() { return true; }
        }));
        menu2.addChild(new TextLabel(GameConfig.strings, 13, GameConfig.graphics, new ScreenSwitchAction(panelManager, 3)));
        page2.add(menu2);

        // Text pages 3 to 6 share one layout: a back button to position 2 (page2) and a TextPanel
        // showing a single string id.
        page3.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 2)));
        page3.add(new TextPanel(GameConfig.graphics, GameConfig.strings, 14, 10, 10, 32, GameConfig.screenWidth, GameConfig.screenHeight));

        page4.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 2)));
        page4.add(new TextPanel(GameConfig.graphics, GameConfig.strings, 16, 10, 10, 32, GameConfig.screenWidth, GameConfig.screenHeight));

        page5.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 2)));
        page5.add(new TextPanel(GameConfig.graphics, GameConfig.strings, 17, 10, 10, 32, GameConfig.screenWidth, GameConfig.screenHeight));

        page6.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 2)));
        page6.add(new TextPanel(GameConfig.graphics, GameConfig.strings, 18, 10, 10, 32, GameConfig.screenWidth, GameConfig.screenHeight));

        page7.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 2)));

        page8.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 2)));
        // Appends a newline, "v." and the MIDlet-Version attribute to string 20. getAppProperty
        // returns null for a missing attribute, and StringBuffer.append then writes "null".
        page8.add(new TextPanel(GameConfig.graphics, GameConfig.strings, 20, new StringBuffer().append("\nv.").append(((MIDlet) GameConfig.midlet).getAppProperty("MIDlet-Version")).toString(), 10, 10, 32, GameConfig.screenWidth, GameConfig.screenHeight));

        page9.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 0)));
        // Right soft button at screenWidth minus 19. It issues a platform request and then exits
        // the app. If platformRequest throws, the catch skips the exit and the screen stays open.
        page9.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_play.png", GameConfig.screenWidth - 19, GameConfig.screenHeight - 19, (short) 2, new EventTarget() {
            public final void execute() {
                try {
                    CCMIDlet app = GameConfig.midlet;
                    app.platformRequest("http://wap.portal.example/redirect/vrally-None-/");
                    GameConfig.app.exit();
                } catch (Exception e) {
                }
            }
            public final boolean isEnabled() { return true; }
        }));

        // page16, at position 14, carries the same two buttons as page9.
        page16.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 0)));
        page16.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_play.png", GameConfig.screenWidth - 19, GameConfig.screenHeight - 19, (short) 2, new EventTarget() {
            public final void execute() {
                try {
                    CCMIDlet app = GameConfig.midlet;
                    app.platformRequest("http://wap.portal.example/redirect/vrally-None-/");
                    GameConfig.app.exit();
                } catch (Exception e) {
                }
            }
            public final boolean isEnabled() { return true; }
        }));

        // Language list; back leads to position 1 (page1, settings).
        page10.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 1)));

        ScreenNode menu3;
        (menu3 = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics)).addChild(new TextLabel("Espa\u00f1ol", GameConfig.graphics, new EventTarget() {
            public int languageCode;
            private final MainMenuScreen owner;

            {
                this.owner = MainMenuScreen.this;
                // Each language entry stores its own code: Español 4, Italiano 3, Français 2,
                // Deutsch 0, English 1.
                this.languageCode = 4;
            }
            public final void execute() {
                // Stores the code in GameConfig.language, switches the shared string table to that
                // language, then requests position 1 so the user lands back in settings.
                GameConfig.language = this.languageCode;
                GameConfig.strings.setLanguage(this.languageCode);
                getPanelManager(this.owner).setPending(1);
            }
            public final boolean isEnabled() { return true; }
        }));
        menu3.addChild(new TextLabel("Italiano", GameConfig.graphics, new EventTarget() {
            public int languageCode;
            private final MainMenuScreen owner;
            {
                this.owner = MainMenuScreen.this;
                this.languageCode = 3;
            }
            public final void execute() {
                GameConfig.language = this.languageCode;
                GameConfig.strings.setLanguage(this.languageCode);
                getPanelManager(this.owner).setPending(1);
            }
            public final boolean isEnabled() { return true; }
        }));
        menu3.addChild(new TextLabel("Fran\u00e7ais", GameConfig.graphics, new EventTarget() {
            public int languageCode;
            private final MainMenuScreen owner;
            {
                this.owner = MainMenuScreen.this;
                this.languageCode = 2;
            }
            public final void execute() {
                GameConfig.language = this.languageCode;
                GameConfig.strings.setLanguage(this.languageCode);
                getPanelManager(this.owner).setPending(1);
            }
            public final boolean isEnabled() { return true; }
        }));
        menu3.addChild(new TextLabel("Deutsch", GameConfig.graphics, new EventTarget() {
            public int languageCode;
            private final MainMenuScreen owner;
            {
                this.owner = MainMenuScreen.this;
                this.languageCode = 0;
            }
            public final void execute() {
                GameConfig.language = this.languageCode;
                GameConfig.strings.setLanguage(this.languageCode);
                getPanelManager(this.owner).setPending(1);
            }
            public final boolean isEnabled() { return true; }
        }));
        menu3.addChild(new TextLabel("English", GameConfig.graphics, new EventTarget() {
            public int languageCode;
            private final MainMenuScreen owner;
            {
                this.owner = MainMenuScreen.this;
                this.languageCode = 1;
            }
            public final void execute() {
                GameConfig.language = this.languageCode;
                GameConfig.strings.setLanguage(this.languageCode);
                getPanelManager(this.owner).setPending(1);
            }
            public final boolean isEnabled() { return true; }
        }));
        page10.add(menu3);

        page11.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 0)));

        ScreenNode menu4;
        (menu4 = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics)).addChild(
                new TextLabel(GameConfig.strings, 42, GameConfig.graphics, new EventTarget() {
                    private final MainMenuScreen owner;
                    {
                        this.owner = MainMenuScreen.this;
                    }
                    public final void execute() {
                        // Clears the player name and the level name and path, and sets
                        // selectedMode to 1 (initialize sets it to 0). screens[5] must be a
                        // CountdownScene or the cast throws ClassCastException. Position 11 then
                        // shows page13, the speed list.
                        GameConfig.setName("");
                        GameConfig.selectedMode = 1;
                        GameConfig.levelName = null;
                        GameConfig.levelPath = null;
                        ((CountdownScene) GameConfig.screens[5]).setMode(0);
                        getPanelManager(owner).setPending(11);
                    }
                    public final boolean isEnabled() { return GameConfig.bluetoothReady; }
                }));
        // Id 43 runs a BluetoothScanAction. It is followed by a blank label and a literal
        // "BLUETOOTH" label, both with EmptyAction and a trailing false.
        menu4.addChild(new TextLabel(GameConfig.strings, 43, GameConfig.graphics, new BluetoothScanAction()));
        menu4.addChild(new TextLabel(" ", GameConfig.graphics, new EmptyAction(), false));
        menu4.addChild(new TextLabel("BLUETOOTH", GameConfig.graphics, new EmptyAction(), false));
        page11.add(menu4);

        page12.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 1)));
        // page12 holds only a back button to position 1 and an empty grid; page14 below follows
        // the same pattern with a back button to position 0.
        page12.add(new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics));

        page13.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 0)));

        // Speed list for presets 2, 1 and 0 (string ids 34, 33, 32). All three pass the default
        // case in isEnabled.
        ScreenNode menu5;
        (menu5 = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics)).addChild(
                new TextLabel(GameConfig.strings, 34, GameConfig.graphics, new EventTarget() {
                    private short speed = 2;
                    public final void execute() {
                        GameConfig.speedPreset = speed;
                        // Presets below 3 become the level index directly; presets 3, 4, 5 and 6
                        // map to levels 0, 3, 6 and 9. For example, preset 5 sets currentLevel to
                        // 6, then screens[4] is shown.
                        if (GameConfig.speedPreset < 3)
                            GameConfig.currentLevel = speed;
                        else
                            switch (GameConfig.speedPreset) {
                                case 3:
                                    GameConfig.currentLevel = 0;
                                    break;
                                case 4:
                                    GameConfig.currentLevel = 3;
                                    break;
                                case 5:
                                    GameConfig.currentLevel = 6;
                                    break;
                                case 6:
                                    GameConfig.currentLevel = 9;
                                    break;
                            }
                        GameConfig.app.show(GameConfig.screens[4]);
                    }
                    public final boolean isEnabled() {
                        // Unlock gate: preset 6 needs unlockedLevels of at least 11, 5 needs at
                        // least 8, 4 needs at least 5, and any other preset is always enabled.
                        // With 7 levels unlocked, preset 4 is enabled but 5 and 6 are not.
                        switch (speed) {
                            case 6:
                                if (GameConfig.unlockedLevels >= 11)
                                    return true;
                                return false;
                            case 5:
                                if (GameConfig.unlockedLevels >= 8)
                                    return true;
                                return false;
                            case 4:
                                if (GameConfig.unlockedLevels >= 5)
                                    return true;
                                return false;
                            default:
                                return true;
                        }
                    }
                }));
        // Same handler with preset 1; every speed entry repeats this body, and only the speed
        // field differs.
        menu5.addChild(new TextLabel(GameConfig.strings, 33, GameConfig.graphics, new EventTarget() {
            private short speed = 1;
            public final void execute() {
                GameConfig.speedPreset = speed;
                if (GameConfig.speedPreset < 3)
                    GameConfig.currentLevel = speed;
                else
                    switch (GameConfig.speedPreset) {
                        case 3:
                            GameConfig.currentLevel = 0;
                            break;
                        case 4:
                            GameConfig.currentLevel = 3;
                            break;
                        case 5:
                            GameConfig.currentLevel = 6;
                            break;
                        case 6:
                            GameConfig.currentLevel = 9;
                            break;
                    }
                GameConfig.app.show(GameConfig.screens[4]);
            }
            public final boolean isEnabled() {
                switch (speed) {
                    case 6:
                        if (GameConfig.unlockedLevels >= 11)
                            return true;
                        return false;
                    case 5:
                        if (GameConfig.unlockedLevels >= 8)
                            return true;
                        return false;
                    case 4:
                        if (GameConfig.unlockedLevels >= 5)
                            return true;
                        return false;
                    default:
                        return true;
                }
            }
        }));
        menu5.addChild(new TextLabel(GameConfig.strings, 32, GameConfig.graphics, new EventTarget() {
            private short speed = 0;
            public final void execute() {
                GameConfig.speedPreset = speed;
                if (GameConfig.speedPreset < 3)
                    GameConfig.currentLevel = speed;
                else
                    switch (GameConfig.speedPreset) {
                        case 3:
                            GameConfig.currentLevel = 0;
                            break;
                        case 4:
                            GameConfig.currentLevel = 3;
                            break;
                        case 5:
                            GameConfig.currentLevel = 6;
                            break;
                        case 6:
                            GameConfig.currentLevel = 9;
                            break;
                    }
                GameConfig.app.show(GameConfig.screens[4]);
            }
            public final boolean isEnabled() {
                switch (speed) {
                    case 6:
                        if (GameConfig.unlockedLevels >= 11)
                            return true;
                        return false;
                    case 5:
                        if (GameConfig.unlockedLevels >= 8)
                            return true;
                        return false;
                    case 4:
                        if (GameConfig.unlockedLevels >= 5)
                            return true;
                        return false;
                    default:
                        return true;
                }
            }
        }));
        page13.add(menu5);

        page14.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 0)));
        page14.add(new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics));

        page15.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 0)));

        // Second speed list for presets 6, 5, 4 and 3 (string ids 47 down to 44). Preset 3 is
        // always enabled, and the others follow the unlock gate.
        ScreenNode menu6;
        (menu6 = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics)).addChild(new TextLabel(GameConfig.strings, 47, GameConfig.graphics, new EventTarget() {
            private short speed = 6;
            public final void execute() {
                GameConfig.speedPreset = speed;
                if (GameConfig.speedPreset < 3)
                    GameConfig.currentLevel = speed;
                else
                    switch (GameConfig.speedPreset) {
                        case 3:
                            GameConfig.currentLevel = 0;
                            break;
                        case 4:
                            GameConfig.currentLevel = 3;
                            break;
                        case 5:
                            GameConfig.currentLevel = 6;
                            break;
                        case 6:
                            GameConfig.currentLevel = 9;
                            break;
                    }
                GameConfig.app.show(GameConfig.screens[4]);
            }
            public final boolean isEnabled() {
                switch (speed) {
                    case 6:
                        if (GameConfig.unlockedLevels >= 11)
                            return true;
                        return false;
                    case 5:
                        if (GameConfig.unlockedLevels >= 8)
                            return true;
                        return false;
                    case 4:
                        if (GameConfig.unlockedLevels >= 5)
                            return true;
                        return false;
                    default:
                        return true;
                }
            }
        }));
        menu6.addChild(new TextLabel(GameConfig.strings, 46, GameConfig.graphics, new EventTarget() {
            private short speed = 5;
            public final void execute() {
                GameConfig.speedPreset = speed;
                if (GameConfig.speedPreset < 3)
                    GameConfig.currentLevel = speed;
                else
                    switch (GameConfig.speedPreset) {
                        case 3:
                            GameConfig.currentLevel = 0;
                            break;
                        case 4:
                            GameConfig.currentLevel = 3;
                            break;
                        case 5:
                            GameConfig.currentLevel = 6;
                            break;
                        case 6:
                            GameConfig.currentLevel = 9;
                            break;
                    }
                GameConfig.app.show(GameConfig.screens[4]);
            }
            public final boolean isEnabled() {
                switch (speed) {
                    case 6:
                        if (GameConfig.unlockedLevels >= 11)
                            return true;
                        return false;
                    case 5:
                        if (GameConfig.unlockedLevels >= 8)
                            return true;
                        return false;
                    case 4:
                        if (GameConfig.unlockedLevels >= 5)
                            return true;
                        return false;
                    default:
                        return true;
                }
            }
        }));
        menu6.addChild(new TextLabel(GameConfig.strings, 45, GameConfig.graphics, new EventTarget() {
            private short speed = 4;
            public final void execute() {
                GameConfig.speedPreset = speed;
                if (GameConfig.speedPreset < 3)
                    GameConfig.currentLevel = speed;
                else
                    switch (GameConfig.speedPreset) {
                        case 3:
                            GameConfig.currentLevel = 0;
                            break;
                        case 4:
                            GameConfig.currentLevel = 3;
                            break;
                        case 5:
                            GameConfig.currentLevel = 6;
                            break;
                        case 6:
                            GameConfig.currentLevel = 9;
                            break;
                    }
                GameConfig.app.show(GameConfig.screens[4]);
            }
            public final boolean isEnabled() {
                switch (speed) {
                    case 6:
                        if (GameConfig.unlockedLevels >= 11)
                            return true;
                        return false;
                    case 5:
                        if (GameConfig.unlockedLevels >= 8)
                            return true;
                        return false;
                    case 4:
                        if (GameConfig.unlockedLevels >= 5)
                            return true;
                        return false;
                    default:
                        return true;
                }
            }
        }));
        menu6.addChild(new TextLabel(GameConfig.strings, 44, GameConfig.graphics, new EventTarget() {
            private short speed = 3;
            public final void execute() {
                GameConfig.speedPreset = speed;
                if (GameConfig.speedPreset < 3)
                    GameConfig.currentLevel = speed;
                else
                    switch (GameConfig.speedPreset) {
                        case 3:
                            GameConfig.currentLevel = 0;
                            break;
                        case 4:
                            GameConfig.currentLevel = 3;
                            break;
                        case 5:
                            GameConfig.currentLevel = 6;
                            break;
                        case 6:
                            GameConfig.currentLevel = 9;
                            break;
                    }
                GameConfig.app.show(GameConfig.screens[4]);
            }
            public final boolean isEnabled() {
                switch (speed) {
                    case 6:
                        if (GameConfig.unlockedLevels >= 11)
                            return true;
                        return false;
                    case 5:
                        if (GameConfig.unlockedLevels >= 8)
                            return true;
                        return false;
                    case 4:
                        if (GameConfig.unlockedLevels >= 5)
                            return true;
                        return false;
                    default:
                        return true;
                }
            }
        }));
        page15.add(menu6);

        // menuContainer sits at position 15. Its back button leads to position 9 (page11), and
        // rootMenu is drawn beneath it.
        menuContainer.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 9)));
        menuContainer.add(rootMenu);

        // page17 sits at position 16. It goes back to position 15 and shows only statusLabel in
        // its own grid.
        page17.add(new MenuImage(GameConfig.graphics, "/content/interface/soft_back.png", 5, GameConfig.screenHeight - 19, (short) 0, new ScreenSwitchAction(panelManager, 15)));

        MenuGrid statusMenu;
        (statusMenu = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics)).addChild(statusLabel);
        page17.add(statusMenu);

        // Exit page at position 19: id 57 exits the app, id 58 returns to position 0, and id 56 is
        // a label built with EmptyAction and false.
        ScreenNode menu7;
        (menu7 = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics)).addChild(
                new TextLabel(GameConfig.strings, 57, GameConfig.graphics, new EventTarget() {
                    public final void execute() {
                        GameConfig.app.exit();
                    }
                    public final boolean isEnabled() { return true; }
                }));
        menu7.addChild(new TextLabel(GameConfig.strings, 58, GameConfig.graphics, new ScreenSwitchAction(panelManager, 0)));
        menu7.addChild(new TextLabel(GameConfig.strings, 56, GameConfig.graphics, new EmptyAction(), false));
        page18.add(menu7);

        // The add order fixes the positions: 0 to 4 are page0 to page4, then page7=5, page8=6,
        // page9=7, page10=8, page11=9, page12=10, page13=11, page14=12, page15=13, page16=14,
        // menuContainer=15, page17=16, page5=17, page6=18, page18=19. Reordering these lines
        // changes which page every numeric target reaches.
        panelManager.add(page0);
        panelManager.add(page1);
        panelManager.add(page2);
        panelManager.add(page3);
        panelManager.add(page4);
        panelManager.add(page7);
        panelManager.add(page8);
        panelManager.add(page9);
        panelManager.add(page10);
        panelManager.add(page11);
        panelManager.add(page12);
        panelManager.add(page13);
        panelManager.add(page14);
        panelManager.add(page15);
        panelManager.add(page16);
        panelManager.add(menuContainer);
        panelManager.add(page17);
        panelManager.add(page5);
        panelManager.add(page6);
        panelManager.add(page18);
        // reset runs first; after that, argument 8 (page10's position) is passed only when
        // returnToMenu was set. The flag is cleared right after, so only one initialize acts on
        // it.
        panelManager.reset();
        if (returnToMenu)
            panelManager.selectItem(8);
        returnToMenu = false;
        // Both timestamps start equal, so the first frameDelta is measured from here. Keys count
        // only once the cooldown is negative, meaning after some time has passed.
        inputCooldown = 0;
        lastFrameTime = prevFrameTime = System.currentTimeMillis();
        // Clearing Engine and Level and stopping the engine lets the first update begin a fresh
        // Level.load.
        Engine.reset();
        Engine.setRunning(false);
        Level.reset();
    }

    private void startLevel() {
        // Level.levelIndex is cast to int before being stored as the active level index.
        GameConfig.setLevelIndex((int) Level.levelIndex);
        camera = Camera.create(GameConfig.screenWidth, GameConfig.screenHeight, 796, 5, 8192);
        // The viewpoint sits 30 units below the target's x and is turned by 2048 about the y axis.
        Engine.viewpoint.setPosition((int) Level.cameraTarget[0] - 30, (int) Level.cameraTarget[1], (int) Level.cameraTarget[2]);
        Engine.viewpoint.setRotation(0, 2048, 0);
        // The camera copies the viewpoint's transform first; the offset of 0, 150, -500 and the
        // matching rotation are applied after that copy.
        camera.setTransform(Engine.viewpoint.localTransform);
        camera.translate(0, 150, -500);
        camera.setRotation(0, 2048, 0);
        // The group holds the camera and a CameraController fed from Engine.input, so the
        // controller can act on that same camera.
        scene = new GroupNode("cameraScene");
        scene.addChild(camera);
        cameraController = new CameraController(Engine.input, camera);
        scene.addChild(cameraController);
        GameConfig.renderer.setCamera(camera);
        Engine.player.rotateWheels(0);
        // initialized is set last, so update switches to the menu branch only after the camera,
        // renderer and world map are all in place.
        Level.attach(Engine.worldMap);
        initialized = true;
    }

    public final void update(int keys) {
        if (initialized) {
            // frameDelta is the milliseconds since the previous update, measured even while paused
            // or while the name form is busy.
            prevFrameTime = lastFrameTime;
            lastFrameTime = System.currentTimeMillis();
            frameDelta = lastFrameTime - prevFrameTime;
            // Narrowed to int. The cooldown keeps falling below zero on idle frames, and the next
            // handled key resets it.
            inputCooldown = (int) (inputCooldown - frameDelta);
            if (paused) {
                prevFrameTime = lastFrameTime;
                return;
            }
            // While the name form reports status 1, the frame ends before input and drawing.
            if (levelLoader.status == 1)
                return;
            if (levelLoadPending) {
                levelLoadPending = false;
                // A null enteredName skips the copy, and the flag stays cleared. Otherwise the
                // level at levelPath is copied under the new name, shown on statusLabel, rootMenu
                // is emptied, the level is reset and menuContainer is activated.
                if (levelLoader.enteredName != null) {
                    GameConfig.copyLevel(GameConfig.levelPath, levelLoader.enteredName);
                    GameConfig.levelName = levelLoader.enteredName;
                    statusLabel.setText(GameConfig.levelName);
                    rootMenu.removeChildren();
                    GameConfig.resetLevel();
                    menuContainer.activate();
                }
            }
            // Each check needs a negative cooldown and then sets it to 200, so at most one key
            // acts per frame. Priority runs menu, cancel, 256, 16384, 8192, and a held key repeats
            // about every 200 ms.
            if (inputCooldown < 0 && (keys & GameConfig.keyMenu) != 0) {
                inputCooldown = 200;
                panelManager.endCurrent();
            }
            if (inputCooldown < 0 && (keys & GameConfig.keyCancel) != 0) {
                inputCooldown = 200;
                panelManager.beginCurrent();
            }
            if (inputCooldown < 0 && (keys & 256) != 0) {
                inputCooldown = 200;
                panelManager.runCurrent();
            }
            if (inputCooldown < 0 && (keys & 16384) != 0) {
                inputCooldown = 200;
                // Bit 16384 sends 0 and bit 8192 sends 2 to handleKey.
                panelManager.handleKey((short) 0);
            }
            if (inputCooldown < 0 && (keys & 8192) != 0) {
                inputCooldown = 200;
                panelManager.handleKey((short) 2);
            }
            // Clear the screen, then draw the 3D scene, then the HUD. Each later step draws over
            // the earlier one.
            GameConfig.graphics.setColor(GameConfig.backgroundColor);
            GameConfig.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawScene();
            drawHud();
        } else {
            int levelSize;
            // Level.load returns 0 once loading is done. Any other return value is used as the
            // amount still outstanding when sizing the bar.
            if ((levelSize = Level.load("/content/level/1.wb1")) == 0) {
                startLevel();
            } else {
                GameConfig.graphics.setColor(0);
                GameConfig.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameConfig.graphics.setColor(16497664);
                switch (GameConfig.menuState) {
                    case 0:
                        // Horizontal bar starting at a quarter of the width. With screenWidth 240,
                        // length 1000 and 400 returned, the width is 120 - 48000/1000 = 72; the
                        // frame around it is 124 wide.
                        GameConfig.graphics.fillRoundRect(GameConfig.screenWidth / 4, GameConfig.screenHeight / 2, GameConfig.screenWidth / 2 - (levelSize * GameConfig.screenWidth / 2) / Level.getLength(), 4, 2, 2);
                        GameConfig.graphics.drawRoundRect(GameConfig.screenWidth / 4 - 2, GameConfig.screenHeight / 2 - 2, GameConfig.screenWidth / 2 + 4, 8, 2, 2);
                        break;
                    case 1:
                        // Vertical bar growing down from a quarter of the height. It uses the same
                        // formula as the horizontal bar, with screenHeight in place of width.
                        GameConfig.graphics.fillRoundRect(GameConfig.screenWidth / 2, GameConfig.screenHeight / 4, 4, GameConfig.screenHeight / 2 - (levelSize * GameConfig.screenHeight / 2) / Level.getLength(), 2, 2);
                        GameConfig.graphics.drawRoundRect(GameConfig.screenWidth / 2 - 2, GameConfig.screenHeight / 4 - 2, 8, GameConfig.screenHeight / 2 + 4, 2, 2);
                        break;
                    case 2:
                        // Vertical bar growing up from three quarters of the height. With
                        // screenHeight 320, length 1000 and 400 returned, y = 240 - 96 = 144 and
                        // height = 160 - 64 = 96, so the bar ends at 240.
                        GameConfig.graphics.fillRoundRect(GameConfig.screenWidth / 2, 3 * GameConfig.screenHeight / 4 - ((Level.getLength() - levelSize) * GameConfig.screenHeight / 2) / Level.getLength(), 4, GameConfig.screenHeight / 2 - (levelSize * GameConfig.screenHeight / 2) / Level.getLength(), 2, 2);
                        GameConfig.graphics.drawRoundRect(GameConfig.screenWidth / 2 - 2, GameConfig.screenHeight / 4 - 2, 8, GameConfig.screenHeight / 2 + 4, 2, 2);
                        break;
                }
            }
        }
    }

    private void drawHud() {
        GameConfig.graphics.setColor(16777215);
        // The bars and logo are drawn before panelManager.advance, so the menu draws over them.
        DrawUtil.drawImage(topBarImage, 0, 0, 0x555000);
        DrawUtil.drawImage(bottomBarImage, 0, 0, 0x999000);
        DrawUtil.drawImage(logoImage, ImageLoader.scaleX(10), ImageLoader.scaleY(10), 0x666000);
        panelManager.advance();
        // Status text is drawn only when non-null and non-empty, on text layer 1, 16 pixels below
        // headerHeight.
        if (GameConfig.statusText != null && GameConfig.statusText.length() > 0) {
            TextRenderer.selectLayer(1);
            DrawUtil.drawText(GameConfig.statusText, 0, GameConfig.headerHeight + 16, 0x7000);
        }
    }

    private void drawScene() {
        // The route takes 120000 ms to traverse. A 40 ms frame adds 40/120000, about 0.00033.
        spinProgress = spinProgress + frameDelta / 120000.0F;
        // Past 1 the progress restarts at exactly 0 rather than keeping the overshoot.
        if (spinProgress > 1.0F)
            spinProgress = 0.0F;
        // interpolate is given the current transform object, and its result becomes the
        // viewpoint's local transform.
        transform = Level.route.interpolate(spinProgress, transform);
        Engine.viewpoint.localTransform.set(transform);
        Engine.viewpoint.translate(0, 0, 0);
        cameraX = renderState.x;
        cameraZ = renderState.z;
        // renderState is replaced by the point returned from the world map. Its x and z then pick
        // the camera, which the renderer uses for this frame.
        renderState = Engine.worldMap.inverseTransformPoint(renderState);
        camera = Level.cameraAt(renderState.x, renderState.z);
        GameConfig.renderer.setCamera(camera);
        cameraX = renderState.x;
        cameraZ = renderState.z;
        // The overlay is optional; the track model, shadow and viewpoint are rendered every frame.
        if (Level.overlay != null)
            GameConfig.renderer.renderNode(Level.overlay);
        Level.trackModel.render(camera, GameConfig.renderer);
        GameConfig.renderer.renderNode(Engine.shadow);
        GameConfig.renderer.renderNode(Engine.viewpoint);
        // Output must be bound to the graphics before renderLayers and released after it, within
        // the same frame.
        GameConfig.output.bindTarget(GameConfig.graphics);
        GameConfig.renderer.renderLayers();
        GameConfig.output.releaseTarget();
    }

    /**
     * Drops the screen's references and asks for garbage collection. Because panelManager and
     * levelLoader become null, initialize has to run again before update.
     */
    public final void release() {
        Engine.reset();
        Level.reset();
        levelLoader = null;
        menuContainer = null;
        rootMenu = null;
        statusLabel = null;
        camera = null;
        panelManager = null;
        logoImage = null;
        bottomBarImage = null;
        topBarImage = null;
        transform = null;
        renderState = null;
        System.gc();
        initialized = false;
    }

    public final void pause() {
        paused = true;
        // Stops sound while paused; update skips input and drawing until resume.
        GameConfig.soundPlayer.stop();
    }

    public final void resume() {
        // Ignores keys for 2000 ms after resuming, then clears the pause flag and resumes sound.
        inputCooldown = 2000;
        paused = false;
        GameConfig.soundPlayer.resume();
    }

    /**
     * Static accessor that lets the menu's EventTarget objects holding an owner reference reach
     * this screen's MenuSequence.
     */
    public static MenuSequence getPanelManager(MainMenuScreen paramGameScreen) {
        return paramGameScreen.panelManager;
    }
}
