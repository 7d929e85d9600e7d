public final class LapCounter implements Trackable {
   private int[] checkpoints;
   private long lastTime;
   private int currentIndex;
   public boolean finished;
   public int totalLaps;
   public int lap;
   public int count;
   public long elapsedTime;

   public LapCounter(int[] checkpoints, int totalLaps) {
      this.checkpoints = checkpoints;
      this.lastTime = -1L;
      this.currentIndex = 1;
      this.finished = false;
      this.totalLaps = totalLaps;
      this.lap = 1;
      this.count = 4;
   }

   public final boolean isFinished() {
      return this.finished;
   }

   public final void update(long time) {
      if (!this.finished) {
         if (this.lastTime != -1L) {
            this.elapsedTime += time - this.lastTime;
         }

         this.lastTime = time;
         if (Math.abs(Engine.cameraNode.getOriginX() - this.checkpoints[2 * this.currentIndex]) < 1000 && Math.abs(Engine.cameraNode.getOriginZ() - this.checkpoints[2 * this.currentIndex + 1]) < 1000) {
            ++this.currentIndex;
            if (2 * this.currentIndex >= this.checkpoints.length) {
               if (this.lap == this.totalLaps) {
                  this.finished = true;
                  return;
               }

               this.currentIndex = 1;
               ++this.lap;
            }
         }

      }
   }

   public static int getSpeed() {
      return Level.route != null && Engine.player != null ? 60 * Engine.player.direction / Level.route.length : 0;
   }

   public final int getCount() {
      return this.count;
   }

   public final int getLap() {
      return this.lap;
   }

   public final int getRouteX() {
      return Engine.player.direction;
   }

   public final int getRouteY() {
      return Engine.player.distanceToTarget();
   }

   public final void setCount(int count) {
      this.count = count;
   }

   public final long getElapsedTime() {
      return this.elapsedTime;
   }

   public final void tick() {
      ++this.count;
   }
}
