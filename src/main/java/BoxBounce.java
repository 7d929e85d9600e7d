/**
 * Treats a rectangle in the horizontal plane as a raised floor whose level is the restitution
 * value. The constructor stores each bound twice. The origin copies never change, and setRange
 * rebuilds the live bounds as origin plus an offset: an origin of 0..4096 with x 8192 gives
 * 8192..12288. canAccept reads the floats from index to index+9 and the flag dirty[index / 10].
 * When entries 4 and 6 lie strictly inside and entry 5 is below the floor, it lifts entry 5 to the
 * floor, moves entries 7 to 9 toward 4 to 6 by ref.length, sets the flag and returns true. When
 * the point is inside but not below, it clears the flag and returns false. calcValue runs the same
 * strict test on integer coordinates and raises acc to the truncated floor level.
 */
public final class BoxBounce implements Handler {
    // Config
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private float restitution;

    // Config state
    private float originMinX;
    private float originMaxX;
    private float originMinY;
    private float originMaxY;

    // Constructor
    public BoxBounce(final float minX, final float maxX, final float minY, final float maxY, final float restitution) {
            this.minX = minX;
            originMinX = minX;
            this.maxX = maxX;
            originMaxX = maxX;

            this.minY = minY;
            originMinY = minY;
            this.maxY = maxY;
            originMaxY = maxY;

            this.restitution = restitution;
    }

    // Test Handler
    public final boolean canAccept(final MeshData ref, final int index) {
            if (ref.points[index + 4] > minX && ref.points[index + 4] < maxX) {
                    if (ref.points[index + 6] > minY && ref.points[index + 6] < maxY) {

                            if (ref.points[index + 5] < restitution) {
                                    ref.points[index + 5] = restitution;
                                    ref.points[index + 7] += (ref.points[index + 4] - ref.points[index + 7]) * ref.length;
                                    ref.points[index + 8] += (ref.points[index + 5] - ref.points[index + 8]) * ref.length;
                                    ref.points[index + 9] += (ref.points[index + 6] - ref.points[index + 9]) * ref.length;

                                    ref.dirty[index / 10] = true;
                                    return true;
                            }
                            else {
                                    ref.dirty[index / 10] = false;
                            }
                    }
            }
            return false;
    }


    // Init Handler Limits
    public final void setRange(int x, int z) {
            minX = originMinX + x;
            maxX = originMaxX + x;

            minY = originMinY + z;
            maxY = originMaxY + z;
    }


    // Height Provider
    public final int calcValue(int x, int y, int acc) {
            if (x > minX && x < maxX) {
                    if (y > minY && y < maxY) {
                            if (acc < restitution) {
                                    acc = (int) restitution;
                            }
                    }
            }
            return acc;
    }
}
