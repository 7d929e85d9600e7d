/*
 * A scene actor that draws a loaded M3G group with depth testing and depth writing switched off.
 * The constructor loads an encrypted .m3g resource and keeps the first Group it finds as the root.
 * render fills the actor's matrix by way of the camera's world transform and queues the actor;
 * updateMatrix later draws the root through the shared Graphics3D with that matrix. Copies made by
 * buildNode share the same root node. setMaterial walks the group tree and swaps textures on every
 * textured submesh.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class Sprite extends Actor {
   /**
    * Shared by all sprites and created by the first constructor call; copies are made from an
    * existing sprite, so it already exists for them.
    */
   private static CompositingMode compositingMode;
   private Node rootNode;
   /**
    * transform and matrix are static scratch buffers reused by every sprite's draw.
    */
   private static Transform transform = new Transform();
   private static float[] matrix = new float[16];

   public Sprite(String name, String modelPath) {
      super(name);
      this.loadModel(modelPath);
      super.layer = 0;
      if (compositingMode == null) {
         compositingMode = new CompositingMode();
         compositingMode.setDepthTestEnable(false);
         compositingMode.setDepthWriteEnable(false);
      }

   }

   private Sprite(Sprite source) {
      super(source.name + "Copy");
      super.layer = 0;
      this.rootNode = source.rootNode;
      super.parent = source.parent;
      super.enabled = source.enabled;
   }

   private void loadModel(String path) {
      try {
         byte[] data;
         // Objects are searched in load order and the first Group becomes the root. If loading
         // throws, the root is set to null; if no Group is found, it keeps its default value.
         Object3D[] objects = Loader.load(data = ImageLoader.loadEncryptedBytes(path + ".m3g"), 0);

         for(int i = 0; i < objects.length; ++i) {
            if (objects[i] instanceof Group) {
               this.rootNode = (Node)objects[i];
               return;
            }
         }
      } catch (Exception e) {
         this.rootNode = null;
      }
   }

   public final void updateMatrix() {
      super.localMatrix.setMatrix(matrix);
      // Zeroes entries 3, 7 and 11 of the row-major 4x4 matrix, which hold the translation column,
      // so the model is drawn without translation.
      matrix[3] = matrix[7] = matrix[11] = 0.0F;
      transform.set(matrix);
      Graphics3DRenderer.graphics3D.render(this.rootNode, transform);
   }

   public final void render(Camera camera, RenderQueue queue) {
      if (super.enabled) {
         // The matrix is refreshed only while enabled; disabled sprites are neither updated nor
         // queued.
         super.localMatrix = camera.worldTransform.invert(super.localMatrix);
         queue.addItem(super.layer, this);
      }
   }

   public final SceneObject buildNode() {
      return new Sprite(this);
   }

   /**
    * Casts the material to TextureLoader and the root to Group; any other type makes the cast
    * throw.
    */
   public final void setMaterial(Material material) {
      this.applyTextureSet((Group)this.rootNode, ((TextureLoader)material).textures);
   }

   private void applyTextureSet(Group group, Texture2D[] textures) {
      for(int i = 0; i < group.getChildCount(); ++i) {
         Node child;
         Appearance appearance;
         if ((child = group.getChild(i)) instanceof Mesh) {
            // The mesh's user ID picks which texture from the set it receives.
            int userId = ((Mesh)child).getUserID();

            // Every submesh loses its material and gets the shared compositing mode, whether or
            // not it is textured.
            for(int j = 0; j < ((Mesh)child).getSubmeshCount(); ++j) {
               (appearance = ((Mesh)child).getAppearance(j)).setMaterial(null);
               appearance.setCompositingMode(compositingMode);
               // Only submeshes that already have a texture in unit 0 are changed. A user ID past
               // the end of the array falls back to the first texture; ID 5 with three textures
               // uses textures[0]. A null set clears the texture.
               if (appearance.getTexture(0) != null) {
                  if (textures != null) {
                     if (userId < textures.length) {
                        appearance.setTexture(0, textures[userId]);
                     } else {
                        appearance.setTexture(0, textures[0]);
                     }
                  } else {
                     appearance.setTexture(0, (Texture2D)null);
                  }
               }
            }
         } else if (child instanceof Group) {
            // Recurses into nested groups, so meshes at any depth are processed.
            this.applyTextureSet((Group)child, textures);
         }
      }

   }
}
