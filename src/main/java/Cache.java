/**
 * The battle map's hex geometry and the questions the move and attack rules ask of it. Odd rows
 * sit half a cell to the right; directions run 0 north-east, 1 east, 2 south-east, 3 south-west,
 * 4 west, 5 north-west.
 */
public final class Cache {
    /**
     * The column change depends on the row's parity, which is why there are two dx tables:
     * direction 0 keeps the column from an even row but adds one from an odd row.
     */
    static final int[] rowDy = {-1, 0, 1, 1, 0, -1};
    static final int[] evenRowDx = {0, 1, 0, -1, -1, -1};
    static final int[] oddRowDx = {1, 1, 1, 0, -1, 0};

    private final GameCanvas owner;
    private final int width;
    private final int height;
    /**
     * One terrain index per cell, at col + row * width.
     */
    public short[] tiles;

    Cache(GameCanvas owner, int width, int height, short[] tiles, LevelData sideA, LevelData sideB) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.tiles = tiles;
    }

    // A cell off the grid, or one whose terrain the move class cannot cross, cannot be entered
    final boolean canEnter(int tile, int moveClass) {
        // A negative move cost marks terrain the class cannot cross.
        return tile >= 0 && tile < width * height && owner.moveCosts[moveClass][tiles[tile]] >= 0;
    }

    /**
     * Each unit takes four shorts; the first two are its column and row.
     */
    final boolean isUnoccupied(int tile, int count, short[] units) {
        for (int i = 0; i < count; i++) {
            if (units[i << 2] + units[(i << 2) + 1] * width == tile) {
                return false;
            }
        }
        return true;
    }

    // A shot is stopped by any cell on the line between the two centres that no move class can cross
    final boolean isReachable(int fromCol, int fromRow, int toCol, int toRow) {
        // Cell centres in pixels: cells are 36 wide and 32 high, and odd rows are shifted 18.
        int x0 = fromCol * 36 + (fromRow & 1) * 18;
        int y0 = fromRow * 32;
        int x1 = toCol * 36 + (toRow & 1) * 18;
        int y1 = toRow * 32;
        // The line is sampled about every 8 pixels of x plus y distance. From (0, 0) to (72, 32)
        // that gives 13 steps and samples 1 to 12. Neighbouring cells with fewer than 2 steps
        // check nothing.
        int steps = (Math.abs(x1 - x0) + Math.abs(y1 - y0)) / 8;
        for (int i = 1; i < steps; i++) {
            int y = y0 + (y1 - y0) * i / steps;
            int row = (y + 16) / 32;
            int col = (x0 + (x1 - x0) * i / steps - (row & 1) * 18 + 18) / 36;
            // The two end cells are skipped, so a shooter or target on terrain that cannot be
            // crossed never blocks its own shot.
            if ((col != fromCol || row != fromRow) && (col != toCol || row != toRow) && !passable(col + row * width)) {
                return false;
            }
        }
        return true;
    }

    private boolean passable(int tile) {
        for (int moveClass = 0; moveClass < owner.moveCosts.length; moveClass++) {
            if (canEnter(tile, moveClass)) {
                return true;
            }
        }
        return false;
    }
}
