/**
 * Tracks one car through a list of checkpoints: each update adds the time since the previous
 * timestamp and, once the chassis is near the next checkpoint, moves on to it, wrapping to a new
 * lap or finishing after the last one. Rank is only set from outside, while lap progress and
 * checkpoint come from the car's physics path index.
 */
public final class LapTracker
        implements Racer
{

    // checkpoint coordinates as x/y pairs
    private int[] waypoints;
    /**
     * Next checkpoint pair; starts and restarts at 1, so pair 0 is never a target.
     */
    private int next;
    public int lapsTotal;
    public int rank;
    private CarBuilder car;

    public final boolean isFinished()
    {
        return finished;
    }
    private boolean finished;
    public int currentLap;
    private long lastTime;
    public long elapsedTime;

    public LapTracker(final int[] a, final int lapsTotal, final CarBuilder car)
    {
        this.waypoints = a;
        lastTime = -1;
        next = 1;
        finished = false;

        this.lapsTotal = lapsTotal;
        currentLap = 1;

        this.car = car;

        rank = 1;

        elapsedTime = 0;
    }

    public final void update(final long timestamp)
    {
        if (!finished)
        {
            // -1 means no earlier timestamp, so the first call only records one.
            if (lastTime != -1)
            {
                elapsedTime += timestamp - lastTime;
            }
            lastTime = timestamp;

            // Near means within 1000 on both x and z, a square test rather than a distance.
            if (Math.abs(car.chassisNode.getOriginX() - waypoints[2 * next]) < 1000 && Math.abs(car.chassisNode.getOriginZ() - waypoints[2 * next + 1]) < 1000)
            {
                next++;
                // With 8 values (4 pairs), passing pair 3 sets next to 4, and 8 >= 8 ends the lap.
                if (2 * next >= waypoints.length)
                {
                    if (currentLap == lapsTotal)
                    {
                        finished = true;
                        return;
                    }
                    next = 1;
                    currentLap++;
                }
            }
        }
    }

    public final int getLapProgress()
    {
        if ((Level.currentTrack == null) || (car.physics == null))
        {
            return 0;
        }
        return 60 * car.physics.pathIndex / Level.currentTrack.pointCount;
    }

    public final int getRank()
    {
        return rank;
    }

    public final int getLap()
    {
        return currentLap;
    }

    public final int getCheckpoint()
    {
        return car.physics.pathIndex;
    }

    public final int getProgress()
    {
        return car.physics.distanceToTarget();
    }

    public final void setRank(int rank)
    {
        this.rank = rank;
    }

    public final long getFinishTime()
    {
        return elapsedTime;
    }

    public final void advanceRank()
    {
        rank++;
    }
}
