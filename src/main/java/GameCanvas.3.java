import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	public Image[] images;
	public byte[] settings;
	public boolean running;
	public boolean active;
	public int keys;
	public int width;
	public int height2;
	public int centerX2;
	public int frameCount2;
	public GameLogic logic;
	public int cursor2;
	public Random random;
	public GameScreen midlet2;
	private static String[] textTable;
	private String[] resourceNames;
	private String[] musicFiles;
	private static byte[] byteBuffer;
	private static int[] slotX;
	private static int[] slotY;
	private static int[] slotIconIds;
	public static final short[] boxX;
	public static final short[] boxY;
	public static boolean[] binits;
	private static int[] labelX;
	private static int[] labelY;
	private boolean initialized2;
	public boolean isGameOver;
	public int frameCount;
	public int bonus;
	public boolean active2;
	public int keyCode;
	public int selectedIndex;
	public int listOffset;
	public int pendingIndex;
	public Menu currentMenu;
	public Button exitButton;
	Button helpButton;
	public PlayerState cursor;
	Image background;
	private int bufSize;
	public int[] counters;
	public byte[] buffer;
	public byte[] data;
	public boolean[] marks;
	public boolean loaded;
	public int animTick;
	public int anchorX;
	public int anchorY;
	public int highlightIndex;
	public int drawX;
	public int drawY;
	private Font boldFont;
	public static final int[] fontColors;
	public int cursorIndex;
	public boolean[] unlocked;
	public int progress;
	public boolean active3;
	public int previousIndex;
	public int stepCount;
	static String[] keyNames;
	static long checkOffset;
	private static long seedB = 3170756;
	private static long integrityCheckA = 162494330;

	public GameCanvas(GameScreen midlet2) {
		settings = new byte[]{0, 0, 0, 0};
		cursor2 = -1;
		random = new Random();
		byte[] smallWidths = {3, 1, 3, 6, 5, 9, 5, 1, 2, 2, 3, 5, 1, 2, 1, 3, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 1, 1, 5, 5, 5, 5, 9,
				7, 5, 5, 5, 5, 4, 6, 5, 1, 4, 5, 4, 7, 5, 6, 5, 6, 5, 5, 5, 5, 7, 9, 5, 5, 4, 2, 3, 2, 4, 6, 1, 5, 5, 5,
				5, 5, 2, 5, 5, 1, 2, 4, 1, 7, 5, 5, 5, 5, 3, 5, 2, 5, 6, 9, 5, 5, 4, 4, 1, 4, 5, 6};
		byte[] largeWidths = {5, 8, 4, 9, 5, 8, 4, 5, 1, 7, 3, 5, 7, 7, 7, 7, 7, 7, 9, 5, 5, 5, 5, 5, 2, 2, 3, 3, 6, 5, 6, 6, 6,
				6, 6, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 9, 5, 5, 5, 5, 5, 2, 2, 3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
				5, 5};
		resourceNames = new String[]{"/gdata", "/hex0.spr", "/hex1.spr", "/hex2.spr", "/logo0.png", "/logo1.png", "/logo2.png",
				"/logo3.png", "/lose.png", "/map.png", "/map.spr", "/menubg.png", "/menuUtils.spr", "/obj0.spr",
				"/obj1.spr", "/obj2.spr", "/overlay.spr", "/sFont.png", "/u00.spr", "/u01.spr", "/u02.spr", "/u03.spr",
				"/win1.png", "/win2.png", "/xFont.png"};
		musicFiles = new String[]{"/lose.mid", "/menu.mid", "/win.mid"};
		frameCount = 0;
		listOffset = 0;
		counters = new int[4];
		buffer = new byte[20];
		data = null;
		marks = null;
		loaded = false;
		// Only the first of the eleven entries starts unlocked.
		unlocked = new boolean[]{true, false, false, false, false, false, false, false, false, false, false};
		progress = 0;
		active3 = false;
		previousIndex = -1;
		stepCount = 0;
		active2 = true;
		this.midlet2 = midlet2;
		boldFont = Font.getFont(0, 0, 8);
		animTick = 0;
		initialized2 = false;
		isGameOver = false;
		active = false;
		keyCode = 106;
		pendingIndex = -1;
		active2 = false;
		cursorIndex = 0;
		selectedIndex = -1;
	}

	final void drawLoadingScreen(Graphics c) {
		fillBackground(fontColors[cursorIndex], c);
		// Message 12 is used only when the game is over and texts are available.
		if (isGameOver && this.midlet2.hasTexts) {
			String text = Texts.messages[12];
			drawString(c, text, centerX2 - (stringWidth(text) >> 1), frameCount2);
		} else {
			String text = "...";
			c.setFont(boldFont);
			c.setColor(0xffffff);
			c.drawString(text, centerX2 - (boldFont.stringWidth(text) >> 1), frameCount2, 20);
		}
	}

	final void drawItemIcons(Graphics c, int idx, int val) {
		// A negative index skips that side. Left icons sit at x 5 and right icons end 5 pixels
		// from the edge, both 2 pixels above the bottom.
		if (idx >= 0) {
			int y = height2 - exitButton.frameHeight(idx) - 2;
			exitButton.drawFrame(c, 6 - 1, y, idx);
		}
		if (val >= 0) {
			int y = height2 - exitButton.frameHeight(val) - 2;
			exitButton.drawFrame(c,
				width - 5 - exitButton.frameWidth(val),
				y, val);
		}
	}

	final void drawGameScreen(Graphics c) {
		fillBackground(0, c);
		c.drawImage(background, 0, 0, 20);
		
		for (int i = 0; i < 6; i++) {
			if (cursor.selectedSlot != i)
				helpButton.drawFrame(c, slotX[i], slotY[i], slotIconIds[i]);
		}
		final byte d = byteBuffer[cursor.currentSlot];
		// Each slot owns five consecutive box entries starting at i * 5. The selected slot draws
		// all five, using the current slot's frame for parts whose flag is set.
		for (int i = 0, c_i; i < 6; i++) {
			c_i = i * 5;
			if (!binits[c_i] && cursor.selectedSlot != i) {
				if (cursor.visible[i]) {
					exitButton.drawFrame(c, boxX[c_i], boxY[c_i], byteBuffer[i]);
				}
			} else if (cursor.selectedSlot == i) {
				for (int j = 0, k = c_i; j < 5; k++) {
					final byte c_b = (cursor.partFlags[j++]) ? d : byteBuffer[cursor.selectedSlot];
					exitButton.drawFrame(c, boxX[k], boxY[k], c_b);
				}
			} else {
				final byte cb = (cursor.owned[i]) ? d : byteBuffer[i];
				exitButton.drawFrame(c, boxX[c_i], boxY[c_i], cb);
				// Unowned slots show their price on frame 6. Owned ones show a percentage on frame
				// 9 if upgraded, otherwise frame 7 above 40 and frame 8 at 40 or below.
				if (!cursor.owned[i]) {
					drawLabel(c, labelX[i], labelY[i], cursor.prices[i], 6);
				} else {
					if (cursor.upgraded[i]) {
						drawLabel(c, labelX[i], labelY[i], cursor.percent[i], 9);
					} else {
						if (cursor.percent[i] > 40) {
							drawLabel(c, labelX[i], labelY[i], cursor.percent[i], 7);
						} else {
							drawLabel(c, labelX[i], labelY[i], cursor.percent[i], 8);
						}
					}
				}
			}
		}
		// blinking highlight frame
		if (highlightIndex >= 0) {
			// Hidden on every fourth tick.
			if (this.animTick % 4 != 0) {
				exitButton.drawFrame(c, boxX[highlightIndex] - 2, boxY[highlightIndex] - 1, 5);
			}
		}
		if (cursor.selectedSlot != -1) {
			final int cursorBox = cursor.selectedSlot * 5;
			exitButton.drawFrame(c, boxX[cursorBox] - 2, boxY[cursorBox] - 8, 39);
		}
		
		Graphics g = c;
		int d2, d3;
		// two-digit value; digit frames start at 12
		d2 = cursor.level / 10;
		exitButton.drawFrame(g, 164, 38, 12 + d2);
		d2 = cursor.level % 10;
		exitButton.drawFrame(g, 171, 38, 12 + d2);
		// four-digit value
		d2 = cursor.gold;
		d3 = d2 / 1000;
		d2 %= 1000;
		exitButton.drawFrame(g, 188, 38, 12 + d3);
		d3 = d2 / 100;
		d2 %= 100;
		exitButton.drawFrame(g, 195, 38, 12 + d3);
		d3 = d2 / 10;
		exitButton.drawFrame(g, 202, 38, 12 + d3);
		d2 %= 10;
		exitButton.drawFrame(g, 209, 38, 12 + d2);
		
		// divisor of the leading digit of the score
		int d4;
		// Picks the place value of the leading score digit, e.g. 1234 gives 1000. Above eight
		// digits only the low nine are kept, so the leading digit stays 0 to 9.
		if ((d2 = cursor.score) > 99999999)
		{
			d4 = 100000000;
			d2 %= 1000000000;
		}
		else if (d2 > 9999999)
		{
			d4 = 10000000;
		}
		else if (d2 > 999999)
		{
			d4 = 1000000;
		}
		else if (d2 > 99999)
		{
			d4 = 100000;
		}
		else if (d2 > 9999)
		{
			d4 = 10000;
		}
		else if (d2 > 999)
		{
			d4 = 1000;
		}
		else if (d2 > 99)
		{
			d4 = 100;
		}
		else if (d2 > 9)
		{
			d4 = 10;
		}
		else
		{
			d4 = 1;
		}
		exitButton.drawFrame(g, 7, 253, 36);
		int dStart = 30;
		// Draws one digit per place, 7 pixels apart from x 30, e.g. 1234 puts frames 13, 14, 15,
		// 16 at x 30, 37, 44, 51. The remainder is skipped at the ones place because nothing
		// follows.
		while (d4 > 0) {
			d3 = d2 / d4;
			exitButton.drawFrame(g, dStart, 262, 12 + d3);
			dStart += 6 + 1;
			if (d4 != 1) {
				d2 %= d4;
			}
			d4 /= 10;
		}
		
		// Item icons are left out while keyCode is 56, 50 or 97.
		if (keyCode != 56 && keyCode != 50 && keyCode != 97)
		{
			drawItemIcons(c, 37, 38);
		}
	}

	private void drawLabel(Graphics c, int x, int y, int v, int bg) {
		// draw nothing unless the check value matches
		if (integrityCheckA != hashString(keyNames[5]) - checkOffset) {
			return;
		}
		// icon centered in a 25 pixel wide box
		int iconX = x + (25 - exitButton.frameWidth(bg) >> 1);
		exitButton.drawFrame(c, iconX, y, bg);
		// A negative value draws only the icon.
		if (v < 0) {
			return;
		}
		int d, d2;
		// 100 is drawn as frame 13, then 0 and 0, giving three digits; any other value gives two,
		// e.g. 45 draws 4, 5 and the percent sign.
		if (v == 100) {
			d2 = 1;
			v = 0;
			d = 0;
		} else {
			d = v / 10;
			v %= 10;
			d2 = 0;
		}
		int dStart = y + 23 - 7;
		int sLen = x;
		if (d2 != 0) {
			exitButton.drawFrame(c, sLen, dStart, 13);
			sLen += 7;
		}
		exitButton.drawFrame(c, sLen, dStart, 12 + d);
		sLen += 7;
		exitButton.drawFrame(c, sLen, dStart, 12 + v);
		sLen += 7;
		exitButton.drawFrame(c, sLen, dStart, 22);// %
	}

	final void drawMenu(Graphics c) {
		// Nothing is drawn unless the hash of keyNames[1] minus checkOffset equals seedB.
		if (seedB != hashString(keyNames[1]) - checkOffset) {
			return;
		}
		try {
			if (currentMenu != null) {
				currentMenu.draw(c, drawX, drawY);
				drawItemIcons(c, anchorX, anchorY);
			}
		} catch (Exception e) {
		}
	}
}
