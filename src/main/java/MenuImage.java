/*
 * A menu element that draws an image at a settable position and then runs its parent trigger's
 * update. The image is loaded once in the constructor. If loading fails, the element keeps a null
 * image, reports zero size and skips drawing. How it draws depends on the global
 * MenuSequence.textAlign: plain drawImage, or drawRegion over the whole image with transform value
 * 5 or 6.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuImage extends ActionTrigger {
   private Image image;
   private Graphics graphics;
   private int posX;
   private int posY;
   private int width;
   private int height;

   /**
    * layer and target go to ActionTrigger; the graphics context is kept and used for every draw.
    */
   public MenuImage(Graphics graphics, String path, int x, int y, short layer, EventTarget target) {
      super(target, layer);
      this.graphics = graphics;

      try {
         // Any load failure is swallowed, and width and height below then fall back to 0.
         this.image = ImageLoader.loadEncryptedImage(path);
      } catch (Exception e) {
         this.image = null;
      }

      this.posX = x;
      this.posY = y;
      if (this.image != null) {
         this.width = this.image.getWidth();
         this.height = this.image.getHeight();
      } else {
         this.height = 0;
         this.width = 0;
      }
   }

   public final boolean isEnabled() {
      return true;
   }

   public final void update() {
      if (this.image != null) {
         try {
            // Any other textAlign value draws nothing. Drawing exceptions are ignored, so
            // super.update still runs.
            switch (MenuSequence.textAlign) {
               case 0:
                  this.graphics.drawImage(this.image, this.posX, this.posY, 0);
                  break;
               case 1:
                  this.graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), 5, this.posX, this.posY, 0);
                  break;
               case 2:
                  this.graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), 6, this.posX, this.posY, 0);
            }
         } catch (Exception e) {
         }
      }

      super.update();
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getX() {
      return this.posX;
   }

   public final int getY() {
      return this.posY;
   }

   public final void setX(int x) {
      this.posX = x;
   }

   public final void setY(int y) {
      this.posY = y;
   }
}
