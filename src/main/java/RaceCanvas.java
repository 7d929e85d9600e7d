/*
 * Drives the game's top-level canvas. The first runFrame call only switches to full screen. The
 * second builds the shared Globals state (graphics, fonts, text layers, a screen manager with an
 * animated loading indicator, a render queue) and shows the language menu. That call and every
 * later one pass the polled key state to the screen manager and flush the frame. initSecondStage
 * fills the remaining scene slots and loads every model through loadResources, and resourceId maps
 * model paths back to those ids. Key events are folded into pressedKeys bit by bit, and pollKeys
 * merges those bits with the canvas's own key states into keyState, which runFrame reads.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Extends GameCanvas, so getGraphics draws into an off-screen buffer that only reaches the display
 * on flushGraphics.
 */
public final class RaceCanvas
 extends GameCanvas
{

    /** the midlet which contains the canvas instance */
    private CCMIDlet midlet;
    /**
     * Holds the same path as pfad; loadResources uses pfad for the four base models in slots 0 to
     * 3 and this one for every other model.
     */
    private static String modelDir = "/content/3d/";

    // firstCall: the first frame only sets up the display; initialized: resources are set up
    private boolean firstCall,  initialized;
    /**
     * pressedKeys keeps one bit per extra key, set in keyPressed and cleared in keyReleased;
     * keyState is rebuilt from it by pollKeys and handed to the screen manager each frame.
     */
    private int keyState, pressedKeys;
    private static String pfad = "/content/3d/";

    /** Returns the resource id of the given model path, or -1 if it is unknown. */
    public static int resourceId(String res)
    {

        // Compares whole paths, so the argument must carry the /content/3d/ prefix; any other
        // string yields -1, and a null argument throws NullPointerException at this first equals.
        // Each returned number equals, in decimal, the id loadResources gives the matching track
        // piece, e.g. d_c_01 gives 110, which is 0x6e there.
        if (res.equals("/content/3d/d_c_01"))
        {
            return 110;
        }
        if (res.equals("/content/3d/d_c_02"))
        {
            return 158;
        }
        if (res.equals("/content/3d/d_c_03"))
        {
            return 111;
        }
        if (res.equals("/content/3d/d_c_down"))
        {
            return 112;
        }
        if (res.equals("/content/3d/d_c_up"))
        {
            return 113;
        }

        if (res.equals("/content/3d/d_s_01"))
        {
            return 114;
        }
        if (res.equals("/content/3d/d_s_bruecke"))
        {
            return 115;
        }
        if (res.equals("/content/3d/d_s_down_01"))
        {
            return 116;
        }
        if (res.equals("/content/3d/d_s_down_02"))
        {
            return 117;
        }
        if (res.equals("/content/3d/d_s_getdown"))
        {
            return 118;
        }
        if (res.equals("/content/3d/d_s_get_up"))
        {
            return 119;
        }
        if (res.equals("/content/3d/d_s_j128"))
        {
            return 120;
        }
        if (res.equals("/content/3d/d_s_j256"))
        {
            return 121;
        }
        if (res.equals("/content/3d/d_s_j512"))
        {
            return 122;
        }
        if (res.equals("/content/3d/d_s_schlucht"))
        {
            return 123;
        }
        if (res.equals("/content/3d/d_s_schlucht_up"))
        {
            return 124;
        }

        if (res.equals("/content/3d/d_s_up"))
        {
            return 125;
        }

        // Ids 126, 140 and 157 are never returned here; loadResources gives them (0x7e, 0x8c,
        // 0x9d) to the three skyboxes.
        if (res.equals("/content/3d/l_c_01"))
        {
            return 127;
        }
        if (res.equals("/content/3d/l_c_02"))
        {
            return 159;
        }
        if (res.equals("/content/3d/l_c_down"))
        {
            return 128;
        }
        if (res.equals("/content/3d/l_c_up02"))
        {
            return 160;
        }
        if (res.equals("/content/3d/l_s_bridge"))
        {
            return 129;
        }
        if (res.equals("/content/3d/l_s_down_01"))
        {
            return 130;
        }
        if (res.equals("/content/3d/l_s_down_02"))
        {
            return 131;
        }
        if (res.equals("/content/3d/l_s_get_down"))
        {
            return 132;
        }
        if (res.equals("/content/3d/l_s_get_up"))
        {
            return 133;
        }
        if (res.equals("/content/3d/l_s_j128"))
        {
            return 134;
        }
        if (res.equals("/content/3d/l_s_j256"))
        {
            return 135;
        }
        if (res.equals("/content/3d/l_s_j512"))
        {
            return 136;
        }
        if (res.equals("/content/3d/l_s_straight_01"))
        {
            return 137;
        }
        if (res.equals("/content/3d/l_s_up_01"))
        {
            return 138;
        }
        if (res.equals("/content/3d/l_s_up_02"))
        {
            return 139;
        }

        if (res.equals("/content/3d/s_c_01"))
        {
            return 141;
        }
        if (res.equals("/content/3d/s_c_02"))
        {
            return 142;
        }
        if (res.equals("/content/3d/s_c_tunnel"))
        {
            return 143;
        }
        if (res.equals("/content/3d/s_c_up"))
        {
            return 144;
        }
        if (res.equals("/content/3d/s_s_01"))
        {
            return 145;
        }
        if (res.equals("/content/3d/s_s_02"))
        {
            return 146;
        }
        if (res.equals("/content/3d/s_s_getup"))
        {
            return 147;
        }
        if (res.equals("/content/3d/s_s_j64_bridge"))
        {
            return 148;
        }
        if (res.equals("/content/3d/s_s_j128"))
        {
            return 149;
        }
        if (res.equals("/content/3d/s_s_j256"))
        {
            return 150;
        }
        if (res.equals("/content/3d/s_s_j512"))
        {
            return 151;
        }
        if (res.equals("/content/3d/s_s_tportal"))
        {
            return 152;
        }
        if (res.equals("/content/3d/s_s_tunnel"))
        {
            return 153;
        }
        if (res.equals("/content/3d/s_s_up"))
        {
            return 154;
        }
        if (res.equals("/content/3d/s_s_up_j64"))
        {
            return 155;
        }
        // 162 is 0xa2, the id of the start/finish piece in loadResources.
        if (res.equals("/content/3d/start_ziel"))
        {
            return 162;
        }

        if (res.equals("/content/3d/l_c_up02"))
        {
            return 155;
        }

        return -1;
    }

    /**
     * Registers every model with ModelLoader under a fixed numeric id, in groups: base models,
     * wheels and cars, the desert, land and city track pieces, shadow and start/finish piece, then
     * the skyboxes. Different overloads are used per group, so adding a model means copying the
     * call form of its group.
     */
    private static void loadResources()
    {
        // Slots 0 to 3 use the two-argument form with no further values.
        ModelLoader.load(0, new StringBuffer().append(pfad).append("skybox_jsr").toString());
        ModelLoader.load(1, new StringBuffer().append(pfad).append("cars_jsr").toString());
        ModelLoader.load(2, new StringBuffer().append(pfad).append("terrain_jsr").toString());
        ModelLoader.load(3, new StringBuffer().append(pfad).append("shadow").toString());


        // Wheel ids 0x6a to 0x6d and car ids 0x63 to 0x69 all pass the same pair of extra
        // arguments, 2000 and 1.
        ModelLoader.load(0x6a, new StringBuffer().append(modelDir).append("black_w_01").toString(), 2000, 0x01);
        ModelLoader.load(0x6b, new StringBuffer().append(modelDir).append("black_w_small").toString(), 2000, 0x01);
        ModelLoader.load(0x6c, new StringBuffer().append(modelDir).append("blue_w_01").toString(), 2000, 0x01);
        ModelLoader.load(0x6d, new StringBuffer().append(modelDir).append("purple_w_01").toString(), 2000, 0x01);

        ModelLoader.load(0x63, new StringBuffer().append(modelDir).append("agressor").toString(), 2000, 0x01);
        ModelLoader.load(0x64, new StringBuffer().append(modelDir).append("badbuggy").toString(), 2000, 0x01);
        ModelLoader.load(0x65, new StringBuffer().append(modelDir).append("commando").toString(), 2000, 0x01);
        ModelLoader.load(0x66, new StringBuffer().append(modelDir).append("lizard").toString(), 2000, 0x01);
        ModelLoader.load(0x67, new StringBuffer().append(modelDir).append("orangeblitz").toString(), 2000, 0x01);
        ModelLoader.load(0x68, new StringBuffer().append(modelDir).append("redrebel").toString(), 2000, 0x01);
        ModelLoader.load(0x69, new StringBuffer().append(modelDir).append("rudeboy").toString(), 2000, 0x01);


        // Shared third argument for every track piece below, each also passing 2 as the fourth; it
        // is set to 0 again before the skyboxes.
        int min = 8000;

        // desert
        ModelLoader.load(0x6e, new StringBuffer().append(modelDir).append("d_c_01").toString(), min, 2);
        ModelLoader.load(0x9e, new StringBuffer().append(modelDir).append("d_c_02").toString(), min, 2);
        ModelLoader.load(0x6f, new StringBuffer().append(modelDir).append("d_c_03").toString(), min, 2);
        ModelLoader.load(0x70, new StringBuffer().append(modelDir).append("d_c_down").toString(), min, 2);
        ModelLoader.load(0x71, new StringBuffer().append(modelDir).append("d_c_up").toString(), min, 2);
        ModelLoader.load(0x72, new StringBuffer().append(modelDir).append("d_s_01").toString(), min, 2);
        ModelLoader.load(0x73, new StringBuffer().append(modelDir).append("d_s_bruecke").toString(), min, 2);
        ModelLoader.load(0x74, new StringBuffer().append(modelDir).append("d_s_down01").toString(), min, 2);
        ModelLoader.load(0x75, new StringBuffer().append(modelDir).append("d_s_down02").toString(), min, 2);
        ModelLoader.load(0x76, new StringBuffer().append(modelDir).append("d_s_getdown").toString(), min, 2);
        ModelLoader.load(0x77, new StringBuffer().append(modelDir).append("d_s_get_up").toString(), min, 2);
        ModelLoader.load(0x78, new StringBuffer().append(modelDir).append("d_s_j128").toString(), min, 2);
        ModelLoader.load(0x79, new StringBuffer().append(modelDir).append("d_s_j256").toString(), min, 2);
        ModelLoader.load(0x7a, new StringBuffer().append(modelDir).append("d_s_j512").toString(), min, 2);
        ModelLoader.load(0x7b, new StringBuffer().append(modelDir).append("d_s_schlucht").toString(), min, 2);
        ModelLoader.load(0x7c, new StringBuffer().append(modelDir).append("d_s_schlucht_up").toString(), min, 2);
        ModelLoader.load(0x7d, new StringBuffer().append(modelDir).append("d_s_up").toString(), min, 2);

        // Land
        ModelLoader.load(0x7f, new StringBuffer().append(modelDir).append("l_c_01").toString(), min, 2);
        ModelLoader.load(0x9f, new StringBuffer().append(modelDir).append("l_c_02").toString(), min, 2);
        ModelLoader.load(0x80, new StringBuffer().append(modelDir).append("l_c_down").toString(), min, 2);
        ModelLoader.load(0xa0, new StringBuffer().append(modelDir).append("l_c_up02").toString(), min, 2);
        ModelLoader.load(0x81, new StringBuffer().append(modelDir).append("l_s_bridge").toString(), min, 2);
        ModelLoader.load(0x82, new StringBuffer().append(modelDir).append("l_s_down_01").toString(), min, 2);
        ModelLoader.load(0x83, new StringBuffer().append(modelDir).append("l_s_down_02").toString(), min, 2);
        ModelLoader.load(0x84, new StringBuffer().append(modelDir).append("l_s_get_down").toString(), min, 2);
        ModelLoader.load(0x85, new StringBuffer().append(modelDir).append("l_s_get_up").toString(), min, 2);
        ModelLoader.load(0x86, new StringBuffer().append(modelDir).append("l_s_j128").toString(), min, 2);
        ModelLoader.load(0x87, new StringBuffer().append(modelDir).append("l_s_j256").toString(), min, 2);
        ModelLoader.load(0x88, new StringBuffer().append(modelDir).append("l_s_j512").toString(), min, 2);
        ModelLoader.load(0x89, new StringBuffer().append(modelDir).append("l_s_straight_01").toString(), min, 2);
        ModelLoader.load(0x8a, new StringBuffer().append(modelDir).append("l_s_up_01").toString(), min, 2);
        ModelLoader.load(0x8b, new StringBuffer().append(modelDir).append("l_s_up_02").toString(), min, 2);

        // Stadt
        ModelLoader.load(0x8d, new StringBuffer().append(modelDir).append("s_c_01").toString(), min, 2);
        ModelLoader.load(0x8e, new StringBuffer().append(modelDir).append("s_c_02").toString(), min, 2);
        ModelLoader.load(0x8f, new StringBuffer().append(modelDir).append("s_c_tunnel").toString(), min, 2);
        ModelLoader.load(0x90, new StringBuffer().append(modelDir).append("s_c_up").toString(), min, 2);
        ModelLoader.load(0x91, new StringBuffer().append(modelDir).append("s_s_01").toString(), min, 2);
        ModelLoader.load(0x92, new StringBuffer().append(modelDir).append("s_s_02").toString(), min, 2);
        ModelLoader.load(0x93, new StringBuffer().append(modelDir).append("s_s_getup").toString(), min, 2);
        ModelLoader.load(0x94, new StringBuffer().append(modelDir).append("s_s_j64_bridge").toString(), min, 2);
        ModelLoader.load(0x95, new StringBuffer().append(modelDir).append("s_s_j128").toString(), min, 2);
        ModelLoader.load(0x96, new StringBuffer().append(modelDir).append("s_s_j256").toString(), min, 2);
        ModelLoader.load(0x97, new StringBuffer().append(modelDir).append("s_s_j512").toString(), min, 2);
        ModelLoader.load(0x98, new StringBuffer().append(modelDir).append("s_s_tportal").toString(), min, 2);
        ModelLoader.load(0x99, new StringBuffer().append(modelDir).append("s_s_tunnel").toString(), min, 2);
        ModelLoader.load(0x9a, new StringBuffer().append(modelDir).append("s_s_up").toString(), min, 2);
        ModelLoader.load(0x9b, new StringBuffer().append(modelDir).append("s_s_up_j64").toString(), min, 2);

        // Schatten
        ModelLoader.load(0xa1, new StringBuffer().append(modelDir).append("shadow").toString(), 2000, 3);
        // start / finish
        ModelLoader.load(0xa2, new StringBuffer().append(modelDir).append("startziel").toString(), 2000, 2);



        // skybox
        min = 0;
        // Skyboxes use the three-argument form, with min now 0.
        ModelLoader.load(0x7e, new StringBuffer().append(modelDir).append("d_skybox").toString(), min);
        ModelLoader.load(0x8c, new StringBuffer().append(modelDir).append("l_skybox").toString(), min);
        ModelLoader.load(0x9d, new StringBuffer().append(modelDir).append("s_skybox").toString(), min);



    }

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased, which the bit tracking
     * relies on. The text table is loaded before its language is chosen from Globals.language.
     */
    public RaceCanvas(CCMIDlet m)
    {
        super(false);
        midlet = m;
        firstCall = true;
        initialized = false;
        Globals.textTable = new TextTable();
        Globals.textTable.load(Globals.textTablePath);
        Globals.textTable.setLanguage(Globals.language);
        Globals.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    /**
     * Synchronized, as pollKeys is, so keyState cannot be rewritten while a frame reads it.
     */
    public final synchronized void runFrame()
    {
        if (firstCall)
        {
            firstCall = false;
            // Graphics and size are read twice, each time followed by a full-screen request and a
            // flush, and read once more on the next frame, so the values later code uses are taken
            // after the switch to full screen.
            Globals.graphics = getGraphics();
            Globals.screenWidth = getWidth();
            Globals.screenHeight = getHeight();
            setFullScreenMode(true);
            flushGraphics();
            Globals.graphics = getGraphics();
            Globals.screenWidth = getWidth();
            Globals.screenHeight = getHeight();
            setFullScreenMode(true);
            flushGraphics();
            return;
        }
        // Runs once, on the second call; the screen-manager update at the end still runs in this
        // same call.
        if (initialized == false)
        {
            initialized = true;

            Globals.graphics = getGraphics();
            Globals.screenWidth = getWidth();
            Globals.screenHeight = getHeight();
            setFullScreenMode(true);

            // Loaded before the screen manager exists and kept in Globals.
            Globals.loadingBar = ImageLoader.loadEncryptedImage("/content/interface/loading_bar.png");

            // Set before the screen manager and scenes below are created.
            Globals.canvas = this;
            Globals.midlet = midlet;

            Config.controls = Globals.controlsConfig;
            ImageLoader.setScreenSize(getWidth(), getHeight());


            // Given the graphics and size read just above.
            DrawUtil.setup(Globals.graphics, Globals.screenWidth, Globals.screenHeight);
            Globals.apply(Globals.startMode);


            Globals.graphics.setFont(Globals.font);

            // The anonymous indicator shares its frame counter across draw calls, so each call
            // advances the animation by one step.
            Globals.screenManager = new ScreenManager(midlet, this, new LoadingIndicator()
            {

                public int frame = 0;

                // Draws a 60 by 9 dark box centred on screen, three outlined cells 19 apart inside
                // it, and a 16 by 3 bar in the cell given by frame. For a 176-wide screen the box
                // starts at x 58, the cells at 59, 78 and 97, and frame 1 puts the bar at x 80.
                public final void draw()
                {
                    // MIDP setColor ignores the high byte, so only 0x2B2B2B counts.
                    Globals.graphics.setColor(0xFF2B2B2B);
                    Globals.graphics.fillRect(Globals.screenWidth / 2 - 30, Globals.screenHeight / 2 - 4, 30 * 2, 9);
                    Globals.graphics.setColor(0xFBBC00);
                    for (int i = 0; i < 3; i++)
                    {
                        Globals.graphics.drawRect(Globals.screenWidth / 2 - 30 + 1 + i * 19, Globals.screenHeight / 2 - 3, 18 + 1, 6);
                    }


                    Globals.graphics.fillRect(Globals.screenWidth / 2 - 30 + 3 + 19 * frame, Globals.screenHeight / 2 - 1, 16, 3);

                    frame++;
                    // Cycles frame through 0, 1, 2 so the bar moves cell by cell and wraps.
                    if (frame > 2)
                    {
                        frame = 0;
                    }
                }
            });

            // Seven scene slots, but only slot 6 is filled here; initSecondStage fills slots 0 to
            // 5, so those stay null until it runs.
            Globals.scenes = new BaseScreen[7];
            Globals.scenes[6] = new LanguageMenu();

            Globals.soundPlayer = new MusicPlayer();

            TextRenderer.setGraphics(Globals.graphics);
            // Font layers 0 and 1 are added here and configured by their index, the second
            // argument of the two setters; initSecondStage adds layer 2 the same way.
            TextRenderer.addLayer("/content/interface/font700_2.png");
            TextRenderer.addLayer("/content/interface/font700.png");

            TextRenderer.setLayerHeight(10, 0);
            TextRenderer.setLayerHeight(10, 1);
            TextRenderer.setLayerColor(0, 0);
            TextRenderer.setLayerColor(0, 1);

            // The render queue is built from the initial scene and then given three layers.
            Globals.initialScene = Scene.createInitial();

            Globals.renderQueue = new RenderQueue(Globals.initialScene);

            Globals.renderQueue.addLayer(false);
            Globals.renderQueue.addLayer(false);
            Globals.renderQueue.addLayer(false);
            // Input is unlocked only after the whole setup above.
            Config.inputLocked = false;
            Globals.shareReferences();

            // The language menu in slot 6 is the first screen shown.
            Globals.screenManager.show(Globals.scenes[6]);

        }
        // Runs on every call except the very first, including the one that did the setup.
        Globals.screenManager.update(keyState);
        flushGraphics();
    }

    /**
     * Second loading stage: HUD images and a Globals reset come first, then scene slots 0 to 5,
     * the scroll arrow and lock icon, the third font layer and every model. An unlockedLevels of 0
     * is raised to 2, so a fresh state starts with two levels open.
     */
    public final void initSecondStage()
    {
        Hud.loadImages();
        Globals.reset();
        Globals.scenes[0] = new LevelScene();
        Globals.scenes[1] = new MainMenuScreen();
        Globals.scenes[2] = new SplashScene();
        Globals.scenes[3] = new CameraScene();
        Globals.scenes[4] = new GameScreen();
        Globals.scenes[5] = new CountdownScene();


        TextPanel.arrowImage = ImageLoader.loadEncryptedImage("/content/interface/soft_scroll.png");
        TextLabel.icon = ImageLoader.loadEncryptedImage("/content/interface/mini_schloss.png");

        TextRenderer.addLayer("/content/interface/font700_3.png");
        TextRenderer.setLayerHeight(10, 2);
        TextRenderer.setLayerColor(0, 2);

        loadResources();
        if (Globals.unlockedLevels == 0)
        {
            Globals.unlockedLevels = 2;
        }
    }

    /**
     * Stops music only when it is on, then releases Globals and afterwards the current screen.
     */
    public static void updateGame()
    {
        if (Globals.musicOn)
        {
            Globals.soundPlayer.stop();
        }

        Globals.release();
        Globals.screenManager.current.release();

    }

    /**
     * Repeats go through keyPressed, which only sets bits, so a held key stays set until
     * keyReleased.
     */
    public final void keyRepeated(int i)
    {
        keyPressed(i);
    }

    /**
     * The extra bits run from 0x2000 up, above GameCanvas's own key-state bits, which end at
     * GAME_D_PRESSED (0x1000), so the OR never mixes them.
     */
    public final synchronized void pollKeys()
    {
        keyState = getKeyStates() | pressedKeys;
    }

    public final void hideNotify()
    {
    }

    public final void showNotify()
    {
    }

    /**
     * Each listed key code sets its own bit in pressedKeys, from 0x2000 up to 0x800000; unlisted
     * codes change nothing.
     */
    public final void keyPressed(int i)
    {
        // When going back is allowed, -5 only clears keyState and navigates back, returning before
        // any bit is set. keyState is rebuilt on the next pollKeys, so the clearing lasts until
        // then.
        if ((Globals.screenManager.canBack) && (i == -5))
        {
            keyState = 0;
            Globals.screenManager.goBack();
            return;
        }
        if (i == -6) // left soft key
        {
            pressedKeys |= 0x4000;
        }
        if (i == -7) // right soft key
        {
            pressedKeys |= 0x2000;
        }

        if (i == 49) // 1
        {
            pressedKeys |= 0x8000;
        }
        if (i == 51) // 3
        {
            pressedKeys |= 0x10000;
        }
        if (i == 48) // 0
        {
            pressedKeys |= 0x20000;
        }
        // These negative codes get bits like the others; every code set here is cleared by the
        // same code in keyReleased.
        if (i == -11)
        {
            pressedKeys |= 0x40000;
        }
        if (i == -8)
        {
            pressedKeys |= 0x80000;
        }

        if (i == -13)
        {
            pressedKeys |= 0x100000;
        }
        if (i == -14)
        {
            pressedKeys |= 0x200000;
        }
        if (i == 55) // 7
        {
            pressedKeys |= 0x400000;
        }
        if (i == 57) // 9
        {
            pressedKeys |= 0x800000;
        }
    }

    /**
     * Clears exactly the bits keyPressed sets for the same codes; -5 never sets a bit, so it has
     * no case here.
     */
    public final void keyReleased(int i)
    {

        if (i == -6)
        {
            pressedKeys &= ~0x4000;
        }
        if (i == -7)
        {
            pressedKeys &= ~0x2000;
        }

        if (i == 49) // 1
        {
            pressedKeys &= ~0x8000;
        }
        if (i == 51) // 3
        {
            pressedKeys &= ~0x10000;
        }
        if (i == 48) // 0
        {
            pressedKeys &= ~0x20000;
        }
        if (i == -11)
        {
            pressedKeys &= ~0x40000;
        }
        if (i == -8)
        {
            pressedKeys &= ~0x80000;
        }

        if (i == -13)
        {
            pressedKeys &= ~0x100000;
        }
        if (i == -14)
        {
            pressedKeys &= ~0x200000;
        }
        if (i == 55) // 7
        {
            pressedKeys &= ~0x400000;
        }
        if (i == 57) // 9
        {
            pressedKeys &= ~0x800000;
        }
    }

    /**
     * Drops all extra key bits at once; keyState keeps its value until the next pollKeys, which
     * then sees only the canvas's own key states.
     */
    public final void clearKeys()
    {
        pressedKeys = 0;
    }
}
