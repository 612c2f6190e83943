import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Draws the hex board and computes per-unit move, range and input state. Maps are stored row-major
 * with mapWidth cells per row. Odd rows sit 18 pixels (half a 36-pixel cell) to the right, and
 * each row is 32 pixels high.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public Image[] images;
    public byte[] byteTable;
    public boolean primaryFlag;
    public boolean secondaryFlag;
    public int counter;
    public int width;
    public int height2;
    private Player player;
    public GameData gameData;
    public Random random;
    private static byte[] dataY;
    private static byte[] dataZ;
    private static byte[] dataA;
    private static int[] pieceSlots;
    private static byte[] dataB;
    private static byte[] dataC;
    private static byte[] bonusFrames;
    private static int[] bonusColors;
    private static byte[] bonusOffsetX;
    private static byte[] bonusOffsetY;
    private static byte[] dataG;
    private static byte[] dataH;
    private static byte[] dataI;
    private static byte[] dataJ;
    private static byte[] dataK;
    private static int[] overlayColors;
    private static byte[] dataL;
    private static byte[] tileFrames;
    public static final boolean[] flagTable;
    public static final byte[][] animationData;
    public int cameraX;
    private static byte[] dataS;
    private static byte[] bufferT;
    private static byte[] dataU;
    public static boolean[] disabled;
    public int pushes;
    public int keyCode;
    public int difficulty;
    public int cellCount;
    public Button exitButton;
    private Button bufferB;
    private Button bufferC;
    private Button backButton;
    private Button bufferE;
    private Button bufferF;
    private Button bufferG;
    public PlayerState cursor;
    private boolean[] highlight;
    public byte[] boxDataA;
    public int curIndex;
    public int mapWidth;
    public int mapHeight2;
    public int selectedRange;
    public int rowCount;
    public int columnCount;
    private int selectedPos;
    private int bufSize;
    public short[] unitData;
    public short[] boxPosB;
    public int unitCount;
    public int boxCountB;
    public short[] cellCodes;
    private short[] cellEvents;
    private byte[] cellFrames;
    private int checksum;
    public int hover;
    public int centerX;
    public int centerY;
    public short[] curStateA;
    public short[] pathCost;
    public int aimTimer;
    private int aimRange;
    public int aimRadius;
    public BoxState boxStateA;
    public BoxState boxStateB;
    private String debugText;
    public Cache cache;
    public LevelData[] cellRules;
    public LevelData activeEffect;
    public LevelData altTileset;
    public boolean isPaused2;
    public boolean active2;
    public boolean[] buttonStates;
    public int mode;
    public int moveRange;
    public int actionType;
    public int curTargetKey;
    public int flashTime;
    public Font font;
    private Button dragButton;
    public byte[] keyMap;
    public short[] actionQueue;
    public short lastKeyCode;
    private int originCol;
    private int holdTicks;
    private int gestureId;
    private int inputMode;
    private int clipLeft;
    private int clipTop;
    private int clipBottom;
    private int clipBottom2;
    public int cursorCol;
    public int cursorRow;
    public int musicVolume;
    private int bonusType;
    private int fadeTicks;
    public boolean initialized;
    static String[] keyNames;
    static long checkOffset;
    private static int expectedKey = -108681091;

    /**
     * Redraws the board layers only when the board is dirty (initialized, isPaused2 or active2).
     * The hover animation and the floating text are drawn on every call. Each of the three stages
     * has its own try, so an exception in one still lets the others draw.
     */
    final void drawBoard(Graphics graphics) {
        try {
            if (this.mode == 2 && this.keyCode == 12) {
                // Direction markers appear only in mode 2 with keyCode 12. Otherwise highlight is
                // null and the queued path is drawn instead.
                this.highlight = this.buttonStates;
            } else {
                this.highlight = null;
            }
            boolean flag = this.isPaused2 | this.active2;
            int[] ai = this.activeEffect.palette;
            int[] ai1 = this.altTileset.palette;
            byte[] abyte0 = this.activeEffect.frameData;
            byte[] abyte1 = this.activeEffect.offsetData;
            byte[] abyte2 = this.altTileset.frameData;
            byte[] abyte3 = this.altTileset.offsetData;
            int cursorAction = this.actionType;
            boolean[] aflag = this.highlight;
            int highlightedSlot = this.moveRange;
            int range = this.selectedRange;
            if (this.initialized || flag) {
                // background tiles
                int rowShift = this.clipLeft < 0 ? 36 : 0;
                // A negative clipTop starts one row higher (-33 instead of -1) so that a partly
                // visible top row is still filled.
                int y = this.clipTop < 0 ? -33 - this.inputMode : -1 - this.inputMode;
                int rowBase = (this.clipTop + this.holdTicks) * this.mapWidth;
                for (int row = this.clipTop; row < this.clipBottom; row++) {
                    // Odd rows start at 15 and even rows at -3, the 18-pixel hex offset. A
                    // negative clipLeft pulls every row one cell (36) further left.
                    int x = ((row + this.holdTicks & 1) != 0 ? 15 : -3) - rowShift - this.gestureId;
                    int col = this.clipLeft;
                    int cell = rowBase + (col + this.originCol);
                    for (; col < this.clipBottom2; col++) {
                        this.dragButton.draw(graphics, x, y, tileFrames[this.cellFrames[cell]]);
                        x += 36;
                        cell++;
                    }
                    y += 32;
                    rowBase += this.mapWidth;
                }

                // units, boxes and cell events are merged row by row so that lower rows are drawn on top
                BoxState boxstate = this.boxStateA;
                BoxState boxstate1 = this.boxStateB;
                int unitPos = 0;
                int boxPos = 0;
                int eventPos = 0;
                short unitIndex = 0;
                short boxIndex = 0;
                int unitBase = 0;
                int boxBase = 0;
                short unitRow;
                if (0 < this.unitCount) {
                    unitIndex = this.curStateA[0];
                    unitBase = unitIndex << 2;
                    unitRow = this.unitData[unitBase + 1];
                } else {
                    // 30000 is larger than any real row, so an exhausted stream never wins the row
                    // comparison below.
                    unitRow = 30000;
                }
                short boxRow;
                if (0 < this.boxCountB) {
                    boxIndex = this.pathCost[0];
                    boxBase = boxIndex << 2;
                    boxRow = this.boxPosB[boxBase + 1];
                } else {
                    boxRow = 30000;
                }
                int eventCol;
                int eventRow;
                if (0 < this.cellCount) {
                    // cellEvents holds pairs of shorts. The first packs (row << 8) | col, the
                    // second is the payload. cellCount counts shorts, not events.
                    short event = this.cellEvents[0];
                    eventCol = event & 0xff;
                    eventRow = event >> 8;
                } else {
                    eventCol = 30000;
                    eventRow = 30000;
                }
                // Three-way merge in row order, so rows further down the screen are painted over
                // rows above them. Each stream must already be sorted by row: curStateA and
                // pathCost give that order for units and boxes.
                while (unitPos < this.unitCount || boxPos < this.boxCountB || eventPos < this.cellCount) {
                    // On equal rows, cell events are drawn before units and boxes. Between a unit
                    // and a box on the same row, the box goes first.
                    if (eventRow <= unitRow && eventRow <= boxRow) {
                        short word2 = this.cellEvents[eventPos + 1];
                        int col = eventCol - this.originCol;
                        int row = eventRow - this.holdTicks;
                        // Events up to one cell outside the clip range are still drawn, so sprites
                        // overhanging the edge are not cut off.
                        if (row < this.clipBottom + 1 && col < this.clipBottom2 + 1 && row >= this.clipTop - 1
                                && col >= this.clipLeft - 1) {
                            int shift;
                            if ((row + this.holdTicks & 1) != 0) {
                                shift = 18;
                            } else {
                                shift = 0;
                            }
                            int l1 = col * 36 - this.gestureId + shift;
                            int k1 = (row << 5) - this.inputMode;
                            // A negative payload -n selects overlay entry n-1, drawn with a colour
                            // transform. Payloads 0..14 use bufferB, and larger ones use
                            // exitButton.
                            if (word2 < 0) {
                                int idx = -word2 - 1;
                                this.bufferB.drawWithTransform(graphics, l1 + dataJ[idx], k1 + dataK[idx], dataL[idx], overlayColors[idx]);
                            } else if (word2 < 15) {
                                this.bufferB.draw(graphics, l1 + dataH[word2], k1 + dataI[word2], dataG[word2]);
                            } else {
                                this.exitButton.draw(graphics, l1 + dataH[word2], k1 + dataI[word2], dataG[word2]);
                            }
                        }
                        eventPos += 2;
                        if (eventPos < this.cellCount) {
                            short event = this.cellEvents[eventPos];
                            eventCol = event & 0xff;
                            eventRow = event >> 8;
                            continue;
                        }
                        eventCol = 30000;
                        eventRow = 30000;
                        continue;
                    }
                    if (unitRow < boxRow) {
                        drawTile(graphics, this.unitData, boxstate, this.bufferC, this.bufferF, ai, unitIndex, unitBase, abyte0, abyte1);
                        unitPos++;
                        if (unitPos < this.unitCount) {
                            unitIndex = this.curStateA[unitPos];
                            unitBase = unitIndex << 2;
                            unitRow = this.unitData[unitBase + 1];
                            continue;
                        }
                        unitRow = 30000;
                        continue;
                    }
                    drawTile(graphics, this.boxPosB, boxstate1, this.backButton, this.bufferG, ai1, boxIndex, boxBase, abyte2, abyte3);
                    boxPos++;
                    if (boxPos < this.boxCountB) {
                        boxIndex = this.pathCost[boxPos];
                        boxBase = boxIndex << 2;
                        boxRow = this.boxPosB[boxBase + 1];
                        continue;
                    }
                    boxRow = 30000;
                }

                // cursor
                int j1 = cursorAction;
                // An actionType of -1 means no cursor is drawn.
                if (j1 != -1) {
                    int col = this.cursorCol - this.originCol;
                    int row = this.cursorRow - this.holdTicks;
                    int shift = 0;
                    if ((row + this.holdTicks & 1) != 0) {
                        shift = 18;
                    }
                    int k1 = col * 36 - this.gestureId + shift;
                    int i4_3 = (row << 5) - this.inputMode;
                    if ((this.bonusType >= 0 && j1 != 4
                            && j1 != 5 && j1 != 3) || j1 == 1 || j1 == 2
                            || j1 == 0 && this.curIndex != -1) {
                        this.bufferE.draw(graphics, k1, i4_3, 3);
                        // A bonusType of 1000 keeps the base cursor frame but draws no bonus
                        // overlay.
                        if (this.bonusType >= 0 && this.bonusType != 1000) {
                            this.bufferE.drawWithTransform(graphics, k1 + bonusOffsetX[this.bonusType], i4_3 + bonusOffsetY[this.bonusType], bonusFrames[this.bonusType], bonusColors[this.bonusType]);
                        }
                    }
                    if (j1 != 0 || this.curIndex == -1) {
                        this.bufferE.draw(graphics, k1 + 17, i4_3 + 19, dataY[j1]);
                        if (j1 == 4 || j1 == 5 || j1 == 3) {
                            this.bufferE.draw(graphics, k1 + 17 + 16 - 16, i4_3 + 19 + 14 - 19, 13);
                        }
                    }
                }

                if (aflag != null) {
                    // direction markers around the selected unit
                    int base = this.curIndex << 2;
                    int col = this.unitData[base] - this.originCol;
                    int row = this.unitData[base + 1] - this.holdTicks;
                    int shift;
                    if ((row + this.holdTicks & 1) != 0) {
                        shift = 18;
                    } else {
                        shift = 0;
                    }
                    int x = col * 36;
                    int yPos = row << 5;
                    // One marker for each of the six hex directions. The slot equal to moveRange
                    // uses the dataA frame, the others use dataZ.
                    for (int j5 = 0; j5 < 6; j5++) {
                        if (aflag[j5]) {
                            if (highlightedSlot == j5) {
                                this.bufferE.drawWithTransform(graphics, x - this.gestureId + shift + 5 + dataB[j5], yPos - this.inputMode + 7 + dataC[j5], dataA[j5], pieceSlots[j5]);
                            } else {
                                this.bufferE.drawWithTransform(graphics, x - this.gestureId + shift + 5 + dataB[j5], yPos - this.inputMode + 7 + dataC[j5], dataZ[j5], pieceSlots[j5]);
                            }
                        }
                    }
                } else {
                    // queued path: cell index in the low 13 bits, direction in the top 3 bits
                    for (int step = 0; step < this.musicVolume; step++) {
                        int cell = this.actionQueue[step] & 0x1fff;
                        // Masking with 0xe000 after the short is widened drops the sign extension,
                        // so facings 4..7 (stored as negative shorts) decode to 4..7.
                        int dir = (this.actionQueue[step] & 0xe000) >> 13;
                        int col = cell % this.mapWidth - this.originCol;
                        int row = cell / this.mapWidth - this.holdTicks;
                        int shift;
                        if ((row + this.holdTicks & 1) != 0) {
                            shift = 18;
                        } else {
                            shift = 0;
                        }
                        // Intermediate steps use the dataZ frame, and the final step uses dataA.
                        byte byte2 = step < this.musicVolume - 1 ? dataZ[dir] : dataA[dir];
                        this.bufferE.drawWithTransform(graphics, col * 36 - this.gestureId + shift + 5, (row << 5) - this.inputMode + 7, byte2, pieceSlots[dir]);
                    }
                }

                // reachable cells of the current selection
                if (range >= 2 && (this.mode == 2 || this.mode == 1 || this.mode == 4)) {
                    int leftShift;
                    if (this.clipLeft < 0) {
                        leftShift = 36;
                    } else {
                        leftShift = 0;
                    }
                    int yPos = 0;
                    int facing;
                    int originX;
                    int originY;
                    int originCell;
                    // The range is measured from a different origin in each mode. Mode 2 uses the
                    // selected unit with the chosen direction. Mode 4 uses the unit's own position
                    // and stored facing. Mode 1 uses the last queued step, which must therefore
                    // exist (musicVolume >= 1).
                    if (this.mode == 2) {
                        facing = this.moveRange;
                        originX = this.unitData[this.selectedPos];
                        originY = this.unitData[this.selectedPos + 1];
                        originCell = originX + originY * this.mapWidth;
                    } else if (this.mode == 4) {
                        facing = this.unitData[this.selectedPos + 3];
                        originX = this.unitData[this.selectedPos];
                        originY = this.unitData[this.selectedPos + 1];
                        originCell = originX + originY * this.mapWidth;
                    } else {
                        originCell = this.actionQueue[this.musicVolume - 1] & 0x1fff;
                        facing = (this.actionQueue[this.musicVolume - 1] & 0xe000) >> 13;
                        originX = originCell % this.mapWidth;
                        originY = originCell / this.mapHeight2;
                    }
                    // Rows above the map are skipped rather than drawn.
                    int row = this.clipTop < 0 ? 0 : this.clipTop;
                    int rowStart = (row + this.holdTicks) * this.mapWidth;
                    for (; row < this.clipBottom; row++) {
                        int x;
                        if ((row + this.holdTicks & 1) != 0) {
                            x = 18 - leftShift;
                        } else {
                            x = 0 - leftShift;
                        }
                        int col = this.clipLeft;
                        int cell = rowStart + (col + this.originCol);
                        // A column left of the map is skipped by advancing one cell and one step
                        // of x, so cell never points before the row.
                        if (col < 0) {
                            x += 36;
                            cell++;
                            col = 0;
                        }
                        for (; col < this.clipBottom2; col++) {
                            if (this.isInRange(cell, originCell, range, facing)
                                    && this.cache.isReachable(originX, originY, col + this.originCol, row + this.holdTicks)) {
                                this.bufferE.draw(graphics, x - this.gestureId, yPos - this.inputMode, 3);
                            }
                            x += 36;
                            cell++;
                        }
                        yPos += 32;
                        rowStart += this.mapWidth;
                    }
                }
                // Clearing the flags here means the next call skips the board layers until
                // something marks them dirty again.
                this.initialized = false;
            }
            this.isPaused2 = this.active2 = false;
        } catch (Exception exception2) {
        }
        try {
            if (this.hover >= 0) {
                if (this.hover < 3) {
                    this.bufferE.draw(graphics, this.centerX + dataS[this.hover], this.centerY + bufferT[this.hover], dataU[this.hover]);
                }
                if (this.hover > 1) {
                    this.bufferE.drawWithTransform(graphics, this.centerX + dataS[this.hover - 2], this.centerY + bufferT[this.hover - 2], dataU[this.hover - 2], 2);
                }
                // The hover effect runs through frames 0..4, one per call, and -1 means idle.
                // Frames 0..2 draw the first sprite and frames 2..4 draw the second, so both
                // appear at frame 2.
                if (++this.hover > 4) {
                    this.hover = -1;
                }
                // Forces a full board redraw on the next call so the previous hover frame is
                // painted over.
                this.isPaused2 = true;
            }
        } catch (Exception exception3) {
        }

        try {
            if (this.aimTimer > 0) {
                graphics.setClip(0, 0, this.width, this.height2);
                graphics.setFont(this.font);
                graphics.setColor(0);
                // Black copies offset diagonally by one pixel form an outline behind the coloured
                // text. Anchor 20 is TOP|LEFT.
                graphics.drawString(this.debugText, this.aimRange - 1, this.aimRadius - 1, 20);
                graphics.drawString(this.debugText, this.aimRange - 1, this.aimRadius + 1, 20);
                graphics.drawString(this.debugText, this.aimRange + 1, this.aimRadius - 1, 20);
                graphics.drawString(this.debugText, this.aimRange + 1, this.aimRadius + 1, 20);
                // The colour darkens as aimTimer runs down. The shift is (4 - aimTimer) >> 1:
                // aimTimer 4 or 3 gives (255,34,34), and 2 or 1 gives (127,17,17).
                graphics.setColor(255 >> (4 - this.aimTimer >> 1), 34 >> (4 - this.aimTimer >> 1), 34 >> (4 - this.aimTimer >> 1));
                graphics.drawString(this.debugText, this.aimRange, this.aimRadius, 20);
            }
        } catch (Exception exception4) {
        }
    }

    /**
     * disabled is a flattened 6x5 table, indexed slot * 5 + option. The current slot disables
     * every option whose slotFlags entry is false. Other slots with playerFlags set lose only
     * option 0.
     */
    final void updateLegalMoves() {
        for (int i = 0; i < 30; i++) {
            disabled[i] = false;
        }
        for (int i = 0; i < 6; i++) {
            if (this.cursor.currentIndex == i) {
                for (int j = 0; j < 5; j++) {
                    if (!this.cursor.slotFlags[j]) {
                        disabled[i * 5 + j] = true;
                    }
                }
            } else if (this.cursor.playerFlags[i]) {
                disabled[i * 5] = true;
            }
        }
    }

    /**
     * Negative indices are ignored. A unit is selected only if its boxDataA entry is positive and
     * it is not already selected.
     */
    final void selectUnit(int i) {
        if (i < 0) {
            return;
        }
        this.checksum = this.boxDataA[i];
        if (this.checksum > 0 && i != this.curIndex) {
            this.curIndex = i;
            this.columnCount = this.unitData[2 + (this.curIndex << 2)] & 0x1fff;
            this.rowCount = this.activeEffect.unitClasses[this.columnCount];
            // getRangeValue works in tenths, so a value of 25 gives a range of 2.
            this.selectedRange = getRangeValue(i, this.columnCount, true) / 10;
            int i4 = this.curIndex;
            int unitClass = this.rowCount;
            if (i4 >= 0 && i4 < this.unitCount) {
                this.selectedPos = i4 << 2;
                int cell = this.unitData[this.selectedPos] + this.unitData[this.selectedPos + 1] * this.mapWidth;
                short facing = this.unitData[3 + this.selectedPos];
                // The path queue starts with the unit's own cell, packed as cell | facing << 13.
                // The cell must stay below 8192. Example: cell 100 with facing 3 gives 100 | 24576
                // = 24676.
                this.actionQueue[0] = (short) (cell | facing << 13);
                this.musicVolume = 1;
                this.keyMap[0] = 0;
                this.lastKeyCode = 1;
                // Remembers the starting cell so deselect can put the cursor back there.
                this.fadeTicks = cell;
                prepareMoveArea(i4, unitClass, cell, getTerrainWeight(i4, this.unitData[(i4 << 2) + 2] & 0x1fff, true));
                setCursor(cell, true);
                this.initialized = true;
            }
            // The mode switches to 1 even when the index is beyond unitCount and no queue was set
            // up.
            this.mode = 1;
            this.active2 = true;
        }
    }

    final void deselect() {
        if (this.curIndex != -1) {
            int i = 0;
            // The cursor is restored to the start cell only if a path had been started.
            if (this.musicVolume > 0) {
                this.setCursor(this.fadeTicks, false);
            }
            this.updateCursorBonus();
            this.musicVolume = 0;
            this.initialized = true;
            this.curIndex = -1;
            this.selectedRange = 0;
            this.checksum = 0;
        }
        this.mode = 0;
        this.actionType = 0;
        this.active2 = true;
    }

    /**
     * Steps from i by j, wrapping at both ends, and returns the first unit with a positive
     * boxDataA entry. Returns -1 when there are no units or none qualify. Example: unitCount 5, i
     * 4, j 1 starts at index 0. Wrapping resets to the far end, so it assumes |j| is at most 1.
     */
    final int nextTileIndex(int i, int j) {
        int index = i + j;
        if (this.unitCount <= 0) {
            return -1;
        }
        if (index < 0) {
            index = this.unitCount - 1;
        }
        if (index >= this.unitCount) {
            index = 0;
        }
        for (int tries = 0; tries < this.unitCount; tries++) {
            if (this.boxDataA[index] > 0) {
                return index;
            }
            if ((index += j) < 0) {
                index = this.unitCount - 1;
            }
            if (index >= this.unitCount) {
                index = 0;
            }
        }

        return -1;
    }

    /**
     * Compacts a stride-4 array (x, y, code, facing) and its parallel byte array in place, and
     * returns the new count. Removing the entry at (i_48_, i_49_) clears curTargetKey when bool is
     * true, otherwise flashTime.
     */
    final int removeUnit(short[] is, byte[] is_0_, int i, boolean bool, int i_48_, int i_49_) {
        for (int pos = 0; pos < i; pos++) {
            int base = pos << 2;
            // an entry whose top 3 bits are zero is removed
            if ((is[2 + base] & 0xe000) >> 13 <= 0) {
                if (i_48_ == is[base] && i_49_ == is[1 + base]) {
                    if (bool) {
                        this.curTargetKey = -1;
                    } else {
                        this.flashTime = -1;
                    }
                }
                // The count shrinks before the shift, so the last four shorts are left as stale
                // data beyond the new count.
                i--;
                for (int next = pos; next < i; next++) {
                    int offset = next << 2;
                    is_0_[next] = is_0_[next + 1];
                    is[offset] = is[offset + 4];
                    is[1 + offset] = is[offset + 5];
                    is[2 + offset] = is[offset + 6];
                    is[3 + offset] = is[offset + 7];
                }
            }
        }

        return i;
    }

    final boolean hasAttackTarget(boolean force) {
        // Returns false unless the checksum of keyNames[12], less checkOffset, equals expectedKey.
        if (expectedKey != stringChecksum(keyNames[12]) - checkOffset) {
            return false;
        }
        byte rangeValue = getRangeValue(this.curIndex, this.columnCount, true);
        // Unit type 12 never has a target. Without force, only units whose range value is exactly
        // 10 are checked.
        if ((force || rangeValue == 10) && this.columnCount != 12) {
            int base = this.curIndex << 2;
            short x = this.unitData[base];
            short y = this.unitData[base + 1];
            short facing = this.unitData[base + 3];
            if (rangeValue == 10) {
                int cell = x + y * this.mapWidth;
                for (int dir = 0; dir <= 5; dir++) {
                    // Only the facing direction and its two neighbours count, meaning directions
                    // within one turn.
                    if (turnDistance(facing, dir) < 2) {
                        if (findUnitAt(neighborCell(cell, dir), this.boxCountB, this.boxPosB) >= 0) {
                            return true;
                        }
                        if (this.cellCodes[neighborCell(cell, dir)] == 9 && this.rowCount == 3) {
                            return true;
                        }
                    }
                }
            } else {
                // Any other range falls back to testing every box with canAttack.
                for (int i = 0; i < this.boxCountB; i++) {
                    int boxBase = i << 2;
                    int target = this.boxPosB[boxBase] + this.boxPosB[boxBase + 1] * this.mapWidth;
                    if (canAttack(this.curIndex, target)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    final int pickWeightedTarget(int chance) {
        // nextInt() % 100 lies in -99..99, so abs is 0..99.
        int abs = Math.abs(this.random.nextInt() % 100);
        int result = -1;
        if (chance > 90) {
            if (abs > 30) {
                result = 9;
            } else if (abs > 60) {
                result = 7;
            } else if (abs > 80) {
                result = 3;
            } else {
                result = 5;
            }
        } else if (chance > 81) {
            if (abs > 25) {
                result = 9;
            } else if (abs > 50) {
                result = 7;
            } else if (abs > 75) {
                result = 3;
            } else {
                result = 5;
            }
        } else if (chance > 71) {
            if (abs > 25) {
                result = 9;
            } else if (abs > 50) {
                result = 7;
            } else if (abs > 75) {
                result = 3;
            } else {
                result = 5;
            }
        } else if (chance > 61) {
            if (abs > 35) {
                result = 7;
            } else if (abs > 65) {
                result = 3;
            } else {
                result = 5;
            }
        } else if (chance > 51) {
            if (abs > 50) {
                result = 3;
            } else {
                result = 5;
            }
        }
        // A chance of 51 or below always yields -1.
        return result;
    }
}
