/*
 * Lays out and paints one card-table stage on a 176x208 canvas and plays its music, with all state
 * held in static fields. loadStage picks a level byte map from dialogType and merges two string
 * tables from the resource at resourcePrefix. It then builds the card arrays through initSlots,
 * which decodes each packed byte with getSlotType, getSlotIndex and isSlotUsed, and counts caption
 * pages. renderFrame repaints only while redrawNeeded or blinkTimer2 is set: the top card row,
 * columns 0, 2 and 7 through drawSlots and drawPanel, the scrolling caption and the soft keys. It
 * needs loadStage to have run first, since that allocates tiles, buttonRow, lineWidths and
 * slotCounts. playTrack goes through startTrack and loadTrack, which caches each track's bytes in
 * resourceStreams.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Game2 extends Canvas implements Runnable {
	private static int			frameCounter;
	public static boolean		paused;
	public static boolean 		dirty2;
	static PngTileSheet[]     	sprites2;
	private static PngTileSheet[] dialogBack;
	static PngTileSheet[]     	fonts;
	static PngTileSheet[]		bannerPanels;
	public static boolean 		musicOn;
	private static int[] 		handValues;
	private static byte 		gameState;
	public static GameTable 	session;
	private static int 			delayCounter;
	public static int 			levelIndex;
	private static Seat			player;
	private static int 			bestScore;
	public static boolean 		redrawNeeded;
	private static int 			menuDepth;
	private static int 			animTick;
	private static byte[][] 	saveData2;
	private static String 		message;
	private static int 			animFrame;
	private static int 			slotIndex;
	private static int 			activeSlot;
	private static int 			timer;
	private static int 			blinkTimer;
	private static int 			cellSize;
	private static String 		dialogText2;
	private static String 		resourcePrefix;
	private static int 			scrollPos;
	private static int 			scrollMax;
	public static int			volume;
	private static int	 		loadProgress;
	private static int			loadTotal;
	private static boolean 		fadeIn;
	private static boolean 		fadeOut;
	private static int 			fillColor;
	private static int 			blinkTimer2;
	private static Image		background;
	protected static Graphics 	canvasGraphics;
	/**
	 * Indexed by column 0 to 8, then row; rows are 4 in fourCardMode and 2 otherwise, and only
	 * columns 0, 2 and 7 are ever filled.
	 */
	private static Card[][] 	tiles;
	/**
	 * Five cards built from the first five bytes of the current stage row of activeLevel.
	 */
	private static Card[] 		buttonRow;
	private static int[] 		lineWidths;
	/**
	 * Per-column frame index chosen in loadStage from lineWidths and painted by renderFrame.
	 */
	private static int[] 		slotCounts;
	/**
	 * One bit per panel index; drawPanel does nothing unless its bit is set.
	 */
	private static int 			drawMask;
	private static Game[] 		actors;
	private static int[] 		hpTable;
	private static int[] 		layerOffset;
	private static int[] 		frameOffsetX;
	private static int[] 		frameOffsetY;
	private static int[] 		actorResetX;
	private static short[][] 	attackTable;
	private static byte[][] 	byteMapA;
	private static byte[][] 	byteMapB;
	private static byte[][] 	byteMapC;
	private static byte[][] 	byteMapD;
	private static byte[][] 	byteMapE;
	private static byte[][] 	byteMapF;
	/**
	 * Set only when loadStage is entered with dialogType 3; switches columns to four cards and
	 * slot data to byteMapF.
	 */
	private static boolean 		fourCardMode;
	private static int 			columnTheme;
	private static int 			stageIndex;
	private static int 			stageCursor;
	private static String 		caption;
	/**
	 * One row per stage; its length is the total shown in the "n/total" counter.
	 */
	private static byte 		activeLevel[][];
	private static byte 		activeSlotData[][];
	private static int[] 		buttonX;
	private static int[] 		buttonAltX;
	private static int[] 		buttonAltX2;
	private static int[]		buttonColor;
	private static PngTileSheet buttonsB[];
	private static PngTileSheet buttonSprites[];
	private static int 			dialogType;
	private static int 			dialogStep;
	private static Player 		musicPlayer;
	/**
	 * Per-track switch; playTrack skips any track whose entry is false.
	 */
	private static final boolean[] 			boolTable;
	/**
	 * Lazily built cache of 28 track buffers, one per track number, filled by loadTrack.
	 */
	private static ByteArrayInputStream[] 	resourceStreams;
	public static int 			currentTrack;
	private static int 			loopsPlayed;
	private static int 			loopCount;
	public static Graphics 		screenGraphics;
	private static int 			screenWidth;
	private static int 			screenHeight;
	private static InputStream 	dataStream;
	private static int 			dataOffset;
	private static int 			dataCount;
	private static byte[] 		dataBytes;
	/**
	 * Holds dataCount + 1 offsets, so string i spans dataBytes from dataIndex[i] up to dataIndex[i
	 * + 1].
	 */
	private static int[] 		dataIndex;

		/**
		 * Walks columns 0, 2 and 7, so slot becomes 1, 2 and 3. In fourCardMode, (slot << 2) - 1
		 * gives 3, 7 and 11, the last of the four bytes that initSlots read for that column, so a
		 * column is drawn face-up only when that byte is nonzero. Otherwise onlyFaceUp chooses
		 * between face-up cards and backs. A card back ends its column, so a column shows at most
		 * one back.
		 */
		private static void drawSlots(Graphics g, boolean onlyFaceUp) {
			int slot = 0;
			final int slotWidth = buttonsB[22].getAnchorX(5);
			final int slotWidth2 = buttonsB[22].getAnchorX(0);

			for (int col = 0; col < 9; col++) {
				if (col == 0 || col == 2 || col == 7) {
					slot++;
					int prevValue = -1;
					Card prevCard = null;
					final int cardsPerColumn = fourCardMode ? 4 : 2;
					for (int row = 0; row < cardsPerColumn; row++) {
						// Coordinates are stored as x, y pairs at 2 * col and 2 * col + 1; face-up
						// cards switch to the pairs in buttonAltX.
						int x = buttonAltX2[col << 1];
						int y = buttonAltX2[(col << 1) + 1];
						Card card = tiles[col][row];
						final boolean showFaceUp;
						if (fourCardMode) {
							final short firstCard = (short) (byteMapF[stageIndex][(slot << 2) - 1] & 0x00ff);
							if (firstCard == 0)
								showFaceUp = false;
							else
								showFaceUp = true;
						} else {
							showFaceUp = onlyFaceUp;
						}
						// 0 and 1: face-up card (1 when marked), 2: card back
						int value = -1;

						if (showFaceUp && card != null && card.isFaceUp()) {
							x = buttonAltX[col << 1];
							y = buttonAltX[(col << 1) + 1];
							if (card.isMarked(2))
								value = 1;
							else
								value = 0;
						} else if (!showFaceUp && card != null && !card.isFaceUp()) {
							value = 2;
						}

						// card is non-null in this branch, because value is set only for a
						// non-null card.
						if (value != -1) {
							if (row != 0) {
								// In four-card mode row r moves right by (r - 1) widths, using the
								// wider back width when the previous card was a back; e.g. row 3
								// after a face-up card moves 2 * slotWidth2.
								if (fourCardMode) {
									if (prevValue == 2)
										x += (row - 1) * slotWidth;
									else
										x += (row - 1) * slotWidth2;
								} else {
									x += slotWidth2;
								}
								if (card.isLocked())
									x++;
								if (prevCard != null && prevCard.isLocked())
									x++;
							} else {
								if (card.isLocked())
									x--;
								if (fourCardMode)
									x -= value == 2 ? 0 : slotWidth2;
							}

							// The yellow box is one pixel larger on each side than frame 0 of
							// sheet 22, centred on the card.
							if (card.isLocked()) {
								screenGraphics.setColor(0xffff00);
								g.fillRect(x
										- (buttonsB[22].getAnchorX(0) >> 1) - 1, y
										- (buttonsB[22].getAnchorY(0) >> 1) - 1,
										buttonsB[22].getAnchorX(0) + 2,
										buttonsB[22].getAnchorY(0) + 2);
							}

							if (row == 1 && value == 2)
								x -= buttonsB[22].getAnchorX(5) / 2;

							if (card != null && card.isSelected()) {
								final PngTileSheet buttonsA = buttonsB[22];
								final PngTileSheet buttonsB2 = buttonsB[23];
								final PngTileSheet buttonsC = buttonsB[24];

								switch (value) {
								case 0:
								case 1:
									buttonsA.paintFrame(g, value + 0, x, y, 0, 0, 0);
									// Suits 1 and 2 take rank glyphs from sheet 1, the others from
									// sheet 0; rank sits 6 pixels above centre, suit 6 below.
									if (card.getSuit() == 2 || card.getSuit() == 1)
										buttonsB2.setCurrentSheet(1);
									else
										buttonsB2.setCurrentSheet(0);
									buttonsB2.paintFrame(g, card.getRank(), x, y - 6, 0, 0, 0);
									buttonsC.paintFrame(g, card.getSuit(), x, y + 6, 0, 0, 0);
									break;
								case 2:
									// A four-card back is drawn twice, 6 pixels apart, so the
									// stack spreads toward the screen centre: leftward on the
									// right half, rightward on the left half.
									if (fourCardMode)
										if (x > screenWidth / 2)
											buttonsA.paintFrame(g, 5, x - 6, y, 0, 0, 0);

									buttonsA.paintFrame(g, 5, x, y, 0, 0, 0);

									if (fourCardMode)
										if (x <= screenWidth / 2)
											buttonsA.paintFrame(g, 5, x + 6, y, 0, 0, 0);
									break;
								}
							}

							if (value == 2)
								break;
						}
						prevValue = value;
						prevCard = card;
					}
				}
			}
		}

	/**
	 * Does nothing unless the idx bit of drawMask is set. It renders the actor's channel with the
	 * sheet from layerOffset and the remap from hpTable, records its frame rectangle, and advances
	 * the animation by one step. A finished channel moves the actor back to its reset x. It then
	 * draws string idx + 155 on a filled box.
	 */
	private static void drawPanel(Graphics g, int idx, final boolean clip) {
		if ((drawMask & 1 << idx) == 0)
			return;

		if ((0 & 1 << idx) != 0)
			actors[idx].channel.getOwner().setCurrentSheet((actors[idx].channel.getOwner().sheetCount - 1));
		else
			actors[idx].channel.getOwner().setCurrentSheet(layerOffset[idx]);
		actors[idx].channel.getOwner().setRemapIndex(hpTable[idx]);
		actors[idx].channel.render();

		final Game actor = actors[idx];
		final int frame = actor.channel.getFrame();
		final int sequence = actor.channel.getSequence();
		if (sequence >= 0 && frame >= 0) {
			// the rectangle comes back as corners and is turned into x, y, width, height
			actor.channel.getOwner().getFrameRect(actor.frameRect, frame, sequence, actor.offsetX, actor.offsetY, 0);
			actor.frameRect[2] -= actor.frameRect[0];
			actor.frameRect[3] -= actor.frameRect[1];
		}
		actor.channel.step(1);

		if (actors[idx].channel.isFinished()) {
			final int resetX = actorResetX[idx << 1];
			actors[idx].setPosition(resetX, -1);
		}
		int textX = buttonX[idx << 1] + frameOffsetX[idx << 1];
		final int textY = buttonX[(idx << 1) + 1] + frameOffsetX[(idx << 1) + 1];
		final String label = Game2.getString(idx + 155);
		fonts[0].measureString(label);
		final int labelW = PngTileSheet.getTileCount() + 2;
		final int labelH = PngTileSheet.getTileHeight() + 4;

		if ((0 & 1 << idx) != 0)
			fillColor = 0xAFFFFF00 & 0x00FFFFFF; 
		else if ((0 & 1 << idx) != 0)
			fillColor = 0xAFBBBBBB & 0x00FFFFFF; 
		else
			fillColor = 0xAF2964A1 & 0x00FFFFFF; 

		if (idx == 3)
			textX += 4; 
		else if (idx == 7)
			textX -= 4; 

		final int labelY = textY - labelH + 3;
		final int labelX = textX - (labelW >> 1);

		final int saved_clipX = screenGraphics.getClipX();
		final int saved_clipY = screenGraphics.getClipY();
		final int saved_clipW = screenGraphics.getClipWidth();
		final int saved_clipH = screenGraphics.getClipHeight();
		// The clip becomes the overlap of the label box and the current clip; e.g. with a clip of
		// 0 to 176, labelX -5 and labelW 30 give x 0 and width 25.
		screenGraphics.setClip(labelX > saved_clipX ? labelX : saved_clipX, labelY > saved_clipY ? labelY : saved_clipY, (labelX + labelW
				< saved_clipX + saved_clipW ? labelX + labelW : saved_clipX + saved_clipW)
				- (labelX > saved_clipX ? labelX : saved_clipX), (labelY + labelH < saved_clipY + saved_clipH ? labelY
				+ labelH : saved_clipY + saved_clipH) - (labelY > saved_clipY ? labelY : saved_clipY));

		final int saved = screenGraphics.getColor();
		screenGraphics.setColor(fillColor);
		screenGraphics.fillRect(labelX, labelY, labelW, labelH);
		screenGraphics.setColor(saved);
		// The clip is restored before the text is drawn, so the text is not cut to the box; anchor
		// 33 is HCENTER | BOTTOM.
		screenGraphics.setClip(saved_clipX, saved_clipY, saved_clipW, saved_clipH);
		fonts[0].drawString(g, label, textX, textY, 33);
	}


	/**
	 * Paints frame 0 of sheet 1 of buttonsB[18] at (88, 94). When textId is not negative it draws
	 * the stage name centred at y 133, taken from getMessageText in four-card mode and from
	 * getString otherwise.
	 */
	private static void drawStageTitle(Graphics g, int style, int titleKey, int textId) {
		buttonsB[18].setCurrentSheet(1); 
		buttonsB[18].paintAt(g, 0, 88, 94, 0); 

		if (textId > -1) {
			fonts[3].measureString(Game2.getString(512));
			final String stage = fourCardMode ? getMessageText(textId) : Game2.getString(textId);
			fonts[0].setCurrentSheet(0);
			fonts[0].drawString(g, stage, screenWidth >> 1, 133, 3); 
		}
	}


		/**
		 * Draws the loading overlay only while fadeIn is set, with the backdrop only when fadeOut
		 * is also set. Progress is capped at loadTotal before two is added for the bar. The text
		 * with "..." shows only while capped progress is under 88.
		 */
		private static void drawDialog() {
			if (fadeIn) {
				screenGraphics.setClip(0, 0, 176, 208);

				if (fadeOut)
					dialogBack[6].paintAt(screenGraphics, 0, screenWidth / 2, screenHeight / 2, 0); 

				if (fadeIn) {
					int progress = loadProgress;
					if (progress > loadTotal)
						progress = loadTotal;
					drawProgress(progress + 2, loadTotal);
					if (dialogText2 != null && progress < 88) {
						fonts[0].drawString(screenGraphics, dialogText2 + "...", screenWidth >> 1, 182, 3); 
					}
				}
			}
		}


	// high nibble: 7 means no value
	private static byte getSlotType(byte rawCell) {
		// Masking after the shift keeps negative bytes in range: (byte) 0xF3 gives 15, 0x25 gives
		// 2 and 0x73 gives -1.
		rawCell = (byte) ((rawCell >> 4 & 0x0F) == 7 ? -1 : rawCell >> 4 & 0x0F);
		return rawCell;
	}

	// low nibble shifted by two: 1 maps to 12, 0 means no value
	private static byte getSlotIndex(byte rawCell) {
		// For example 0x05 gives 3, 0x0F gives 13, 0x01 gives 12 and 0x00 gives -1.
		rawCell = (byte) (rawCell & 0x0F);
		rawCell = (byte) (rawCell - 2);
		rawCell = (byte) (rawCell == -1 ? 12 : rawCell);
		rawCell = (byte) (rawCell == -2 ? -1 : rawCell);
		return rawCell;
	}


	/**
	 * Only the byte 127 marks an empty slot; every other value, including 0, counts as used.
	 */
	private static boolean isSlotUsed(byte rawCell) {
		if (rawCell == Byte.MAX_VALUE) {
			return false;
		}
		return true;
	}

		/**
		 * Maps dialogType 0 to 3 onto a level map, a column theme and a rewritten dialogType and
		 * dialogStep; e.g. 1 becomes step 1 with type 0. Since dialogType is overwritten, calling
		 * again without resetting it takes a different branch: 3 becomes 2, and the next call
		 * loads byteMapC.
		 */
		private static void loadStage() {
			fourCardMode = false;

			if (dialogType == 0) {
				dialogStep = 0;
				dialogType = 0;
				activeLevel = byteMapA;
				columnTheme = 0;
			} else if (dialogType == 1) {
				dialogStep = 1;
				dialogType = 0;
				activeLevel = byteMapB;
				columnTheme = 2;
			} else if (dialogType == 2) {
				dialogStep = 0;
				dialogType = 1;
				activeLevel = byteMapC;
				columnTheme = 4;
			} else if (dialogType == 3) {
				dialogStep = 0;
				dialogType = 2;
				activeLevel = byteMapD;
				columnTheme = 4;
				fourCardMode = true;
			}

			try {
				final String s = resourcePrefix;
				// Read after the remap above, so the row table depends on the new dialogType and
				// dialogStep.
				final short subFile = attackTable[dialogType][dialogStep];

				final int nameDataCount;
				final int[] nameDataIndex;
				final byte[] nameDataBytes;

				clearStringTables();
				Game2.loadResource(s);
				Game2.seekChunk(1);
				dataOffset += readStringTable(dataStream);
				nameDataCount = dataCount;
				nameDataIndex = dataIndex;
				nameDataBytes = dataBytes;

				final int rowDataCount;
				final int[] rowDataIndex;
				final byte[] rowDataBytes;

				clearStringTables();
				Game2.seekChunk(subFile);
				dataOffset += readStringTable(dataStream);
				rowDataCount = dataCount;
				rowDataIndex = dataIndex;
				rowDataBytes = dataBytes;

				// the second table's offsets continue after the first table's data
				for (int a = 1; a < rowDataCount + 1; a++)
					rowDataIndex[a] += nameDataIndex[nameDataCount];

				clearStringTables();
				resetStream();

				// Both index arrays are taken to hold count + 1 entries. For example, names [0, 5,
				// 9, 14] and shifted rows [14, 18, 24] merge into [0, 5, 9, 14, 18, 24], with 24
				// data bytes.
				dataCount = nameDataCount + rowDataCount;
				dataIndex = new int[dataCount + 1];
				System.arraycopy(nameDataIndex, 0, dataIndex, 0, nameDataIndex.length);
				System.arraycopy(rowDataIndex, 1, dataIndex, nameDataIndex.length, rowDataIndex.length - 1);
				dataBytes = new byte[dataIndex[dataCount]];
				System.arraycopy(nameDataBytes, 0, dataBytes, 0, nameDataBytes.length);
				System.arraycopy(rowDataBytes, 0, dataBytes, nameDataBytes.length, rowDataBytes.length);
			} catch (final Exception e) {
			}

			slotCounts = new int[9];
			lineWidths = new int[9];
			if (fourCardMode) {
				stageCursor = 0;
				tiles = new Card[9][4];
			} else {
				stageCursor = 0;
				tiles = new Card[9][2];
			}
			buttonRow = new Card[5];
			stageIndex = 0;

			if ((dialogStep == 0) && (!fourCardMode)) {
				// Only in step 0 without four-card mode do columns 0 and 2 start with values, 10
				// and 20.
				lineWidths[0] = 50 / 5;
				lineWidths[2] = 100 / 5;
			}

			for (int idx = 0; idx < 9; idx++)
				if (dialogStep == 0) {
					final int points = lineWidths[idx];
					// Thresholds: 80 or more gives 3, 40 gives 2, 20 gives 1, 1 to 19 gives 4 and
					// 0 gives 0; so 10 maps to 4 and 20 to 1.
					final int slotNo = points >= 80 ? 3
							: points >= 40 ? 2 : points >= 20 ? 1 : points > 0 ? 4 : 0;
					slotCounts[idx] = slotNo;
				}
			initSlots(stageIndex);
			setMode(34);
			caption = getMessageText(0);
			setSoftKeys(4, -1);
			computeScrollPages();
			redrawNeeded = true;
		}

		/**
		 * Returns at once unless a redraw is pending or blinkTimer2 is nonzero. It clears both
		 * flags at the end and restores the full-screen clip.
		 */
		private static void renderFrame() {
			int slot;
			if (!redrawNeeded && blinkTimer2 == 0)
				return;
			final Graphics g = screenGraphics;

			// When bit 0x10 of blinkTimer2 is set, panels 0, 2 and 7 are drawn into
			// canvasGraphics. screenGraphics is pointed there temporarily, because drawPanel fills
			// its label box through screenGraphics.
			if ((blinkTimer2 & 0x10) != 0) {
				fillColorOff(screenGraphics = canvasGraphics);
				for (slot = 0; slot < 9; slot++) {
					if (slot == 0 || slot == 2 || slot == 7) {
						final int idx = slot;
						drawMask |= 1 << idx;
						drawPanel(screenGraphics, slot, false);
					}
				}
				screenGraphics = g;
			}

			screenGraphics.drawImage(background, 0, 0, 0);

			sprites2[8].paintFrame(screenGraphics, 0, 89, 30, 0, 0, 0);

			// The row is centred on x 88: with five cards it starts at 88 - 2 * 22 = 44. Only
			// selected cards use up a 22-pixel step.
			int cardX = 88 - (buttonRow.length >> 1) * 22;
			final Graphics g2 = screenGraphics;
			for (int i = 0; i < buttonRow.length; i++) {
				final Card card = buttonRow[i];
				if (card != null && card.isSelected()) {
					// Face-up cards use frame rank * 4 + suit of sheet 21; backs use frame 3 of
					// sheet 22. Dealt cards are raised 5 pixels.
					int value = card.isFaceUp() ? (card.getRank() << 2) + card.getSuit() : 3;

					final int yOffset = card.isDealt() ? -5 : 0;

					final int cardSheet = card.isFaceUp() ? 21 : 22;
					buttonsB[cardSheet].paintFrame(g2, value, cardX, yOffset + 59, 0, 0, 0);

					cardX += 22;
				}
			}

			if (fourCardMode)
				drawSlots(screenGraphics, true);
			else {
				if (dialogStep == 0) {
					if (dialogType != 0 || stageIndex >= 6) {
						drawSlots(screenGraphics, true);

						for (int col = 0; col < 9; col++) {
							int x = buttonColor[col << 1];
							final int y = buttonColor[(col << 1) + 1];
							fonts[0].setCurrentSheet(0);

							sprites2[0].paintAt(g2, slotCounts[col], x, y, 0); 

						}

						sprites2[0].paintAt(g2, 0, 88, 39, 0); 

					} else {
						drawSlots(screenGraphics, false); 
					}
				}
			}

			for (int i = 0; i < 9; i++) {
				if ((i == 0) || (i == 2) || (i == 7)) {
					drawMask |= 1 << i;
					if (lineWidths[i] > 0) {
						final int x = buttonX[i << 1] + frameOffsetY[(i << 1) + 0];
						final int y = buttonX[(i << 1) + 1] + frameOffsetY[(i << 1) + 1];
						fonts[0].setCurrentSheet(0); 

						fonts[0].drawString(screenGraphics, formatScoreText(lineWidths[i]), x, y, 33);
					}
				}
			}

			if (dialogStep == 0) {
				if (dialogType == 0) {
					buttonSprites[3].paintFrame(screenGraphics, 5, 159, 76, 0, 0, 0);
				}
			}

			// The caption area below y 125 is cleared and repainted on every redraw.
			screenGraphics.setClip(0, 125, 176, 83);
			screenGraphics.drawImage(background, 0, 0, 0);
			screenGraphics.setColor(0x120531);
			screenGraphics.fillRect(0, 125, 176, 83);

			if (fourCardMode)
				drawStageTitle(screenGraphics, 1, 512, 13);
			else
				drawStageTitle(screenGraphics, 1, 512, 519 + columnTheme);

			try {
				final int top = 125 + buttonsB[18].getAnchorY(0) + 3;
				final int top2 = screenHeight - 13;
				// The up arrow shows only after the first page, the down arrow only before the
				// last page.
				if (scrollPos > 0 && scrollPos < scrollMax)
					fillTriangle(2, 164, top, 7, 0xffffff);
				if (scrollPos >= 0 && scrollPos < scrollMax - 1)
					fillTriangle(3, 164, top2, 7, 0xffffff);

				// four text lines per page
				final int offset = scrollPos << 2; 

				drawWrappedLabel(fonts[0], 0, caption, 14, top, 162, 46, offset, 4, 20);

			} catch (final Exception e) {
			}

			if (stageIndex < activeLevel.length - 1)
				sprites2[0].paintAt(screenGraphics, 24, 103, 200, 0);

			// Stages are shown counting from 1, e.g. "1/8" for stageIndex 0.
			fonts[0].drawString(screenGraphics, stageIndex + 1 + "/" + activeLevel.length, 88, 207, 33);

			try {
				setSoftKeys(4, -1);
				drawSoftKeys();
			} catch (final Exception e) {
			}
			redrawNeeded = false;
			blinkTimer2 = 0;
			screenGraphics.setClip(0, 0, 176, 208);
		}

		/**
		 * Builds buttonRow from the first five bytes of activeLevel[stage]; an empty byte gives a
		 * card that is neither selected nor face-up. Column cards are read in order from the slot
		 * map, with k counting bytes across columns.
		 */
		private static void initSlots(int stage) {
			if (fourCardMode)
				activeSlotData = byteMapF;
			else
				activeSlotData = byteMapE;

			for (int i2 = 0; i2 < 5; i2++) {
				buttonRow[i2] = new Card(getSlotIndex(activeLevel[stage][i2]), getSlotType(activeLevel[stage][i2]));
				buttonRow[i2].setSelected(isSlotUsed(activeLevel[stage][i2]));
				buttonRow[i2].setFaceUp(isSlotUsed(activeLevel[stage][i2]));
			}

			int k = 0;
			boolean faceUp = false;
			// Two-card columns are face-up only in step 0 when the type is not 0 or stageIndex is
			// 6; this reads stageIndex, not the stage argument.
			if ((dialogStep == 0) && (dialogType != 0 || stageIndex == 6))
				faceUp = true;

			for (int i2 = 0; i2 < 9; i2++)
				if (fourCardMode) {
					// Each of the three columns takes four bytes, so k runs 0 to 11. A card is
					// face-up only when its byte is neither 0 nor 127, and is unselected only for
					// 127.
					if ((i2 == 0) || (i2 == 2) || (i2 == 7)) {
						for (int z = 0; z < 4; z++) {
							tiles[i2][z] = new Card(getSlotIndex(activeSlotData[stage][k]), getSlotType(activeSlotData[stage][k]));
							if ((activeSlotData[stage][k] & 0x00ff) != 0
									&& (activeSlotData[stage][k] & 0x00ff) != 127)
								tiles[i2][z].setFaceUp(true);
							else
								tiles[i2][z].setFaceUp(false);

							if ((activeSlotData[stage][k] & 0x00ff) == 127)
								tiles[i2][z].setSelected(false);
							else
								tiles[i2][z].setSelected(true);
							k++;
						}
					}
				} else if ((i2 == 0) || (dialogType == 0 && (i2 == 2 || i2 == 7))) {
					tiles[i2][0] = new Card(getSlotIndex(activeSlotData[stage][k]), getSlotType(activeSlotData[stage][k]));
					tiles[i2][0].setFaceUp(faceUp);
					tiles[i2][0].setSelected(true);
					k++;
					tiles[i2][1] = new Card(getSlotIndex(activeSlotData[stage][k]), getSlotType(activeSlotData[stage][k]));
					tiles[i2][1].setFaceUp(faceUp);
					tiles[i2][1].setSelected(true);
					k++;
				}
		}

	private static void computeScrollPages() {
		scrollPos = 0;

		// Pages hold four lines and round up, so 9 lines give 3 pages and 8 give 2; the first
		// element of the wrap result is used as the line count.
		final int lines = fonts[0].wrapText(caption, 162, 46)[0];
		scrollMax = lines / 4 + (lines % 4 == 0 ? 0 : 1);
	}


	/**
	 * Reads chunk trackIdx of resource "/6" into the cache; on any exception that cache entry
	 * stays as it was.
	 */
	private static void loadTrack(int trackIdx) {
		try {
			if (resourceStreams == null)
				resourceStreams = new ByteArrayInputStream[28];
			loadResource("/6"); 
			resourceStreams[trackIdx] = new ByteArrayInputStream(readChunk(trackIdx));
			resetStream();
		} catch (Exception ex) {
		}
	}


	/**
	 * Ignores numbers outside 0 to 27. A cached buffer is rewound with reset before reuse. Tracks
	 * below 23 are played as MIDI and the rest as WAV.
	 */
	private static void startTrack(final int trackIdx) {
		if (trackIdx < 0 || trackIdx >= 28)
			return;
		try {
			final ByteArrayInputStream buffer;
			if (resourceStreams != null && null != resourceStreams[trackIdx]) {
				buffer = resourceStreams[trackIdx];
				buffer.reset();
			} else {
				loadTrack(trackIdx);
				buffer = resourceStreams[trackIdx];
			}
			Thread.sleep(10);
			if (trackIdx < 23) {
				musicPlayer = Manager.createPlayer(buffer, "audio/midi");
			} else {
				musicPlayer = Manager.createPlayer(buffer, "audio/x-wav");
			}
			musicPlayer.realize();
			// Closing a ByteArrayInputStream has no effect, so the cached buffer can be reset and
			// played again later.
			buffer.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * currentTrack is cleared even when no player exists. The player is stopped only in state 400,
	 * Player.STARTED, and is not closed.
	 */
	private static void stopMusic() {
		currentTrack = -1;
		try {
			if (musicPlayer == null)
				return;
			if (musicPlayer.getState() == 400) {
				musicPlayer.stop();
			}
		} catch (Exception ex) {
		}
	}


	public static void playTrack(final int doLoop, final int trackIdx, final int loopCount) {
		if (doLoop < 0 || trackIdx < 0)
			return;
		try {
			if (trackIdx == -1)
				return;

			if (!musicOn)
				return;

			// A track above 12 never interrupts a started player that is on the same track or on a
			// track of 12 or less. For example, asking for 20 while 5 plays is ignored, but asking
			// for 20 while 15 plays restarts with 20. Tracks 12 and below always restart playback.
			if ((musicPlayer != null
					&& musicPlayer.getState() == 400 && trackIdx == currentTrack && trackIdx > 12)
					|| (musicPlayer != null
							&& musicPlayer.getState() == 400 && trackIdx > 12 && currentTrack <= 12))
				return;

			if (!boolTable[trackIdx] || trackIdx >= 28)
				return;
			if (musicPlayer != null)
				stopMusic();
			currentTrack = trackIdx;
			startTrack(trackIdx);
			if (musicPlayer != null) {
				musicPlayer.setLoopCount(loopCount);
				musicPlayer.prefetch();
				musicPlayer.start();
				// Loop bookkeeping is reset only when a player exists after startTrack.
				loopsPlayed = -1;
				Game2.loopCount = loopCount;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * True only while a player exists and is in the STARTED state, 400.
	 */
	public static boolean isMusicPlaying() {
		if (musicPlayer != null && musicPlayer.getState() == 400)
			return true;
		return false;
	}


}
