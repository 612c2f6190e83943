import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

    public GameScreen midlet2;
    public int pushes;
    private static MIDlet midlet;
    private Image logoImage;
    public String message;
    public String subMessage;

    private int paintStep = 0;

    private static byte[] dataBytes;

    static String keyNames[];
    private byte headerTag = 2;
    private final byte[] decodeBuffer = new byte[256];
    private int bufferPos;
    private int bufferLimit;
    private int digestA;
    private int digestB;
    private int digestC;
    private int chunkSize;
    private int chunkCount;
    private long byteCount;
    private int blockIndex;
    private byte[] blockBuffer;
    private int[] blockOffsets;

    private int errorCode;
    private long durationMs;
    static long checkOffset;
    private int cellIndex[];
    private static byte[] bufferT;

    private static Hashtable glyphIndex;
    private static int loadStage= 0;

    private static byte[] glyphWidths;
    private static byte[] glyphData;
    private static int[] glyphOffsets2;

    private String[] imagePaths;
    public int moveCount;
    public int width;
    public int height2;
    public int centerX2;
    public int frameCount2;

    private static int integrityCheck= -1312988850;
    static int integrityKey= 333655046;
    static long integrityCheckD= -285784458;

    private static String[] labels;
    private static String[] hints;
    public Image[] images;
    private static byte[] dataY;
    private static byte[] dataZ;
    private static byte[] dataA;
    public static byte[] keyC;
    public static boolean[] states;
    public byte[] flags;
    private int bufSize;

    public boolean running;

    public Panel firstPanel;
    public Panel secondPanel;
    public Button button;
    public Stage stage;
    public Board board;

    final void vibrate() {
        if (midlet2.frameCount) {
            try {
                TheMain.display.vibrate(300);
            } catch (Exception e) {}
        }
    }

    final void fillBackground(int i, Graphics graphics) {
        graphics.setClip(0, 0, width, height2);
        graphics.setColor(i);
        graphics.fillRect(0, 0, width, height2);
    }

    public final void updateSize(GameScreen ntServer) {
        try {
            width = ntServer.getWidth();
            height2 = ntServer.getHeight();
            midlet2.moveCount = width;
            midlet2.screenHeight = height2;
            centerX2 = width >> 1;
            frameCount2 = height2 >> 1;
        } catch (Exception e) {}
    }

    final InputStream openResource(byte section, byte index) {
        if (section == 0) {
            return getResource(getClass(), imagePaths[index]);
        }
        if (index < 0) {
            return null;
        }
        try {
            InputStream inputStream = getResource(getClass(), labels[section]);
            int l = 0;
            switch (section) {
                case 0:
                    l = ((int[]) null)[index]; break;
                case 1:
                    l = ((int[]) null)[index]; break;
                case 2:
                    l = cellIndex[index]; break;
                default:
                    break;
            }
            inputStream.skip(l);
            System.gc();
            return inputStream;
        } catch (Exception e) {}

        return null;
    }

    public final Image loadImage(byte index) {
        if (integrityCheck != hashString(keyNames[10]) - checkOffset) { return null; }
        if (index < 0) { return null; }
        Image image = null;
        try {
            image= Image.createImage(imagePaths[index]);
            System.gc();
        } catch (IOException e) {}
        return image;
    }

    final boolean loadResourceOffsets(int i) { //load offsets
        boolean bl = true;
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(getResource(getClass(), hints[2]));
            short offsetsCount = (short) (1 + dataInputStream.readShort());
            cellIndex = new int[offsetsCount];
            int[] cellIndices = cellIndex;
            for (short i2 = 0; i2 < offsetsCount; i2++) {
                cellIndices[i2] = dataInputStream.readInt();
            }
            dataInputStream.close();
        } catch (Exception e) {
            bl = false;
        }
        return bl;
    }

    // Draws one character of the bitmap font from "/fnt.pak" (loaded on first use) and returns its advance width
    public static final int drawChar(Graphics graphics, char ch, int x, int y) {
        if (glyphIndex == null) {
            try {
                DataInputStream stream = new DataInputStream(getResource("".getClass(), "/fnt.pak"));
                int dataLength = stream.readInt();
                short glyphCount = stream.readShort();
                glyphWidths = new byte[glyphCount];
                glyphData = new byte[dataLength];
                glyphOffsets2 = new int[glyphCount];
                glyphIndex = new Hashtable(glyphCount);
                int pos = 0;
                for (int i = 0; i < glyphCount; i++) {
                    glyphOffsets2[i] = pos;
                    int header = stream.readByte() & 0xff;
                    glyphWidths[i] = (byte) ((header & 0xf) + 1);
                    int runCount = stream.readByte() & 0xff;
                    glyphData[pos++] = (byte) runCount;
                    for (int j = 0; j < runCount; j++) {
                        glyphData[pos++] = stream.readByte();
                        glyphData[pos++] = stream.readByte();
                    }
                }
                for (int i = 0; i < glyphCount; i++) {
                    glyphIndex.put("" + stream.readChar(), new Short((short) i));
                }
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Object entry = glyphIndex.get("" + ch);
        short glyph = 99;
        if (entry != null) {
            glyph = ((Short) entry).shortValue();
        }
        if (graphics != null) {
            // each run: high nibble x, low nibble y, then length with the direction in the lowest bit
            for (int i = 0; i < glyphData[glyphOffsets2[glyph]]; i++) {
                int dx = (glyphData[glyphOffsets2[glyph] + (i << 1) + 1] & 0xff) >> 4;
                int dy = glyphData[glyphOffsets2[glyph] + (i << 1) + 1] & 0xf;
                int runLength = glyphData[glyphOffsets2[glyph] + (i << 1) + 2] >> 1;
                if ((glyphData[glyphOffsets2[glyph] + (i << 1) + 2] & 1) == 0) {
                    graphics.fillRect(x + dx, y + dy, runLength + 1, 1);
                } else {
                    graphics.fillRect(x + dx, y + dy, 1, runLength + 1);
                }
            }
        }
        return glyphWidths[glyph];
    }

    private static InputStream getResource(Class controller, String file) {
        if (loadStage >= 1) {
            if (controller != null) {
                return controller.getResourceAsStream(file);
            }
            if (!file.startsWith("/")) {
                file = "/" + file;
            }
            return "".getClass().getResourceAsStream(file);
        }
        return null;
    }

    private static short readShortBigEndian(InputStream inputStream) throws IOException {
        return (short) ((inputStream.read() << 8) + inputStream.read());
    }

    private static int readIntBigEndian(byte[] bs, int i) {
        return bs[i + 3] & 0xFF | (bs[i + 2] & 0xFF) << 8 | (bs[i + 1] & 0xFF) << 16 | (bs[i] & 0xFF) << 24;
    }

    // Rebuilds a PNG image from the packed stream, choosing one of the stored palettes
    Button loadSprite(InputStream inputStream, int in) {
        try {
            byte[] bs = {-119, 80, 78, 71, 13, 10, 26, 10};
            byte[] bs2 = {
                1, 2, 3, 4
            };
            Button sprite = new Button();
            readShortBigEndian(inputStream);
            readShortBigEndian(inputStream);
            sprite.count = readShortBigEndian(inputStream);
            sprite.values = new int[sprite.count];
            for (int i = 0; i < sprite.count; i++) {
                int[] values = sprite.values;
                values[i] = integrityKey != hashString(keyNames[14]) - checkOffset ? 0
                        : (inputStream.read() << 24) + (inputStream.read() << 16) + (inputStream.read() << 8) + inputStream.read();
            }
            byte[] chunkBuffer = new byte[3820];
            int bufferEnd = 0;
            int paletteNumber = 0;
            int chunksLength;
            // PLTE/tRNS pairs are read in turn; only the selected pair is kept in the buffer
            while (true) {
                if (paletteNumber >= 100) {
                    chunksLength = 0;
                    break;
                }
                int paletteLength = readChunk(chunkBuffer, inputStream, bufferEnd);
                if (chunkBuffer[bufferEnd + 4] != 80 || chunkBuffer[bufferEnd + 5] != 76
                        || chunkBuffer[bufferEnd + 6] != 84 || chunkBuffer[bufferEnd + 7] != 69) {
                    chunksLength = bufferEnd + paletteLength;
                    break;
                }
                if (paletteNumber == in) {
                    bufferEnd += paletteLength;
                }
                int transparencyLength = readChunk(chunkBuffer, inputStream, bufferEnd);
                if (chunkBuffer[bufferEnd + 4] != 116 || chunkBuffer[bufferEnd + 5] != 82
                        || chunkBuffer[bufferEnd + 6] != 78 || chunkBuffer[bufferEnd + 7] != 83) {
                    chunksLength = bufferEnd + transparencyLength;
                    break;
                }
                if (paletteNumber == in) {
                    bufferEnd += transparencyLength;
                }
                paletteNumber++;
            }
            readFully(4, bs2, inputStream, 0);
            int dataLength = readIntBigEndian(bs2, 0);
            int pngLength;
            byte[] png = new byte[pngLength = 8 + chunksLength + (12 + dataLength) + 12];
            for (int i = 0; i < 8; i++) {
                png[i] = bs[i];
            }
            // the 25-byte header chunk is the last one read into the buffer
            int headerStart = chunksLength - 25;
            for (int i = 8; i < 33; i++) {
                png[i] = chunkBuffer[headerStart + (i - 8)];
            }
            int paletteEnd = 33 + chunksLength - 25;
            for (int i = 33; i < paletteEnd; i++) {
                png[i] = chunkBuffer[i - 33];
            }
            int lengthStart = paletteEnd;
            int lengthEnd = paletteEnd + 4;
            for (int i = lengthStart; i < lengthEnd; i++) {
                png[i] = bs2[i - lengthStart];
            }
            readFully(dataLength + 20, png, inputStream, lengthEnd);
            inputStream.close();
            System.gc();
            try {
                sprite.image = Image.createImage(png, 0, pngLength);
                sprite.sprite = new Sprite(sprite.image);
                sprite.width = sprite.image.getWidth();
                sprite.height = sprite.image.getHeight();
                sprite.image = null;
            } catch (Exception e) {}
            System.gc();
            return sprite;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static int readChunk(byte[] bs, InputStream inputStream, int i) throws IOException {
        readFully(4, bs, inputStream, i);

        int chunkLength = readIntBigEndian(bs, i);

        readFully(4, bs, inputStream, i + 4);


        readFully(chunkLength, bs, inputStream, i + 8);


        readFully(4, bs, inputStream, i + chunkLength + 8);

        return chunkLength + 12;
    }

    private static void readFully(int length, byte[] bs, InputStream inputStream, int i) throws IOException {
        int n = 0;
        int n2 = 0;
        while (n2 < length) {
            n = inputStream.read(bs, i + n2, length - n2);
            n2 += n;
            if (n == -1 || n2 >= length) break;
        }
    }

    static final int hashString(String s) {
        byte[] bytes = s.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception e) {
            return hash;
        }
    }

    private static String decodeString(String string) {
        char[] cs = new char[string.length()];
        string.getChars(0, string.length(), cs, 0);
        int n = 0;
        for (int i = 0; i < cs.length; ++i) {
            cs[i] = (char)(cs[i] - '\u0001' ^ n);
            ++n;
        }
        return new String(cs);
    }

    private static int readIntAt(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    private static void writeIntBigEndian(byte[] bs, int i, int i2) {
        bs[i] = (byte)(i2 >> 24);
        bs[i + 1] = (byte)(i2 >>> 16);
        bs[i + 2] = (byte)(i2 >>> 8);
        bs[i + 3] = (byte)i2;
    }

    private void initRc4(byte[] key) {
        int i;
        for (i = 0; i < 256; ++i) {
            this.decodeBuffer[i] = (byte)i;
        }
        i = 0;
        for (int j = 0; j < 256; ++j) {
            i = i + this.decodeBuffer[j] + key[j % key.length] & 255;
            byte tmp = this.decodeBuffer[j];
            this.decodeBuffer[j] = this.decodeBuffer[i];
            this.decodeBuffer[i] = tmp;
        }
        this.bufferPos = 0;
        this.bufferLimit = 0;
    }

    // Always reads from offset 8 of the input and writes from offset 0 of the output
    private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        int n;
        int n2 = this.bufferPos;
        int n3 = this.bufferLimit;
        for (int i = 0; i < length; ++i) {
            n2 = n2 + 1 & 255;
            n3 = n3 + this.decodeBuffer[n2] & 255;
            n = this.decodeBuffer[n2];
            this.decodeBuffer[n2] = this.decodeBuffer[n3];
            this.decodeBuffer[n3] = (byte)n;
            output[i] = (byte)(input[8 + i] ^ this.decodeBuffer[this.decodeBuffer[n2] + this.decodeBuffer[n3] & 255]);
        }
        this.bufferPos = n2;
        this.bufferLimit = n3;
    }

    private final void resetDigest() {
        this.digestA = 1732584193;
        this.digestB = -271733879;
        this.digestC = -1732584194;
        this.chunkSize = 271733878;
        this.chunkCount = 0;
        this.byteCount = 0L;
        this.blockIndex = 0;
        this.chunkCount = -1009589776;
        this.blockBuffer = new byte[64];
        this.blockOffsets = new int[80];
    }

    private void processDigestBlock(byte[] src, int offset) {
        int[] wordBuffer = this.blockOffsets;
        for (int i = 0, j = offset; i < 16; ++i, j += 4) {
            wordBuffer[i] = src[j] << 24 | (src[j + 1] & 255) << 16 | (src[j + 2] & 255) << 8 | src[j + 3] & 255;
        }
        for (int i = 16; i < 80; ++i) {
            int temp = wordBuffer[i - 3] ^ wordBuffer[i - 8] ^ wordBuffer[i - 14] ^ wordBuffer[i - 16];
            wordBuffer[i] = temp << 1 | temp >>> 31;
        }
        int a = this.digestA;
        int b = this.digestB;
        int c = this.digestC;
        int d = this.chunkSize;
        int e = this.chunkCount;

        int i = 0;

        while (i < 20) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + wordBuffer[i] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            i++;
        }
        while (i < 40) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + wordBuffer[i] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            i++;
        }
        while (i < 60) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + wordBuffer[i] + -1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            i++;
        }
        while (i < 80) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + wordBuffer[i] + -899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            i++;
        }

        this.digestA += a;
        this.digestB += b;
        this.digestC += c;
        this.chunkSize += d;
        this.chunkCount += e;
        this.byteCount += 512L;
    }

    private final byte[] finishDigest() {
        byte[] result = new byte[20];

        byte[] blockBuffer;
        int blockIndex;
        long byteCount;
        if ((blockBuffer = this.blockBuffer) != null) {
            blockIndex = this.blockIndex;
            byteCount = this.byteCount + (blockIndex << 3);

            blockBuffer[blockIndex++] = -128;

            if (blockIndex > 56) {
                while (blockIndex < 64) {
                    blockBuffer[blockIndex++] = 0;
                }
                this.processDigestBlock(blockBuffer, 0);
                blockIndex = 0;
            }

            while (blockIndex < 56) {
                blockBuffer[blockIndex++] = 0;
            }

            writeIntBigEndian(blockBuffer, 56, (int)(byteCount >> 32));
            writeIntBigEndian(blockBuffer, 60, (int)byteCount);

            this.processDigestBlock(blockBuffer, 0);

            this.blockBuffer = null;
            this.blockOffsets = null;
        }

        writeIntBigEndian(result, 0, this.digestA);
        writeIntBigEndian(result, 4, this.digestB);
        writeIntBigEndian(result, 8, this.digestC);
        writeIntBigEndian(result, 12, this.chunkSize);
        writeIntBigEndian(result, 16, this.chunkCount);

        return result;
    }

    private final void updateDigest(byte[] src, int src_Position, int src_length) {
        if (this.blockIndex > 0) {
            int n = 64 - this.blockIndex;
            if (src_length >= n) {
                System.arraycopy(src, src_Position, this.blockBuffer, this.blockIndex, n);
                this.processDigestBlock(this.blockBuffer, 0);
                this.blockIndex = 0;
                src_Position += n;
                src_length -= n;
            }
        }
        while (src_length >= 64) {
            this.processDigestBlock(src, src_Position);
            src_Position += 64;
            src_length -= 64;
        }
        System.arraycopy(src, src_Position, this.blockBuffer, this.blockIndex, src_length);
        this.blockIndex += src_length;
    }

    private final byte[] decryptPayload() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("673gge7b").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("d:4<8ba6").getBytes(), 0, key, 8, 8);
            byte[] data = dataBytes;
            byte[] keyBytes = key;
            int offset = 8;
            int length = data.length;
            if (length >= 36 && data[0] == this.headerTag) {
                this.resetDigest();
                this.updateDigest(data, 1, 7);
                this.updateDigest(keyBytes, 0, keyBytes.length);
                this.initRc4(this.finishDigest());
                byte[] decryptedData = new byte[length - offset];
                this.rc4Crypt(data, offset, decryptedData, 0, length - offset);
                this.resetDigest();
                this.updateDigest(data, 0, 8);
                this.updateDigest(decryptedData, 0, length - offset - 20);
                byte[] digest = this.finishDigest();
                for (int i = 0; i < 20; ++i) {
                    if (digest[i] == decryptedData[length - offset - 20 + i]) continue;
                    throw new IllegalArgumentException();
                }
                int version = readIntAt(decryptedData, 0);
                int hash1 = readIntAt(decryptedData, 4);
                byte[] deobfuscatedData = new byte[version];
                if (hash1 == -1) {
                    System.arraycopy(decryptedData, 8, deobfuscatedData, 0, decryptedData.length - 8 - 20);
                    data = deobfuscatedData;
                } else {
                    throw new IllegalArgumentException();
                }
            } else {
                throw new IllegalArgumentException();
            }
            return data;
        }
        catch (Exception e) {
            return null;
        }
    }

    private void loadAssets() {
        try {
            dataBytes = decryptPayload();
            int counter = 0;
            for (int i = 0; i < keyNames.length; ++i) {
                keyNames[i] = "" + ((dataBytes[counter] & 255) << 24 | (dataBytes[counter + 1] & 255) << 16 | (dataBytes[counter + 2] & 255) << 8 | dataBytes[counter + 3] & 255);
                counter += 4;
            }
            this.logoImage = Image.createImage(dataBytes, 80, dataBytes.length - 80);
            dataBytes = null;
            if (logoImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            dataBytes = null;
            midlet.notifyDestroyed();
        }
    }

    public GameCanvas(MIDlet mid) {
        errorCode = 64;
        durationMs = 2048L;
        checkOffset = 0L;
        midlet = mid;
        loadAssets();
        this.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final void run() {
        while (GameCanvas.checkOffset < this.durationMs) {
            if (isShown()) { //is current screen = game canvas?
                long startTime = System.currentTimeMillis();
                repaint(); //request repaint
                serviceRepaints(); //call render methods
                int elapsedMs = (int) (System.currentTimeMillis() - startTime);
                if (elapsedMs < errorCode) { //calculate sleep
                    try { //sleep
                        Thread.sleep(errorCode - elapsedMs);
                    } catch (Exception e) {}
                    GameCanvas.checkOffset += (long)this.errorCode; //add to overall elapsed
                } else {
                    GameCanvas.checkOffset += (long)this.errorCode;
                }
            }
        }
        ++GameCanvas.loadStage;
        try {

            TheMain tMain;
            (tMain = (TheMain)midlet).started = true;
            TheMain.instance = tMain;

            tMain.screen = new GameScreen(tMain);

            (TheMain.display = Display.getDisplay(tMain)).setCurrent(tMain.screen);
            (tMain.gameThread = new Thread(tMain)).start();

            tMain.initGame();
            ((TheMain) midlet).finishStartup();
        } catch (Exception e) {}
    }

    public final void paint(Graphics graphics) {
        if (loadStage < 1) {
            int i;
            if ((i = paintStep) < 20) {
                keyNames[i] = decodeString(keyNames[i]);
                paintStep = i + 1;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0xffffff);
            if (logoImage != null) {
                graphics.drawImage(logoImage, getWidth() / 2, getHeight() / 2, 3);
            }
        }
    }

    public static boolean isExpired() {
        boolean expired = true;
        long keyVal = (long)hashString(keyNames[19]) - checkOffset;
        if (integrityCheckD == keyVal) expired = false;
        return expired;
    }

    public static boolean isInvalid() {
        boolean expired = true;
        long keyVal = (long)hashString(keyNames[19]) - checkOffset;
        if (integrityCheckD == keyVal) expired = false;
        return expired;
    }

    // Lets a checked exception pass through a method that does not declare it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
