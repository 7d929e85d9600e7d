/*
 * Runs a selection screen that draws Engine.player in 3D under a camera moved each frame by the
 * sine and cosine of the clock. Left and right step Game.playerCarId through seven values, and
 * select opens a two-choice menu that sets Controls.manualGearbox before switching to another
 * screen. initialize must run before update, since update draws with the camera, images and menu
 * it builds, and release drops the images again. Each update call advances the timers, settles a
 * pending rebuild through the state field, renders the scene and overlay, then reads keys. The
 * anonymous menu targets change state and menuOpen through the static setters, and update acts on
 * those values.
 */
import javax.microedition.lcdui.Image;

public final class CameraScene extends BaseScreen {
   private Image backIcon;
   private Image scrollIcon;
   private Image playIcon;
   private Image bottomBar;
   private Image lockIcon;
   private Image topBar;
   private boolean active = false;
   private long elapsed;
   private long lastTime;
   private long currentTime;
   /**
    * Milliseconds left before another key press is accepted. update subtracts each frame's elapsed
    * time, and keys count only once this drops below zero, so a value of 1000 allows one accepted
    * press per second.
    */
   private long inputDelay;
   // 0 idle, 1 view rebuilt, 2/3 level changed, 4 menu choice made, 5 leaving
   private short state = 0;
   private Camera camera;
   private String title;
   /**
    * True when playerCarId is below unlockedLevels * 2 / 3 in integer math. It gates opening the
    * menu and chooses between the play icon and the lock.
    */
   private boolean levelUnlocked;
   private MenuSequence menu;
   /**
    * Switches both update and drawOverlay between the menu view and the browse view.
    */
   private boolean menuOpen;
   private boolean paused = false;
   private GroupNode sceneGroup;
   private Command2 controller;
   // never assigned in this class; handed to the renderer as its root
   private NodeContainer renderRoot;

   public final void initialize() {
      this.elapsed = 0L;
      this.currentTime = this.lastTime = System.currentTimeMillis();
      this.state = 0;
      new Cursor();
      this.title = Game.texts.getText(38).toUpperCase();
      // With unlockedLevels 4, 4 * 2 is 8 and 8 / 3 is 2, so only ids 0 and 1 are unlocked.
      // Dividing first would give 2 / 3 = 0 and unlock nothing.
      if (Game.playerCarId < Game.unlockedLevels * 2 / 3) {
         this.levelUnlocked = true;
      } else {
         this.levelUnlocked = false;
      }

      // Any exception during 3D or image setup is printed and swallowed, and initialization goes
      // on to build the menu.
      try {
         Engine.setup(false);
         Engine.player.setTransformRotated(0, 0, 0, 0, 0);
         Engine.player.rotateWheels(0);
         Engine.target.translate(0, 0, -110);
         this.camera = Camera.create(Game.width, Game.height, 796, 5, 8192);
         this.sceneGroup = new GroupNode("cameraScene");
         this.sceneGroup.addChild(this.camera);
         this.controller = new CameraController(Engine.target, this.camera);
         this.sceneGroup.addChild(this.controller);
         // Points the renderer at this camera so that renderScene draws through it.
         Game.sceneRenderer.setCamera(this.camera);
         this.scrollIcon = ImageLoader.loadImageForScreen("/content/interface/soft_scroll_h.png");
         this.backIcon = ImageLoader.loadImageForScreen("/content/interface/soft_back.png");
         this.playIcon = ImageLoader.loadImageForScreen("/content/interface/soft_play.png");
         this.lockIcon = ImageLoader.loadImageForScreen("/content/interface/schloss.png");
         // Each bar is loaded once only to learn its height, then reloaded stretched to the full
         // screen width at that height.
         this.topBar = ImageLoader.loadEncryptedImage("/content/interface/balken_oben.png");
         this.bottomBar = ImageLoader.loadImageForScreen("/content/interface/balken_unten.png");
         this.topBar = ImageLoader.loadImageResized("/content/interface/balken_oben.png", Game.width, this.topBar.getHeight());
         this.bottomBar = ImageLoader.loadImageResized("/content/interface/balken_unten.png", Game.width, this.bottomBar.getHeight());
      } catch (Exception e) {
         e.printStackTrace();
      }

      // One menu item holds the back-button image and a grid of two text labels. Choosing a label
      // stores a gearbox setting and sets state 4, which update turns into a screen change.
      this.menu = new MenuSequence();
      Item item;
      (item = new Item()).setContent(new MenuImage(Game.graphics, "/content/interface/soft_back.png", 5, Game.height - 19, (short)0, new EventTarget() {
         public final void execute() {
            CameraScene.setMenuOpen(CameraScene.this, false);
         }

         public final boolean isEnabled() {
            return true;
         }
      }));
      ScreenNode grid;
      (grid = new MenuGrid(Game.menuLabels, 10, Game.width, Game.height, Game.graphics)).addChild(new TextLabel(Game.texts, 29, Game.graphics, new EventTarget() {
         private boolean value = false;

         public final void execute() {
            Controls.manualGearbox = this.value;
            CameraScene.setState(CameraScene.this, (short)4);
         }

         public final boolean isEnabled() {
            return true;
         }
      }));
      grid.addChild(new TextLabel(Game.texts, 28, Game.graphics, new EventTarget() {
         private boolean value = true;

         public final void execute() {
            Controls.manualGearbox = this.value;
            CameraScene.setState(CameraScene.this, (short)4);
         }

         public final boolean isEnabled() {
            return true;
         }
      }));
      item.setContent(grid);
      this.menu.add(item);
      this.menu.reset();
      this.menuOpen = false;
      // Starts a one-second lockout before any key is accepted.
      this.inputDelay = 1000L;
      Controls.throttleOn = false;
      this.active = true;
   }

   /**
    * Rebuilds the engine scene for the newly chosen id and recomputes levelUnlocked by the same
    * rule as initialize. update calls this from state 3 and then updates the player with zero
    * time.
    */
   private void resetView() {
      Engine.reset();
      Engine.setup(false);
      Engine.player.setTransformRotated(0, 0, 0, 0, 0);
      Engine.player.rotateWheels(0);
      if (Game.playerCarId < Game.unlockedLevels * 2 / 3) {
         this.levelUnlocked = true;
      } else {
         this.levelUnlocked = false;
      }

   }

   /**
    * Resets the engine and drops the image references before requesting garbage collection.
    * Setting active to false makes update do nothing until initialize runs again.
    */
   public final void release() {
      Engine.reset();
      this.playIcon = null;
      this.backIcon = null;
      this.scrollIcon = null;
      this.lockIcon = null;
      this.bottomBar = null;
      this.topBar = null;
      System.gc();
      this.active = false;
   }

   /**
    * keys is a bit mask, tested against Game.KEY_* and against the raw masks 256, 8192 and 16384.
    */
   public final void update(int keys) {
      this.lastTime = this.currentTime;
      this.currentTime = System.currentTimeMillis();
      this.elapsed = this.currentTime - this.lastTime;
      if (this.paused) {
         this.lastTime = this.currentTime;
      }

      if (this.active && !this.paused) {
         // The lockout counts down only while the screen is active and not paused.
         this.inputDelay -= this.elapsed;
         // Left or right sets state 2 on one frame. The next frame takes it through 3 (rebuild),
         // then 1, then back to 0 in a single pass, so browsing resumes right after the rebuild.
         if (this.state == 2) {
            this.state = 3;
         }

         if (this.state == 3) {
            this.resetView();
            Engine.player.update(0L);
            this.state = 1;
         }

         if (this.state == 1) {
            this.state = 0;
         }

         // Drawing happens before keys are read, so any change made below appears on the next
         // frame.
         this.renderScene();
         this.drawOverlay();
         if (this.menuOpen) {
            if ((keys & Game.KEY_DOWN) != 0 && this.inputDelay < 0L) {
               this.menu.endCurrent();
               this.inputDelay = 1000L;
            }

            if ((keys & Game.KEY_UP) != 0 && this.inputDelay < 0L) {
               this.menu.beginCurrent();
               this.inputDelay = 1000L;
            }

            if ((keys & 256) != 0 && this.inputDelay < 0L) {
               this.menu.runCurrent();
            }

            if ((keys & 16384) != 0 && this.inputDelay < 0L) {
               this.menu.handleKey((short)0);
            }

            // State 4 comes from a menu label. selectedMode 0 goes to screens[0] and mode 1 goes
            // to screens[5]; any other mode stays on this screen with state left at 4.
            if (this.state == 4) {
               if (Game.selectedMode == 0) {
                  Game.screenManager.show(Game.screens[0]);
                  return;
               }

               if (Game.selectedMode == 1) {
                  Game.screenManager.show(Game.screens[5]);
               }

               return;
            }
         } else {
            // Left and right are taken only when no rebuild is pending. Ids wrap within 0..6: left
            // from 0 gives 6, and right from 6 gives 0.
            if ((keys & Game.KEY_LEFT) != 0 && this.inputDelay < 0L && this.state == 0) {
               this.inputDelay = 1000L;
               this.state = 2;
               --Game.playerCarId;
               if (Game.playerCarId < 0) {
                  Game.playerCarId = 6;
               }
            }

            if ((keys & Game.KEY_RIGHT) != 0 && this.inputDelay < 0L && this.state == 0) {
               this.inputDelay = 1000L;
               this.state = 2;
               ++Game.playerCarId;
               if (Game.playerCarId >= 7) {
                  Game.playerCarId = 0;
               }
            }

            // Key 256 or 8192 opens the menu only for an unlocked id, with item 1 selected and the
            // lockout restarted.
            if (((keys & 256) != 0 || (keys & 8192) != 0) && this.inputDelay < 0L && this.levelUnlocked) {
               this.menuOpen = true;
               this.inputDelay = 1000L;
               this.menu.selectItem(1);
            }

            // Key 16384 while browsing asks to leave; the request is handled just below in the
            // same frame.
            if ((keys & 16384) != 0 && this.inputDelay < 0L) {
               this.state = 5;
            }

            if (this.state == 5) {
               if (Game.selectedMode == 0) {
                  Game.screenManager.show(Game.screens[4]);
                  return;
               }

               // Outside mode 0, the target depends on the mode field of the CountdownScene held
               // at screens[5]: 0 goes to screens[4], and any other value goes to screens[1].
               if (((CountdownScene)Game.screens[5]).mode == 0) {
                  Game.screenManager.show(Game.screens[4]);
                  return;
               }

               Game.screenManager.show(Game.screens[1]);
               return;
            }
         }
      }
   }

   private void renderScene() {
      Game.graphics.setColor(2236962);
      Game.graphics.fillRect(0, 0, Game.width, Game.height);
      Engine.player.resetBody();
      // The camera position comes from MathUtil sin and cos of the clock, each shifted right by 3,
      // at a fixed height of 100. The long time value is cast to int first.
      this.camera.setPosition(MathUtil.sin((int)this.currentTime) >> 3, 100, MathUtil.cos((int)this.currentTime) >> 3);
      Game.sceneRenderer.renderNode(Engine.carNode);
      Game.sceneRenderer.renderNode(this.renderRoot);
      // The output is bound to the screen graphics only around renderLayers and is released right
      // after.
      Game.output.bindTarget(Game.graphics);
      Game.sceneRenderer.renderLayers();
      Game.output.releaseTarget();
   }

   private void drawOverlay() {
      TextRenderer.selectLayer(2);
      int titleWidth = TextRenderer.getStringWidth(this.title);
      Game.graphics.setColor(16777215);
      Game.graphics.drawImage(this.topBar, 0, 0, 0);
      Game.graphics.drawImage(this.bottomBar, 0, Game.height - this.bottomBar.getHeight(), 0);
      // The title and its frame are hidden once a menu choice has set state 4.
      if (this.state != 4) {
         // The title is centred. With a width of 240 and a title 80 wide, x is 120 - 40 = 80; the
         // frame drawn below starts 3 pixels to its left and is 4 pixels wider.
         TextRenderer.drawString(this.title, (Game.width >> 1) - (titleWidth >> 1), (Game.headerHeight >> 1) + 5 - (TextRenderer.getCurrentHeight() >> 1));
         Game.graphics.setColor(8947848);
         Game.graphics.drawRoundRect((Game.width >> 1) - (titleWidth >> 1) - 3, (Game.headerHeight >> 1) + 7 - (TextRenderer.getCurrentHeight() >> 1), titleWidth + 4, TextRenderer.getCurrentHeight(), 2, 2);
      }

      if (!this.menuOpen) {
         // Anchors 36, 33 and 40 are MIDP Graphics BOTTOM combined with LEFT, HCENTER and RIGHT,
         // so the soft-key icons sit 5 pixels above the bottom at the left, centre and right.
         Game.graphics.drawImage(this.backIcon, 5, Game.height - 5, 36);
         Game.graphics.drawImage(this.scrollIcon, Game.width >> 1, Game.height - 5, 33);
         if (this.levelUnlocked) {
            Game.graphics.drawImage(this.playIcon, Game.width - 5, Game.height - 5, 40);
         } else {
            // A locked id shows the lock centred on the screen in place of the play icon.
            Game.graphics.drawImage(this.lockIcon, (Game.width >> 1) - (this.lockIcon.getWidth() >> 1), (Game.height >> 1) - (this.lockIcon.getHeight() >> 1), 0);
         }

         TextRenderer.selectLayer(1);
         // Draws the name for the current id with text layer 1, 48 pixels above the bottom.
         TextRenderer.drawString(Game.racerNames[Game.playerCarId], 10, Game.height - 24 - 24);
      }

      if (this.menuOpen && this.state != 4) {
         // The menu advances only while it is open and before a choice has been made.
         this.menu.advance();
      }

   }

   public final void pause() {
      this.paused = true;
      Game.soundPlayer.stop();
   }

   public final void resume() {
      // Resuming sets a two-second lockout, twice the usual one.
      this.inputDelay = 2000L;
      this.paused = false;
      Game.soundPlayer.resume();
   }

   /**
    * These static setters are called by the anonymous menu targets; each one returns the value it
    * stored.
    */
   public static short setState(CameraScene scene, short state) {
      scene.state = state;
      return state;
   }

   public static boolean setMenuOpen(CameraScene scene, boolean menuOpen) {
      scene.menuOpen = menuOpen;
      return menuOpen;
   }
}
