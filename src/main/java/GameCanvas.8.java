import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * A Canvas that is also a Runnable. The part here fills and centers menus from Strings.texts
 * according to a menu id and the game state fields.
 */
public final class GameCanvas extends Canvas implements Runnable
{

	public Image[] images;
	public byte[] flags;
	public boolean flags2;
	public boolean running;
	public int frameCount;
	public int width;   // 屏幕宽度
	public int height2;   // 屏幕高度
	public int centerX2;
	public int frameCount2;
	public int currentTrack;
	private Player musicPlayer;
	public GameState renderer;
	public Random random;
	public GameScreen midlet2;
	private static String[] labels;
	private static String[] hints;
	private String[] imagePaths;
	public static final int[] colorTable;

    public static final boolean[] flagTable;

    private static byte[] dataN;

    public static final byte[] keyC;

    public static final byte[] fixedOrder;

    public int cameraX;
    public static final short[] boxY;

    public boolean gameOver;
    public int mode2;
    public int previousState;
    public int pushes;
    public int keyCode;
    public int difficulty;
    public String message;
    public String infoText;
    private String statusText;
    public String infoText2;
    public int itemIndex;
    public int classIndex;
    public int height;
    public int defense;
    public int jumpPower;
    public int ammo;

    public boolean hasChanges;
    public boolean finished;
    public boolean isInvincible;
    public Menu currentMenu;
    public PlayerState cursor;
    public boolean hasSound;

    public boolean hasBonus;
    public byte[] boxDataA;
    public int curIndex;
    public int columnCount;
	public int curDir;
	public int frameIndex;
	public int bet;
	public int bonusPoints;
	public short[] unitData;
	public short[] boxPosB;	
	public int unitCount;
	public int boxCountB;
	public short[] cellCodes;
	public LevelData activeEffect;
	public LevelData altTileset;
	public boolean hasExtra;
	public boolean active2;
	public boolean enemyTurn;
	public boolean hasIntro;
	public int brightness;
	public int contrast;
	public int curTargetX;
	public int curTargetY;
	public int blinkTime;
	public int anchorX;
	public int anchorY;
	public byte gridRows[][];
	public byte attackTable[];
	public byte defenseTable[];
	public int fontSize;
	public int drawX;
	public int drawY;

    public int selectedColor;
    public int highlightColor;
    public int fontColor;  // 字体颜色
    public final static int[] fontColors;

    private static int[] glyphOffsets;

    public int cursorIndex;
	public int blockLimit;
	public int cursorCol;
	public int cursorRow;

	// 按菜单编号填充菜单内容，并将菜单居中
	final void showMenu(Menu menu, int menuId, int anchorX, int anchorY)
    {
        // A null menu changes no state, and currentMenu keeps its previous value.
        if(menu == null)
           return;
        try
        {
            currentMenu = menu;
            menu.reset();
            // ammo is reset to -1 for every non-null menu, including unknown ids.
            ammo = -1;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            // cursorIndex must index both fontColors and glyphOffsets. An out-of-range value ends
            // the build in the catch with currentMenu already set.
            menu.setColors(fontColors[cursorIndex], glyphOffsets[cursorIndex]);
            switch(menuId)
            {
            case 0: // 选择语言
                // The row given to addText is 3 past the value addLabel returns.
                menu.addText("中文\nFrançais\nItaliano\nDeutsch\nEspañol", 3 + menu.addLabel("选择语言:", 1, -1, (byte)1), 5, fontColor, 1, false);
                menu.addOptions(midlet2.menuOptions);
                break;

            case 1:
                String s = Strings.texts[28] + " " + Strings.texts[32];
                menu.addText(s + "\n" + Strings.texts[28] + " " + Strings.texts[33], 3 + menu.addLabel(Strings.texts[21], 1, -1, (byte)1), 5, fontColor, 1, false);
                if(!midlet2.musicOn)
                    menu.addSpace(1);
                break;

            case 2:
                // count tracks how many lines s1 holds so the block ends three rows above the
                // bottom. The seven default lines give row screenHeight - 10, and nine lines with
                // both optional entries give screenHeight - 12.
                int count = 0;
                // s1 is also assigned in case 10 through the shared switch scope.
                String s1 = "";
                if(hasIntro)
                {
                    s1 = Strings.texts[22] + "\n";
                    count++;
                }
                s1 = s1 + Strings.texts[23] + "\n";
                count++;
                s1 = s1 + Strings.texts[24];
                count++;
                s1 = s1 + "\n" + Strings.texts[25];
                count++;
                s1 = s1 + "\n" + Strings.texts[5];
                count++;
                s1 = s1 + "\n" + Strings.texts[8];
                count++;
                if(TheMain.extraLives > 0)
                {
                    s1 = s1 + "\n" + Strings.texts[323];
                    count++;
                }

                s1 += "\n" + Strings.texts[6] + "\n" + Strings.texts[7];
                count += 2;
                menu.addText(s1, menu.screenHeight - (count + 3), count, fontColor, 1, false);
                break;

            case 3:
                // index is declared in this case and reused by later cases through the shared
                // switch scope, so moving or removing this case breaks them.
                int index = menu.addLabel(Strings.texts[5], 3, -1, (byte)1);
                String str = "";
                if(hasBonus)
                    str = str + Strings.texts[27] + "\n \n";
                // A volume slider takes one row while a two-entry toggle takes two, so the label
                // gets one or two line breaks to stay level with the controls added below.
                if(hasSound)
                    str = str + Strings.texts[28] + "\n";
                else
                    str = str + Strings.texts[28] + "\n \n";
                str = str + Strings.texts[29];
                str = str + "\n" + Strings.texts[164];
                // count2 is the row of the next control. It starts at 6, where the label begins,
                // and advances by the rows each control uses.
                int count2 = 6;
                // bb counts stateful rows in the order they are added, so each setOptionState
                // reaches the right one. With hasBonus and hasSound the toggle is 0, volume 1, the
                // texts[30] row 2 and vibrate 3.
                byte bb = 0;
                
                menu.addLabel(str, 6, -1, (byte)0);
                if(hasBonus)
                {
                    menu.addText(Strings.texts[32] + "\n" + Strings.texts[33] + "\n", 6, 2, selectedColor, 2, true);
                    count2 += 2;
                    int minutes=midlet2.sfxOn?0:1;         
                    // State 0 selects the first entry, texts[32], so a flag that is on maps to 0
                    // and off maps to 1.
                    menu.setOptionState(0, minutes);
                   bb++;
                }
                if(hasSound)
                {
                    menu.addOption(Strings.texts[33], count2++, 2, selectedColor, 2, true, true, 4);
                    menu.setOptionState(bb++, midlet2.volume);
                } else
                {
                    menu.addText(Strings.texts[32] + "\n" + Strings.texts[33] + "\n", count2, 2, selectedColor, 2, true);
                    count2 += 2;
                    int hours=midlet2.musicOn?0:1;
                    menu.setOptionState(bb++, hours);
                }
                menu.addText(Strings.texts[30], count2++, 1, selectedColor, 2, true);
                bb++;
                menu.addText(Strings.texts[32] + "\n" + Strings.texts[33] + "\n", count2++, 2, selectedColor, 2, true);
                menu.setOptionState(bb, midlet2.vibrate?0:1);
                break;
				case 4:
				menu.addLabel(Strings.texts[34], 2, menu.screenHeight - 2, (byte)1);
				menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
				menu.addSpace(1);
				break;

				case 5:
				index = menu.addLabel(Strings.texts[8], 0, menu.screenHeight - 2, (byte)1);
				String s2 = midlet2.currentProfile.profileName + Strings.texts[158];
				if(midlet2.currentProfile.profileTag != null)
					s2 = s2 + " " + midlet2.currentProfile.profileTag;
					// Only the tag append depends on profileTag; this label is always added.
					menu.addLabel(s2 + "\n" + Strings.texts[35], 2, menu.screenHeight - 2, (byte)0);
					break;

				case 6:
					// s3 is also assigned in case 7 through the shared switch scope.
					String s3 = Strings.texts[25] + "\n\n" + Strings.texts[24];
					s3 = s3 + "\n" + midlet2.level + " " + Strings.texts[129];
					s3 = s3 + "\n\n" + Strings.texts[130];
					for(int i6 = 0; i6 < 6; i6++){
					s3 = s3 + "\n\n" + Strings.texts[131 + i6];
					// A slot type of -1 marks an empty slot and shows "---" in place of name and
					// value.
					if(midlet2.slotTypes[i6] != -1)
						s3 = s3 + "\n" + Strings.texts[39 + midlet2.slotTypes[i6]] + ": " + midlet2.slotValues[i6];
					else
						s3 = s3 + "\n---";
					}
				menu.addLabel(s3, 0, menu.screenHeight, (byte)1);
				break;

				case 7:
				s3 = Strings.texts[0];
				for(int j = 1; j <= 4; j++)
					s3 = s3 + "\n" + Strings.texts[j];

					// These lines run once after the loop, not once per entry.
					index = menu.addLabel(Strings.texts[20], 1, -1, (byte)1);
					menu.addText(s3, 3 + index, 5, fontColor, 1, false);
					menu.addOptions(midlet2.menuOptions);
					break;

					case 8:
					menu.addLabel(Strings.texts[36], 1, menu.screenHeight - 3, (byte)1);
					menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
					menu.addSpace(1);
					break;

					case 9:
					index = menu.addLabel(Strings.texts[37], 2, -1, (byte)1);
					menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], index + 5, 2, fontColor, 1, false);
					break;

					case 10:
					s1 = "-$" + Strings.texts[46];
					if(gameOver)
					{
						// On game over ten entries are listed in fixedOrder's order. Otherwise
						// slotCount entries come from keyC, which must hold at least that many.
						for(int l3 = 0; l3 < 10; l3++)
							s1 = s1 + "\n" + Strings.texts[171+fixedOrder[l3]];

					} else
					{
						for(int i4 = 0; i4 < midlet2.slotCount; i4++)
							s1 = s1 + "\n" + Strings.texts[171 + keyC[i4]];

					}
					menu.addText(s1, menu.screenHeight - 10, 6, fontColor, 1, false);
					menu.setPanel(1);
					break;

					case 12:
					index = menu.addLabel(Strings.texts[45], 1, -1, (byte)1);
					String s4 = Strings.texts[39];
					for(int j4 = 1; j4 < 6; j4++)
						s4 = s4 + "\n" + Strings.texts[39 + j4];

						menu.addText(s4, 2 + index, 6, fontColor, 1, false);
						// A negative brightness adds no spacing.
						if(brightness >= 0)
							menu.addSpace(brightness);
						break;

						case 13:
						index = menu.addLabel(Strings.texts[38], 2, -1, (byte)1);
						menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], index + 5, 2, fontColor, 1, false);
						menu.addSpace(1);
						break;

						case 14:
						// s5 is also assigned in case 15 through the shared switch scope.
						String s5 = Strings.texts[31];
						// brightness must be non-negative here because it offsets into
						// Strings.texts.
						index = menu.addLabel(Strings.texts[165 + brightness], 1, menu.screenHeight - 2, (byte)1);
						menu.addText(s5, menu.screenHeight - 1, 1, fontColor, 1, false);
						break;

						case 15:
						s5 = Strings.texts[48] + ": ";
						s5 = s5 + Strings.texts[39 + brightness];
						index = menu.addLabel(s5 + "\n" + Strings.texts[47], 2, -1, (byte)1);
						menu.addText(Strings.texts[10] +  "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
						break;

						case 16:
						menu.addLabel(message, 0, menu.screenHeight, (byte)1);
						break;

						case 17:
						byte byte0 = 0;
						String s6 = Strings.texts[49];
						// The extra texts[52] entry and the larger count both depend on
						// cursor.index being -1.
						if(cursor.index == -1)
						{
							s6 += "\n" + Strings.texts[52];
							byte0 = 1;
						}
						s6 += "\n" + Strings.texts[50];
						s6 += "\n" + Strings.texts[51];
						menu.addText(s6, 5, 4 + byte0, fontColor, 1, false);
						break;

						case 18:
						String s7 = Strings.texts[10] + "\n" + Strings.texts[11];
						// The infoText field itself grows, so showing this menu again appends
						// texts[53] a second time.
						infoText = infoText + "\n" + Strings.texts[53];
						menu.addLabel(infoText, 1, menu.screenHeight - 3, (byte)1);
						menu.addText(s7, menu.screenHeight - 2, 2, fontColor, 1, false);
						break;

						case 19:
						menu.addLabel(Strings.texts[56] + "\n" + Strings.texts[39 + itemIndex] + "?", 4, menu.screenHeight - 3, (byte)1);
						String s8 = Strings.texts[10];
						menu.addText(s8 + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
						break;

						case 20:
						String s9 = Strings.texts[59] + " " + cursor.gold;
						s9 = s9 + "\n" + Strings.texts[39 + itemIndex];
						s9 = s9 + " - " + Strings.texts[60] + " " + cursor.percent[itemIndex] + "%";
						index = menu.addLabel(s9 + "\n" + Strings.texts[61], 1, menu.screenHeight - 3, (byte)1);
						String s10 = Strings.texts[10];
						menu.addText(s10 + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
						break;

						case 21:
						String s11 = Strings.texts[59] + " " + cursor.gold;
						s11 = s11 + "\n" + Strings.texts[39 + itemIndex];
						s11 = s11 + " - " + Strings.texts[60] + " " + cursor.percent[itemIndex] + "%";
						index = menu.addLabel(s11 + "\n" + Strings.texts[63], 1, menu.screenHeight - 3, (byte)1);
						String s12 = Strings.texts[10];
						menu.addText(s12 + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
						break;

						case 22:
						menu.addLabel(message, 2, -1, (byte)1);
						break;

						case 23:
						String s13 = Strings.texts[57];
						s13 = s13 + " " + Strings.texts[39 + itemIndex];
						index = menu.addLabel(s13 + " " + Strings.texts[58], 3, menu.screenHeight - 3, (byte)1);
						String s14 = Strings.texts[10];
						menu.addText(s14 + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
						menu.addSpace(1);
						break;

						case 24:
						String s15 = Strings.texts[62];
						s15 = s15 + "\n" + Strings.texts[59] + " " + cursor.gold;
						s15 = s15 + "\n" + Strings.texts[39 + itemIndex];
						s15 = s15 + " - " + Strings.texts[60] + " " + cursor.percent[itemIndex] + "%";
						menu.addLabel(s15, 3, -1, (byte)1);
						break;

						case 25:
						String s16 = Strings.texts[64];
						s16 = s16 + "\n" + Strings.texts[59] + " " + cursor.gold;
						s16 = s16 + "\n" + Strings.texts[39 + itemIndex];
						s16 = s16 + " - " + Strings.texts[60] + " " + cursor.percent[itemIndex] + "%";
						menu.addLabel(s16, 3, -1, (byte)1);
						break;

						case 26:
						byte byte1 = 0;
						String s17 = Strings.texts[66];
						// texts[67] is offered only with at least 100 gold.
						if(cursor.gold >= 100)
						{
							s17 += "\n" + Strings.texts[67];
							byte1 = 1;
						}
						menu.addText(s17, 5, 2 + byte1, fontColor, 1, false);
						break;

						case 27:
						String s18 = Strings.texts[72];
						s18 = s18 + "\n" + Strings.texts[73];
						index = menu.addLabel(s18 + "\n" + Strings.texts[75] + ": 0 " + Strings.texts[76], 2, menu.screenHeight - 3, (byte)1);
						String s19 = Strings.texts[10];
						menu.addText(s19 + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
						break;

						case 28:
						String s20 = Strings.texts[59] + " " + cursor.gold;
						s20 = s20 + "\n" + Strings.texts[65] + " " + cursor.rates[itemIndex] + "%";
						index = menu.addLabel(s20 + "\n" + Strings.texts[68], 2, menu.screenHeight - 3, (byte)1);
						String s21 = Strings.texts[10];
						menu.addText(s21 + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
						break;

						case 29:
						String s22 = Strings.texts[59] + " " + cursor.gold;
						s22 = s22 + "\n" + Strings.texts[65] + " " + cursor.rates[itemIndex] + "%";
						index = menu.addLabel(s22 + "\n" + Strings.texts[69], 2, menu.screenHeight - 3, (byte)1);
						String s23 = Strings.texts[10];
						menu.addText(s23 + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
						break;

						case 30:
						String s24 = Strings.texts[70];
						s24 = s24 + "\n" + Strings.texts[59] + " " + cursor.gold;
						menu.addLabel(s24 + "\n" + Strings.texts[65] + " " + cursor.rates[itemIndex] + "%", 3, -1, (byte)1);
						break;

						case 31:
						String s25 = Strings.texts[71];
						s25 = s25 + "\n" + Strings.texts[59] + " " + cursor.gold;
						menu.addLabel(s25 + "\n" + Strings.texts[65] + " " + cursor.rates[itemIndex] + "%", 3, -1, (byte)1);
						break;

						case 32:
						String s26 = Strings.texts[171+classIndex];
						s26 = s26 + "\n" + Strings.texts[74];
						index = menu.addLabel(s26 + "\n" + Strings.texts[75] + ": " + height + " " + Strings.texts[76], 1, menu.screenHeight - 3, (byte)1);
						String s28 = Strings.texts[10];
						menu.addText(s28 + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
						break;

						case 33:
						menu.addLabel(Strings.texts[78], 1, menu.screenHeight - 3, (byte)1);
						break;

						case 34:
						index = menu.addLabel(Strings.texts[77], 3, menu.screenHeight - 3, (byte)1);
						String s29 = Strings.texts[10];
						menu.addText(s29 + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
						break;

						case 35:
						index = menu.addLabel(Strings.texts[81], 12, -1, (byte)1);
						menu.setStyle((byte)8);
						break;

						case 36:
						index = menu.addLabel(Strings.texts[79], 12, -1, (byte)1);
						menu.addLabel(Strings.texts[80] + " 100 " + Strings.texts[76], 12 + index, -1, (byte)1);
						menu.setStyle((byte)22);
						break;

						case 37:
						menu.addLabel(Strings.texts[160] + "\n\n" + Strings.texts[82] + ": " + unitCount + "\n" + Strings.texts[76] + " +" + bonusPoints, 12, -1, (byte)0);
						menu.setStyle((byte)22);
						break;

						case 38:
						String s30 = Strings.texts[83] + " " + Strings.texts[162] + " " + Strings.texts[39+itemIndex];
						menu.addLabel(s30 + "\n" + Strings.texts[84], 12, -1, (byte)1);
						menu.setStyle((byte)8);
						break;

						case 39:
						index = menu.addLabel(Strings.texts[94], 0, -1, (byte)1);
						int byte2 = 0;
						int byte3 = 0;
						for(int k = 0; k < 6; k++)
							if(cursor.done[k])
							{
								byte2++;
								if(!cursor.paid[k])
									byte3 += 100;
							}

							// This runs once after the loop. byte2 counts done slots out of six,
							// and byte3 adds 100 per done slot not yet paid, so three done with
							// one unpaid shows 3 and 100.
							String s31 = Strings.texts[96] + ": " + byte2;
							menu.addLabel(s31 + "\n" + Strings.texts[95] + ": " + byte3, index + 1, -1, (byte)0);
							break;

							case 40:
							String s32 = Strings.texts[88];
							s32 = s32 + "\n" + Strings.texts[89] + " " + Strings.texts[39 + itemIndex];
							s32 = s32 + "\n" + Strings.texts[90];
							s32 = s32 + "\n" + cursor.firstName + " - " + cursor.secondName;
							s32 = s32 + "\n" + Strings.texts[91];
							s32 = s32 + "\n" + cursor.firstValue + " - " + cursor.secondValue;
							// difficulty % 3 cycles through three labels starting at texts[123],
							// while the next line uses difficulty unchanged from texts[111].
							s32 = s32 + "\n" + Strings.texts[92] + " " + Strings.texts[123 + difficulty % 3];
							menu.addLabel(s32 + "\n" + Strings.texts[93] + ": " + Strings.texts[111 + difficulty], 1, -1, (byte)1);
							break;

							case 41:
							String s33 = Strings.texts[85] + " " + Strings.texts[39 + itemIndex];
							s33 = s33 + "\n" + Strings.texts[86];
							s33 = s33 + "\n" + Strings.texts[87];
							// Rows in flagTable and dataN are cameraX entries long. This compares
							// row rowIndex - 1 with row rowIndex, so rowIndex must be at least 1.
							// With cameraX 8 and rowIndex 2 it compares entries 8 to 15 with 16 to
							// 23.
							int in = (cursor.rowIndex - 1) * cameraX;
							int j1 = cursor.colIndex * cameraX;
							int k2 = -1;
							int byte4 = -1;
							// k2 keeps the first differing column and byte4 the last later one, so
							// columns in between are not listed. With a single difference only one
							// name is added.
							for(int k3 = 0; k3 < cameraX; k3++)
								if(flagTable[in + k3] != flagTable[in + cameraX + k3])
									if(k2 < 0)
										k2 = k3;
									else
										byte4 = k3;

										// These run once after the loop; the indentation does not
										// nest them.
										if(k2 >= 0)
											s33 = s33 + "\n" + Strings.texts[258 + dataN[j1 + k2]];
										if(byte4 >= 0)
											s33 = s33 + "\n" + Strings.texts[258 + dataN[j1 + byte4]];
										menu.addLabel(s33, 2, -1, (byte)1);
										break;

										case 42:
										menu.addLabel(Strings.texts[97], 1, -1, (byte)1);
										String s34 = Strings.texts[39 + itemIndex];
										s34 += " " + Strings.texts[98];
										menu.addLabel(s34, 3, -1, (byte)0);
										break;

										case 43:
										index = menu.addLabel(statusText, 0, -1, (byte)1);
										break;

										case 44:
										index = menu.addLabel(Strings.texts[39 + jumpPower] + " " + Strings.texts[99], 0, -1, (byte)0);
										break;

										case 45:
										// s35 is also assigned in case 78 through the shared
										// switch scope.
										String s35 = "-$" + Strings.texts[149];
										s35 = s35 + "\n" + Strings.texts[163];
										s35 = s35 + "\n" + Strings.texts[19];
										s35 = s35 + "\n" + Strings.texts[5];
										s35 = s35 + "\n" + Strings.texts[6];
										s35 = s35 + "\n" + Strings.texts[110];
										int byte5 = 6;
										int l1 = cursor.rowIndex * cameraX;
										int l2 = curDir * cameraX;
										// The three conditions nest. The list is built only when
										// no unit stands at the target, hasChanges is set and the
										// cursor is on the target. Column 12 is never listed, and
										// the loop stops as soon as finished becomes true.
										if(findBoxIndex(curTargetX, curTargetY, unitCount, unitData) < 0)
											if(hasChanges && cursorCol == curTargetX && cursorRow == curTargetY)
												for(int l3 = 0; l3 < cameraX && !finished; l3++)
													if(flagTable[l1 + l3] == true && l3 != 12)
													{
														s35 += "\n" + Strings.texts[258 + dataN[l2 + l3]] + " - " + colorTable[l3];
														byte5++;
													}

													// Extra rows are counted but then capped, so the
													// visible count never exceeds the six fixed lines.
													if(byte5 > 6)
														byte5 = 6;
													menu.addText(s35, 0, byte5, fontColor, 1, false);
													menu.setPanel(1);
													break;

													case 46:
													menu.addLabel(Strings.texts[100], 1, -1, (byte)1);
													break;

													case 47:
													menu.addLabel(Strings.texts[5], 0, -1, (byte)1);
													String s36 = Strings.texts[101] + "\n \n";
													if(hasBonus)
														s36 = s36 + Strings.texts[27] + "\n \n";
													if(hasSound)
														s36 = s36 + Strings.texts[28] + "\n";
													else
														s36 = s36 + Strings.texts[28] + "\n \n";
													menu.addLabel(s36, 1, -1, (byte)0);
													// byte1 is declared in case 26 and is visible here
													// through the shared switch scope; it is reset
													// before use. byte6 starts at 1 because the
													// texts[18] entry at row 1 is option 0.
													byte1 = 1;
													menu.addText(Strings.texts[18], 1, 2, highlightColor, 2, true);
													byte byte6 = 1;
													if(hasBonus)
													{
														menu.addText(Strings.texts[32] + "\n" + Strings.texts[33] + "\n", byte1 + 2, 2, highlightColor, 2, true);
														int minutes=midlet2.sfxOn?0:1;
														menu.setOptionState(byte6, minutes);
														byte6++;
														byte1 += 2;
													}
													if(hasSound)
													{
														menu.addOption(Strings.texts[33], ++byte1 + 1, 2, highlightColor, 2, true, true, 4);
														menu.setOptionState(byte6, midlet2.volume);
													} else
													{
														menu.addText(Strings.texts[32] + "\n" + Strings.texts[33] + "\n", byte1 + 2, 2, highlightColor, 2, true);
														int hours=midlet2.musicOn?0:1;
														menu.setOptionState(byte6, hours);
													}
													
													break;

													case 48:
													menu.addLabel(Strings.texts[36], 1, menu.screenHeight - 3, (byte)1);
													menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
													break;

													case 49:
													index = menu.addLabel(Strings.texts[103], 1, menu.screenHeight - 3, (byte)1);
													menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
													break;

													case 50:
													String s37;
													if(isInvincible)
													{
														s37 = Strings.texts[105];
														s37 = s37 + "\n" + Strings.texts[104];
														s37 = s37 + "\n" + Strings.texts[107];
													} else
													{
														s37 = Strings.texts[161];
														s37 = s37 + "\n" + Strings.texts[106];
														s37 = s37 + "\n" + Strings.texts[107];
													}
													menu.addText(s37, 1, 4, fontColor, 1, false);
													// Each unit takes four shorts, and the top three
													// bits of the third short give 0 to 7, shown times
													// ten. For example 0xA005 yields 5, shown as 50. The
													// mask also drops any sign extension from the short.
													menu.addStats(26, 10 * ((unitData[(curIndex << 2) + 2] & 0xe000) >> 13), 24, getAttackValue(curIndex, columnCount, -1, true), 25, boxDataA[curIndex], -1, -1, -1, -1, -1, -1, false);
													if(isInvincible)
														menu.addSpace(1);
													break;

													case 51:
													// s38 declared here is reused by the cases from 52
													// to 76.
													String s38;
													if(isInvincible)
													{
														s38 = Strings.texts[105];
														s38 = s38 + "\n" + Strings.texts[104];
													} else
													{
														s38 = Strings.texts[161];
														s38 = s38 + "\n" + Strings.texts[106];
													}
													menu.addText(s38, 1, 4, fontColor, 1, false);
													// The cost shown is 29 + cost / 10 - 1, so a cost of
													// 30 gives 31. Case 52 omits the - 1 and gives 32.
													menu.addStats(26, 10 * ((unitData[(curIndex << 2) + 2] & 0xe000) >> 13), 23, getDefenseValue(curIndex, columnCount, -1, true), 24, getAttackValue(curIndex, columnCount, -1, true), 25, contrast, 27, getRangeValue(curIndex, columnCount, true), 28, 29 + activeEffect.costs[columnCount] / 10 - 1, false);
													if(isInvincible)
														menu.addSpace(1);
												break;

												case 52:
												s38 = Strings.texts[108] + "\n" +Strings.texts[106];
												menu.addText(s38, 1, 2, fontColor, 1, false);
												menu.addStats(26, 10 * ((unitData[(curIndex << 2) + 2] & 0xe000) >> 13), 23, getDefenseValue(curIndex, columnCount, -1, true), 24, getAttackValue(curIndex, columnCount, -1, true), 25, contrast, 27, getRangeValue(curIndex, columnCount, true), 28, 29 + activeEffect.costs[columnCount] / 10, false);
												break;
												case 53:
												s38 = Strings.texts[109];
												s38 = s38 + " " + previousState;
												// A defense of 0 shows texts[156] in place of an
												// item name.
												if(defense == 0)
												s38 = s38 + ": " +Strings.texts[156];
												else
												s38 = s38 + ": " + Strings.texts[39 + frameIndex];
												menu.addLabel(s38, 2, -1, (byte)1);
												break;

												case 54:
												s38 = Strings.texts[109];
												s38 = s38 + " " + previousState;
												menu.addLabel(s38 + ": " + Strings.texts[39 + curDir], 2, -1, (byte)1);
												break;
												
												case 55:
													index = (frameIndex * cameraX);
													int l6 = findBoxIndex(cursorCol, cursorRow, boxCountB, boxPosB);
													// The low 13 bits of the third short pick the column
													// for the name in dataN and for altTileset.costs.
													// findBoxIndex must find a box at the cursor; a
													// negative result makes the index negative and the
													// catch ends the build.
													int j9 = boxPosB[(l6 << 2) + 2] & 0x1fff;
													menu.addColorText(Strings.texts[258+dataN[index+j9]], fontColor);
													menu.addStats(26, 10 * ((boxPosB[(l6 << 2) + 2] & 0xe000) >> 13), 23, getDefenseValue(l6, j9, -1, false), 24, getAttackValue(l6, j9, -1, false), 25, getTerrainWeight(l6, j9, false), 27, getRangeValue(l6, j9, false), 28, 29 + altTileset.costs[j9] / 10 - 1, false);
													break;
													
											 case 56:
												menu.addText(Strings.texts[52], 5, 2, fontColor, 1, false);
												break;
												
											case 57:
												menu.addText(Strings.texts[110], menu.screenHeight - 3, 2, fontColor, 1, false);
												break;
											case 58:
												s38 = Strings.texts[88];
												s38 = s38 + "\n"+ Strings.texts[137];
												s38 = s38 + "\n\n"+ Strings.texts[138];
												s38 = s38 + ":\n"+ Strings.texts[126+difficulty];
												if(hasExtra)
												s38 = s38 + "\n"+ Strings.texts[139];
												menu.addLabel(s38, 12, -1, (byte)1);
												menu.setStyle((byte)23);
												break;
												
											case 59:
												index = menu.addLabel(Strings.texts[154]+":", 1, -1, (byte)1);
												s38 = Strings.texts[141]+Strings.texts[162]+Strings.texts[155];
												menu.addText(s38 + "\n" + Strings.texts[141]+Strings.texts[162]+Strings.texts[141], 3 + index, 3, fontColor, 1, false);
												break;
												
											case 60:
											
											// A keyCode of 78 or 23 labels the number 1; any other
											// value labels 2.
											if(keyCode==78||keyCode==23)
											{s38 = Strings.texts[141]+" "+1;}
											else
											{s38 = Strings.texts[141]+" "+2;}
											index = menu.addLabel(s38 + "\n" + Strings.texts[45]+":", 1, -1, (byte)1);
														s38 = Strings.texts[39];
														for(int mm = 1; mm < 6; mm++)
															s38 = s38 + "\n" + Strings.texts[39 + mm];
														
														menu.addText(s38, 2 + index, 7, fontColor, 1, false);
												break;
											
											case 62:
												s38 = Strings.texts[141]+" 1:";
												s38 = s38 + " " + Strings.texts[39 + curDir];
												s38 = s38 + "\n" + Strings.texts[141] + " 2:";
												s38 = s38 + " "+ Strings.texts[39 + frameIndex];
												menu.addLabel(s38 + "\n\n" + Strings.texts[77], 0, menu.screenHeight - 3, (byte)1);
												String s39 = Strings.texts[10];
												menu.addText(s39 + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
												break;
												
												case 63:
												index = menu.addLabel(Strings.texts[143], 12, -1, (byte)1);
												menu.setStyle((byte)8);
												break;
												
												case 64:
													index = menu.addLabel(Strings.texts[88]+"\n"+ Strings.texts[142], 12, -1, (byte)1);
													menu.setStyle((byte)22);
													break;
												case 65:
												String res = Strings.texts[144];
												index = menu.addLabel(res, 0, -1, (byte)0);
												break;
												
												case 66:
												menu.addLabel(""+bet+" "+ Strings.texts[145], 3, -1, (byte)1);
												break;
												
												case 67:
												menu.addLabel(Strings.texts[146], 3, -1, (byte)1);
												break;
												
												case 68:
												menu.addLabel(Strings.texts[147], 0, -1, (byte)1);
												break;
												
												case 69:
												menu.addLabel(Strings.texts[148], 0, -1, (byte)1);
												break;
												
												case 70:
												// enemyTurn picks the curDir name; otherwise the
												// frameIndex name is shown.
												if(enemyTurn)
												menu.addLabel(Strings.texts[39+curDir]+" "+Strings.texts[150]+"\n"+blinkTime+" "+ Strings.texts[145]+".", 0, -1, (byte)1);
												else
												menu.addLabel(Strings.texts[39+frameIndex]+" "+Strings.texts[150]+"\n"+blinkTime+" "+ Strings.texts[145]+".", 0, -1, (byte)1);
												break;
												
												case 71:
												String res2=null;
												// The built-in literal is used when the table or the
												// entry is null, so this label still has text.
												if(Strings.texts!= null){
												res2=Strings.texts[149];
												}
												
                                                 if(res2 == null)
                                                 {
                                                 res2 = "暂停";       
                                                 }
												// The label sits at half the screen height.
												menu.addLabel(res2, menu.screenHeight/2, -1, (byte)1);
												break;
												
												case 72:
												short cellCode;
												// The assignment in the test keeps cellCode for the
												// else branch. Code 9 shows the cell level times ten
												// and a fixed 50. Any other code indexes
												// attackTable, defenseTable and rows 3 to 5 of
												// gridRows, which must all be long enough.
												if((cellCode = cellCodes[blockLimit]) ==9 ){
												menu.addColorText(Strings.texts[152], fontColor);
												menu.addStats(26, 10 * getCellLevel(blockLimit), 24, 50, -1, -1, -1, -1, -1, -1, -1, -1, false);
												}else{
												menu.addColorText(Strings.texts[151], fontColor);
												menu.addStats(23, attackTable[cellCode], 24, defenseTable[cellCode], 25, gridRows[5][cellCode], 43, gridRows[4][cellCode], 42, gridRows[3][cellCode], -1, -1, true);
												}
												break;

												case 73:
												String s41 = Strings.texts[223];
												for(int mm = 0; mm < 6; mm++)
												{s41 = s41 + "\n" + Strings.texts[39 + mm];}
												s41 += Strings.texts[224];
												s41 += "\n"+ Strings.texts[261];
												s41 += "\n"+ Strings.texts[268];
												s41 += "\n"+ Strings.texts[275];
												s41 += "\n"+ Strings.texts[282];
												s41 += "\n"+ Strings.texts[289];
												s41 += "\n"+ Strings.texts[258];
												s41 += "\n"+ Strings.texts[259];
												s41 += "\n"+ Strings.texts[260];
												s41 += "\n"+ Strings.texts[290];
												s41 += Strings.texts[225];
												menu.addLabel("", 0, menu.screenHeight - 2, (byte)1);
												menu.addText(s41, 0, menu.screenHeight, fontSize, 1, false);
                                                 menu.setPanel(1);
                                                 menu.setPanel(0);
												break;

												case 74:
												menu.addLabel(infoText2, 0, menu.screenHeight, (byte)0);
												break;
												
                                                 case 75:
                                                 menu.addLabel(Strings.texts[229 + curDir], 0, menu.screenHeight, (byte)1);
                                                 break;
												
												case 76:
												s38 = Strings.texts[141]+" "+mode2;
												menu.addLabel(s38 + "\n \n"+ Strings.texts[39 + frameIndex], 2, -1, (byte)1);
												break;
												
												
												case 77:
												menu.addLabel(Strings.texts[78], 1, menu.screenHeight - 3, (byte)1);
												break;
												
												case 78:
												s35 = Strings.texts[6];
												s35 = s35 + "\n \n" + midlet2.currentProfile.profileName + Strings.texts[158];
												if(midlet2.currentProfile.profileTag != null)
												s35 = s35 + " " + midlet2.currentProfile.profileTag;
												menu.addLabel(s35 + "\n \n"+ Strings.texts[157], 0, menu.screenHeight, (byte)0);
												break;
												
												case 80:
												menu.addLabel(Strings.texts[102], 1, menu.screenHeight - 3, (byte)1);
												menu.addText(Strings.texts[10] + "\n" + Strings.texts[11], menu.screenHeight - 2, 2, fontColor, 1, false);
												menu.addSpace(1);
												break;
												
												case 81:
												index = menu.addLabel(Strings.texts[142], 12, -1, (byte)1);
												menu.setStyle((byte)22);
												break;

												case 82:
												String s42 = "-$" + Strings.texts[149];
												s42 = s42 + "\n" + Strings.texts[163];
												s42 = s42 + "\n" + Strings.texts[5];
												s42 = s42 + "\n" + Strings.texts[6];
												s42 = s42 + "\n" + Strings.texts[110];

											menu.addText(s42, 0, 5, fontColor, 1, false);
											menu.setPanel(1);
											break;
											
											case 83:
											String s43 = Strings.texts[323];
											index = menu.addLabel(s43 + "\n \n"+ Strings.texts[324], 0, menu.screenHeight, (byte)0);
											break;
											
                                        default:
                                            // Unknown ids, including 11, 61 and 79, clear
                                            // currentMenu so the centering below is skipped.
                                            // drawX, drawY and active2 then keep their old values,
                                            // even though the menu has already been reset.
                                            currentMenu = null;
                                            break;
            }
            if(currentMenu != null)
            {
                // Subtraction binds tighter than the shift, so this is (width - menuWidth) / 2.
                // With width 240 and menuWidth 200 the menu starts at 20, and a menu wider than
                // the screen gets a negative offset.
                drawX = width - currentMenu.menuWidth >> 1;
                drawY = height2 - currentMenu.menuHeight >> 1;
                active2 = true;
            }
        }
        catch(Exception s43)
        {
            s43.printStackTrace();
        }
    }

}
