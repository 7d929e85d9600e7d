/**
 * Tracks a racer's laps, rank and elapsed race time across repeated update calls. update adds the
 * time between calls and walks a flat array of x,z checkpoint pairs, moving on when the camera
 * node is within 1000 units of the current pair on both axes. After the last pair it either starts
 * the next lap or marks the race finished. Rank is set or incremented from outside, and the
 * checkpoint and progress queries read the player held by Engine.
 */
public final class LapCounter implements Racer {
   private int[] checkpoints;
   private long lastTime;
   private int currentIndex;
   public boolean finished;
   public int lapsTotal;
   public int currentLap;
   public int rank;
   public long elapsedTime;

   public LapCounter(int[] checkpoints, int totalLaps) {
      this.checkpoints = checkpoints;
      // -1 means no earlier time exists, so the first update adds nothing to elapsedTime.
      this.lastTime = -1L;
      // Starting at index 1 means pair 0, at entries 0 and 1, is never tested, neither now nor
      // after a lap wraps back to 1.
      this.currentIndex = 1;
      this.finished = false;
      this.lapsTotal = totalLaps;
      this.currentLap = 1;
      this.rank = 4;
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
         // Checkpoint i is the pair at entries 2i and 2i+1. With currentIndex 3, for example, the
         // camera must be within 1000 of checkpoints[6] in x and checkpoints[7] in z.
         if (Math.abs(Engine.cameraNode.getOriginX() - this.checkpoints[2 * this.currentIndex]) < 1000 && Math.abs(Engine.cameraNode.getOriginZ() - this.checkpoints[2 * this.currentIndex + 1]) < 1000) {
            ++this.currentIndex;
            // With 8 entries (4 pairs), reaching index 4 gives 8 >= 8, so the lap is complete.
            if (2 * this.currentIndex >= this.checkpoints.length) {
               if (this.currentLap == this.lapsTotal) {
                  this.finished = true;
                  return;
               }

               this.currentIndex = 1;
               ++this.currentLap;
            }
         }

      }
   }

   public static int getLapProgress() {
      // Scales the player's next checkpoint to 0..60 over the route's point count, multiplying
      // before the integer division; checkpoint 5 of 20 gives 15. Returns 0 when there is no route
      // or no player.
      return Level.route != null && Engine.player != null ? 60 * Engine.player.nextCheckpoint / Level.route.pointCount : 0;
   }

   public final int getRank() {
      return this.rank;
   }

   public final int getLap() {
      return this.currentLap;
   }

   public final int getCheckpoint() {
      return Engine.player.nextCheckpoint;
   }

   public final int getProgress() {
      return Engine.player.getCheckpointDistance();
   }

   public final void setRank(int rank) {
      this.rank = rank;
   }

   public final long getFinishTime() {
      return this.elapsedTime;
   }

   public final void advanceRank() {
      ++this.rank;
   }
}
