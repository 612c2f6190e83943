import javax.microedition.lcdui.Canvas;

/**
 * Canvas that also implements Runnable, so an instance can be handed to a Thread. Every table
 * below is static, so all instances share one copy, and a change made through one instance shows
 * in the others.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public int height2;
    /**
     * Static, so it counts across the whole class rather than per object; it starts at 0.
     */
    public static int instanceCount;

    /**
     * Paired by index with hints: entry i here and entry i there share a base name and differ only
     * in extension ("/game.arc" with "/game.dat"). Keep both arrays at three entries and in the
     * same order.
     */
    private static String[] labels = {
            "/game.arc",
            "/midi.arc",
            "/battles_maps.arc"
    };
    private static String[] hints = {
            "/game.dat",
            "/midi.dat",
            "/battles_maps.dat"
    };

    /**
     * Public, static and not final, so any class can change it, and every instance sees the new
     * value.
     */
    public static int fontHeight = 14;

    /**
     * These six values also appear, in the same order, at indexes 15 to 20 of frameOrder. Editing
     * one does not update the other.
     */
    private static byte[] byteBuffer = {
            1, 4, 0, 2, 3, 10
    };
    /**
     * This table and the other six-entry tables that follow share one index range of 0 to 5. Any
     * table read with the same index must keep exactly six entries.
     */
    private static byte[] directionFrames = {
            10, 11, 12, 10, 11, 12
    };
    private static byte[] directionSprites = {
            6, 7, 6, 6, 7, 6
    };
    private static byte[] directionLayers = {
            1, 2, 1, 1, 2, 1
    };
    private static int[]  pieceSlots = {
            0, 0, 1, 3, 2, 2
    };
    /**
     * Entries 0 and 2 match, and so do 3 and 5. The Y table is a mirror, with -12, 0 and 14
     * reading back as 14, 0 and -12. Keep those pairs matched when retuning a value.
     */
    private static byte[] directionOffsetX = {
            9, 14, 9, -6, -11, -6
    };
    private static byte[] directionOffsetY = {
            -12, 0, 14, 14, 0, -12
    };
    private static byte[] bonusFrames = {
            4, 5, 4, 4, 5, 4
    };
    private static int[]  bonusColors = {
            0, 0, 1, 3, 2, 2
    };
    private static byte[] bonusOffsetX = {
            20, 35, 20, 3, -6, 3
    };
    private static byte[] bonusOffsetY = {
            -3, 14, 30, 30, 14, -3
    };

    /**
     * Has 24 entries, two more than partOffsetX and partOffsetY, which have 22 each. Code that
     * reads both arrays with one index can safely use only 0 to 21.
     */
    private static byte[] frameOrder = {
            1, 0, 10, 0, 4, 2, 12, 3, 11, 7, 8, 6,
            13, 5, 9, 1, 4, 0, 2, 3, 10, 44, 22, 23
    };
    /**
     * Every value here and in partOffsetY must fit Java's byte range of -128 to 127. A larger
     * literal will not compile into a byte[] without a cast.
     */
    private static byte[] partOffsetX = {
            3, -2, -3, 0, 14, 0, 0, 15, 1, 15, -3,
            15, -3, 15, 14, 14, 14, 14, 14, 14, 14, 14
    };
    private static byte[] partOffsetY = {
            -25, 2, -17, 0, 15, 0, -10, -6, 7, -6, -6,
            15, 15, -6, 15, -12, -12, -12, -12, -12, -12, -12
    };
    private static byte[] shadowOffsetX = {
            18, 30, 18, -3, -19, -2
    };
    private static byte[] shadowOffsetY = {
            -14, 10, 28, 27, 10, -15
    };
    private static int[]  overlayColors = {
            3, 2, 2, 0, 0, 1
    };
    private static byte[] shadowFrames = {
            14, 15, 14, 14, 15, 14
    };
    private static byte[] modeIndices = {
            0, 2, 1, 0, 4, 5, 0, 0, 0, 0, 3, 3
    };

    /**
     * Twelve values in four groups of three, followed by two zeros, for 14 entries in all.
     */
    public static final int[] colorTable = {
             35,  40,  45,
             20,  30,  20,
             30,  25,  35,
             30,  40,  30,
              0,   0
    };

    /**
     * Holds 84 flags. Its length is fixed by this literal, so any index must stay below 84.
     */
    public static final boolean[] flagTable = {
            false, false, false, true, false, true, false, true, false, true, false, false, true,
            false, true, false, false, true, false, true, false, true, false, true, false, true, true, false, true,
            true, false, true, false, true, true, true, false, true, false, true, true, false, true, true, true,
            true, true, true, true, true, false, true, false, true, true, false, true, true, true, true, true, true,
            true, true, true, true, false, true, true, false, true, true, true, true, true, true, true, true, true,
            true, true, true, true, false
    };

    /**
     * Six rows of 14 bytes each. The rows differ only at columns 4, 6, 8 and 10, and row r holds
     * 4+r, 11+r, 18+r and 25+r there. Row 2, for example, holds 6, 13, 20 and 27. The other
     * columns are the same in every row.
     */
    private static byte[] layoutTable = {
            0, 1, 2, 3, 4, 10, 11, 17, 18, 24, 25, 31, 32, 0,
            0, 1, 2, 3, 5, 10, 12, 17, 19, 24, 26, 31, 32, 0,
            0, 1, 2, 3, 6, 10, 13, 17, 20, 24, 27, 31, 32, 0,
            0, 1, 2, 3, 7, 10, 14, 17, 21, 24, 28, 31, 32, 0,
            0, 1, 2, 3, 8, 10, 15, 17, 22, 24, 29, 31, 32, 0,
            0, 1, 2, 3, 9, 10, 16, 17, 23, 24, 30, 31, 32, 0
    };
    /**
     * A 5x5 grid stored flat. Row k is 5k+9 followed by 5k+5 up to 5k+8, so row 1 is 14, 10, 11,
     * 12, 13. Each value from 5 to 29 appears exactly once.
     */
    public static final byte[] dirOffsets = {
            9,  5,  6,  7,  8,
           14,  10, 11, 12, 13,
           19,  15, 16, 17, 18,
           24,  20, 21, 22, 23,
           29,  25, 26, 27, 28
    };
    /**
     * Holds 41 entries, and keyC[i] == i for every i from 0 to 40. Its last value, 40, is also the
     * first value of keyCodesB.
     */
    public static final byte[] keyC = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
            13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
            23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
            33, 34, 35, 36, 37, 38, 39, 40
    };
    /**
     * Eleven strictly ascending values. Keep that order if code searches the array or stops early
     * on it.
     */
    public static final byte[] fixedOrder = {
            3, 5, 7, 8, 10, 11, 20, 23, 26, 28, 29
    };
    public static final byte[] keyCodesB = {
            40, 41, 42, 43, 44
    };

    private static byte[] cellKindA = {
            0, 0, 1, 1, 2, 2
    };
    /**
     * Eight rows of four that count from 1 to 32 in order, so row r, column c holds 4r + c + 1.
     * Row 2, column 3, for example, holds 12.
     */
    private static byte[][] bitmapRows = {
            {1,  2,  3,  4},
            {5,  6,  7,  8},
            {9,  10, 11, 12},
            {13, 14, 15, 16},
            {17, 18, 19, 20},
            {21, 22, 23, 24},
            {25, 26, 27, 28},
            {29, 30, 31, 32}
    };
    /**
     * Six rows of four. Every entry is 2 except row 4, which is all 3.
     */
    public static final byte[][] animationData = {
            {2, 2, 2, 2},
            {2, 2, 2, 2},
            {2, 2, 2, 2},
            {2, 2, 2, 2},
            {3, 3, 3, 3},
            {2, 2, 2, 2}
    };
    private static byte[] cellKindB = {
            18, 18, 20, 20, 19, 19
    };
    private static byte[] cellKindC = {
            0, 1, 0, 1, 0, 1, 2
    };
    /**
     * A permutation of 0 to 6, with each value used once. It has seven entries, the same as
     * cellKindC.
     */
    private static byte[] cellKindD = {
            0, 1, 4, 5, 2, 3, 6
    };

    /**
     * angleStepA and angleStepB have second halves that exactly negate their first halves. For A,
     * 18, 36, 18 becomes -18, -36, -18. In angleStepC, 4 pairs with -5, so that table is not an
     * exact negation.
     */
    public static final byte[] angleStepA = {
            18, 36, 18, -18, -36, -18
    };
    public static final byte[] angleStepB = {
            -32, 0, 32, 32, 0, -32
    };
    public static final byte[] angleStepC = {
            4, 9, 4, -5, -9, -5
    };
    public static final byte[] angleStepD = {
            -8, 0, 8, 8, 0, -8
    };

    /**
     * The three-entry tables sectionStarts, bufferT and sectionBreaks line up by index and all
     * start with 0.
     */
    private static byte[] sectionStarts = {
            0, 7, 13
    };
    private static byte[] bufferT = {
            0, 6, 13
    };
    private static byte[] sectionBreaks = {
            0, 8, 9
    };

    /**
     * slotX, slotY, slotIconIds, labelX and labelY each have six entries. slotIconIds uses each
     * value from 0 to 5 once.
     */
    private static int[] slotX = {
            53, 104, 41, 103, 1, 150
    };
    private static int[] slotY = {
            117, 154, 49, 75, 150, 154
    };
    private static int[] slotIconIds = {
            4, 2, 3, 0, 5, 1
    };

    /**
     * Paired by index with boxY and disabled. All three must keep 30 entries each.
     */
    public static final short[] boxX = {
            78,  92,  62,  64,  95, 122, 112,
            133, 134, 146, 79,  58, 75,  77,
            47,  149, 123, 128, 172, 181, 27,
            52,  17,  3,   23,  203, 218, 177,
            160, 204
    };
    public static final short[] boxY = {
            140, 118, 126, 159, 156, 180, 161,
            166, 195, 214, 90,  95, 69,  50,
            70,  142, 132, 106, 110, 135, 176,
            175, 192, 169, 152, 197, 219, 206,
            170, 162
    };

    /**
     * The true entries sit at indexes 0, 5, 10, 15, 20 and 25, which is every fifth one. The array
     * is public and not final, so other code can flip entries at run time.
     */
    public static boolean[] disabled = {
            true, false, false, false, false, true,  false, false,
            false, false, true,  false, false, false, false, true,
            false, false, false, false, true,  false, false, false,
            false, true,  false, false, false, false
    };

    private static int[] labelX = {
            72, 116, 92, 162, 21, 197
    };
    private static int[] labelY = {
            156, 196, 90, 142, 192, 213
    };
    /**
     * The steps between entries are 33, 33 and 34, so the last value lands on 100 rather than 99.
     */
    private static int[] columnOffsets = {
            0, 33, 66, 100
    };
    public static final int[] fontColors = {
            3884167,  10457679, 7772796, 5545559, 10621712, 6267408
    };
    private static int[] glyphOffsets = {
            2764633, 4602396, 4347203, 2516520, 16584457, 7405064
    };

    /**
     * All 20 slots are null until something assigns them.
     */
    static String[] keyNames = new String[20];

    /**
     * The length 519 must equal the highest index set in the static block plus one, which is 518 +
     * 1. Adding an assignment past index 518 throws ArrayIndexOutOfBoundsException during class
     * initialization.
     */
    private static byte[] dataBytes = new byte[519];

    /**
     * Starts at 0 each time the class is initialized.
     */
    private static int loadStage = 0;

    static {
        // Static initializers run in source order, so dataBytes above already exists as an
        // all-zero array of 519 bytes when this block runs. The block then overwrites every slot
        // from 0 to 518 before any other code can read the array.
        dataBytes[0]   = 2;
        dataBytes[1]   = -50;
        dataBytes[2]   = 89;
        dataBytes[3]   = 91;
        dataBytes[4]   = 103;
        dataBytes[5]   = -62;
        dataBytes[6]   = 36;
        dataBytes[7]   = -96;
        dataBytes[8]   = 108;
        dataBytes[9]   = 100;
        dataBytes[10]  = 102;
        dataBytes[11]  = -90;
        dataBytes[12]  = 72;
        dataBytes[13]  = -100;
        dataBytes[14]  = -49;
        dataBytes[15]  = -47;
        dataBytes[16]  = -65;
        dataBytes[17]  = -37;
        dataBytes[18]  = -101;
        dataBytes[19]  = 116;
        dataBytes[20]  = 91;
        dataBytes[21]  = -56;
        dataBytes[22]  = 110;
        dataBytes[23]  = -120;
        dataBytes[24]  = -78;
        dataBytes[25]  = -95;
        dataBytes[26]  = 93;
        dataBytes[27]  = 88;
        dataBytes[28]  = -46;
        dataBytes[29]  = -9;
        dataBytes[30]  = 114;
        dataBytes[31]  = 66;
        dataBytes[32]  = -31;
        dataBytes[33]  = -7;
        dataBytes[34]  = 30;
        dataBytes[35]  = -89;
        dataBytes[36]  = 20;
        dataBytes[37]  = -58;
        dataBytes[38]  = 112;
        dataBytes[39]  = -119;
        dataBytes[40]  = -99;
        dataBytes[41]  = -6;
        dataBytes[42]  = 123;
        dataBytes[43]  = -21;
        dataBytes[44]  = 70;
        dataBytes[45]  = -113;
        dataBytes[46]  = 51;
        dataBytes[47]  = -54;
        dataBytes[48]  = -50;
        dataBytes[49]  = -104;
        dataBytes[50]  = -127;
        dataBytes[51]  = -69;
        dataBytes[52]  = -40;
        dataBytes[53]  = 93;
        dataBytes[54]  = 126;
        dataBytes[55]  = -40;
        dataBytes[56]  = -6;
        dataBytes[57]  = 85;
        dataBytes[58]  = 124;
        dataBytes[59]  = -38;
        dataBytes[60]  = 80;
        dataBytes[61]  = 109;
        dataBytes[62]  = -106;
        dataBytes[63]  = -38;
        dataBytes[64]  = 64;
        dataBytes[65]  = 116;
        dataBytes[66]  = -15;
        dataBytes[67]  = -8;
        dataBytes[68]  = -73;
        dataBytes[69]  = 29;
        dataBytes[70]  = -104;
        dataBytes[71]  = 79;
        dataBytes[72]  = -62;
        dataBytes[73]  = 33;
        dataBytes[74]  = -49;
        dataBytes[75]  = 54;
        dataBytes[76]  = 85;
        dataBytes[77]  = 25;
        dataBytes[78]  = 117;
        dataBytes[79]  = -44;
        dataBytes[80]  = 91;
        dataBytes[81]  = 50;
        dataBytes[82]  = 85;
        dataBytes[83]  = 41;
        dataBytes[84]  = 82;
        dataBytes[85]  = 105;
        dataBytes[86]  = 9;
        dataBytes[87]  = 117;
        dataBytes[88]  = 62;
        dataBytes[89]  = -6;
        dataBytes[90]  = -86;
        dataBytes[91]  = 43;
        dataBytes[92]  = 51;
        dataBytes[93]  = -102;
        dataBytes[94]  = 30;
        dataBytes[95]  = -102;
        dataBytes[96]  = 71;
        dataBytes[97]  = 64;
        dataBytes[98]  = 59;
        dataBytes[99]  = -118;
        dataBytes[100] = 91;
        dataBytes[101] = -62;
        dataBytes[102] = -66;
        dataBytes[103] = -29;
        dataBytes[104] = 88;
        dataBytes[105] = 119;
        dataBytes[106] = 127;
        dataBytes[107] = -95;
        dataBytes[108] = -125;
        dataBytes[109] = 69;
        dataBytes[110] = -37;
        dataBytes[111] = -5;
        dataBytes[112] = 125;
        dataBytes[113] = 115;
        dataBytes[114] = -120;
        dataBytes[115] = 92;
        dataBytes[116] = 3;
        dataBytes[117] = 103;
        dataBytes[118] = 27;
        dataBytes[119] = -112;
        dataBytes[120] = 76;
        dataBytes[121] = 2;
        dataBytes[122] = 53;
        dataBytes[123] = 74;
        dataBytes[124] = -58;
        dataBytes[125] = 72;
        dataBytes[126] = 17;
        dataBytes[127] = 25;
        dataBytes[128] = -116;
        dataBytes[129] = -125;
        dataBytes[130] = -36;
        dataBytes[131] = -106;
        dataBytes[132] = 20;
        dataBytes[133] = 2;
        dataBytes[134] = 1;
        dataBytes[135] = -51;
        dataBytes[136] = -115;
        dataBytes[137] = -64;
        dataBytes[138] = -1;
        dataBytes[139] = 69;
        dataBytes[140] = -69;
        dataBytes[141] = 18;
        dataBytes[142] = 1;
        dataBytes[143] = -33;
        dataBytes[144] = -53;
        dataBytes[145] = -97;
        dataBytes[146] = -28;
        dataBytes[147] = 126;
        dataBytes[148] = 70;
        dataBytes[149] = -108;
        dataBytes[150] = 113;
        dataBytes[151] = 40;
        dataBytes[152] = -51;
        dataBytes[153] = -28;
        dataBytes[154] = 30;
        dataBytes[155] = -100;
        dataBytes[156] = -111;
        dataBytes[157] = 71;
        dataBytes[158] = -61;
        dataBytes[159] = 2;
        dataBytes[160] = -49;
        dataBytes[161] = 30;
        dataBytes[162] = 25;
        dataBytes[163] = -56;
        dataBytes[164] = -18;
        dataBytes[165] = 124;
        dataBytes[166] = 103;
        dataBytes[167] = -4;
        dataBytes[168] = 57;
        dataBytes[169] = -3;
        dataBytes[170] = 11;
        dataBytes[171] = 121;
        dataBytes[172] = 54;
        dataBytes[173] = 46;
        dataBytes[174] = -42;
        dataBytes[175] = 25;
        dataBytes[176] = -10;
        dataBytes[177] = 15;
        dataBytes[178] = -65;
        dataBytes[179] = -16;
        dataBytes[180] = -84;
        dataBytes[181] = 58;
        dataBytes[182] = -97;
        dataBytes[183] = 86;
        dataBytes[184] = 59;
        dataBytes[185] = 110;
        dataBytes[186] = 78;
        dataBytes[187] = 15;
        dataBytes[188] = 3;
        dataBytes[189] = -22;
        dataBytes[190] = 1;
        dataBytes[191] = -30;
        dataBytes[192] = -118;
        dataBytes[193] = 29;
        dataBytes[194] = -98;
        dataBytes[195] = -101;
        dataBytes[196] = -77;
        dataBytes[197] = 76;
        dataBytes[198] = -54;
        dataBytes[199] = -97;
        dataBytes[200] = -121;
        dataBytes[201] = 41;
        dataBytes[202] = 42;
        dataBytes[203] = -40;
        dataBytes[204] = -100;
        dataBytes[205] = 55;
        dataBytes[206] = 101;
        dataBytes[207] = -80;
        dataBytes[208] = 60;
        dataBytes[209] = -41;
        dataBytes[210] = -89;
        dataBytes[211] = 83;
        dataBytes[212] = 93;
        dataBytes[213] = 114;
        dataBytes[214] = 6;
        dataBytes[215] = 105;
        dataBytes[216] = -80;
        dataBytes[217] = -23;
        dataBytes[218] = 62;
        dataBytes[219] = 113;
        dataBytes[220] = -67;
        dataBytes[221] = 35;
        dataBytes[222] = -5;
        dataBytes[223] = -81;
        dataBytes[224] = 57;
        dataBytes[225] = -14;
        dataBytes[226] = 52;
        dataBytes[227] = -90;
        dataBytes[228] = -35;
        dataBytes[229] = -34;
        dataBytes[230] = 123;
        dataBytes[231] = -100;
        dataBytes[232] = 4;
        dataBytes[233] = -58;
        dataBytes[234] = 82;
        dataBytes[235] = 24;
        dataBytes[236] = -48;
        dataBytes[237] = -11;
        dataBytes[238] = -122;
        dataBytes[239] = 34;
        dataBytes[240] = 58;
        dataBytes[241] = -100;
        dataBytes[242] = -60;
        dataBytes[243] = -71;
        dataBytes[244] = -35;
        dataBytes[245] = -122;
        dataBytes[246] = -28;
        dataBytes[247] = 51;
        dataBytes[248] = 42;
        dataBytes[249] = 18;
        dataBytes[250] = -84;
        dataBytes[251] = -93;
        dataBytes[252] = -35;
        dataBytes[253] = -73;
        dataBytes[254] = -31;
        dataBytes[255] = -114;
        dataBytes[256] = -101;
        dataBytes[257] = 50;
        dataBytes[258] = -10;
        dataBytes[259] = -59;
        dataBytes[260] = 29;
        dataBytes[261] = -116;
        dataBytes[262] = 83;
        dataBytes[263] = 106;
        dataBytes[264] = 55;
        dataBytes[265] = -54;
        dataBytes[266] = -16;
        dataBytes[267] = 49;
        dataBytes[268] = 46;
        dataBytes[269] = 5;
        dataBytes[270] = 58;
        dataBytes[271] = -69;
        dataBytes[272] = -35;
        dataBytes[273] = 126;
        dataBytes[274] = -25;
        dataBytes[275] = 99;
        dataBytes[276] = 29;
        dataBytes[277] = 33;
        dataBytes[278] = 113;
        dataBytes[279] = -69;
        dataBytes[280] = -117;
        dataBytes[281] = -117;
        dataBytes[282] = 104;
        dataBytes[283] = 81;
        dataBytes[284] = -91;
        dataBytes[285] = -74;
        dataBytes[286] = 68;
        dataBytes[287] = -53;
        dataBytes[288] = 14;
        dataBytes[289] = 107;
        dataBytes[290] = -29;
        dataBytes[291] = -91;
        dataBytes[292] = -41;
        dataBytes[293] = -106;
        dataBytes[294] = 92;
        dataBytes[295] = -120;
        dataBytes[296] = 42;
        dataBytes[297] = 83;
        dataBytes[298] = -55;
        dataBytes[299] = -16;
        dataBytes[300] = -37;
        dataBytes[301] = 106;
        dataBytes[302] = 41;
        dataBytes[303] = -63;
        dataBytes[304] = -49;
        dataBytes[305] = 30;
        dataBytes[306] = 65;
        dataBytes[307] = -99;
        dataBytes[308] = 87;
        dataBytes[309] = 101;
        dataBytes[310] = -68;
        dataBytes[311] = -25;
        dataBytes[312] = -40;
        dataBytes[313] = -57;
        dataBytes[314] = 82;
        dataBytes[315] = -30;
        dataBytes[316] = -88;
        dataBytes[317] = 92;
        dataBytes[318] = 8;
        dataBytes[319] = -13;
        dataBytes[320] = -1;
        dataBytes[321] = 109;
        dataBytes[322] = 53;
        dataBytes[323] = -72;
        dataBytes[324] = -1;
        dataBytes[325] = 2;
        dataBytes[326] = 32;
        dataBytes[327] = 9;
        dataBytes[328] = 38;
        dataBytes[329] = 37;
        dataBytes[330] = 119;
        dataBytes[331] = 0;
        dataBytes[332] = -13;
        dataBytes[333] = 20;
        dataBytes[334] = -116;
        dataBytes[335] = 95;
        dataBytes[336] = 41;
        dataBytes[337] = -67;
        dataBytes[338] = 10;
        dataBytes[339] = -81;
        dataBytes[340] = 91;
        dataBytes[341] = 107;
        dataBytes[342] = -115;
        dataBytes[343] = -18;
        dataBytes[344] = 60;
        dataBytes[345] = -125;
        dataBytes[346] = 77;
        dataBytes[347] = 0;
        dataBytes[348] = 29;
        dataBytes[349] = 53;
        dataBytes[350] = 51;
        dataBytes[351] = 105;
        dataBytes[352] = -21;
        dataBytes[353] = -85;
        dataBytes[354] = 62;
        dataBytes[355] = -78;
        dataBytes[356] = 48;
        dataBytes[357] = -7;
        dataBytes[358] = -52;
        dataBytes[359] = -57;
        dataBytes[360] = -12;
        dataBytes[361] = -55;
        dataBytes[362] = 48;
        dataBytes[363] = 19;
        dataBytes[364] = 0;
        dataBytes[365] = 12;
        dataBytes[366] = 8;
        dataBytes[367] = 100;
        dataBytes[368] = 34;
        dataBytes[369] = 109;
        dataBytes[370] = 34;
        dataBytes[371] = -108;
        dataBytes[372] = 21;
        dataBytes[373] = -111;
        dataBytes[374] = -67;
        dataBytes[375] = 115;
        dataBytes[376] = -113;
        dataBytes[377] = 120;
        dataBytes[378] = 19;
        dataBytes[379] = 32;
        dataBytes[380] = 32;
        dataBytes[381] = 95;
        dataBytes[382] = -19;
        dataBytes[383] = -38;
        dataBytes[384] = 86;
        dataBytes[385] = -75;
        dataBytes[386] = 84;
        dataBytes[387] = 72;
        dataBytes[388] = 120;
        dataBytes[389] = -58;
        dataBytes[390] = -41;
        dataBytes[391] = 102;
        dataBytes[392] = -54;
        dataBytes[393] = 72;
        dataBytes[394] = 53;
        dataBytes[395] = 7;
        dataBytes[396] = 88;
        dataBytes[397] = 87;
        dataBytes[398] = -86;
        dataBytes[399] = -97;
        dataBytes[400] = 22;
        dataBytes[401] = 112;
        dataBytes[402] = -69;
        dataBytes[403] = -5;
        dataBytes[404] = 44;
        dataBytes[405] = -68;
        dataBytes[406] = 25;
        dataBytes[407] = 85;
        dataBytes[408] = 11;
        dataBytes[409] = -41;
        dataBytes[410] = 83;
        dataBytes[411] = -95;
        dataBytes[412] = 67;
        dataBytes[413] = 124;
        dataBytes[414] = 115;
        dataBytes[415] = -122;
        dataBytes[416] = -95;
        dataBytes[417] = 12;
        dataBytes[418] = 75;
        dataBytes[419] = 112;
        dataBytes[420] = 57;
        dataBytes[421] = 117;
        dataBytes[422] = 106;
        dataBytes[423] = 69;
        dataBytes[424] = 18;
        dataBytes[425] = 123;
        dataBytes[426] = -18;
        dataBytes[427] = -114;
        dataBytes[428] = -107;
        dataBytes[429] = 97;
        dataBytes[430] = -50;
        dataBytes[431] = -14;
        dataBytes[432] = -95;
        dataBytes[433] = -113;
        dataBytes[434] = -61;
        dataBytes[435] = 18;
        dataBytes[436] = -71;
        dataBytes[437] = -13;
        dataBytes[438] = -26;
        dataBytes[439] = -39;
        dataBytes[440] = 0;
        dataBytes[441] = 36;
        dataBytes[442] = 11;
        dataBytes[443] = -57;
        dataBytes[444] = -95;
        dataBytes[445] = -114;
        dataBytes[446] = -9;
        dataBytes[447] = 10;
        dataBytes[448] = 52;
        dataBytes[449] = 67;
        dataBytes[450] = -64;
        dataBytes[451] = -109;
        dataBytes[452] = -31;
        dataBytes[453] = 46;
        dataBytes[454] = 101;
        dataBytes[455] = 120;
        dataBytes[456] = -84;
        dataBytes[457] = 38;
        dataBytes[458] = 73;
        dataBytes[459] = -119;
        dataBytes[460] = 78;
        dataBytes[461] = -45;
        dataBytes[462] = 29;
        dataBytes[463] = 103;
        dataBytes[464] = -51;
        dataBytes[465] = -76;
        dataBytes[466] = -81;
        dataBytes[467] = 95;
        dataBytes[468] = 27;
        dataBytes[469] = 40;
        dataBytes[470] = -59;
        dataBytes[471] = -29;
        dataBytes[472] = -74;
        dataBytes[473] = -51;
        dataBytes[474] = 50;
        dataBytes[475] = 7;
        dataBytes[476] = 53;
        dataBytes[477] = 1;
        dataBytes[478] = 46;
        dataBytes[479] = 44;
        dataBytes[480] = -119;
        dataBytes[481] = 28;
        dataBytes[482] = 21;
        dataBytes[483] = -16;
        dataBytes[484] = -75;
        dataBytes[485] = -106;
        dataBytes[486] = -32;
        dataBytes[487] = -44;
        dataBytes[488] = 62;
        dataBytes[489] = -73;
        dataBytes[490] = 31;
        dataBytes[491] = 112;
        dataBytes[492] = 71;
        dataBytes[493] = 23;
        dataBytes[494] = -54;
        dataBytes[495] = -82;
        dataBytes[496] = -111;
        dataBytes[497] = -57;
        dataBytes[498] = 109;
        dataBytes[499] = 67;
        dataBytes[500] = 99;
        dataBytes[501] = 18;
        dataBytes[502] = 97;
        dataBytes[503] = -26;
        dataBytes[504] = -125;
        dataBytes[505] = 66;
        dataBytes[506] = -22;
        dataBytes[507] = 42;
        dataBytes[508] = 108;
        dataBytes[509] = 43;
        dataBytes[510] = -66;
        dataBytes[511] = -62;
        dataBytes[512] = 66;
        dataBytes[513] = 42;
        dataBytes[514] = 123;
        dataBytes[515] = 21;
        dataBytes[516] = -52;
        dataBytes[517] = -105;
        dataBytes[518] = 117;
    }
}
