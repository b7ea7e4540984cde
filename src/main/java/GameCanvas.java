/*
 * Runs one frame of screen logic for a J2ME Canvas game. updateState first reads a key and lets an
 * open dialog consume the frame. It then switches on the current state to update and draw the
 * matching screen: scrolling text pages, a map with an easing marker, objective and quiz lists,
 * and a generic option menu with toggles, value adjusters and multi-tap text entry. Static fields
 * carry everything between frames: redraw and dirtyFlags decide how much is repainted, cursor and
 * cursorPhase drive the map marker, and menuStack, stackTop and menuData describe the active menu.
 * Most branches end in processInput, and drawDialog runs last so a dialog is painted over whatever
 * the state drew.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static int loopCounter;
    public static boolean started;
    public static boolean interrupted;
    private static int screenMode;
    private static int screenSubMode;
    /**
     * Multi-tap character rows, indexed by tapKey - 6 for key codes 6 to 15. A fresh press appends
     * a row's first character, and repeated presses cycle through the rest of that row.
     */
    private static char[][] keyChars;
    /**
     * One row per setting, chosen by gameVars[6]. In the value adjuster, column 4 is the minimum,
     * column 5 the maximum and column 7 the base step.
     */
    public static final int[][] valueRanges;
    /**
     * One row per level, indexed by gameVars[0]. From column 2 on it holds (type, amount) pairs,
     * one pair per list row, read at columns 2 + 2*row and 3 + 2*row.
     */
    private static int[][] objectiveTable;
    private static int menuTop;
    private static int menuBottom;
    static Sprite[] iconSprites;
    static Sprite[] uiSprites;
    private static Sprite[] sceneSprites;
    static Sprite[] fonts;
    public static boolean soundOn;
    private static boolean vibrationOn;
    /**
     * Cycles only through 2, 6 and 9 in menu item 242; any other value is left unchanged by that
     * item.
     */
    public static byte gameSpeed;
    /**
     * In the text-page states this is the scroll line. On the map it is the selected node, and
     * node + nodeOffset is the module index read from scene sprite 2.
     */
    private static int cursor;
    private static boolean fading;
    /**
     * Multi-tap input buffer: characters are appended only while it is shorter than 8, so it holds
     * at most 8.
     */
    private static StringBuffer inputText;
    /**
     * Flipped between 0 and 1 by menu item 236 using (displayMode + 1) & 1.
     */
    private static byte displayMode;
    /**
     * Index 4 picks the map behaviour (0, 1 or 2, where 2 is the automatic walk), index 6 picks
     * the valueRanges row, index 5 picks the popup for item 7, and index 0 is the level shown in
     * state 39.
     */
    public static int[] gameVars;
    /**
     * Node the automatic map walk aims for; the walk ends one step after passing it.
     */
    public static int targetIndex;
    private static int pendingState;
    /**
     * Selects the branch of updateState. Because processInput and enterState may change it
     * mid-frame, the checks after processInput see the new value.
     */
    private static int state;
    private static byte menuLevel;
    private static int tileCount;
    private static int tileIndex;
    private static int areaWidth;
    private static int areaHeight;
    public static int pendingEvent;
    public static boolean autoMode;
    private static String bodyText;
    /**
     * Set when the current screen must be fully repainted this frame. Branches usually clear it
     * after drawing so later frames repaint only the parts that change.
     */
    public static boolean redraw;
    /**
     * When set, map key handling is suppressed and the map state flushes the screen at the end of
     * the frame.
     */
    private static boolean leaving;
    private static int frameTimer;
    public static boolean inGame;
    private static int blinkTimer;
    /**
     * Time accumulated since the last multi-tap key. Above 800, pressing the same key starts a new
     * character instead of cycling the last one.
     */
    private static int tapTimer;
    /**
     * Position in the current keyChars row used for the next repeated press, wrapped modulo the
     * row length.
     */
    private static int tapIndex;
    private static int tapKey;
    /**
     * Key code of the previous multi-tap press. Reset to 0 on delete so the next press always
     * starts a new character.
     */
    private static int lastTapKey;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int animFrame;
    private static byte colorCount;
    private static byte styleCount;
    private static byte shadeCount;
    public static byte styleId;
    public static byte colorId;
    /**
     * Colour, style and shade indices are kept in range by modulo and wrap-around against
     * colorCount, styleCount and shadeCount.
     */
    private static byte colorIndex;
    private static byte styleIndex;
    public static byte shadeIndex;
    private static int textTop;
    private static int textLeft;
    private static int textWidth;
    private static int textHeight;
    private static int textLines;
    public static int[] scores;
    private static String title;
    public static boolean dialogOpen;
    private static int dialogTimer;
    private static String message;
    private static int repeatCount;
    /**
     * Stack of menu ids, with the current menu at menuStack[stackTop]. State 37 only pushes a
     * choice while stackTop is below 10.
     */
    private static int[] menuStack;
    private static int stackTop;
    private static int selectedItem;
    private static int menuSelection;
    private static int menuItemCount;
    private static int listTop;
    private static int listScroll;
    private static int pageTotal;
    private static int pageNumber;
    /**
     * Rows indexed by menu or item id. For a menu, column 5 is the parent sub-mode (-1 blocks
     * popping in state 37) and columns 6 onward list its item ids. For an item, columns 0, 1 and 3
     * select how it reacts to keys.
     */
    private static short[][] menuData;
    private static int nodeCount;
    /**
     * Added to the node index to get the module of scene sprite 2 whose coordinates place that
     * node.
     */
    private static int nodeOffset;
    /**
     * Map marker phase. 0 means at rest, 1 means easing toward the target, 2 means snapping onto
     * it, 3 means opening the option list and 4 means the option list takes the keys.
     */
    private static int cursorPhase;
    private static int cursorX;
    private static int cursorY;
    private static int targetX;
    private static int targetY;
    private static int optionCount;
    private static int optionIndex;
    private static int autoTimer;
    private static int blinkPhase;
    private static int lastOption;
    /**
     * Bit 1 widens the next lower-panel repaint to the whole screen. Bit 8 is set by the
     * transitional states. Bit 0x10 asks the map state to repaint its lower panel and is cleared
     * once that is done.
     */
    static int dirtyFlags;
    /**
     * Set when the map option list opens. While it is set, list scrolling and the lower-panel
     * caption are skipped.
     */
    private static boolean optionsShown;
    private static String[] stageNames;
    /**
     * Per-stage numbers; column 1 is shown on the map in mode 1 and also caps the value adjuster's
     * maximum.
     */
    public static int[][] stageStats;
    public static int stageIndex;
    /**
     * Key code for this frame, from readKey. Handlers set it to -1 to consume a press so later
     * checks in the same frame ignore it.
     */
    private static int key;
    private static int lineCount;
    private static int titleId;
    private static int pageLines;
    /**
     * Screen mode and sub-mode saved before a message dialog opens, then restored by changeScreen
     * when the dialog closes.
     */
    private static int savedMode;
    private static int savedSubMode;
    private static int value;
    private static String version;
    private static short[] lineBreaks;
    private static int chosenItem;
    private static boolean choiceConfirmed;
    private static int listIndex;
    private static int listCount;
    /**
     * Non-zero when state 3 must repaint its page; it is set whenever one of key slots 3, 10, 4 or
     * 12 is held.
     */
    private static int needsRepaint;
    private static Image backBuffer;
    /**
     * Draws directly to the screen, while graphics is the current target. The map lower-panel
     * repaint swaps graphics to this one temporarily and then restores it.
     */
    protected static Graphics screenGraphics;
    public static int sideToggle;
    public static Graphics graphics;
    private static int previousState;
    private static long currentTime;
    private static boolean fullRedraw;
    private static int screenWidth;
    private static int screenHeight;
    private static Display display;
    /**
     * Added each frame to autoTimer and tapTimer, which are compared against 300 and 800.
     */
    static int frameDelta;
    /**
     * Per-key state bytes. Negative values trigger an immediate step, positive values count as
     * held, and a held value whose low two bits are zero triggers an auto-repeat step.
     */
    private static byte[] keyStates;
    /**
     * Set to currentTime + 200 after a vibration, so a new one starts only once currentTime has
     * passed it.
     */
    private static long vibrateUntil;

    /**
     * Called once per frame. It performs one update-and-draw pass for the current state and
     * finally overlays any open dialog.
     */
    private static void updateState() {
        if (state == 102) {
            redraw = true;
        }
        // key still holds last frame's code here, since readKey runs further down. On key 19, 5,
        // 11 or 18 outside the listed states, scene sprite 6 is drawn centred straight onto the
        // screen (except in state 0) and bit 1 makes the next panel repaint cover the full screen.
        if ((key == 19 || key == 5 || key == 11 || key == 18) && state != 24 && state != 48 && state != 26
                && state != -1 && state != 25 && state != 4) {
            if (sceneSprites[6] != null && state != 0) {
                sceneSprites[6].drawFrame(screenGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
            }
            dirtyFlags |= 1;
        }
        // A full redraw cancels fading and forces a repaint, and it also marks the screen as
        // leaving except in states 4, 35, 36 and 42.
        if (fullRedraw) {
            fading = false;
            redraw = true;
            if (state != 4 && state != 36 && state != 35 && state != 42) {
                leaving = true;
            }
        }
        key = readKey();
        // An open dialog takes the frame. Its timer is reset every frame, and when it closes the
        // saved screen mode comes back.
        if (dialogOpen) {
            dialogTimer = 0;
            updateDialog();
            if (!dialogOpen) {
                // In states 21 to 23 on screen (1, -1), closing the dialog replays key 19 through
                // processInput as though it had been pressed, then clears the keys.
                if (state >= 21 && state <= 23 && screenMode == 1 && screenSubMode == -1) {
                    key = 19;
                    processInput();
                    clearKeys();
                }
                changeScreen(savedMode, savedSubMode);
            }
            // Unless a full redraw is pending, no state logic runs while a dialog is open or on
            // the frame it closes.
            if (!fullRedraw) {
                return;
            }
        }
        switch (state) {
            case -1:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 26:
            case 48:
            case 89:
            case 90:
            case 91:
            case 102:
                // Transitional states: paint a backdrop that depends on the previous state, switch
                // to screen (1, 5) and flush.
                dirtyFlags |= 8;
                if (redraw) {
                    // Coming from state 9 the normal background is used; coming from 28 into 89 to
                    // 91 the panel is used; anything else gets scene sprite 6 centred.
                    if (previousState == 9) {
                        drawBackground();
                    } else if (previousState == 28 && (state == 89 || state == 90 || state == 91)) {
                        drawPanel();
                    } else {
                        sceneSprites[6].drawFrame(graphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                    }
                }
                changeScreen(1, 5);
                flushScreen();
                // State 102 keeps redraw and leaving set and returns before drawDialog, so the
                // same transition repeats on the next frame.
                if (state == 102) {
                    redraw = true;
                    leaving = true;
                    return;
                }
                // Skips the dialog overlay when the top menu is 35 and a repaint is pending.
                if (redraw && menuStack[stackTop] == 35) {
                    return;
                }
                break;
            // Scrolling text page. Keys 1 or 8 lower cursor and keys 2 or 14 raise it, within 0 to
            // lineCount - 1. A sound plays only on a real move, but redraw is set even at the
            // ends.
            case 2:
                {
                    if (key != 1 && key != 8) {
                        if (key == 2 || key == 14) {
                            if (cursor < lineCount - 1) {
                                cursor++;
                                playSound(0, 17, 1);
                            }
                            redraw = true;
                        }
                    } else {
                        if (cursor > 0) {
                            cursor--;
                            playSound(0, 17, 1);
                        }
                        redraw = true;
                    }
                    if (redraw) {
                        graphics.drawImage(backBuffer, 0, 0, 0);
                        drawSoftKeys();
                    }
                    String heading = getText(titleId);
                    String text = bodyText;
                    int page = cursor;
                    int lines = pageLines;
                    int index = page;
                    String body = text;
                    String headingText = heading;
                    if (redraw) {
                        if (index > 0 && index < lines) {
                            drawArrow(2, 166, 37, 7, 16777215);
                        }
                        if (index >= 0 && index < lines - 1) {
                            drawArrow(3, 166, 188, 7, 16777215);
                        }
                        int offset = index * 12;
                        drawTitle(headingText);
                        drawScrolledText(fonts[0], 0, body, 10, 40, 156, 151, offset, 12, 20);
                    }
                    // redraw is cleared before processInput, so anything processInput requests is
                    // painted on the next frame.
                    redraw = false;
                    processInput();
                    break;
                }
            case 3:
                // Holding any of key slots 3, 10, 4 or 12 requests a page repaint. Drawing happens
                // after processInput, so the page shown matches whatever pageNumber holds then.
                if (keyStates[3] > 0 || keyStates[10] > 0 || keyStates[4] > 0 || keyStates[12] > 0) {
                    needsRepaint = 1;
                }
                processInput();
                if (needsRepaint != 0) {
                    graphics.drawImage(backBuffer, 0, 0, 0);
                    drawText(fonts[3], 2, getText(12), 88, 15, 33);
                    String text = bodyText;
                    // Each page scrolls 13 pixels. pageNumber counts from 0, so the counter shows
                    // "1/4" on the first of four pages.
                    int offset = pageNumber * 13;
                    fonts[0].drawLines(graphics, text, lineBreaks, screenWidth >> 1, 32, offset, 13, 17);
                    fonts[0].selectPalette(0);
                    fonts[0].drawString(graphics,
                            new StringBuffer().append(pageNumber + 1).append("/").append(pageTotal).toString(), 88,
                            207, 33);
                    drawArrow(0, 64, 199, 7, 16777215);
                    drawArrow(1, 112, 199, 7, 16777215);
                    needsRepaint = 0;
                    drawSoftKeys();
                }
                break;
            case 4:
                // Map screen. Every break mapScreen skips straight to the leaving check at the end
                // of this case.
                mapScreen: {
                    if (gameVars[4] == 2) {
                        // Automatic walk along the map markers
                        if ((cursor != targetIndex || cursorPhase == 0) && (autoTimer += frameDelta) >= 300) {
                            autoTimer = 0;
                            if (cursor - 1 == targetIndex || cursor >= nodeCount - 1) {
                                enterState(12);
                                break mapScreen;
                            }
                            cursor++;
                            cursorPhase = 1;
                            // The target is the node's module position in scene sprite 2, moved by
                            // half the screen width horizontally and by 91 pixels vertically.
                            targetX = sceneSprites[2].getModuleX(0, cursor + nodeOffset) + (screenWidth >> 1);
                            targetY = sceneSprites[2].getModuleY(0, cursor + nodeOffset) + 91;
                            redraw = true;
                        }
                    } else {
                        // Counts 0 to 3; blinkPhase >> 1 nudges the side arrows by 0 or 1 pixel.
                        blinkPhase = blinkPhase + 1 & 3;
                        if (key != 3 && key != 10 || leaving) {
                            if (key != 4 && key != 12 || leaving) {
                                // Confirm keys act only while the marker is at rest. Mode 0 passes
                                // the key to processInput, while mode 1 opens the option list and
                                // consumes the key so nothing later in the frame reacts to it.
                                if (cursorPhase == 0 && (key == 5 || key == 11 || key == 18)) {
                                    dirtyFlags |= 0x10;
                                    if (gameVars[4] == 0) {
                                        processInput();
                                    } else if (gameVars[4] == 1) {
                                        lastOption = optionCount - 1;
                                        cursorPhase = 3;
                                        redraw = true;
                                        key = -1;
                                    }
                                    redrawLowerPanel();
                                } else if (key == 19) {
                                    dirtyFlags |= 0x10;
                                    redrawLowerPanel();
                                    if (cursorPhase < 3) {
                                        processInput();
                                        break mapScreen;
                                    }
                                    cursorPhase = 0;
                                    redraw = true;
                                }
                            } else if (cursor < menuItemCount - 1) {
                                cursor++;
                                cursorPhase = 1;
                                targetX = sceneSprites[2].getModuleX(0, cursor + nodeOffset) + (screenWidth >> 1);
                                targetY = sceneSprites[2].getModuleY(0, cursor + nodeOffset) + 91;
                                onCursorMoved();
                                redraw = true;
                                dirtyFlags |= 0x10;
                                redrawLowerPanel();
                            }
                        } else if (cursor > 0 && gameVars[4] != 0 || cursor > 1 && gameVars[4] == 0) {
                            cursor--;
                            cursorPhase = 1;
                            targetX = sceneSprites[2].getModuleX(0, cursor + nodeOffset) + (screenWidth >> 1);
                            targetY = sceneSprites[2].getModuleY(0, cursor + nodeOffset) + 91;
                            onCursorMoved();
                            dirtyFlags |= 0x10;
                            redraw = true;
                            redrawLowerPanel();
                        }
                    }
                    switch (cursorPhase) {
                        case 1:
                            // Ease the marker halfway towards its target each frame
                            cursorX += targetX - cursorX >> 1;
                            cursorY += targetY - cursorY >> 1;
                            if (targetX - cursorX >> 1 == 0 && targetY - cursorY >> 1 == 0) {
                                cursorPhase = 2;
                            }
                            redraw = true;
                            break;
                        case 2:
                            cursorX = targetX;
                            cursorY = targetY;
                            cursorPhase = 0;
                            redraw = true;
                            break;
                        case 3:
                            // lastOption is -1 when optionCount is 0, so an empty list falls
                            // straight back to rest instead of opening.
                            if (lastOption == -1) {
                                cursorPhase = 0;
                                break;
                            }
                            cursorPhase = 4;
                            optionsShown = true;
                            redraw = true;
                            break;
                        case 4:
                            if (!leaving) {
                                // In the list, keys 1 or 8 and 2 or 14 move optionIndex within 0
                                // to optionCount - 1. Confirm keys go to processInput, which may
                                // leave the screen, open a dialog (drawing continues so it
                                // overlays) or neither (the block ends).
                                if (key != 1 && key != 8) {
                                    if (key != 2 && key != 14) {
                                        if (key != 5 && key != 11 && key != 18) {
                                            break;
                                        }
                                        processInput();
                                        if (leaving) {
                                            clearKeys();
                                            key = -1;
                                            break mapScreen;
                                        }
                                        if (dialogOpen) {
                                            break;
                                        }
                                        break mapScreen;
                                    }
                                    if (optionIndex < optionCount - 1) {
                                        dirtyFlags |= 0x10;
                                        optionIndex++;
                                        redraw = true;
                                        playSound(0, 17, 1);
                                    }
                                    break;
                                }
                                if (optionIndex > 0) {
                                    dirtyFlags |= 0x10;
                                    optionIndex--;
                                    redraw = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // While no option list is shown, keys 2 or 14 and 1 or 8 scroll listIndex
                    // within 0 to listCount - 1.
                    if (!optionsShown) {
                        if (key == 2 || key == 14) {
                            if (listIndex < listCount - 1) {
                                listIndex++;
                            }
                            redraw = true;
                            dirtyFlags |= 0x10;
                        }
                        if (key == 1 || key == 8) {
                            if (listIndex > 0) {
                                listIndex--;
                            }
                            redraw = true;
                            dirtyFlags |= 0x10;
                        }
                    }
                    // In mode 0 a pending event saves the screen mode and shows a message ending
                    // with the current stage's name. Stage names start at text 265, so stage 1
                    // uses 265. pendingEvent is set to -1 near the end of this block so the
                    // message is shown once.
                    if (gameVars[4] == 0 && pendingEvent == 1) {
                        savedMode = screenMode;
                        savedSubMode = screenSubMode;
                        changeScreen(1, -1);
                        showMessage(new StringBuffer().append(getText(306)).append(" \\3")
                                .append(getText(265 + currentStage() - 1)).toString(), false);
                    }
                    // Repaints the lower panel straight onto the screen by swapping graphics.
                    // Unless bit 1 is set, it clips to the band starting at y 119 and 77 pixels
                    // high; it then restores graphics, copies backBuffer onto it and clears bit
                    // 0x10.
                    if ((dirtyFlags & 0x10) == 16) {
                        Graphics savedGraphics = graphics;
                        graphics = screenGraphics;
                        if ((dirtyFlags & 1) == 1) {
                            screenGraphics.setClip(0, 0, screenWidth, screenHeight);
                        } else {
                            screenGraphics.setClip(0, 119, 176, 77);
                        }
                        sceneSprites[6].drawFrame(screenGraphics, 0, screenWidth >> 1, screenHeight >> 1, 0);
                        if (!optionsShown && gameVars[4] != 2) {
                            // The caption sits 12 pixels below the bottom of the map frame, which
                            // starts at y 53.
                            int panelTop = 53 + sceneSprites[2].getFrameHeight(0);
                            clip(0, 0, screenWidth, screenHeight);
                            if (!optionsShown) {
                                drawText(fonts[3], 0, getText(308), 88, panelTop + 12, 17);
                            }
                            drawLegend();
                        }
                        screenGraphics.setClip(0, 0, 176, 208);
                        graphics = savedGraphics;
                        savedGraphics.drawImage(backBuffer, 0, 0, 0);
                        dirtyFlags &= ~0x10;
                    }
                    Sprite font;
                    int lineHeight = (font = fonts[0]).getLineHeight();
                    int lineGap = font.getLineGap();
                    if (redraw) {
                        drawBackground();
                    }
                    // Left margin is one sixteenth of the screen width, for example 11 on a
                    // 176-pixel screen.
                    int left = screenWidth >> 4;
                    int y = 29;
                    // Mode 1 adds two lines above the level row: the stage name, then a labelled
                    // stage number placed just after its label. y moves down one line height plus
                    // gap for each.
                    if (gameVars[4] == 1) {
                        if (redraw) {
                            Sprite stageFont = fonts[0];
                            int stage = stageIndex;
                            drawText(stageFont, 0, stageNames[stage], left, 29, 6);
                        }
                        int rowY = 29 + (lineHeight + lineGap);
                        String statLabel = new StringBuffer().append(getText(98)).append(": ").toString();
                        font.measure(statLabel);
                        if (redraw) {
                            drawText(fonts[0], 0, statLabel, left, rowY, 6);
                            int statValue;
                            // The number is placed at left + Sprite.lastWidth, which the measure
                            // call on the label set.
                            drawText(fonts[0], 0, formatNumber(statValue = stageStats[stageIndex][1]),
                                    left + Sprite.lastWidth, rowY, 6);
                        }
                        y = rowY + (lineHeight + lineGap);
                    }
                    String levelLabel = new StringBuffer().append(getText(99)).append(": ").toString();
                    font.measure(levelLabel);
                    int x = Sprite.lastWidth + left;
                    // Without a full repaint, only the band of the level row is restored from
                    // backBuffer before it is redrawn, so the blinking arrows do not smear.
                    if (!redraw) {
                        clip(0, y - 4, screenWidth, lineHeight + lineGap);
                        graphics.drawImage(backBuffer, 0, 0, 0);
                        clip(0, 0, screenWidth, screenHeight);
                    }
                    drawText(fonts[0], 0, levelLabel, left, y - 3, 20);
                    String levelName;
                    // Node 0 is named by text 333 and node n by text 265 + n - 1, so node 3 shows
                    // text 267.
                    if (cursor == 0) {
                        levelName = getText(333);
                    } else {
                        levelName = getText(265 + cursor - 1);
                    }
                    font.measure(levelName);
                    if (cursor > 0 && gameVars[4] != 0 || cursor > 1 && gameVars[4] == 0) {
                        // Each arrow is drawn twice with different arguments, the second on top of
                        // the first, and is offset by the blink phase.
                        drawArrow(0, x - (blinkPhase >> 1), y - 4, 10, 0);
                        drawArrow(0, x - (blinkPhase >> 1), y - 4, 7, 16777215);
                    }
                    x += 7;
                    drawText(fonts[0], 3, levelName, x, y - 3, 20);
                    // The right arrow starts 3 pixels after the measured level name and is hidden
                    // on the last node.
                    int rightX = x + (Sprite.lastWidth + 3);
                    if (cursor != menuItemCount - 1) {
                        drawArrow(1, rightX + (blinkPhase >> 1), y - 4, 10, 0);
                        drawArrow(1, rightX + (blinkPhase >> 1), y - 4, 7, 16777215);
                    }
                    if (redraw) {
                        drawMap();
                        int cx = cursorX;
                        int cy = cursorY;
                        int markerWidth = sceneSprites[3].getFrameWidth(0);
                        int markerHeight = sceneSprites[3].getFrameHeight(0);
                        // The crosshair is clipped to the map band, from y 62 down the height of
                        // the map frame. Its lines stop one pixel outside the marker box, and the
                        // rectangle drawn around the marker is one pixel larger than the marker in
                        // each direction.
                        clip(0, 62, screenWidth, sceneSprites[2].getFrameHeight(0));
                        graphics.setColor(12255232);
                        // Crosshair lines around the marker box
                        drawLine(0, cy, cx - 1 - (markerWidth >> 1), cy);
                        drawLine(cx + (markerWidth >> 1) + 1, cy, screenWidth, cy);
                        drawLine(cx, 13, cx, cy - 1 - (markerHeight >> 1));
                        drawLine(cx, cy + (markerHeight >> 1) + 1, cx, screenHeight + 13);
                        drawRect(cx - 1 - (markerWidth >> 1), cy - 1 - (markerHeight >> 1), markerWidth + 1,
                                markerHeight + 1);
                        clip(0, 0, screenWidth, screenHeight);
                        // The option list is drawn only in mode 1 once the marker is in phase 3 or
                        // 4.
                        if (cursorPhase >= 3 && gameVars[4] == 1) {
                            drawOptionList();
                        }
                        if (gameVars[4] != 2) {
                            drawSoftKeys();
                        }
                        // redraw stays set while a dialog is open, so the map is repainted again
                        // under it on the next frame.
                        if (!dialogOpen) {
                            redraw = false;
                        }
                    }
                    // Clears the one-shot message request only after the frame that showed it.
                    if (gameVars[4] == 0 && pendingEvent == 1) {
                        redraw = true;
                        pendingEvent = -1;
                    }
                }
                if (leaving) {
                    flushScreen();
                }
                break;
            // Same scrolling as state 2, but each line scrolls 15 pixels and the text is clipped
            // 45 pixels above the bottom.
            case 27:
                {
                    if (key != 1 && key != 8) {
                        if (key == 2 || key == 14) {
                            if (cursor < lineCount - 1) {
                                cursor++;
                                playSound(0, 17, 1);
                            }
                            redraw = true;
                        }
                    } else {
                        if (cursor > 0) {
                            cursor--;
                            playSound(0, 17, 1);
                        }
                        redraw = true;
                    }
                    if (redraw) {
                        graphics.drawImage(backBuffer, 0, 0, 0);
                        drawSoftKeys();
                    }
                    String heading = getText(titleId);
                    String text = bodyText;
                    int page = cursor;
                    int lines = pageLines;
                    int index = page;
                    String body = text;
                    String headingText = heading;
                    if (redraw) {
                        if (index > 0 && index < lines) {
                            drawArrow(2, 166, 37, 7, 16777215);
                        }
                        if (index >= 0 && index < lines - 1) {
                            drawArrow(3, 166, 188, 7, 16777215);
                        }
                        int offset = index * 15;
                        drawTitle(headingText);
                        graphics.setClip(0, 0, screenWidth, screenHeight - 45);
                        drawTextArea(fonts[0], 0, body, 10, 37, 156, 171, offset, 20);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        iconSprites[1].selectPalette(0);
                        int offsetCopy = offset;
                        switch (offset) {
                            case 0:
                                drawRating(50, getRating(204), 5);
                                drawRating(100, getRating(205), 5);
                                drawRating(150, getRating(206), 4);
                                break;
                            case 15:
                                drawRating(50, getRating(207), 5);
                                drawRating(100, getRating(208), 5);
                                drawRating(150, getRating(209), 5);
                                break;
                            case 30:
                                drawRating(50, getRating(210), 3);
                                drawRating(100, getRating(211), 4);
                                drawRating(150, getRating(212), 2);
                                break;
                            case 45:
                                drawRating(50, getRating(213), 1);
                                break;
                            default:
                                break;
                        }
                    }
                    redraw = false;
                    processInput();
                    break;
                }
            case 28:
                {
                    // Static information screen. The title and soft keys are drawn only on a full
                    // repaint, but the labels, version line and body text below are drawn every
                    // frame.
                    if (redraw) {
                        graphics.drawImage(backBuffer, 0, 0, 0);
                        drawTitle(getText(168));
                        drawSoftKeys();
                    }
                    Sprite font = fonts[4];
                    uiSprites[7].drawTransformed(graphics, 0, 88, 171, 0, 0, 0);
                    String leftLabel = getText(45);
                    font.drawString(graphics, leftLabel, 67, 172, 3);
                    String rightLabel = getText(46);
                    font.drawString(graphics, rightLabel, 110, 172, 3);
                    // The version line joins text 47 and the version string with a slash.
                    String versionLabel = new StringBuffer().append(getText(47)).append("/").append(version).toString();
                    font.drawString(graphics, versionLabel, 88, 156, 3);
                    String bottomLabel = getText(48);
                    font.drawString(graphics, bottomLabel, 88, 188, 3);
                    drawTextArea(fonts[0], 0, getText(119), screenWidth >> 1, 89, screenWidth, screenHeight, 0, 3);
                    redraw = false;
                    processInput();
                    break;
                }
            case 35:
                updateRecords();
                processInput();
                break;
            case 36:
                updateHelp();
                processInput();
                break;
            // Quiz menu. A confirm key while stackTop is below 10 applies the selection. A
            // confirmed choice resets the menu and moves to state 4; otherwise key 19 is replayed
            // through processInput.
            case 37:
                updateQuiz();
                updateMenuCursor();
                if (key != 18 && key != 5 && key != 11 || stackTop >= 10) {
                    // Key 19 pops one menu level when not at the root and the current menu's
                    // column 5 is not -1, then reloads the menu below it.
                    if (key == 19 && stackTop > 0 && menuData[menuStack[stackTop]][5] != -1) {
                        stackTop--;
                        loadMenu(menuStack[stackTop]);
                        redraw = true;
                    }
                    break;
                }
                chosenItem = menuSelection;
                applyChoice();
                if (choiceConfirmed) {
                    resetMenu();
                    selectMenuItem(0);
                    redraw = true;
                    enterState(4);
                    choiceConfirmed = false;
                    break;
                }
                key = 19;
                processInput();
                clearKeys();
                break;
            // Objective list for level gameVars[0], with text 265 + level as its heading. Row r
            // reads its type and amount at columns 2 + 2r and 3 + 2r, so row 1 uses columns 4 and
            // 5; type 0 uses text 247 and type 1 text 248.
            case 39:
                {
                    int lineHeight = fonts[3].getLineHeight();
                    int lineGap = fonts[3].getLineGap();
                    if (redraw) {
                        int top = listTop;
                        int level = gameVars[0];
                        drawBackground();
                        drawText(fonts[2], 0, getText(level + 265), screenWidth >> 1, screenHeight >> 4, 17);
                        drawSoftKeys();
                        int y = top + (lineHeight + lineGap);
                        for (int row = 0; row < menuItemCount; row++) {
                            int selected = 0;
                            if (menuSelection == row) {
                                selected = 1;
                            }
                            if (objectiveTable[level][2 + (row << 1)] == 0) {
                                drawMenuItem(new StringBuffer().append(getText(247)).append(" ")
                                        .append(objectiveTable[level][2 + (row << 1) + 1]).toString(), y, selected,
                                        false);
                            }
                            if (objectiveTable[level][2 + (row << 1)] == 1) {
                                drawMenuItem(new StringBuffer().append(getText(248)).append(" ")
                                        .append(objectiveTable[level][2 + (row << 1) + 1]).toString(), y, selected,
                                        false);
                            }
                            // The shift applies to the sum, so rows are two full lines apart; with
                            // line height 10 and gap 2, each row moves 24 pixels.
                            y += lineHeight + lineGap << 1;
                        }
                        redraw = false;
                    }
                    updateMenuCursor();
                    processInput();
                    break;
                }
            case 40:
                drawOptions(false);
                processInput();
                break;
            // Generic menu. The selected item id is read from column 6 + menuSelection of the
            // current menu, and its column 3 gives the item kind.
            default:
                if (menuItemCount != 0 && menuSelection < menuItemCount) {
                    short itemId = menuData[menuStack[stackTop]][6 + menuSelection];
                    if (menuData[itemId][3] == 9) {
                        // Multi-tap text entry on the number keys
                        int changed = 0;
                        tapTimer += frameDelta;
                        if ((tapKey = readKey()) >= 6 && tapKey <= 15) {
                            // Once the buffer reaches 8 characters nothing more is appended, but
                            // the same key can still cycle the last character.
                            if (inputText.length() < 8
                                    && (tapKey != lastTapKey || keyChars[tapKey - 6].length == 1 || tapTimer > 800)) {
                                inputText.append(keyChars[tapKey - 6][0]);
                                tapTimer = 0;
                                tapIndex = 0;
                            } else if (inputText.length() <= 8) {
                                if (tapIndex >= keyChars[tapKey - 6].length) {
                                    tapIndex = 0;
                                }
                                if (inputText.length() > 0) {
                                    inputText.setCharAt(inputText.length() - 1, keyChars[tapKey - 6][tapIndex]);
                                }
                            }
                            lastTapKey = tapKey;
                            tapIndex = (tapIndex + 1) % keyChars[tapKey - 6].length;
                            tapTimer = 0;
                            changed = 1;
                        } else if (keyStates[17] < 0) {
                            tapTimer = 0;
                            if (inputText.length() > 0) {
                                inputText.deleteCharAt(inputText.length() - 1);
                                lastTapKey = 0;
                                tapIndex = 0;
                                changed = 1;
                            }
                        }
                        // Typing the third character switches to screen mode 1, and falling back
                        // to two characters switches to mode -1, both with the menu's column 5 as
                        // sub-mode.
                        if (changed != 0 && (inputText.length() == 2 || inputText.length() == 3)) {
                            redraw = true;
                            if (inputText.length() == 3) {
                                changeScreen(1, menuData[menuStack[stackTop]][5]);
                            } else {
                                changeScreen(-1, menuData[menuStack[stackTop]][5]);
                            }
                        }
                        // Consumes the key so a tap is not also taken as menu navigation.
                        if (changed != 0) {
                            key = -1;
                        }
                    }
                }
                if (menuItemCount != 0 && menuSelection < menuItemCount) {
                    short itemId = menuData[menuStack[stackTop]][6 + menuSelection];
                    // Items of kind 2 or 8 react when a key is pressed. Items with column 1 of -2
                    // run every frame so held keys can be polled.
                    if ((menuData[itemId][3] == 2 || menuData[itemId][3] == 8)
                            && (key >= 0 || menuData[itemId][1] == -2)) {
                        switch (menuData[itemId][1]) {
                            case -2:
                                switch (menuData[itemId][0]) {
                                    case 7:
                                        if (key >= 0) {
                                            if (gameVars[5] != 1) {
                                                openPopup(3, 2);
                                            } else {
                                                openPopup(7, 3);
                                            }
                                        }
                                        break;
                                    case 42:
                                        {
                                            // The adjustable value is clamped between the row's
                                            // minimum and maximum, and the maximum is further
                                            // capped by column 1 of the current stage in
                                            // stageStats.
                                            int min = valueRanges[gameVars[6]][4];
                                            int max = valueRanges[gameVars[6]][5];
                                            if ((isKeyDown(3) || isKeyDown(10) || isKeyDown(4) || isKeyDown(12))
                                                    && repeatCount >= 0) {
                                                repeatCount++;
                                            }
                                            // The step grows the longer the key is held
                                            int step;
                                            if (repeatCount < 10) {
                                                step = valueRanges[gameVars[6]][7];
                                            } else if (repeatCount < 20) {
                                                step = valueRanges[gameVars[6]][7] << 1;
                                            } else if (repeatCount < 40) {
                                                step = valueRanges[gameVars[6]][7] << 2;
                                            } else if (repeatCount < 80) {
                                                step = valueRanges[gameVars[6]][7] << 3;
                                            } else {
                                                step = valueRanges[gameVars[6]][7] << 4;
                                            }
                                            if (max > stageStats[stageIndex][1]) {
                                                max = stageStats[stageIndex][1];
                                            }
                                            // A step fires when the key's state is negative (a
                                            // fresh press, which also resets the acceleration) or
                                            // when its held count has low two bits of zero, which
                                            // is every fourth count.
                                            if ((keyStates[3] != 0 && (keyStates[3] < 0 || (keyStates[3] & 3) == 0)
                                                    || keyStates[10] != 0
                                                            && (keyStates[10] < 0 || (keyStates[10] & 3) == 0))
                                                    && repeatCount >= 0) {
                                                if (keyStates[3] < 0 || keyStates[10] < 0) {
                                                    repeatCount = 0;
                                                }
                                                clearKeys();
                                                if ((value -= step) < min) {
                                                    value = min;
                                                }
                                                redraw = true;
                                            } else if ((keyStates[4] != 0
                                                    && (keyStates[4] < 0 || (keyStates[4] & 3) == 0)
                                                    || keyStates[12] != 0
                                                            && (keyStates[12] < 0 || (keyStates[12] & 3) == 0))
                                                    && repeatCount >= 0) {
                                                if (keyStates[4] < 0 || keyStates[12] < 0) {
                                                    repeatCount = 0;
                                                }
                                                clearKeys();
                                                if ((value += step) > max) {
                                                    value = max;
                                                }
                                                redraw = true;
                                            }
                                            // Releasing any of the four direction keys resets the
                                            // acceleration.
                                            if (!isKeyReleased(3) && !isKeyReleased(10) && !isKeyReleased(4)
                                                    && !isKeyReleased(12)) {
                                                break;
                                            }
                                            repeatCount = 0;
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                break;
                            case 14:
                                if (key != 3 && key != 10 && key != 4 && key != 12) {
                                    break;
                                }
                                // Toggles sideToggle between 0 and 1 on any of the four direction
                                // keys.
                                sideToggle = 1 - sideToggle;
                                redraw = true;
                                break;
                            case 15:
                            case 100:
                            case 104:
                                if (key != 4 && key != 3 && key != 10 && key != 12 && key != 11 && key != 5
                                        && key != 11 && key != 5 && key != 18) {
                                    break;
                                }
                                // Consumes the key and flips sound. Turning it off stops playback;
                                // turning it on plays sound 0 for item 100 and sound 18 for the
                                // others as a sample.
                                key = -1;
                                soundOn = !soundOn;
                                redraw = true;
                                if (!soundOn) {
                                    stopSound();
                                    break;
                                }
                                if (menuData[itemId][1] == 100) {
                                    playSound(0, 0, 1);
                                    break;
                                }
                                playSound(0, 18, 1);
                                break;
                            case 101:
                            case 105:
                                if (key != 4 && key != 3 && key != 10 && key != 12 && key != 11 && key != 5
                                        && key != 11 && key != 5 && key != 18) {
                                    break;
                                }
                                // Turning vibration on vibrates for 100 only if the previous
                                // vibration window has passed. Any exception from vibrate is
                                // swallowed so the toggle still completes.
                                vibrationOn = !vibrationOn;
                                redraw = true;
                                if (vibrationOn) {
                                    int duration = 100;
                                    try {
                                        if (vibrateUntil < currentTime) {
                                            display.vibrate(100);
                                            vibrateUntil = currentTime + 200L;
                                        }
                                    } catch (Exception e) {}
                                }
                                playSound(0, 17, 1);
                                break;
                            case 236:
                                if (key != 4 && key != 3 && key != 10 && key != 12 && key != 11 && key != 5
                                        && key != 18) {
                                    break;
                                }
                                displayMode = (byte) (displayMode + 1 & 1);
                                redraw = true;
                                break;
                            // Items 240 and 241 open their popup on any key, since the outer test
                            // already requires key >= 0.
                            case 240:
                                openPopup(5, 2);
                                break;
                            case 241:
                                openPopup(1, 3);
                                break;
                            case 242:
                                // Keys 4 or 12 step forward through 2, 6, 9 and back to 2. Keys 3
                                // or 10 step the reverse way, 2 to 9 to 6 to 2.
                                if (key != 3 && key != 10) {
                                    if (key != 4 && key != 12) {
                                        break;
                                    }
                                    switch (gameSpeed) {
                                        case 2:
                                            gameSpeed = 6;
                                            break;
                                        case 6:
                                            gameSpeed = 9;
                                            break;
                                        case 9:
                                            gameSpeed = 2;
                                            break;
                                        default:
                                            break;
                                    }
                                    redraw = true;
                                    playSound(0, 17, 1);
                                    break;
                                }
                                switch (gameSpeed) {
                                    case 2:
                                        gameSpeed = 9;
                                        break;
                                    case 6:
                                        gameSpeed = 2;
                                        break;
                                    case 9:
                                        gameSpeed = 6;
                                        break;
                                    default:
                                        break;
                                }
                                redraw = true;
                                playSound(0, 17, 1);
                                break;
                            case 427:
                                {
                                    if (key != 4 && key != 12 && key != 3 && key != 10) {
                                        break;
                                    }
                                    // Moves styleId two up or down depending on Theme.isPrimary.
                                    // It then resets the counts to 2 colours, 1 style and 6
                                    // shades, and reduces each index modulo its count so it stays
                                    // valid; styleIndex always becomes 0.
                                    Theme.isPrimary(styleId = (byte) (Theme.isPrimary(styleId) ? styleId + 2
                                            : styleId - 2));
                                    colorCount = 2;
                                    Theme.isPrimary(styleId);
                                    styleCount = 1;
                                    shadeCount = 6;
                                    colorIndex %= colorCount;
                                    styleIndex %= styleCount;
                                    shadeIndex %= shadeCount;
                                    colorId = colorIndex;
                                    applyTheme();
                                    playSound(0, 17, 1);
                                    break;
                                }
                            case 428:
                                // Keys 4 or 12 move forward and keys 3 or 10 move back, wrapping.
                                // With two colours, stepping back from 0 gives -1, which wraps to
                                // 1.
                                if (key != 4 && key != 12) {
                                    if (key != 3 && key != 10) {
                                        break;
                                    }
                                    if (--colorIndex == -1) {
                                        colorIndex = (byte) (colorCount - 1);
                                    }
                                    colorId = colorIndex %= colorCount;
                                    applyTheme();
                                    playSound(0, 17, 1);
                                    break;
                                }
                                colorId = colorIndex = (byte) (++colorIndex % colorCount);
                                applyTheme();
                                playSound(0, 17, 1);
                                break;
                            case 429:
                                if (key != 4 && key != 12) {
                                    if (key != 3 && key != 10) {
                                        break;
                                    }
                                    // Same wrapping for style. The resulting styleId is 5 +
                                    // styleIndex for primary styles and 7 + styleIndex otherwise.
                                    if (--styleIndex == -1) {
                                        styleIndex = (byte) (styleCount - 1);
                                    }
                                    if (Theme.isPrimary(styleId)) {
                                        styleId = (byte) (5 + styleIndex);
                                    } else {
                                        styleId = (byte) (7 + styleIndex);
                                    }
                                    colorId = colorIndex;
                                    applyTheme();
                                    playSound(0, 17, 1);
                                    break;
                                }
                                styleIndex = (byte) (++styleIndex % styleCount);
                                if (Theme.isPrimary(styleId)) {
                                    styleId = (byte) (5 + styleIndex);
                                } else {
                                    styleId = (byte) (7 + styleIndex);
                                }
                                colorId = colorIndex;
                                applyTheme();
                                playSound(0, 17, 1);
                                break;
                            case 430:
                                if (key != 4 && key != 12) {
                                    if (key != 3 && key != 10) {
                                        break;
                                    }
                                    // Shade wraps within 0 to shadeCount - 1: back from 0 gives 5
                                    // and forward from 5 gives 0 when there are six shades.
                                    if (--shadeIndex == -1) {
                                        shadeIndex = (byte) (shadeCount - 1);
                                    }
                                    shadeIndex %= shadeCount;
                                    colorId = colorIndex;
                                    applyTheme();
                                    playSound(0, 17, 1);
                                    break;
                                }
                                shadeIndex = (byte) (++shadeIndex % shadeCount);
                                colorId = colorIndex;
                                applyTheme();
                                playSound(0, 17, 1);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The menu cursor and processInput run for every state that reaches the default
                // branch, after any item-specific handling.
                updateMenuCursor();
                processInput();
                // These states return before the panel and dialog are drawn, because they paint
                // themselves; state 4 first finishes the map screen.
                if (!inGame && state == 24 || !inGame && state == 42 && previousState == 16 || state == 4
                        || state == 35 || state == 38 || state == 40 || state == 39 || state == 36) {
                    if (state == 4) {
                        finishMapScreen();
                    }
                    return;
                }
                // The remaining menu states get the standard panel, after which redraw is cleared.
                if (state != 2 && state != 27 && state != 28 && state != 37 && state != 18 && state != -1
                        && state != 48) {
                    drawPanel();
                    redraw = false;
                }
                // State 18 fills the full 176 by 208 area with a single colour.
                if (state == 18) {
                    graphics.setColor(524288);
                    graphics.fillRect(0, 0, 176, 208);
                }
                break;
        }
        // Drawn last so an open dialog always sits on top of what the state painted this frame.
        if (dialogOpen) {
            drawDialog();
        }
    }
}
