/**
 * Base for scene graph nodes, each with a local transform, a world transform and a bounding
 * volume, linked to siblings and to a parent container. The translate, position, scale, rotation,
 * transform and axes setters change the local transform, set dirty and call markDirty, which flags
 * needsUpdate here and then asks the parent to do the same. Position, origin and extent queries
 * read the world transform, so they show the result of the last update, not local edits still
 * pending. Subclasses supply rendering, updating and the text description that toString uses.
 */
public abstract class SceneObject {
   public String name;
   public SceneObject nextSibling;
   public NodeContainer parent = null;
   public boolean enabled;
   public boolean dirty;
   public boolean needsUpdate;
   public Camera2 localTransform;
   public Camera2 worldTransform;
   public ViewVolume bounds;

   public abstract void render(Camera camera, RenderQueue queue);

   public SceneObject(String name) {
      this.name = name;
      this.enabled = true;
      this.localTransform = new Camera2();
      this.worldTransform = new Camera2();
      this.bounds = new ViewVolume();
      // New nodes start dirty and needing update, so the first update pass computes their world
      // transform.
      this.dirty = true;
      this.needsUpdate = true;
   }

   public SceneObject() {
      // Falls back to a fixed placeholder name.
      this("<GraphNode>");
   }

   public abstract void update(boolean enabled);

   /**
    * Sets needsUpdate on this node, then asks the parent, if there is one, to mark itself as well.
    */
   public final void markDirty() {
      this.needsUpdate = true;
      if (this.parent != null) {
         this.parent.markDirty();
      }

   }

   public final String toString() {
      return this.describe("", 0);
   }

   public abstract String describe(String indent, int depth);

   public final void translate(int x, int y, int z) {
      this.localTransform.translate(x, y, z);
      this.dirty = true;
      this.markDirty();
   }

   public final void setPosition(int x, int y, int z) {
      this.localTransform.setPosition(x, y, z);
      this.dirty = true;
      this.markDirty();
   }

   public final Cursor transformPoint(Cursor point) {
      return this.localTransform.transformPoint(point);
   }

   public final Cursor inverseTransformPoint(Cursor point) {
      // Uses the world transform, whereas transformPoint uses the local transform.
      return this.worldTransform.transformPoint(point);
   }

   public final Cursor getPosition() {
      return this.worldTransform.getPosition();
   }

   public final int getOriginX() {
      return this.worldTransform.getOriginX();
   }

   public final int getOriginY() {
      return this.worldTransform.getOriginY();
   }

   public final int getOriginZ() {
      return this.worldTransform.getOriginZ();
   }

   public final int getExtentX() {
      return this.worldTransform.getExtentX();
   }

   public final int getExtentY() {
      return this.worldTransform.getExtentY();
   }

   public final int getExtentZ() {
      return this.worldTransform.getExtentZ();
   }

   /**
    * Sets the layer on both transforms and, unlike the other setters, does not mark the node
    * dirty.
    */
   public final void setLayer(short layer) {
      this.localTransform.setLayer(layer);
      this.worldTransform.setLayer(layer);
   }

   public final void scale(int x, int y, int z) {
      this.localTransform.scale(x, y, z);
      this.dirty = true;
      this.markDirty();
   }

   /**
    * Passes the angles to the local transform's rotate method, then marks the node dirty like the
    * other setters.
    */
   public final void setRotation(int x, int y, int z) {
      this.localTransform.rotate(x, y, z);
      this.dirty = true;
      this.markDirty();
   }

   public final Cursor getLocalPosition() {
      return this.localTransform.getLocalPosition();
   }

   public final void setTransform(Camera2 transform) {
      this.localTransform.setTransform(transform);
      this.dirty = true;
      this.markDirty();
   }

   public final void setAxes(Cursor xAxis, Cursor yAxis, Cursor zAxis) {
      this.localTransform.setAxes(xAxis, yAxis, zAxis);
      this.dirty = true;
      this.markDirty();
   }
}
