/*
 * Shows the start-up splash sequence. initialize loads a splash level, builds a car and sets up a
 * camera. update is then called each frame with wall-clock timing and picks what to draw from the
 * accumulated elapsed time. Up to 7.5 seconds it renders the 3D scene while a car moves along the
 * level route, with bars and logos drawn on top. Until 11.5 seconds it shows a partner logo on
 * white, and after that it switches to the next screen. pause freezes elapsed time and music, and
 * release drops the resources and restores the earlier global state.
 */
import javax.microedition.lcdui.Image;

public final class SplashScene extends BaseScreen {
   private long now;
   private long last;
   private long delta;
   private long elapsed = 0L;
   private Image splashLogo;
   private Image studioLogo;
   private Image logo;
   private Image splashText;
   private Image partnerLogo;
   private Image topBar;
   private Image bottomBar;
   private GroupNode cameraScene;
   private Command2 cameraController;
   private Camera camera;
   private float progress;
   private Camera2 transform;
   private Cursor cameraPos;
   private Cursor logoPos;
   private CarBuilder carBuilder;
   public int lastX;
   public int lastY;
   private int previousState;
   private boolean paused = false;

   public final void initialize() {
      if (GameConfig.musicOn) {
         GameConfig.soundPlayer.play("/content/sound/speed_spirit.mid");
      }

      // The prior global state is saved here and restored in release; state 4 holds for as long as
      // the splash runs.
      this.previousState = GameConfig.state;
      GameConfig.state = 4;
      this.lastY = this.lastX = 0;
      // Starting route fraction for the car; the first four seconds raise it to 0.323.
      this.progress = 0.23F;
      this.transform = new Camera2();
      this.transform.reset();
      this.cameraPos = new Cursor();
      this.logoPos = new Cursor();
      Engine.reset();
      Engine.setEnabled(false);
      Level.reset();
      Level.load("/content/level/splash.wb1", false);
      GameConfig.setLaps((int)Level.lapCount);
      this.carBuilder = new CarBuilder();
      this.carBuilder.build(1, null);
      this.carBuilder.setOffset(0, 0, 0);
      // This camera and its controller are installed first. A level camera replaces them at the
      // end of initialize.
      this.camera = Camera.create(GameConfig.screenWidth, GameConfig.screenHeight, 796, 5, 8192);
      this.cameraScene = new GroupNode("cameraScene");
      this.cameraScene.addChild(this.camera);
      this.cameraController = new CameraController(Engine.rootGroup, this.camera);
      this.cameraScene.addChild(this.cameraController);
      GameConfig.renderQueue.setCamera(this.camera);
      Engine.carNode.setPosition((int)Level.startPosition[0], 0, (int)Level.startPosition[2]);
      // Turns the start heading in degrees into a 0..4096 angle scale and negates it. 90 degrees
      // gives 1024, which is passed as -1024.
      Engine.carNode.scale(0, -((int)(Level.startPosition[3] / 360.0F * 4096.0F)), 0);
      Engine.player.rotateWheels(0);
      Level.attachTo(Engine.rootGroup);
      this.last = System.currentTimeMillis();
      this.now = this.last;

      try {
         this.splashLogo = ImageLoader.loadEncryptedImage("/content/interface/splash/fishlabs_logo.png");
         this.logo = ImageLoader.loadImageForScreen("/content/interface/logo.png");
         this.studioLogo = ImageLoader.loadImageForScreen("/content/interface/splash/fishlabs_logo.png");
         this.splashText = ImageLoader.loadImageForScreen("/content/interface/splash/text.png");
         this.partnerLogo = ImageLoader.loadEncryptedImage("/content/interface/splash/abyss_logo.png");
         this.topBar = ImageLoader.loadImageForScreen("/content/interface/balken_oben.png");
         this.bottomBar = ImageLoader.loadEncryptedImage("/content/interface/balken_unten.png");
         // Each bar is loaded twice: the first load supplies the height, and the second stretches
         // the bar to screen width at that height.
         this.topBar = ImageLoader.loadImageResized("/content/interface/balken_oben.png", GameConfig.screenWidth, this.topBar.getHeight());
         this.bottomBar = ImageLoader.loadImageResized("/content/interface/balken_unten.png", GameConfig.screenWidth, this.bottomBar.getHeight());
      } catch (Exception e) {
         // A failed load leaves that image and every later one null; the catch only prints the
         // trace.
         Exception cause = e;
         e.printStackTrace();
      }

      // Places the scene camera at route fraction 0.323, the same fraction where the car stops in
      // the first phase.
      this.transform = Level.route.interpolate(0.323F, this.transform);
      this.camera = Level.cameraAt(this.transform.getOriginX(), this.transform.getOriginZ());
      this.camera.translate(0, 0, 0);
      this.camera.setFovAngle(800);
      GameConfig.renderQueue.setCamera(this.camera);
      this.elapsed = 0L;
   }

   public final void release() {
      this.cameraController = null;
      this.cameraScene = null;
      this.splashLogo = null;
      this.studioLogo = null;
      this.logo = null;
      this.partnerLogo = null;
      this.bottomBar = null;
      this.topBar = null;
      Engine.reset();
      Level.reset();
      if (this.carBuilder != null) {
         this.carBuilder.reset();
      }

      this.carBuilder = null;
      GameConfig.state = this.previousState;
      System.gc();
   }

   /**
    * Moves the car to the current route fraction and puts the light at the car's position, at
    * terrain height. It then moves the builder's body 0.557 further along the route, capped at 1.
    * lastX and lastY end up holding the previous logoPos x and z, because the second pair of
    * assignments overwrites the first.
    */
   private void updateCamera() {
      if (this.progress > 1.0F) {
         this.progress = 1.0F;
      }

      this.transform = Level.route.interpolate(this.progress, this.transform);
      Engine.carNode.localTransform.setTransform(this.transform);
      // A zero translation still marks the node dirty, so update(false) recomputes its world
      // transform.
      Engine.carNode.translate(0, 0, 0);
      Engine.carNode.update(false);
      Engine.lightNode.localTransform.setTransform(Engine.carNode.worldTransform);
      Engine.lightNode.translate(0, 0, 0);
      Engine.lightNode.setPosition(Engine.carNode.getOriginX(), Level.tileGrid.heightAt(Engine.carNode.getOriginX(), Engine.carNode.getOriginZ()), Engine.carNode.getOriginZ());
      this.lastX = this.cameraPos.x;
      this.lastY = this.cameraPos.z;
      this.cameraPos = Engine.cameraNode.inverseTransformPoint(this.cameraPos);
      float ahead;
      // Progress 0.43 gives 0.987, while 0.5 would give 1.057 and is capped to 1.
      if ((ahead = this.progress + 0.557F) > 1.0F) {
         ahead = 1.0F;
      }

      this.transform = Level.route.interpolate(ahead, this.transform);
      this.carBuilder.body.localTransform.setTransform(this.transform);
      this.carBuilder.body.translate(0, 0, 0);
      this.carBuilder.body.update(false);
      this.lastX = this.logoPos.x;
      this.lastY = this.logoPos.z;
      this.logoPos = this.carBuilder.chassisNode.inverseTransformPoint(this.logoPos);
   }

   /**
    * Queues the sky box, terrain, light, car and builder nodes, then draws all layers into the
    * shared graphics between bindTarget and releaseTarget. Any exception ends the frame silently.
    */
   private void renderScene() {
      try {
         if (Level.skyBox != null) {
            GameConfig.renderQueue.renderNode(Level.skyBox);
         }

         Level.tileGrid.render(this.camera, GameConfig.renderQueue);
         GameConfig.renderQueue.renderNode(Engine.lightNode);
         GameConfig.renderQueue.renderNode(Engine.carNode);
         GameConfig.renderQueue.renderNode(this.carBuilder.sceneRoot);
         GameConfig.renderQueue.renderNode(this.carBuilder.body);
         GameConfig.output.bindTarget(GameConfig.graphics);
         GameConfig.renderQueue.renderLayers();
         GameConfig.output.releaseTarget();
      } catch (Exception e) {
      }

   }

   /**
    * Each call measures the time since the previous call, and only unpaused calls add it to
    * elapsed.
    */
   public final void update(int input) {
      this.last = this.now;
      this.now = System.currentTimeMillis();
      this.delta = this.now - this.last;
      if (!this.paused) {
         this.elapsed += this.delta;
      }
      if (this.paused) {
         // While paused only the timestamps move forward, so no time is added after resume.
         this.last = this.now;
      } else if (this.elapsed < 0L) {
         GameConfig.graphics.setColor(16777215);
         GameConfig.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         DrawUtil.drawImage(this.splashLogo, 0, 0, 16773120);
      } else if (this.elapsed < 7500L) {
         GameConfig.graphics.setColor(GameConfig.backgroundColor);
         GameConfig.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         // First phase: progress grows by delta/15000 each frame, so 15 seconds would cover the
         // whole route. From 0.23 it reaches 0.323 after about 1.4 seconds and is clamped there.
         if (this.elapsed < 4000L && this.progress < 0.323F) {
            this.progress += (float)this.delta / 15000.0F;
            if (this.progress > 0.323F) {
               this.progress = 0.323F;
            }

            this.updateCamera();
         }

         // After five seconds the car moves on from 0.323 toward 0.43, about 1.6 seconds of
         // motion. No clamp applies here, so progress can pass 0.43 by one frame's increment.
         if (this.elapsed > 5000L && this.progress < 0.43F) {
            this.progress += (float)this.delta / 15000.0F;
            this.updateCamera();
         }

         this.renderScene();
         DrawUtil.drawImage(this.topBar, 0, 0, 5591040);
         DrawUtil.drawImage(this.bottomBar, 0, 0, 10063872);
         // Logos appear only once the car has reached the first stop. The text image is drawn only
         // on screens at least 176 pixels wide.
         if (this.progress >= 0.323F) {
            DrawUtil.drawImage(this.logo, ImageLoader.scaleX(10), ImageLoader.scaleY(10), 6709248);
            DrawUtil.drawImage(this.studioLogo, ImageLoader.scaleX(5), ImageLoader.scaleY(5), 11182080);
            if (GameConfig.screenWidth >= 176) {
               DrawUtil.drawImage(this.splashText, ImageLoader.scaleX(5), ImageLoader.scaleY(5), 10063872);
            }
         }
      } else {
         // Between 7.5 and 11.5 seconds the partner logo is shown on white.
         if (this.elapsed < 11500L) {
            GameConfig.graphics.setColor(16777215);
            GameConfig.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            DrawUtil.drawImage(this.partnerLogo, 0, 0, 16773120);
            return;
         }

         // After 11.5 seconds the global state is set to 0 and screen 1 replaces this one.
         GameConfig.state = 0;
         GameConfig.screenManager.setScreen(GameConfig.screens[1]);
      }

   }

   /**
    * Stops the music. update keeps being called but only resyncs its timestamps until resume.
    */
   public final void pause() {
      this.paused = true;
      GameConfig.soundPlayer.stop();
   }

   public final void resume() {
      this.paused = false;
      GameConfig.soundPlayer.resume();
   }
}
