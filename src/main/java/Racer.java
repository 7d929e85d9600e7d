/** A racer's lap state as LevelScene ranks it: LapCounter (the player) and LapTracker (a computer car). */
public interface Racer {
	/**
	 * These are the values LevelScene ranks racers by.
	 */
	boolean isFinished();

	long getFinishTime();

	int getLap();

	int getCheckpoint();

	int getProgress();

	void setRank(int rank);

	void advanceRank();

	int getRank();
}
