public final class LapTracker
        implements RaceStatus
{

    // checkpoint coordinates as x/y pairs
    private int[] waypoints;
    private int next;
    public int lapsTotal;
    public int rank;
    private Car car;

    public final boolean isFinished()
    {
        return finished;
    }
    private boolean finished;
    public int currentLap;
    private long lastTime;
    public long elapsedTime;

    public LapTracker(final int[] a, final int lapsTotal, final Car car)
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
            if (lastTime != -1)
            {
                elapsedTime += timestamp - lastTime;
            }
            lastTime = timestamp;

            if (Math.abs(car.chassis.getX() - waypoints[2 * next]) < 1000 && Math.abs(car.chassis.getY() - waypoints[2 * next + 1]) < 1000)
            {
                next++;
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

    public final int getSpeed()
    {
        if ((Level.currentTrack == null) || (car.physics == null))
        {
            return 0;
        }
        return 60 * car.physics.segment / Level.currentTrack.length;
    }

    public final int getRank()
    {
        return rank;
    }

    public final int getCurrentLap()
    {
        return currentLap;
    }

    public final int getCarSegment()
    {
        return car.physics.segment;
    }

    public final int getCarProgress()
    {
        return car.physics.getProgress();
    }

    public final void setRank(int rank)
    {
        this.rank = rank;
    }

    public final long getElapsedTime()
    {
        return elapsedTime;
    }

    public final void advanceRank()
    {
        rank++;
    }
}
