/*
 * Draws the screens of a card game onto the canvas and keeps the per-slot save records, all
 * through static state. Each draw routine paints only while needsRedraw is set and clears it
 * afterwards, so callers must set needsRedraw to get a repaint. The map screen works differently:
 * it repaints its cached backgroundImage through backgroundGraphics only while bit 0 of dirtyFlags
 * is set. The map flow starts with resetSelection, which sets reachableNodes, mapSelection, the
 * cursor and the item count from settings[4] and the current slot's unlock bits. computePageCount
 * then wraps the description that drawItemList and drawPageControls page through. Slot entries are
 * read and written through getSlotValue and setSlotValue, which ignore indices outside 0 to 27 and
 * do nothing useful while currentSlot is -1.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game2 extends Canvas implements Runnable {

	private static int loopCounter;
	public static boolean started;
	public static boolean soundOn;
	/** Second unlockable category; column 4 holds the value shown in the item details. */
	public static int[][] secondaryTable;
	/** First unlockable category; columns 5 and 7 hold the values shown in the item details. */
	private static int[][] primaryTable;
	/** Per map node: [?, item count, (category, id) pairs...]. */
	private static int[][] unlockGroups;
	private static int[] cachedValues;
	static PngTileSheet[] cardSheets;
	static PngTileSheet[] iconSheets;
	private static PngTileSheet[] mapSheets;
	static PngTileSheet[] fonts;
	static PngTileSheet[] extraSheets;
	/**
	 * Selected map node: 0 is the first node, which has a fixed item list, and a value n above 0
	 * uses unlockGroups[n - 1].
	 */
	private static int mapSelection;
	private static StringBuffer inputBuffer;
	public static int[] settings;
	public static int[] options;
	public static int stageIndex;
	private static int previousScreen;
	private static int screenTimer;
	private static byte inputMode;
	private static byte editRow;
	private static byte editColumn;
	private static int editCursor;
	private static int pendingScreen;
	public static boolean needsRedraw;
	private static int lastKey;
	private static int keyHoldTime;
	private static int scrollOffset;
	private static int scrollLimit;
	private static int menuTop;
	private static int menuBottom;
	private static int menuCount;
	private static int dialogTimer;
	private static int dialogType;
	private static int animFrame;
	private static int animTimer;
	private static int fadeLevel;
	private static int fadeStep;
	public static byte language;
	private static int firstRecordScore;
	private static int[] firstRecordRanks;
	private static int[] firstRecordSuits;
	private static int secondRecordScore;
	private static int[] secondRecordRanks;
	private static int[] secondRecordSuits;
	private static int thirdRecordScore;
	private static int[] thirdRecordRanks;
	private static int[] thirdRecordSuits;
	private static int gamesPlayed;
	private static int lossRate;
	private static int winRate;
	private static int allInRate;
	private static int foldRate;
	private static int showdownRate;
	private static byte[][] slotData;
	private static String statusText;
	private static int menuIndex;
	/**
	 * Nodes with an index at or past this value are drawn with the locked tile and cannot be
	 * selected.
	 */
	private static int reachableNodes;
	private static short[][] menuEntries;
	private static int mapOffset;
	private static int panelState;
	private static int cursorX;
	private static int cursorY;
	private static int itemCount;
	private static int itemIndex;
	private static int mapScroll;
	/**
	 * Bit 0 set means the cached map background must be repainted on the next drawItemIcons call,
	 * which clears the bit.
	 */
	static int dirtyFlags;
	private static String descriptionText;
	private static boolean showDetails;
	private static String[] slotNames;
	/**
	 * Each record uses 28 ints here: entry 0 is the unlock bit mask, entry 5 + group * 6 holds a
	 * record score followed by five packed cards, and entries 23 to 27 hold packed stats or -1.
	 */
	public static int[][] slotRecords;
	public static int currentSlot;
	private static boolean editConfirmed;
	private static boolean editCancelled;
	/**
	 * Element 0 is read as the line count of the text most recently drawn with wrapping.
	 */
	private static short[] textLayout;
	private static String[] menuTexts;
	private static int pageIndex;
	private static int pageCount;
	private static String[] menuItems;
	private static boolean hasProgress;
	private static boolean tutorialSeen;
	private static Image backgroundImage;
	protected static Graphics backgroundGraphics;
	private static boolean bonusUnlocked;
	public static Graphics graphics;
	private static int screenWidth;
	private static int screenHeight;

	/**
	 * Draws the text of a menu entry and returns the extra height taken by wrapped lines.
	 */
	private static int drawMenuEntry(int entry, int y, int width, boolean centered)
	{
		PngTileSheet font;
		int lineHeight = (font = fonts[0]).getLineHeight();
		int lineGap = font.getLineGap();
		int extraHeight = 0;
		String text;

		// Column 1 of the entry picks the text source: -2 takes the entry label, 50 goes through
		// formatMessage, and any other value is a plain string id.
		if (menuEntries[entry][1] == -2)
		{
			text = getEntryLabel(entry);
		}
		else if (menuEntries[entry][1] == 50)
		{
			text = formatMessage(menuEntries[entry][1]);
		}
		else
		{
			text = getString(menuEntries[entry][1]);
		}
		// 17 is HCENTER|TOP; centred entries switch to 3, which is HCENTER|VCENTER.
		int anchor = 17;

		if (centered)
		{
			anchor = 3;
		}
		drawLabelAligned(font, 0, text, screenWidth >> 1, y, width, screenHeight - y, 0, anchor);
		if (textLayout != null)
		{
			// One line pitch is added per wrapped line beyond the first. For example, 3 lines with
			// height 12 and gap 2 give 28. Centred text spreads this height above and below, so
			// only half of it (14) is returned.
			extraHeight = (lineHeight + lineGap) * (textLayout[0] - 1);
			if (centered)
			{
				extraHeight >>= 1;
			}
		}
		return extraHeight;
	}

	private static void drawInputBox(int y, boolean showCursor)
	{
		int lineHeight = fonts[0].getLineHeight();
		int lineGap = fonts[0].getLineGap();
		graphics.setColor(0);
		// The box is 150 pixels wide and centred, so on a 176-wide screen it starts at x 13.
		fillBox(screenWidth - 150 >> 1, y, 150, lineHeight + lineGap + 1);
		graphics.setColor(16777215);
		drawRect(screenWidth - 150 >> 1, y - 1, 150, lineHeight + lineGap + 1);
		int textY = y + (lineGap >> 1);
		drawLabel(fonts[0], 0, inputBuffer.toString(), screenWidth >> 1, textY, 17);
		fonts[0].measureString(inputBuffer.toString());
		if (showCursor)
		{
			// The cursor x is the right edge of centred text whose width is
			// PngTileSheet.getMaxLineWidth(), plus 2 pixels.
			int lineX = (screenWidth + PngTileSheet.getMaxLineWidth() >> 1) + 2;
			int cursorHeight = fonts[0].getLineHeight() - 6;
			int cursorTop = textY + 3;
			// The cursor is drawn only in the tickBlink(500) phases that return true, so it
			// blinks.
			if (tickBlink(500))
			{
				graphics.setColor(16777215);
				drawLine(lineX, cursorTop, lineX, cursorTop + cursorHeight);
			}
		}
	}

	private static void drawMenu()
	{
		int lineHeight = fonts[3].getLineHeight();
		int lineGap = fonts[3].getLineGap();
		if (needsRedraw)
		{
			drawBackground();

			// menuTexts holds pairs: the even index is an option label and the odd index is the
			// title that goes with it, so the title shown follows the selected option.
			drawLabel(fonts[2], 0, menuTexts[(menuIndex << 1) + 1], screenWidth >> 1, screenHeight >> 4, 17);

			drawSoftKeys();
			int y = screenHeight >> 2;
			for (int option = 0; option < menuItems.length; option++)
			{
				int style = 0;
				if (menuIndex == option)
				{
					style = 1;
				}
				drawMenuOption(menuTexts[option << 1], y, style, false);

				y += lineHeight + lineGap;
			}
			needsRedraw = false;
		}
	}

	private static void drawTitle()
	{
		drawTitleText(getString(279));
	}

	private static void drawIcons(int y, Card[] cards, int count)
	{
		if (needsRedraw)
		{
			int centerY = y + (cardSheets[1].getAnchorY(0) >> 1);
			// Row width is five card widths plus four gaps of a quarter width each; width >> 2 <<
			// 2 equals four such gaps. With width 20 this gives 100 + 20 = 120, and on a 176
			// screen x starts at 28 + 10 = 38, the centre of the first card.
			int rowWidth = cardSheets[1].getAnchorX(0) * 5 + (cardSheets[1].getAnchorX(0) >> 2 << 2);
			int x = (screenWidth - rowWidth >> 1) + (cardSheets[1].getAnchorX(0) >> 1);

			for (int slot = 0; slot < 5; slot++)
			{
				if (slot >= count)
				{
					// Slots past count get placeholder frame 3 of iconSheets[4].
					iconSheets[4].paintFrame(graphics, 3, x, centerY, 0, 0, 0);
				}
				else
				{
					int frame;
					// The frame index is rank * 4 + suit; a negative result draws nothing for that
					// slot.
					if ((frame = (cards[slot].getRank() << 2) + cards[slot].getSuit()) >= 0)
					{
						cardSheets[1].paintFrame(graphics, frame, x, centerY, 0, 0, 0);
					}
				}
				x += cardSheets[1].getAnchorX(0) + (cardSheets[1].getAnchorX(0) >> 2);
			}
		}
	}

	private static void drawRecords(boolean detailed)
	{
		if (needsRedraw)
		{
			int lineHeight = fonts[0].getLineHeight();
			int top = (screenHeight >> 2) - (lineHeight << 1) - 8;

			// When coming back from screen 4, the saved backgroundImage is copied instead of a
			// full background redraw.
			if (previousScreen != 4)
			{
				drawBackground();
			}
			else if (previousScreen == 4)
			{
				graphics.drawImage(backgroundImage, 0, 0, 0);
			}
			drawSoftKeys();
			drawTitle();
			int y = top;

			int rowHeight = fonts[0].getLineHeight();
			int lineGap = fonts[0].getLineGap();
			int first;
			int count;

			// Summary mode shows messages 282 to 284, each with a record hand. Detailed mode shows
			// six stat rows, 285 to 290, and starts one line lower.
			if (!detailed)
			{
				first = 282;
				count = 3;
			}
			else
			{
				y += rowHeight + lineGap;
				first = 285;
				count = 6;
			}
			for (int index = 0; index < count; index++)
			{
				String label = formatMessage(first + index);
				if (count == 6)
				{
					// The label is indented by rowHeight pixels, and the value is right-aligned
					// (anchor 24, RIGHT|TOP) the same distance from the right edge.
					drawLabel(fonts[0], 0, label, rowHeight, y, 20);

					String value = "";
					switch (first + index)
					{
						case 285:
							value = new StringBuffer().append(value).append(gamesPlayed).toString();
							break;

						case 286:
							value = new StringBuffer().append(value).append(winRate).append("%").toString();
							break;

						case 287:
							value = new StringBuffer().append(value).append(lossRate).append("%").toString();
							break;

						case 288:
							value = new StringBuffer().append(value).append(foldRate).append("%").toString();
							break;

						case 289:
							value = new StringBuffer().append(value).append(allInRate).append("%").toString();
							break;

						case 290:
							value = new StringBuffer().append(value).append(showdownRate).append("%").toString();
							break;

						default:
							break;
					}
					drawLabel(fonts[0], 2, value, screenWidth - rowHeight, y, 24);

					// The shift applies to the sum, so each detailed row advances two full line
					// pitches.
					y += rowHeight + lineGap << 1;
				}
				else
				{
					drawLabelAligned(fonts[0], 0, label, screenWidth >> 1, y, screenWidth, screenHeight - y, 0, 17);

					// A wrapped summary label advances by as many lines as the layout reports.
					y += (rowHeight + lineGap) * textLayout[0];
				}
				// Ids 282 to 284 only occur in summary mode, so only there is a five-card row
				// drawn under the label.
				if (first + index == 282 || first + index == 284 || first + index == 283)
				{
					int hand;
					if (first + index == 283)
					{
						// The hand index is 10 minus the stored score, and only indices 0 to 9 get
						// a name (string 194 + hand) and sheet 0. For example, score 10 gives hand
						// 0, while score 0 gives 10, which switches to sheet 1.
						hand = 10 - secondRecordScore;
					}
					else if (first + index == 282)
					{
						hand = 10 - firstRecordScore;
					}
					else
					{
						hand = 10 - thirdRecordScore;
					}
					if (hand < 10 && hand >= 0)
					{
						drawLabel(fonts[0], 0, getString(hand + 194), screenWidth >> 1, y, 17);
					}
					int cardsTop = y + (rowHeight + lineGap);
					int centerY = cardsTop + (cardSheets[1].getAnchorY(0) >> 1);
					int rowWidth = cardSheets[1].getAnchorX(0) * 5 + (cardSheets[1].getAnchorX(0) >> 2 << 2);
					int x = (screenWidth - rowWidth >> 1) + (cardSheets[1].getAnchorX(0) >> 1);
					if (hand < 10 && hand >= 0)
					{
						cardSheets[1].setCurrentSheet(0);
					}
					else
					{
						cardSheets[1].setCurrentSheet(1);
					}
					for (int slot = 0; slot < 5; slot++)
					{
						int frame;
						if (first + index == 283)
						{
							frame = (secondRecordRanks[slot] << 2) + secondRecordSuits[slot];
						}
						else if (first + index == 282)
						{
							frame = (firstRecordRanks[slot] << 2) + firstRecordSuits[slot];
						}
						else
						{
							frame = (thirdRecordRanks[slot] << 2) + thirdRecordSuits[slot];
						}
						// A negative frame, or sheet 1 being current, draws tile 0 of sheet 1 in
						// place of the card frame.
						if (frame >= 0 && cardSheets[1].getCurrentSheet() == 0)
						{
							cardSheets[1].paintFrame(graphics, frame, x, centerY + 2, 0, 0, 0);
						}
						else
						{
							cardSheets[1].paintTile(graphics, 0, 1, x, centerY + 2, 0, 0, 0);
						}
						x += cardSheets[1].getAnchorX(0) + (cardSheets[1].getAnchorX(0) >> 2);
					}
					// The next label starts below the card row plus one gap.
					y = cardsTop + (cardSheets[1].getAnchorY(0) + lineGap);
				}
			}
			needsRedraw = false;
		}
	}

	private static void drawCardStats()
	{
		int lineHeight = fonts[0].getLineHeight();
		int lineGap = fonts[0].getLineGap();
		if (!needsRedraw)
		{
			return;
		}
		drawBackground();
		drawSoftKeys();

		drawHeader();

		int y = fonts[2].getLineHeight() << 1;
		y += 10;

		int rowWidth = cardSheets[1].getAnchorX(0) * 5 + (cardSheets[1].getAnchorX(0) >> 2 << 2);
		int startX = (screenWidth - rowWidth >> 1) + (cardSheets[1].getAnchorX(0) >> 1);

		cardSheets[1].setCurrentSheet(0);
		for (int group = 0; group < 3; group++)
		{
			int x = startX;
			drawLabel(fonts[0], 2, formatMessage(group + 95), screenWidth >> 1, y, 17);
			int labelY = y + (lineHeight + lineGap);
			int hand;
			int cardsY;
			// Group g reads its score from slot entry 5 + g * 6 (5, 11, 17). A hand index of 10 or
			// more, meaning a score of 0 or less, shows string 278 and five plain tiles.
			if ((hand = 10 - getSlotValue(5 + group * 6)) >= 10)
			{
				drawLabel(fonts[0], 0, getString(278), screenWidth >> 1, labelY, 17);
				cardsY = labelY + ((cardSheets[1].getAnchorY(0) >> 1) + lineHeight + lineGap - 3);
				for (int slot = 1; slot <= 5; slot++)
				{
					cardSheets[1].paintTile(graphics, 0, 1, x, cardsY + 7, 0, 0, 0);
					x += cardSheets[1].getAnchorX(0) + (cardSheets[1].getAnchorX(0) >> 2);
				}
			}
			else
			{
				drawLabel(fonts[0], 0, getString(hand + 194), screenWidth >> 1, labelY, 17);

				cardsY = labelY + ((cardSheets[1].getAnchorY(0) >> 1) + lineHeight - 3);

				for (int slot = 1; slot <= 5; slot++)
				{
					int card;
					// Stored card: rank in the low 13 bits, suit in bits 13-14; 32767 and above means no card.
					if ((card = getSlotValue(5 + group * 6 + slot)) < 32767)
					{
						// For example, card 0x2005 gives rank 5 and suit 1, so frame 21.
						cardSheets[1].paintFrame(graphics, ((card & 0x1fff) << 2) + (card >> 13 & 3), x, cardsY + 7, 0, 0, 0);
					}
					else
					{
						iconSheets[4].paintFrame(graphics, 3, x, cardsY + 7, 0, 0, 0);
					}
					x += cardSheets[1].getAnchorX(0) + (cardSheets[1].getAnchorX(0) >> 2);
				}
			}
			y = cardsY + (lineHeight + lineGap + (cardSheets[1].getAnchorY(0) >> 1) - 5);
		}
		needsRedraw = false;
	}

	private static int countUnlockedGroups()
	{
		int result = 0;
		int mode = settings[4];
		for (int group = 0; group < unlockGroups.length; group++)
		{
			// A group counts once any one of its items has its bit set.
			if (countSetBits(group) != 0)
			{
				result++;
			}
		}
		// In mode 0 of settings[4], at least two groups always count, even with fewer set bits.
		if (mode == 0 && result < 2)
		{
			result = 2;
		}
		return result;
	}

	/**
	 * Counts the items of a group whose bit is set in the current slot's unlock mask
	 * (bit index = category * 8 + id).
	 */
	private static int countSetBits(int group)
	{
		int count = 0;
		for (int item = 0; item < unlockGroups[group][1]; item++)
		{
			// Shift binds looser than addition, so the mask is shifted by category * 8 + id. For
			// example, category 1 with id 3 tests bit 11.
			if ((slotRecords[currentSlot][0] >> (unlockGroups[group][2 + (item << 1)] << 3) + unlockGroups[group][2 + (item << 1) + 1] & 1) == 1)
			{
				count++;
			}
		}
		return count;
	}

	private static void resetSelection()
	{
		// Mode 2 follows stageIndex: nodes up to stageIndex + 1 are reachable and the stage's node
		// is selected, with no item list set-up.
		if (settings[4] == 2)
		{
			reachableNodes = stageIndex + 2;
			mapSelection = stageIndex;
			mapScroll = 0;
		}
		else
		{
			// The extra 1 is node 0, which is always reachable.
			reachableNodes = countUnlockedGroups() + 1;
			if (settings[4] == 0)
			{
				mapSelection = 1;
			}
			else
			{
				// A stored value of -15 selects node 0; any other value selects the last reachable
				// node.
				if (mapSelection == -15)
				{
					mapSelection = 0;
				}
				else
				{
					mapSelection = reachableNodes - 1;
				}
			}
			initItemCount();
		}
		// The cursor sits on the selected node's point, offset by mapOffset, shifted to the screen
		// centre and 91 pixels down, the same offsets drawItemIcons uses.
		cursorX = mapSheets[2].getPointX(0, mapSelection + mapOffset) + (screenWidth >> 1);
		cursorY = mapSheets[2].getPointY(0, mapSelection + mapOffset) + 91;
		panelState = 0;
		computePageCount();
	}

	private static void initItemCount()
	{
		// Node 0 always lists two items (strings 90 and 91 in drawItemList); other nodes list as
		// many items as countSetBits finds in group mapSelection - 1.
		if (mapSelection == 0)
		{
			itemCount = 2;
		}
		else
		{
			itemCount = countSetBits(mapSelection - 1);
		}
		itemIndex = 0;
	}

	private static void drawItemIcons()
	{
		int centerX = screenWidth >> 1;
		int node = 0;
		int markerX = 0;
		int markerY = 0;
		// Tiles with code 8 are map nodes; the cached background is only repainted while bit 0 of dirtyFlags is set.
		for (int tile = 0; tile < mapSheets[2].getTileCount(0); tile++)
		{
			int code = mapSheets[2].getTileCode(0, tile);
			int tileX = mapSheets[2].getPointX(0, tile);
			int tileY = mapSheets[2].getPointY(0, tile);
			if (code == 8)
			{
				// Node 0 has its own tile from mapSheets[4] and is never drawn as locked.
				if (node == 0)
				{
					if ((dirtyFlags & 1) == 1)
					{
						mapSheets[4].paintAt(backgroundGraphics, 0, centerX + tileX, tileY + 91, 0);
					}
				}
				else
				{
					// Frame 2 of mapSheets[3] marks nodes at or past reachableNodes.
					if (node >= reachableNodes)
					{
						if ((dirtyFlags & 1) == 1)
						{
							mapSheets[3].paintAt(backgroundGraphics, 2, centerX + tileX, tileY + 91, 0);
						}
					}
					else
					{
						if (node == mapSelection)
						{
							if ((dirtyFlags & 1) == 1)
							{
								mapSheets[3].paintAt(backgroundGraphics, 0, centerX + tileX, tileY + 91, 0);
							}
							// The selected node's screen position is kept so the marker can be
							// drawn after the cached image is copied.
							markerX = centerX + tileX;
							markerY = tileY + 91;
						}
						else
						{
							if ((dirtyFlags & 1) == 1)
							{
								mapSheets[3].paintAt(backgroundGraphics, 0, centerX + tileX, tileY + 91, 0);
							}
						}
					}
				}
				node++;
			}
			else
			{
				// Non-node tiles are clipped to the map strip (y 60 to 137) of the 176 by 208
				// buffer; the full clip is restored afterwards.
				backgroundGraphics.setClip(0, 60, 176, 77);
				if ((dirtyFlags & 1) == 1)
				{
					mapSheets[2].drawTile(backgroundGraphics, code, centerX + tileX, tileY + 91, 0);
				}
				backgroundGraphics.setClip(0, 0, 176, 208);
			}
		}
		// Clearing bit 0 means later frames only copy the cached image until a caller sets the bit
		// again.
		dirtyFlags &= ~1;
		// Only the map strip of the cached image is copied to the screen.
		graphics.setClip(0, 60, screenWidth, 77);
		graphics.drawImage(backgroundImage, 0, 0, 0);
		// Node 0 gets no marker.
		if (mapSelection != 0)
		{
			graphics.setClip(0, 0, screenWidth, screenHeight);
			mapSheets[3].paintAt(graphics, 1, markerX, markerY, 0);
		}
	}

	private static void drawItemList()
	{
		int lineHeight = fonts[0].getLineHeight();
		int lineGap = fonts[0].getLineGap();
		// The panel fits itemCount rows plus two. For example, 3 items with height 12 and gap 2
		// give 5 * 14 + 2 = 72 pixels.
		int panelHeight = (itemCount + 2) * (lineHeight + lineGap) + lineGap;
		graphics.setColor(6144);
		fillBox(25, 68, 127, panelHeight);
		graphics.setColor(14344);
		drawRect(25, 68, 127, panelHeight);
		// Until panelState reaches 4, only the empty frame is drawn.
		if (panelState != 4)
		{
			return;
		}
		int x = (screenWidth - 127 >> 1) + (cardSheets[2].getAnchorY(1) << 2) / 3;
		int y = lineGap + 68;
		for (int item = 0; item < itemCount; item++)
		{
			int style = 0;
			if (itemIndex == item)
			{
				style = 2;
				cardSheets[2].paintAt(graphics, 1, x, y, 0);
			}
			String label;
			if (mapSelection != 0)
			{
				// Category 0 items are labelled with string 247, category 1 with 248, and any
				// other category gets an empty label.
				if (unlockGroups[mapSelection - 1][2 + (item << 1)] == 0)
				{
					label = getString(247);
					getString(309 + unlockGroups[mapSelection - 1][2 + (item << 1) + 1]);
				}
				else
				{
					if (unlockGroups[mapSelection - 1][2 + (item << 1)] == 1)
					{
						label = getString(248);
						getString(315 + unlockGroups[mapSelection - 1][2 + (item << 1) + 1]);
					}
					else
					{
						label = "";
					}
				}
			}
			else
			{
				label = getString(item + 90);
			}
			if (itemIndex == item)
			{
				int hintY = 53 + mapSheets[2].getAnchorY(0);
				// With details hidden, hint string 308 and the paged node description are shown;
				// with details shown, the selected item's values replace them.
				if (!showDetails)
				{
					drawLabel(fonts[3], 0, getString(308), 88, hintY + 12, 17);
				}
				if (showDetails)
				{
					int detailX = x + (cardSheets[2].getAnchorY(1) >> 1);
					int detailY = lineGap + 68 + itemCount * (lineHeight + lineGap);
					int detailLineHeight = fonts[0].getLineHeight();
					int detailLineGap = fonts[0].getLineGap();
					if (mapSelection != 0 && itemIndex == item)
					{
						descriptionText = new StringBuffer().append(getString(321)).append(" : ").toString();
						drawLabel(fonts[0], 2, descriptionText, detailX, detailY, 20);
						// The value x is detailX plus PngTileSheet.lastStringWidth, a space width
						// and 2 pixels, read right after the caption is drawn.
						int valueX = detailX + (PngTileSheet.lastStringWidth + fonts[0].getSpaceWidth() + 2);
						if (unlockGroups[mapSelection - 1][2 + (item << 1)] == 0)
						{
							int id = unlockGroups[mapSelection - 1][2 + (item << 1) + 1];
							// Category 0 items get two value lines, and other categories get one.
							descriptionText = formatValue(primaryTable[id][5]);
							drawLabel(fonts[0], 0, descriptionText, valueX, detailY, 20);

							int secondY = detailY + (detailLineHeight + detailLineGap);
							descriptionText = new StringBuffer().append(getString(322)).append(" : ").toString();
							drawLabel(fonts[0], 2, descriptionText, detailX, secondY, 20);

							int secondValueX = detailX + (PngTileSheet.lastStringWidth + fonts[0].getSpaceWidth() + 2);
							descriptionText = formatValue(primaryTable[id][7]);
							drawLabel(fonts[0], 0, descriptionText, secondValueX, secondY, 20);
						}
						else
						{
							int id = unlockGroups[mapSelection - 1][2 + (item << 1) + 1];
							descriptionText = formatValue(secondaryTable[id][4]);
							drawLabel(fonts[0], 0, descriptionText, valueX, detailY, 20);
						}
					}
				}
				else
				{
					drawPageControls();
				}
			}

			drawLabel(fonts[0], style, label, x + (cardSheets[2].getAnchorY(1) >> 1), y, 20);

			y += lineHeight + lineGap;
		}
	}

	private static void computePageCount()
	{
		pageIndex = 0;
		showDetails = false;
		descriptionText = "";
		if (mapSelection == 0)
		{
			descriptionText = getString(334);
		}
		else
		{
			// Node n uses description 323 + n - 1, and node 0 uses 334.
			descriptionText = getString(323 + mapSelection - 1);
		}
		pageIndex = 0;
		// Four lines are shown per page.
		short lines;
		// Element 0 of the wrapped layout at width 166 and height 54 is the line count. For
		// example, 9 lines give 2 full pages plus a partial one, so 3 pages.
		int fullPages = (lines = fonts[0].wrapText(descriptionText, 166, 54)[0]) / 4;
		pageCount = lines % 4 == 0 ? fullPages : fullPages + 1;
	}

	private static void drawPageControls()
	{
		int centerX = screenWidth >> 1;
		// The up arrow shows when an earlier page exists, and the down arrow when a later one
		// exists.
		if (pageIndex > 0 && pageIndex < pageCount)
		{
			drawArrow(2, centerX, 135, 7, 16777215);
		}
		if (pageIndex >= 0 && pageIndex < pageCount - 1)
		{
			drawArrow(3, centerX, 187, 7, 16777215);
		}
		int firstLine = pageIndex << 2;
		drawLabelPaged(fonts[0], 0, descriptionText, 5, 141, 166, 54, firstLine, 4, 20);
	}

	private static void resetRecord()
	{
		for (int i = 0; i < 28; i++)
		{
			slotRecords[currentSlot][i] = 0;
		}
		slotRecords[currentSlot][1] = 0;
		slotRecords[currentSlot][2] = 0;
		// After clearing, bit 0 of the mask is set, so category 0 item 0 starts unlocked.
		slotRecords[currentSlot][0] |= 1;
		for (int j = 0; j < 5; j++)
		{
			// Stat entries 23 to 27 start at -1, which getStat reports as no value.
			slotRecords[currentSlot][j + 23] = -1;
		}
		for (int k = 0; k < 3; k++)
		{
			slotRecords[currentSlot][5 + k * 6] = 0;
		}
	}

	private static int getSlotValue(int n)
	{
		int temp = 0;
		// With no slot this returns -1; indices outside 0 to 27 read as 0.
		if (currentSlot == -1)
		{
			return -1;
		}
		if (n >= 0 && n < 28)
		{
			temp = slotRecords[currentSlot][n];
		}
		return temp;
	}

	private static void setSlotValue(int n, int value)
	{
		if (currentSlot == -1)
		{
			return;
		}
		if (n >= 0 && n < 28)
		{
			slotRecords[currentSlot][n] = value;
		}
	}

	private static int getStat(int nSlot, boolean lowWord)
	{
		int temp = -1;
		// Only modes other than 0 and 2 keep stats; those two modes return 0. An entry of -1
		// returns -1; otherwise the low 16 bits or the sign-extended high half are returned, so
		// 0x00030002 gives 2 or 3.
		if (settings[4] != 0 && settings[4] != 2)
		{
			if (slotRecords[currentSlot][nSlot + 23] == -1)
			{
				return -1;
			}
			if (nSlot >= 0 && nSlot < 5)
			{
				if (lowWord)
				{
					temp = slotRecords[currentSlot][nSlot + 23] & 0xffff;
				}
				else
				{
					temp = slotRecords[currentSlot][nSlot + 23] >> 16;
				}
			}
			return temp;
		}
		return 0;
	}

	private static void initSlot(int slot)
	{
		// The live record is cleared only when the slot being reset is the current one.
		if (slot == currentSlot)
		{
			resetRecord();
		}
		slotNames[slot] = "";
		editRow = 0;
		editColumn = 0;
		editCursor = 0;
		editConfirmed = false;
		editCancelled = false;
		tutorialSeen = false;
		hasProgress = false;
		bonusUnlocked = false;
		// The slot's data is replaced by 986 zero bytes, and the slot is then saved.
		slotData[slot] = new byte[986];
		saveSlot(slot);
	}

	private static void drawBackButton()
	{
		int mode;
		// The label alternates between style 2 and style 0 with the tickBlink(500) phase, centred
		// (anchor 3) within the screen less 8 pixels on each side.
		if (tickBlink(500))
		{
			mode = 2;
		}
		else
		{
			mode = 0;
		}
		drawLabelAligned(fonts[0], mode, getString(356), screenWidth >> 1, screenHeight >> 1, screenWidth - 16, screenHeight, 0, 3);
	}
}
