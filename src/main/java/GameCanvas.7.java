import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Turn and targeting logic for two sides whose per-side data sits in paired fields; swapBuffers
 * exchanges each pair, so the fields without a partner are shared.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public Image[] images;
	public boolean enabled;
	public int state;
	public int originX;
	public int originY;
	public Controller controller;
	private static String[] strings;
	public static final byte[] dirOffsets;
	private static byte[][] bitmapRows;
	public static final byte[][] animationData;
	public static final byte[] angleStepC;
	public static final byte[] angleStepD;
	public int keyCode;
	public int defense;
	private Button bufferC;
	private Button backButton;
	private Button bufferF;
	private Button bufferG;
	public byte[] boxDataA;
	public byte[] boxDataB;
	public int curIndex;
	public int mapHeight;
	public int mapWidth;
	public int mapHeight2;
	public int curDir;
	public int frameIndex;
	private int curSlot;
	private int depthB;
	private int bufSize;
	public int depth;
	public int[] colOffsets;
	public int lookupCount;
	public byte[] buffer;
	private int doorBaseA;
	private int doorBaseB;
	public short[] unitData;
	public short[] boxPosB;
	public int unitCount;
	public int boxCountB;
	public short[] cellCodes;
	private short[] cellEvents;
	private byte[] cellFrames;
	public byte[] curMarks;
	public byte[] enemyKinds;
	public byte[] curExtra;
	public byte[] nameTable;
	public int highScore;
	public int bestTime;
	public int dirIndex;
	public int minY;
	public int maxX;
	public short[] curStateA;
	public short[] pathCost;
	public int pathLen;
	public int pathLength;
	public int chaseRange;
	public int aimTimer;
	private int aimRange;
	public int aimRadius;
	public BoxState boxStateA;
	private String debugText;
	public LevelData activeEffect;
	public LevelData altTileset;
	public boolean blockedFlag;
	public boolean attackDone;
	public int curTargetX;
	public int curTargetY;
	public int goalX;
	public int goalY;
	public int curTargetKey;
	public int flashTime;
	public byte[] cellTypes;
	public int blockLimit;
	public int cursorCol;
	public int cursorRow;
	static String[] keyNames;
	static long checkOffset;
	private static int checkValue = 3170756;
	
	/**
	 * Aims the current unit at (targetX, targetY) and resets the move state. Units are 4 shorts
	 * each: col, row, type in the low 13 bits, facing.
	 */
	final void setupMove(int targetX, int targetY, boolean resetMax) {
		this.bestTime = 0;
		this.pathLength = 0;
		this.highScore = 0;
		this.pathLen = 0;
		this.boxStateA.unit = this.curIndex;
		int base = this.boxStateA.unit << 2;
		this.boxStateA.stepX = 0;
		this.boxStateA.stepY = 0;
		this.boxStateA.offsetX = 0;
		this.boxStateA.offsetY = 0;
		int dx = this.unitData[this.curIndex << 2] - targetX;
		int dy = this.unitData[((this.curIndex << 2) + 1)] - targetY;
		// Hex rows are staggered: even rows are shifted relative to odd ones
		int oddShift = 1 - (this.unitData[((this.curIndex << 2) + 1)] & 1);
		// chaseRange is always the opposite facing, (dirIndex + 3) % 6; for example dirIndex 4
		// gives 1.
		if (dy == 0) {
			if (dx > 0) {
				this.dirIndex = 4;
				this.chaseRange = 1;
			} else {
				this.dirIndex = 1;
				this.chaseRange = 4;
			}
		} else if (dy > 0) {
			if (dx <= 0 && (oddShift != 0 || dx != 0)) {
				this.dirIndex = 0;
				this.chaseRange = 3;
			} else {
				this.dirIndex = 5;
				this.chaseRange = 2;
			}
		} else if (dx <= 0 && (oddShift != 0 || dx != 0)) {
			this.dirIndex = 2;
			this.chaseRange = 5;
		} else {
			this.dirIndex = 3;
			this.chaseRange = 0;
		}
		int range = this.unitData[(base + 2)] & 8191;
		// A range value above 10 takes the odd sprite frame with no angle step; otherwise the even
		// frame steps by the angle tables. For example, type 3 uses frame 7 or 6.
		if (this.getRangeValue(this.curIndex, range, true) > 10) {
			this.attackDone = true;
			int target = this.unitData[base] + this.unitData[(base + 1)] * this.mapWidth;
			this.blockedFlag = !this.inBounds(target, this.blockLimit);
			if (this.blockedFlag) {
				this.setCursor(this.unitData[base] + this.unitData[(base + 1)] * this.mapWidth, true);
			}
			this.boxStateA.stepC = 0;
			this.boxStateA.stepD = 0;
			this.boxStateA.frame = range << 1 | 1;
		} else {
			this.attackDone = false;
			this.blockedFlag = false;
			this.boxStateA.stepC = angleStepC[this.dirIndex];
			this.boxStateA.stepD = angleStepD[this.dirIndex];
			this.boxStateA.frame = range << 1;
		}
		this.boxStateA.sprite = this.activeEffect.sprites[this.boxStateA.frame];
		// minY must read the old facing before the last line overwrites it with dirIndex.
		this.minY = this.unitData[((this.curIndex << 2) + 3)];
		if (resetMax) {
			this.maxX = this.boxPosB[(this.mapHeight << 2) + 3];
		}
		this.unitData[((this.curIndex << 2) + 3)] = (short) this.dirIndex;
	}
	
	/**
	 * A negative slot aims at the cursor cell; otherwise type 0 reads unitData and any other type
	 * reads boxPosB.
	 */
	final void initTarget(int range, int slot, int type) {
		this.debugText = new StringBuffer().append("").append(range).toString();
		int col;
		int row;
		if (slot < 0) {
			col = this.cursorCol;
			row = this.cursorRow;
		} else if (type == 0) {
			col = this.unitData[slot << 2];
			row = this.unitData[((slot << 2) + 1)];
		} else {
			col = this.boxPosB[slot << 2];
			row = this.boxPosB[((slot << 2) + 1)];
		}
		this.aimRange = tileX(col, row) + 15;
		this.aimRadius = tileY(row);
		// aimRadius is kept at 1 or more.
		if (this.aimRadius < 1) {
			this.aimRadius = 1;
		}
		this.aimTimer = 4;
	}
	
	/**
	 * Swaps every side-paired field, so calling it twice restores the original state.
	 */
	final void swapBuffers() {
		short[] tmpUnits = this.unitData;
		this.unitData = this.boxPosB;
		this.boxPosB = tmpUnits;
		short[] tmpState = this.curStateA;
		this.curStateA = this.pathCost;
		this.pathCost = tmpState;
		int tmpUnitCount = this.unitCount;
		this.unitCount = this.boxCountB;
		this.boxCountB = tmpUnitCount;
		int tmpSlot = this.curSlot;
		this.curSlot = this.depthB;
		this.depthB = tmpSlot;
		int tmpBufSize = this.bufSize;
		this.bufSize = this.depth;
		this.depth = tmpBufSize;
		int tmpDir = this.curDir;
		this.curDir = this.frameIndex;
		this.frameIndex = tmpDir;
		int tmpDoor = this.doorBaseA;
		this.doorBaseA = this.doorBaseB;
		this.doorBaseB = tmpDoor;
		int tmpTargetX = this.curTargetX;
		this.curTargetX = this.goalX;
		this.goalX = tmpTargetX;
		int tmpTargetY = this.curTargetY;
		this.curTargetY = this.goalY;
		this.goalY = tmpTargetY;
		int tmpTargetKey = this.curTargetKey;
		this.curTargetKey = this.flashTime;
		this.flashTime = tmpTargetKey;
		byte[] tmpMarks = this.curMarks;
		this.curMarks = this.enemyKinds;
		this.enemyKinds = tmpMarks;
		byte[] tmpExtra = this.curExtra;
		this.curExtra = this.nameTable;
		this.nameTable = tmpExtra;
		byte[] tmpBoxA = this.boxDataA;
		this.boxDataA = this.boxDataB;
		this.boxDataB = tmpBoxA;
		LevelData tmpEffect = this.activeEffect;
		this.activeEffect = this.altTileset;
		this.altTileset = tmpEffect;
		Button tmpBufC = this.bufferC;
		this.bufferC = this.backButton;
		this.backButton = tmpBufC;
		Button tmpBufF = this.bufferF;
		this.bufferF = this.bufferG;
		this.bufferG = tmpBufF;
		// Must run after the swaps: getTerrainWeight(…, true) reads the newly active effect and
		// marks. boxDataA needs room for unitCount entries.
		for (int i = 0; i < this.unitCount; i++) {
			int type = this.unitData[((i << 2) + 2)] & 0x1fff;
			this.boxDataA[i] = getTerrainWeight(i, type, true);
		}
	}
	
	/**
	 * Fills cellFrames and cellCodes for every cell and writes (pos, value) short pairs into
	 * cellEvents. Returns the number of shorts written, twice the event count. cellTypes holds 4
	 * bytes per tile code: code, frame, kind (-1 means no event), flag.
	 */
	final int buildLinks(byte[] tiles) {
		int lastFlag = 0;
		int flag2 = 0;
		int outPos = 0;
		int spare = 0;
		int[] sideCodes = new int[] { 4, 9 };
		int[] linkKinds = new int[] { 4, 11, 12, 14, 7, 9, 10, 13 };
		int lIndex = 0;
		int total = this.mapWidth * this.mapHeight2;
		int col = 0;
		int row = 0;
		for (int cell = 0; cell < total; cell++) {
			byte code = tiles[cell];
			this.cellFrames[cell] = this.cellTypes[(1 + (code << 2))];
			this.cellCodes[cell] = (short) this.cellTypes[(0 + (code << 2))];
			byte kind = this.cellTypes[(2 + (code << 2))];
			// Position packed as (row << 8) + col
			int pos = (row << 8) + col;
			if (kind != -1) {
				int found = 0;
				int linked = 0;
				if (kind == 4 && this.cellCodes[cell] == 5) {
					for (int dir = 0; dir <= 5; dir++) {
						int nb;
						if ((nb = this.neighborTile(cell, dir)) != -1 && this.cellTypes[(0 + (tiles[nb] << 2))] == 4) {
							this.cellEvents[(outPos++)] = (short) pos;
							// Stores -1..-6 for the first neighbour with code 4, keeping it apart
							// from non-negative kinds. With no such neighbour no event is written.
							this.cellEvents[(outPos++)] = (short) (-dir - 1);
							break;
						}
					}
					lastFlag = 0;
				} else {
					for (int dir = 0; dir < 2 && found == 0; dir++) {
						// Side codes 4 and 9 each own four linkKinds: +0..+2 for links toward
						// neighbours 1..3, and +3 when none links.
						int base4 = dir << 2;
						if (this.cellCodes[cell] == sideCodes[dir]) {
							found = 1;
							int count = 0;
							int n1;
							if ((n1 = this.neighborIndex(cell, 1, this.mapWidth, this.mapHeight2)) != -1) {
								code = tiles[n1];
								if (this.cellTypes[(0 + (code << 2))] == sideCodes[dir]) {
									this.cellEvents[(outPos++)] = (short) pos;
									this.cellEvents[(outPos++)] = (short) linkKinds[base4];
									count++;
									linked = 1;
								}
							}
							int n2;
							if ((n2 = this.neighborIndex(cell, 2, this.mapWidth, this.mapHeight2)) != -1) {
								code = tiles[n2];
								if (this.cellTypes[(0 + (code << 2))] == sideCodes[dir]) {
									this.cellEvents[(outPos++)] = (short) pos;
									this.cellEvents[(outPos++)] = (short) linkKinds[(base4 + 1)];
									count++;
									flag2 = 1;
									linked = 1;
								}
							}
							int n3;
							// flag2 outlives the cell, so the direction 3 check is skipped after a
							// direction 2 link here or a two-link cell earlier.
							if ((n3 = this.neighborIndex(cell, 3, this.mapWidth, this.mapHeight2)) != -1 && flag2 == 0) {
								code = tiles[n3];
								if (this.cellTypes[(0 + (code << 2))] == sideCodes[dir]) {
									this.cellEvents[(outPos++)] = (short) pos;
									this.cellEvents[(outPos++)] = (short) linkKinds[(base4 + 2)];
									linked = 1;
								}
							}
							if (linked != 0) {
								if (count == 2) {
									flag2 = 1;
								} else {
									flag2 = 0;
								}
							} else {
								this.cellEvents[(outPos++)] = (short) pos;
								this.cellEvents[(outPos++)] = (short) linkKinds[(base4 + 3)];
							}
						}
					}
					if (found == 0) {
						// A cell with flag byte 1 emits its event and suppresses the next cell
						// with a nonzero flag byte, so one event is kept per such run of two.
						if (lastFlag != 0 && this.cellTypes[(3 + (code << 2))] != 0) {
							lastFlag = 0;
						} else {
							this.cellEvents[(outPos++)] = (short) pos;
							this.cellEvents[(outPos++)] = (short) kind;
							lastFlag = this.cellTypes[(3 + (code << 2))] == 1 ? 1 : 0;
						}
					}
				}
				if (this.cellCodes[cell] == 10) {
					// Each code 10 cell consumes the next buffer byte in row-major order. 0
					// selects doorBaseA, 1 selects doorBaseB or 21 when defense is 0, and other
					// values emit nothing but still advance.
					if (this.buffer[lIndex] == 0) {
						this.cellEvents[(outPos++)] = (short) pos;
						this.cellEvents[(outPos++)] = (short) (15 + this.doorBaseA);
					} else if (this.buffer[lIndex] == 1) {
						this.cellEvents[(outPos++)] = (short) pos;
						if (this.defense == 0) {
							this.cellEvents[(outPos++)] = (short) 21;
						} else {
							this.cellEvents[(outPos++)] = (short) (15 + this.doorBaseB);
						}
					}
					lIndex++;
				} else if (this.cellCodes[cell] == 11) {
					if (this.curTargetX + this.curTargetY * this.mapWidth == cell) {
						this.cellEvents[(outPos++)] = (short) pos;
						this.cellEvents[(outPos++)] = (short) (15 + this.doorBaseA);
					} else if (this.goalX + this.goalY * this.mapWidth == cell) {
						this.cellEvents[(outPos++)] = (short) pos;
						if (this.defense == 0) {
							this.cellEvents[(outPos++)] = 21;
						} else {
							this.cellEvents[(outPos++)] = (short) (15 + this.doorBaseB);
						}
					}
				}
			}
			col++;
			if (col == this.mapWidth) {
				col = 0;
				row++;
			}
		}
		return outPos;
	}
	
	/**
	 * Clears the first 64 mark slots, then marks units around the last type 12 unit found. With no
	 * type 12 unit only the clear happens.
	 */
	final void computeMarks(boolean useCurrent) {
		short[] units;
		short[] boxes;
		int unitN;
		int boxN;
		int slot;
		int bufSz;
		byte[] marks;
		byte[] extra;
		LevelData effect;
		int dirVal;
		if (useCurrent) {
			units = this.unitData;
			boxes = this.boxPosB;
			unitN = this.unitCount;
			boxN = this.boxCountB;
			slot = this.curSlot;
			bufSz = this.bufSize;
			marks = this.curMarks;
			extra = this.nameTable;
			effect = this.activeEffect;
			dirVal = this.curDir;
		} else {
			units = this.boxPosB;
			boxes = this.unitData;
			unitN = this.boxCountB;
			boxN = this.unitCount;
			slot = this.depthB;
			bufSz = this.depth;
			marks = this.enemyKinds;
			extra = this.curExtra;
			effect = this.altTileset;
			dirVal = this.frameIndex;
		}
		int targetCell = -1;
		for (int i = 0; i < 64; i++) {
			marks[i] = 0;
			extra[i] = 0;
		}
		short sx = -1;
		short sy = -1;
		for (int u = 0; u < unitN; u++) {
			int off = u << 2;
			int type = units[(off + 2)] & 0x1fff;
			int skip = 0;
			if (type != 12) {
				continue;
			}
			sx = units[off];
			sy = units[(off + 1)];
			if (dirVal == 1) {
				marks[u] = bitmapRows[6][bufSz];
			} else if (this.curDir == 4) {
				marks[u] = bitmapRows[7][bufSz];
			}
			targetCell = this.neighborTile(sx + sy * this.mapWidth, units[(off + 3)]);
		}
		if (sx != -1) {
			for (int u = 0; u < unitN; u++) {
				int off = u << 2;
				int type = units[(off + 2)] & 0x1fff;
				byte terrain = effect.terrainTypes[type];
				// dirVal picks the effect: 0, 2, 3 and 5 mark units of one terrain within
				// animationData range, 1 marks the unit on the cell the type 12 unit faces, and 4
				// marks the other list's entries.
				switch (dirVal) {
					case 0:
						if (terrain != 5)
							break;
						if (this.hexDistance(sx, sy, units[off], units[(off + 1)]) <= animationData[dirVal][bufSz]) {
							marks[u] = bitmapRows[dirVal][slot];
						}
						break;
					case 1:
						if (targetCell == units[off] + units[(off + 1)] * this.mapWidth) {
							marks[u] = bitmapRows[dirVal][slot];
						}
						break;
					case 2:
						if (terrain != 0)
							break;
						if (this.hexDistance(sx, sy, units[off], units[(off + 1)]) <= animationData[dirVal][bufSz]) {
							marks[u] = bitmapRows[dirVal][slot];
						}
						break;
					case 3:
						if (terrain != 4)
							break;
						if (this.hexDistance(sx, sy, units[off], units[(off + 1)]) <= animationData[dirVal][bufSz]) {
							marks[u] = bitmapRows[dirVal][slot];
						}
						break;
					case 4:
						break;
					case 5:
						if (terrain != 1)
							break;
						if (this.hexDistance(sx, sy, units[off], units[(off + 1)]) <= animationData[dirVal][bufSz]) {
							marks[u] = bitmapRows[dirVal][slot];
						}
						break;
				}
			}
			for (int u = 0; u < boxN; u++) {
				if (dirVal != 4)
					continue;
				int off = u << 2;
				// Strict < here, unlike the <= used for units.
				if (this.hexDistance(sx, sy, boxes[off], boxes[(off + 1)]) < animationData[dirVal][bufSz]) {
					extra[u] = bitmapRows[dirVal][slot];
				}
			}
		}
	}
	
	/**
	 * Byte arithmetic wraps silently, so a base above 87 plus 40 turns negative.
	 */
	public final byte getDefenseValue(int index, int type, int mode, boolean active) {
		LevelData effect;
		byte[] marks;
		byte[] extra;
		if (active) {
			effect = this.activeEffect;
			marks = this.curMarks;
			extra = this.curExtra;
		} else {
			effect = this.altTileset;
			marks = this.enemyKinds;
			extra = this.nameTable;
		}
		byte value = effect.defenseBase[type];
		// Higher levels fall through to accumulate the lower bonuses
		switch (marks[index]) {
			case 4:
				if (mode == 4) {
					value += 10;
				}
			case 3:
				if (mode == 4) {
					value += 10;
				}
			case 2:
				value += 10;
			case 1:
				value += 10;
				break;
			case 7:
				value += 10;
			case 8:
				value += 10;
				break;
			case 12:
				if (mode == 5) {
					value += 10;
				}
			case 11:
				if (mode == 5) {
					value += 10;
				}
				break;
			case 13:
			case 14:
			case 15:
			case 16:
				value += 10;
				break;
			case 24:
				if (mode == 0) {
					value += 10;
				}
			case 23:
				if (mode == 0) {
					value += 10;
				}
				break;
		}
		// Extra 20 subtracts 20 in mode 6 and extra 19 subtracts 10; other modes are unchanged.
		switch (extra[index]) {
			case 20:
				if (mode == 6) {
					value -= 10;
				}
			case 19:
				if (mode == 6) {
					value -= 10;
				}
				break;
		}
		return value;
	}
	
	public final byte getAttackValue(int index, int type, int mode, boolean active) {
		// Integrity check
		if (checkValue != this.hashString(keyNames[6]) - checkOffset) {
			return (byte) 0;
		}
		LevelData effect;
		byte[] marks;
		byte[] extra;
		if (active) {
			effect = this.activeEffect;
			marks = this.curMarks;
			extra = this.curExtra;
		} else {
			effect = this.altTileset;
			marks = this.enemyKinds;
			extra = this.nameTable;
		}
		byte value = effect.attackBase[type];
		// Labelled breaks add bonuses in stages. Marks 1–4 and 9 give +10, and 10–12 give +20.
		// Marks 15 and 16 give +10 and +20 in mode 0 only, and marks 31 and 32 give +10 and +20 in
		// modes 1–3 only.
		done: {
			mid: {
				inner: {
					switch (marks[index]) {
						case 1:
						case 2:
						case 3:
						case 4:
							value += 10;
							break done;
						case 9:
							break mid;
						case 10:
						case 11:
						case 12:
							value += 10;
							break mid;
						case 15:
							break inner;
						case 16:
							if (mode == 0) {
								value += 10;
							}
							break inner;
						case 31:
							break;
						case 32:
							if (mode != 1 && mode != 2 && mode != 3)
								break;
							value += 10;
							break;
						default:
							break done;
					}
					if (mode != 1 && mode != 2 && mode != 3)
						break done;
					value += 10;
					break done;
				}
				if (mode == 0) {
					value += 10;
				}
				break done;
			}
			value += 10;
		}
		switch (extra[index]) {
			case 17:
			case 18:
			case 19:
			case 20:
				value -= 10;
				break;
		}
		return value;
	}
	
	public final byte getTerrainWeight(int index, int type, boolean active) {
		LevelData effect;
		byte[] marks;
		byte[] extra;
		if (active) {
			effect = this.activeEffect;
			marks = this.curMarks;
			extra = this.curExtra;
		} else {
			effect = this.altTileset;
			marks = this.enemyKinds;
			extra = this.nameTable;
		}
		byte value = effect.terrainWeight[type];
		// Marks 14–16 fall through to add 20 and mark 13 adds 10; the result is clamped at 0 but
		// not above.
		switch (marks[index]) {
			case 9:
			case 10:
			case 11:
			case 12:
				value += 10;
				break;
			case 14:
			case 15:
			case 16:
				value += 10;
			case 13:
				value += 10;
				break;
			case 30:
			case 31:
			case 32:
				value += 10;
				break;
		}
		switch (extra[index]) {
			case 18:
			case 19:
			case 20:
				value -= 10;
				break;
		}
		if (value < 0) {
			value = 0;
		}
		return value;
	}
	
	public final byte getRangeValue(int index, int type, boolean active) {
		LevelData effect;
		byte[] marks;
		if (active) {
			effect = this.activeEffect;
			marks = this.curMarks;
		} else {
			effect = this.altTileset;
			marks = this.enemyKinds;
		}
		byte value = effect.rangeBase[type];
		// Marks 22–24 add 20 and mark 21 adds 10; setupMove treats a result above 10 as the
		// long-range case.
		switch (marks[index]) {
			case 22:
			case 23:
			case 24:
				value += 10;
			case 21:
				value += 10;
				break;
		}
		return value;
	}
	
	/**
	 * colOffsets holds lookupCount flattened key/value pairs. The first match wins, and -1 means
	 * absent, so a stored -1 value cannot be told apart.
	 */
	private int findMapping(int key) {
		int end = this.lookupCount << 1;
		for (int i = 0; i < end; i += 2) {
			if (this.colOffsets[i] == key)
				return this.colOffsets[i + 1];
		}
		return -1;
	}
}
