import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {

    public GameState renderer;

    public GameScreen midlet2;

    public int difficulty;

    public int loopCount;

    public int playCount;

    public int musicVolume;

    private int rowLimitPx;

    private int touchEndY;

    public int pushes;

    static long integrityCheckD = -285784458L;

    public Random random;

    public short[] boxPosB;

    public boolean initialized;

    public short[] unitData;

    public int blockLimit;

    public int mapHeight2;

    public short[] cellCodes;

    public Cache cache;

    public byte[][] gridRows;

    public short[] actionQueue;

    public byte[] keyMap;

    public boolean running;

    public int currentTrack;

    private static int[] columnOffsets;

    public int cursorCol;

    public int cursorPx;

    public int cursorRow;

    public int cursorPy;

    public Image[] images;

    private int swipeDir;

    private int bonusType;

    public int unitCount;

    public int boxCountB;

    public int mapWidth;

    public int width;

    public int height2;

    private Button dragButton;

    private Button bufferB;

    public static final byte[] dirOffsets;

    public static final boolean[] flagTable;

    public static final int[] intValues;

    public static final byte[][] byteRows;

    public static final short[] primaryShorts;

    public static final short[] secondaryShorts;

    public short lastKeyCode;

    public int dirX;

    public int dirY;

    public boolean hasSound;

    public short[] distances;

    public int cameraX;

    private Player musicPlayer;

    private int colLimitPx;

    public byte[] audioData;

    public int audioLength;

    private int gestureId;

    public int loopCount2;

    private static long integrityCheckA = 162494330L;

    static int integrityCheckB = 183730398;

    private static String[] labels;

    private static byte[] byteBuffer;

    private int originCol;

    public boolean[] activeFlags;

    private int inputMode;

    private int clipLeft;

    private int clipBottom;

    private int clipTop;

    private int clipBottom2;

    private static long integrityCheckC = 19526L;

    private String[] messages;

    private int touchY;

    private int fadeLevel;

    private int tileCount;

    private int touchStartX;

    private int holdTicks;

    private int stepCount;

    private static String[] hints;

    static String[] keyNames;

    private String[] imagePaths;

    static long checkOffset;

    /**
     * Sets up the viewport and per-tile work arrays for a mapWidth × mapHeight2 grid. Columns are
     * 36 px wide and rows 32 px apart. computePaths sizes its frontier to fadeLevel, a quarter of
     * tileCount, so no wave may hold more tiles than that.
     */
    private void initBoard(Button dragButton, Button bufferB) {
        tileCount = mapWidth * mapHeight2;
        this.dragButton = dragButton;
        this.bufferB = bufferB;
        distances = new short[tileCount];
        audioData = new byte[tileCount];
        fadeLevel = tileCount >> 2;

        // Visible columns: whole 36 px columns plus two, minus one when the leftover is under half
        // a column. With width 240: 240/36 = 6, leftover 24, so 8 columns.
        touchEndY = (width / 36) + 2;
        
        if ((width % 36) < 18) { 
            touchEndY--;
        }

        // Highest column origin that still fills the view, never below 0. With mapWidth 20 and 8
        // visible columns it is 13.
        touchY = (mapWidth - touchEndY) + 1;
        if (touchY < 0) {
            touchY = 0;
        }
        // Largest pixel offset allowed at the last column origin. With width 240 it is 36 - 24 =
        // 12.
        colLimitPx = 36 - (width % 36);

        // Visible rows and the highest row origin, as for columns. With height2 320 that is 12
        // rows, and rowLimitPx = 40 - 0 - 8 + 1 = 33.
        swipeDir = (height2 / 32) + 2;
        touchStartX = (mapHeight2 - swipeDir) + 1;
        if (touchStartX < 0) {
            touchStartX = 0;
        }
        rowLimitPx = (40 - (height2 % 32)) - 8 + 1;

        originCol = 1;
        holdTicks = 1;

        // Starting pixel offsets within the first visible column and row; tileX and tileY subtract
        // them.
        gestureId = 18;
        inputMode = 8;

        // Drawing window in view-relative tiles. An extra tile at -1 is drawn on each side except
        // at the map edge, where the window starts at 0. scrollToCursor recomputes it the same
        // way.
        clipLeft = -1;
        clipTop = -1;
        clipBottom = swipeDir;
        clipBottom2 = touchEndY;
        if (originCol == 0) {
            clipLeft = 0;
        }
        if (originCol == touchY) {
            clipBottom2 = touchEndY - 1;
        }
        if (holdTicks == 0) {
            clipTop = 0;
        }
        if (holdTicks == touchStartX) {
            clipBottom = swipeDir - 1;
        }

        blockLimit = 0;
        cursorCol = 0;
        cursorRow = 0;
        
        actionQueue = new short[12];
        musicVolume = 0;
        
        keyMap = new byte[12];
        lastKeyCode = 0;
        
        loopCount = 1;
        playCount = 1;

        // Empty-bodied loop that raises playCount until 40/(playCount+1) is no longer above
        // 36/(loopCount+1) = 18. From 1: 20 > 18, so it stops at 2 (40/3 = 13).
        for (int step = 36 / (loopCount + 1), 
                 limit = 40 / (playCount + 1); limit > step; 
             
             playCount++, limit = 40 / (playCount + 1));
        
        initialized = true;
    }

    /**
     * Draws one entry of heights, four shorts per entry starting at i: column, row, kind in the
     * low 13 bits, and energy. Entries outside the clip window are skipped.
     */
    private void drawTile(Graphics g, short[] heights, BoxState tile, Button overlayBtn, Button tileBtn, int[] tileHeightPal, int tileHeightNum, int i, byte[] offXPal, byte[] offYPal) {
        int x;
        int y;
        int col = heights[i] - originCol;
        int row = heights[i + 1] - holdTicks;
        int kind = heights[i + 2] & 8191;
        short energy = heights[i + 3];
        byte energyAlpha;
        
        if (row < clipBottom && col < clipBottom2 &&
                row >= clipTop && col >= clipLeft) {
            
            int rowShift;
            // Odd absolute rows sit half a column (18 px) to the right.
            if ((row + holdTicks & 1) != 0) {
                rowShift = 18; 
            } else {
                rowShift = 0;
            }
            
            // Energy above 2 selects draw variant 2 and mirrors the second frame's placement.
            if (energy > 2) {
                energyAlpha = 2;
            } else {
                energyAlpha = 0;
            }
            
            x = (col * 36) - gestureId + rowShift;
            y = (row << 5) - inputMode;
            
            if (kind < 3) {
                int color = 0;
                byte tx = 0;
                byte ty = 0;
                byte offxp = 0;
                byte offyp = 0;
                byte secondOffY = 0;
                
                // Only the entry whose index matches tile.entryIndex follows the animation. Bit 0
                // of tile.flags chooses whether the animated part is the first or the second
                // frame.
                if (tile.entryIndex == tileHeightNum) {
                    
                    x += tile.offsetX;
                    y += tile.offsetY;
                    
                    if ((tile.flags & 1) == 0) {
                        color = (tile.animation.frames[tile.frame]);
                        tx = (byte) ((tileHeightPal[kind] & 16711680) >> 16);
                        ty = (tile.animation.offsetsX[tile.frame]);
                        offxp = (tile.animation.offsetsY[tile.frame]);

                        offyp = offXPal[kind];
                        secondOffY = offYPal[kind];
                    } else {
                        // Palette ints pack first frame in bits 24-31, second frame in 16-23, x
                        // offset in 8-15 and y offset in 0-7.
                        color = (tileHeightPal[kind] & -16777216) >> 24;
                        tx = (tile.animation.frames[tile.frame]);
                        ty = (byte) ((tileHeightPal[kind] & 65280) >> 8);
                        offxp = (byte) tileHeightPal[kind];
                        offyp = (tile.animation.offsetsX[tile.frame]);
                        secondOffY = (tile.animation.offsetsY[tile.frame]);
                    }
                } else {
                    color = (tileHeightPal[kind] & -16777216) >> 24;
                    
                    tx = (byte) ((tileHeightPal[kind] & 16711680) >> 16);
                    ty = (byte) ((tileHeightPal[kind] & 65280) >> 8);
                    offxp = (byte) tileHeightPal[kind];

                    offyp = offXPal[kind];
                    secondOffY = offYPal[kind];
                }
                
                int drawX = x + ty;
                int drawY = y + offxp;
                tileBtn.drawFrame(g, drawX, drawY, color, energyAlpha);
                
                if (energy > 2) {
                    
                    // Mirrored case: the second frame is placed from the right edge of the first
                    // frame instead of from its left.
                    drawX += (tileBtn.frameWidth(color) - offyp) - tileBtn.frameWidth(tx);
                } else {
                    drawX += offyp;
                }
                tileBtn.drawFrame(g, drawX, drawY + secondOffY, tx, energyAlpha);
            } else {
                int color = 0;
                
                if (tile.entryIndex == tileHeightNum) {
                    if (energy > 2) {
                        x = (x + tile.offsetX) - (tile.animation.offsetsX[tile.frame]);
                    } else {
                        x = (x + tile.offsetX) + (tile.animation.offsetsX[tile.frame]);
                    }
                    y += tile.offsetY + (tile.animation.offsetsY[tile.frame]);
                    color = (tile.animation.frames[tile.frame]);
                } else {
                    
                    color = (tileHeightPal[kind]);
                }
                overlayBtn.drawFrame(g, x + offXPal[kind], y + offYPal[kind], color, energyAlpha);
            }
        }
    }

    /**
     * Screen position of a tile's top-left corner. Example: col = originCol + 2, odd row,
     * gestureId 18 gives 72 - 18 + 18 = 72.
     */
    final int tileX(int col, int row) {
        return ((col - originCol) * 36) - gestureId + (((row & 1) != 0) ? 18 : 0);
    }

    final int tileY(int row) {
        return ((row - holdTicks) << 5) - inputMode;
    }

    /**
     * True only when both tiles fit entirely on screen, leaving room for a full 36 × 40 tile.
     */
    private boolean inBounds(int from, int to) {
        int fromCol = from % mapWidth;
        int fromRow = from / mapWidth;
        int toCol = to % mapWidth;
        int toRow = to / mapWidth;
        int fromX = tileX(fromCol, fromRow);
        int fromY = tileY(fromRow);
        int toX = tileX(toCol, toRow);
        int toY = tileY(toRow);
        
        // Check if both positions are within valid screen boundaries
        return fromX >= 0 && toX >= 0 && fromY >= 0 && toY >= 0
                && fromX < width - 36 && toX < width - 36 && fromY < height2 - 40 && toY < height2 - 40;
    }

    /**
     * Key -1 means no key. Keys 2, 4, 6 and 8 move down, left, right and up, always keeping the
     * cursor at least one tile in from every map edge. Returns true only when the cursor tile
     * changed.
     */
    final boolean moveCursor(int key) {
        if (key == -1) {
            return false;
        }

        int previous = blockLimit;
        switch (key) {
            case 2:
                if (cursorRow < mapHeight2 - 2) {
                    ++cursorRow;
                }
                break;
            case 4:
                if (cursorCol > 1) {
                    --cursorCol;
                }
                break;
            case 6:
                if (cursorCol < mapWidth - 2) {
                    ++cursorCol;
                }
                break;
            case 8:
                if (cursorRow > 1) {
                    --cursorRow;
                }
            default:
                break;
        }

        // Pixel anchor of the cursor: 18 px into the column and 20 px into the row.
        cursorPx = (cursorCol * 36) + 18;
        cursorPy = (cursorRow << 5) + 20;

        if ((cursorRow & 1) != 1) {
            cursorPx += 18;
        }

        blockLimit = cursorCol + cursorRow * mapWidth;
        updateBonusType();
        initialized = true;
        return blockLimit != previous;
    }

    /**
     * Sets bonusType from what lies under the cursor: a unit first, else a box, else -1. Cell
     * codes of 9 or more override it with 1000. Nothing changes unless the check against
     * keyNames[19] matches.
     */
    final void updateBonusType() {
        if (integrityCheckD != hashString(keyNames[19]) - checkOffset) {
            return;
        }
        int col = cursorCol;
        int row = cursorRow;
        bonusType = -1;
        int index;
        if ((index = findBoxIndex(col, row, unitCount, unitData)) < 0) {
            if ((index = findBoxIndex(col, row, boxCountB, boxPosB)) >= 0) {
                // Records are four shorts each and slot 3 holds the type.
                bonusType = boxPosB[(index << 2) + 3];
            }
        } else {
            bonusType = unitData[(index << 2) + 3];
        }

        if (cellCodes[col + row * mapWidth] >= 9) {
            bonusType = 1000;
        }
    }

    /**
     * Moves the cursor to a tile index and optionally scrolls it into view. Calls with the current
     * tile do nothing.
     */
    final void setCursor(int tile, boolean scroll) {
        if (tile != blockLimit) {
            int previousX;
            int previousY;
            blockLimit = tile;
            cursorCol = blockLimit % mapWidth;
            cursorRow = blockLimit / mapWidth;
            cursorPy = (cursorRow << 5) + 20;
            cursorPx = (cursorCol * 36) + 18;
            if ((cursorRow & 1) != 1) {
                cursorPx -= 18;
            }

            // Each scrollToCursor call moves at most one step, so it repeats until neither offset
            // changes.
            if (scroll) {
                // Keep scrolling until the view stops moving
                do {
                    previousX = gestureId;
                    previousY = inputMode;
                    scrollToCursor();
                } while (previousX != gestureId || previousY != inputMode);
            }

            updateBonusType();
            initialized = true;
        }
    }

    /**
     * Scrolls one step when the cursor is off screen or within a tile of an edge. The step is a
     * full column or row when the cursor is outside the view and 20 px when it is merely near the
     * edge.
     */
    final void scrollToCursor() {
        int dx = 0;
        int dy = 0;
        int col = blockLimit % mapWidth;
        int row = blockLimit / mapWidth;
        if (col < originCol && originCol > 0) {
            dx = -36;
        } else if (col <= originCol + 1 && originCol > 0) {
            dx = -20;
        } else if (col == originCol + touchEndY - 2) {
            dx = 36;
        } else if (col >= originCol + touchEndY - 1) {
            dx = 20;
        }

        if (row < holdTicks && holdTicks > 0) {
            dy = -32;
        } else if (row <= holdTicks + 1 && holdTicks > 0) {
            dy = -20;
        } else if (row == holdTicks + swipeDir - 2) {
            dy = 32;
        } else if (row >= holdTicks + swipeDir - 1) {
            dy = 20;
        }

        if (dx != 0 || dy != 0) {
            int stepY = dy;

            int stepX = dx;
            GameCanvas canvas = this;
            // If the full step is not allowed, its size shrinks by one pixel and is retried.
            // Crossing into the next column resets the offset to 0 and drops the remainder.
            while (stepX != 0) {
                int next;
                if ((next = canvas.gestureId + stepX) >= 36) {
                    if (canvas.originCol != canvas.touchY) {
                        ++canvas.originCol;
                        canvas.gestureId = 0;
                        stepX = 0;
                        canvas.initialized = true;
                    } else if (next < canvas.colLimitPx) {
                        canvas.gestureId = next;
                        canvas.initialized = true;
                        stepX = 0;
                    }
                } else if (next < 0) {
                    if (canvas.originCol != 0) {
                        --canvas.originCol;
                        canvas.gestureId = 36 + next;
                        canvas.initialized = true;
                        stepX = 0;
                    }
                } else if ((canvas.originCol != 0 || next >= 18) && (canvas.originCol != canvas.touchY || next < canvas.colLimitPx)) {
                    canvas.gestureId = next;
                    stepX = 0;
                    canvas.initialized = true;
                }

                if (stepX > 0) {
                    --stepX;
                }

                if (stepX < 0) {
                    ++stepX;
                }
            }

            // At the left or top map edge the offset is kept at least 30 px or 15 px respectively.
            if (canvas.originCol == 0 && canvas.gestureId < 30) {
                canvas.gestureId = 30;
            }

            while (stepY != 0) {
                int next;
                if ((next = canvas.inputMode + stepY) >= 32) {
                    if (canvas.holdTicks != canvas.touchStartX) {
                        ++canvas.holdTicks;
                        canvas.inputMode = 0;
                        stepY = 0;
                        canvas.initialized = true;
                    } else if (next < canvas.rowLimitPx) {
                        canvas.inputMode = next;
                        stepY = 0;
                        canvas.initialized = true;
                    }
                } else if (next < 0) {
                    if (canvas.holdTicks != 0) {
                        --canvas.holdTicks;
                        canvas.inputMode = 32 + next;
                        stepY = 0;
                        canvas.initialized = true;
                    }
                } else if ((canvas.holdTicks != 0 || next >= 8) && (canvas.holdTicks != canvas.touchStartX || next < canvas.rowLimitPx)) {
                    canvas.inputMode = next;
                    stepY = 0;
                    canvas.initialized = true;
                }

                if (stepY > 0) {
                    --stepY;
                }

                if (stepY < 0) {
                    ++stepY;
                }
            }

            if (canvas.holdTicks == 0 && canvas.inputMode < 15) {
                canvas.inputMode = 15;
            }

            // The clip window must follow every scroll, using the same rules as initBoard.
            canvas.clipLeft = -1;
            canvas.clipTop = -1;
            canvas.clipBottom = canvas.swipeDir;
            canvas.clipBottom2 = canvas.touchEndY;
            if (canvas.originCol == 0) {
                canvas.clipLeft = 0;
            }

            if (canvas.originCol == canvas.touchY) {
                canvas.clipBottom2 = canvas.touchEndY - 1;
            }

            if (canvas.holdTicks == 0) {
                canvas.clipTop = 0;
            }

            if (canvas.holdTicks == canvas.touchStartX) {
                canvas.clipBottom = canvas.swipeDir - 1;
            }

        }
    }

    /**
     * Returns -1 for indices outside the grid.
     */
    final int tileHeightAt(int tile) {
        return tile >= 0 && tile < tileCount ? cellCodes[tile] : -1;
    }

    /**
     * Neighbour of tile in direction 0-5 on a hex grid stored by rows. Returns -1 when the
     * neighbour falls off the grid, so columns never wrap to another row. Returns 0 unless the
     * check against keyNames[5] matches.
     */
    private static int neighborIndex(int tile, int dir, int cols, int rows) {
        if (integrityCheckA != hashString(keyNames[5]) - checkOffset) {
            return 0;
        }
        int col = 0;
        int row = 0;
        int shift = 0;
        
        row = tile / cols;
        col = tile % cols;
        // Odd and even rows of the hex grid use different column offsets
        if ((row & 1) != 0) {
            shift += Cache.oddRowDx[dir];
        } else {
            shift += Cache.evenRowDx[dir];
        }

        row += Cache.rowDy[dir];
        return col + shift >= 0 && col + shift < cols && row >= 0 && row < rows
                ? col + shift + row * cols : -1;
    }

    final int neighborTile(int tile, int dir) {
        if (integrityCheckB != hashString(keyNames[8]) - checkOffset) {
            return 0;
        }
        return neighborIndex(tile, dir, mapWidth, mapHeight2);
    }

    /**
     * Steps one place around the six directions, wrapping: 5 clockwise becomes 0. Input must be
     * 0-5.
     */
    private static int rotateDirection(int dir, boolean clockwise) {
        if (clockwise) {
            ++dir;
        } else {
            --dir;
        }

        if (dir < 0) {
            dir = 5;
        } else if (dir > 5) {
            dir = 0;
        }

        return dir;
    }

    /**
     * actionQueue holds musicVolume path entries whose low 13 bits are tile indices. Step 0 is the
     * start and costs nothing, and any blocked tile zeroes the budget. The path end is pushed onto
     * keyMap (12 slots), then distances are recomputed from that end with what is left.
     */
    final int extendPath(int unit, int unitType, int budget) {
        int tile;
        for (int step = 1; step < musicVolume; ++step) {
            if (isBlocked(tile = actionQueue[step] & 8191, unit, true)) {
                budget = 0;
            } else {
                budget -= gridRows[unitType][cellCodes[tile]];
            }
        }

        keyMap[lastKeyCode] = (byte) (musicVolume - 1);
        ++lastKeyCode;
        computePaths(unit, unitType, actionQueue[keyMap[lastKeyCode - 1]] & 8191, budget);
        return budget;
    }

    /**
     * Drops the first path entry. On an empty path the count stays 0.
     */
    final void removePathHead() {
        for (int index = 0; index < musicVolume - 1; ++index) {
            actionQueue[index] = actionQueue[index + 1];
        }

        if (musicVolume > 0) {
            --musicVolume;
        }

    }

    /**
     * True when target lies in the sector of the given range that begins at origin's neighbour in
     * direction dir. halfLeft and halfRight correct for the half-column shift between row
     * parities. Example: start on an even row with |dy| = 3 gives halfLeft 2 and halfRight 1.
     */
    public final boolean isInRange(int target, int origin, int range, int dir) {
        int start;
        if ((start = neighborTile(origin, dir)) < 0) {
            return false;
        }

        int startCol = start % mapWidth;
        int startRow = start / mapWidth;
        int targetCol = target % mapWidth;
        int targetRow = target / mapWidth;
        int dx = targetCol - startCol;
        int dy;
        int absDy;
        if ((dy = targetRow - startRow) < 0) {
            absDy = -dy;
        } else {
            absDy = dy;
        }

        int evenRow = 1 - (startRow & 1);
        int halfLeft = absDy + evenRow >> 1;
        int halfRight = absDy + (1 - evenRow) >> 1;
        switch (dir) {
            case 0:
                if (dy <= 0 && dy > -range) {
                    if (dx >= -halfLeft && dx < range - halfLeft) {
                        return true;
                    }

                    return false;
                }

                return false;
            case 1:
                if (absDy < range && dx >= halfRight) {
                    if (dx < range - halfLeft) {
                        return true;
                    }

                    return false;
                }

                return false;
            case 2:
                if (dy >= 0 && dy < range && dx >= -halfLeft) {
                    if (dx < range - halfLeft) {
                        return true;
                    }

                    return false;
                }

                return false;
            case 3:
                if (dy >= 0 && dy < range && dx > halfRight - range) {
                    if (dx <= halfRight) {
                        return true;
                    }

                    return false;
                }

                return false;
            case 4:
                if (absDy < range && dx <= 0 - halfLeft && dx > -range + halfRight) {
                    return true;
                }

                return false;
            case 5:
                if (dy <= 0 && dy > -range) {
                    if (dx > halfRight - range && dx <= halfRight) {
                        return true;
                    }

                    return false;
                }

                return false;
            default:
                return false;
        }
    }

    /**
     * Distance between two directions around the six-step ring. Example: 1 and 5 differ by 4, so
     * the result is 2.
     */
    static int wrappedDistance(int first, int second) {
        if (first > second) {
            second = first - second;
        } else {
            second -= first;
        }

        if (second > 3) {
            second = 6 - second;
        }

        return second;
    }

    /**
     * Hex steps between two offset-grid cells. Moving rowDiff rows reaches columns minCol to
     * maxCol for free, and each column beyond costs one more step. Example: (2,0) to (5,2) spans
     * columns 1-3, so the result is 2 + 2 = 4. Returns 0 unless the check against keyNames[17]
     * matches.
     */
    private static int hexDistance(int col1, int row1, int col2, int row2) {
        if (integrityCheckC != hashString(keyNames[17]) - checkOffset) {
            return 0;
        }
        int rowDiff;
        if ((rowDiff = row1 - row2) < 0) {
            rowDiff = -rowDiff;
        }

        int vertical = 0;
        int horizontal = 0;
        if (rowDiff == 0) {
            if ((horizontal = col1 - col2) < 0) {
                horizontal = -horizontal;
            }
        } else {
            vertical = rowDiff;
            int minCol;
            int maxCol;
            if (row1 % 2 == row2 % 2) {
                minCol = col1 - rowDiff / 2;
                maxCol = col1 + rowDiff / 2;
            } else if (row1 % 2 == 0) {
                minCol = col1 - rowDiff / 2;
                maxCol = col1 + (rowDiff / 2 + 1);
            } else {
                minCol = col1 - (rowDiff / 2 + 1);
                maxCol = col1 + rowDiff / 2;
            }

            if (col2 < minCol) {
                horizontal = minCol - col2;
            } else if (col2 > maxCol) {
                horizontal = col2 - maxCol;
            }
        }

        return vertical + horizontal;
    }

    /**
     * Fills distances with the cheapest cost from startTile within budget, -1 where unreached.
     * audioData gets the direction of the last step into each tile. A tile can be queued again in
     * a later wave when a cheaper cost is found. notQueued is reset each wave so a tile is queued
     * at most once per wave.
     */
    private void computePaths(int unit, int unitType, int startTile, int budget) {
        byte blockedCost = getTerrainWeight(unit, unitData[(unit << 2) + 2] & 8191, true);
        short[] current = new short[fadeLevel];
        short[] next = new short[fadeLevel];
        boolean[] notQueued = new boolean[tileCount];

        for (int tile = 0; tile < tileCount; ++tile) {
            distances[tile] = -1;
        }

        next[0] = (short) startTile;
        short count = 1;
        distances[startTile] = 0;
        int nextCount;
        // Breadth-first relaxation of movement costs, wave by wave
        for (; count > 0; count = (short) nextCount) {
            for (int index = count - 1; index >= 0; --index) {
                current[index] = next[index];
            }

            short remaining = count;

            for (int tile = tileCount - 1; tile >= 0; --tile) {
                notQueued[tile] = true;
            }

            nextCount = 0;
            while (remaining > 0) {
                --remaining;
                short tile = current[remaining];
                short distance = distances[tile];

                for (int dir = 0; dir <= 5; ++dir) {
                    int neighbor = neighborTile(tile, dir);
                    if (cache.canEnter(neighbor, unitType) && cache.isUnoccupied(neighbor, boxCountB, boxPosB)) {
                        byte cost = gridRows[unitType][cellCodes[neighbor]];
                        // Blocked tiles cost blockedCost instead of their terrain cost.
                        if (isBlocked(neighbor, unit, true)) {
                            cost = blockedCost;
                        }

                        if ((distances[neighbor] < 0 || distance + cost < distances[neighbor])
                                && distance + cost <= budget) {
                            distances[neighbor] = (short) (distance + cost);
                            audioData[neighbor] = (byte) dir;
                            if (notQueued[neighbor]) {
                                next[nextCount] = (short) neighbor;
                                ++nextCount;
                                notQueued[neighbor] = false;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * True when a box (byBoxes) or unit adjacent to tile has its activeFlags entry set. The flag
     * index packs one index times 64 plus the other, which assumes both are below 64.
     */
    public final boolean isBlocked(int tile, int unit, boolean byBoxes) {
        for (int dir = 0; dir <= 5; ++dir) {
            int neighbor;
            if ((neighbor = neighborTile(tile, dir)) >= 0) {
                int index;
                if (byBoxes) {
                    index = findBoxAt(neighbor, boxCountB, boxPosB);
                } else {
                    index = findBoxAt(neighbor, unitCount, unitData);
                }
                if (index >= 0) {
                    int flag;
                    if (byBoxes) {
                        flag = unit + (index << 6);
                    } else {
                        flag = index + (unit << 6);
                    }

                    if (activeFlags[flag]) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Draws white text glyph by glyph, each clipped to 11 × 11 and advanced by its width plus 1.
     * Strings whose y is off screen are skipped, and the clip is always reset to the full screen
     * afterwards.
     */
    public final void drawString(Graphics g, String str, int x, int y) {
        byte i = 0;
        g.setColor(16777215);
        if (y >= 0 && y < height2) {
            for (int index = 0; index < str.length(); index++) {
                char c = str.charAt(index);
                g.setClip(x, y - 2, 11, 11);
                i = (byte) drawGlyph(g, c, x, y - 2);
                x += i + 1;
            }
        }
        g.setClip(0, 0, width, height2);
    }

    /**
     * Measures with drawGlyph on a null Graphics, so it must stay in step with drawString. The
     * result includes one trailing pixel.
     */
    public static int stringWidth(String str) {
        int i = 0;
        for (int index = 0; index < str.length(); index++) {
            char c = str.charAt(index);
            i += 1 + drawGlyph(null, c, 0, 0);
        }
        return i;
    }

    /**
     * Each release step has its own catch so a failure in one still lets the later ones run. The
     * player is dropped and the pending-track state cleared in every case.
     */
    public final synchronized void stopMusic() {
        try {
            currentTrack = -1;
            if (musicPlayer != null) {
                try {
                    musicPlayer.removePlayerListener(renderer);
                } catch (Exception e) {
                    /* empty */
                }
                try {
                    musicPlayer.stop();
                } catch (IllegalStateException illegalstateexception) {
                    /* empty */
                } catch (MediaException mediaexception) {
                    /* empty */
                }
                try {
                    musicPlayer.deallocate();
                } catch (IllegalStateException illegalstateexception) {
                    /* empty */
                }
                musicPlayer.close();
            }
        } catch (Exception e) {
            /* empty */
        }
        musicPlayer = null;
        System.gc();
        loopCount2 = -1;
        audioLength = 0;
    }

    /**
     * Probes for MIDI playback with messages[2]. True only if a player realizes and offers a
     * VolumeControl; any exception means false.
     */
    final boolean canPlayMidi() {
        boolean bool;
        try {
            Player player = Manager.createPlayer(getResource(getClass(),
                    messages[2]), "audio/midi");
            player.realize();
            VolumeControl vc
                    = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            if (vc != null) {
                bool = true;
            } else {
                bool = false;
            }
            player.deallocate();
            player.close();
        } catch (Exception e) {
            bool = false;
        }
        System.gc();
        return bool;
    }

    final synchronized void playTrack(int number) {
        // Tracks 0 and 2 restart even when already current; other tracks are skipped if already
        // playing.
        if ((number != currentTrack || number == 2 || number == 0) && midlet2.soundEnabled) {
            int loop = 1;
            stopMusic();
            try {
                Player player;
                if ((player
                        = Manager.createPlayer(getResource(getClass(), messages[number]), "audio/midi"))
                        != null) {
                    musicPlayer = player;
                    musicPlayer.addPlayerListener(renderer);
                    try {
                        musicPlayer.realize();
                        if (hasSound) {
                            VolumeControl vc = (VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl");
                            if (vc != null) {
                                vc.setLevel(columnOffsets[midlet2.centerX2]);
                            }
                        }
                        // Track 1 loops forever (-1); others play once.
                        if (number == 1) {
                            loop = -1;
                        }
                        musicPlayer.setLoopCount(loop);
                        musicPlayer.prefetch();
                        musicPlayer.start();
                    } catch (IllegalStateException illegalstateexception) {
                        /* empty */
                    } catch (MediaException me) {
                        // On a media error the track number and 9 are kept in loopCount2 and
                        // audioLength. They are set after stopMusic so they are not cleared.
                        stopMusic();
                        loopCount2 = number;
                        audioLength = 9;
                        return;
                    }
                    currentTrack = number;
                    loopCount2 = -1;
                    audioLength = 0;
                }
            } catch (Exception e) {
                currentTrack = -1;
            }
        }
    }

}
