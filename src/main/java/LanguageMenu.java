/*
 * Menu screen that first offers five languages, only while GameConfig.languageChosen is false, and
 * then a music on/off choice that closes this screen and starts the race screen's second stage.
 * initialize loads the top and bottom bars and builds a MenuSequence of one or two Items. Each
 * update call throttles key handling with the timeLeft lockout, paints a black background and both
 * bars, then advances the menu. release marks the language as chosen, so the next initialize
 * leaves out the language step.
 */
import javax.microedition.lcdui.Image;

public final class LanguageMenu extends BaseScreen {
	
	private MenuSequence menu;
	private Image bottomBar;
	private Image topBar;
	
	/**
	 * Key lockout in milliseconds; keys count only once it is below zero.
	 */
	private int timeLeft;
	/**
	 * update does nothing until initialize sets this and after release clears it.
	 */
	private boolean active = false;
	private long prevTime;
	private long lastTime;
	private long elapsedTime;
	
	public final void initialize() {
		// load the top and bottom bars
		try {
			// The first two loads only provide heights for the resized reloads below; an exception
			// skips every remaining load.
			topBar = ImageLoader.loadImageForScreen("/content/interface/balken_oben.png");
			bottomBar = ImageLoader.loadEncryptedImage("/content/interface/balken_unten.png");
			topBar = ImageLoader.loadImageResized("/content/interface/balken_oben.png", GameConfig.screenWidth, topBar.getHeight());
			bottomBar = ImageLoader.loadImageResized("/content/interface/balken_unten.png", GameConfig.screenWidth, bottomBar.getHeight());			
		} catch (final Exception ex) {
		}

		menu = new MenuSequence();
		
		final Item levelChooser = new Item();
		final Item extrasMain = new Item();
		final ScreenNode levelMenu = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics );
		
		// Each language entry stores its index (Deutsch 0, English 1, Français 2, Italiano 3,
		// Español 4), applies it to GameConfig and its language set, then passes 1 to the menu's
		// setPending through the static getMenu accessor.
		levelMenu.addChild(new TextLabel("Espa\u00f1ol", GameConfig.graphics, new EventTarget() {
			public int languageIndex = 4;

			public final void execute() {
				GameConfig.language = languageIndex;
				GameConfig.languageSet.setLanguage(languageIndex);
				getMenu(LanguageMenu.this).setPending(1);
			}

			public final boolean isEnabled() {
				return true;
			}
		}));
		
		levelMenu.addChild(new TextLabel("Italiano", GameConfig.graphics, new EventTarget() {
			public int languageIndex = 3;

			public final void execute() {
				GameConfig.language = languageIndex;
				GameConfig.languageSet.setLanguage(languageIndex);
				getMenu(LanguageMenu.this).setPending(1);
			}

			public final boolean isEnabled() {
				return true;
			}
		}));
		
		levelMenu.addChild(new TextLabel("Fran\u00e7ais", GameConfig.graphics, new EventTarget() {
			public int languageIndex = 2;

			public final void execute() {
				GameConfig.language = languageIndex;
				GameConfig.languageSet.setLanguage(languageIndex);
				getMenu(LanguageMenu.this).setPending(1);
			}

			public final boolean isEnabled() {
				return true;
			}
		}));
		
		levelMenu.addChild(new TextLabel("Deutsch", GameConfig.graphics, new EventTarget() {
			public int languageIndex = 0;

			public final void execute() {
				GameConfig.language = languageIndex;
				GameConfig.languageSet.setLanguage(languageIndex);
				getMenu(LanguageMenu.this).setPending(1);
			}

			public final boolean isEnabled() {
				return true;
			}
		}));
		
		levelMenu.addChild(new TextLabel("English", GameConfig.graphics, new EventTarget() {
			public int languageIndex = 1;

			public final void execute() {
				GameConfig.language = languageIndex;
				GameConfig.languageSet.setLanguage(languageIndex);
				getMenu(LanguageMenu.this).setPending(1);
			}

			public final boolean isEnabled() {
				return true;
			}
		}));
		
		levelChooser.addNode(levelMenu);
		
		// Shown in the lower-right corner at screen width-15, height-19; selecting it turns music
		// on like the entry for text 6.
		final MenuImage sgImage = new MenuImage(GameConfig.graphics, "/content/interface/soft_play.png", GameConfig.screenWidth - 15, GameConfig.screenHeight - 19, (short) 2, new EventTarget() {
	
			private boolean on = true;
			public final void execute() {
				GameConfig.musicOn = on;
				// GameConfig.currentScreen must be a RaceCanvas once closeCurrent returns, or the
				// cast throws; then screen 2 is switched to.
				GameConfig.screenManager.closeCurrent();
					((RaceCanvas)GameConfig.currentScreen).initSecondStage();
				
					GameConfig.screenManager.switchTo(GameConfig.screens[2]);
			}
	
			public final boolean isEnabled() {
				return true;
			}
		});
		extrasMain.addNode(sgImage);
		

		final ScreenNode extras = new MenuGrid(GameConfig.menuStyle, 10, GameConfig.screenWidth, GameConfig.screenHeight, GameConfig.graphics );

		// Texts 7 and 6 of the language set pick music off and on; both finish with the same
		// close, initSecondStage and switch sequence.
		extras.addChild(new TextLabel(GameConfig.languageSet,  7,  GameConfig.graphics, new EventTarget() {
	
			private boolean on = false;
	
			public final void execute() {
				GameConfig.musicOn = on;
				GameConfig.screenManager.closeCurrent();
					((RaceCanvas)GameConfig.currentScreen).initSecondStage();
				
					GameConfig.screenManager.switchTo(GameConfig.screens[2]);
					return;
			}
	
			public final boolean isEnabled() {
				return true;
			}
		}));
	
		extras.addChild(new TextLabel(GameConfig.languageSet, 6, GameConfig.graphics, new EventTarget() {
	
			private boolean on = true;
	
			public final void execute() {
				GameConfig.musicOn = on;
				GameConfig.screenManager.closeCurrent();
					((RaceCanvas)GameConfig.currentScreen).initSecondStage();
				
					GameConfig.screenManager.switchTo(GameConfig.screens[2]);
			}
	
			public final boolean isEnabled() {
				return true;
			}
		}));
	
		extrasMain.addNode(extras);
		// Once a language has been chosen, the menu starts directly with the music choice.
		if(!GameConfig.languageChosen) {
			menu.add(levelChooser);
		}
		menu.add(extrasMain);
	
		menu.reset();

		// With timeLeft at 0, the first key is accepted only after some time has elapsed, since
		// the test is strictly below zero.
		timeLeft = 0;
		elapsedTime = 0;
		prevTime = lastTime = System.currentTimeMillis();
		active = true;
	}

	public final void update(int keysPressed) {
		if (active) {
			prevTime = lastTime;
			lastTime = System.currentTimeMillis();
			elapsedTime = lastTime - prevTime;
			
			timeLeft -= elapsedTime;
			
			// Each accepted key sets a 200 ms lockout, so one call handles at most one action,
			// checked in the order end, begin, then run (mask 0x2100).
			if ((timeLeft < 0) && ((keysPressed & GameConfig.keyEnd) != 0) ) {
				timeLeft = 200;
				menu.endCurrent();
			}
			if ((timeLeft < 0) && ((keysPressed & GameConfig.keyBegin) != 0) ) {
				timeLeft = 200;
				menu.beginCurrent();
			}
			if ((timeLeft < 0) && ((keysPressed & 0x2100)!=0)) {
				timeLeft = 200;
				menu.runCurrent();
			}
	
			GameConfig.graphics.setColor(0x000000);
			GameConfig.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			// White is left set for whatever the menu draws afterwards.
			GameConfig.graphics.setColor(0xffffff);

			GameConfig.graphics.drawImage(topBar, 0, 0, 0);
			GameConfig.graphics.drawImage(bottomBar, 0, GameConfig.screenHeight - bottomBar.getHeight(), 0);
			
			
			// Advanced last, after the background and bars have been painted.
			menu.advance();
	
		}
	}

	public final void release() {
		menu = null;
		GameConfig.languageChosen = true;
		bottomBar = null;
		topBar = null;
		active = false;
	}

	public final void pause() {

	}

	/**
	 * Blocks key input for 2000 ms after resuming.
	 */
	public final void resume() {
		timeLeft = 2000;
	}

	/**
	 * Static so the anonymous event targets can reach the menu field.
	 */
	public static MenuSequence getMenu(LanguageMenu screen) {
		return screen.menu;
	}

}
