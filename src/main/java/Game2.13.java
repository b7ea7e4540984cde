/*
 * Runs one tick of a card-table betting game as a state machine held in static fields.
 * updateState3 first turns an interruption into an in-game menu. While no menu is active, it
 * updates key-driven highlights and animations, then dispatches on gameMode to deal, run automatic
 * and key-driven turns, reveal cards and show results. Most branches call setState and return at
 * once, so a call usually makes one transition. Timers add frameDelta to stateTimer and compare it
 * with fixed thresholds. When menuActive is set, the state switch is skipped and updateMenu runs
 * instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps nearly all game, menu and input state in static fields, so every instance shares one
 * table; only nextState belongs to the instance. updateState3 advances that state each tick, and
 * isAwaitingInput reads gameMode together with nextState.
 */
public final class Game2 extends Canvas implements Runnable {
    private static int counter;
    public static boolean active;
    public static boolean initialized;
    private static int cursorX;
    private static int cursorY;
    private static int scrollOffset;
    private static char[][] textChars;
    /**
     * Indexed by settings[6]; column 4 serves as the chip amount a profile must hold before that
     * room's level is loaded.
     */
    public static final int[][] roomLimits;
    private static int[][] gridCoords;
    private static int[][] layoutTable;
    private static int[] lineOffsets;
    private static int lineCount;
    private static GloftTHM2 midlet;
    static PngTileSheet[] sprites;
    static PngTileSheet[] fonts;
    static PngTileSheet[] backSprites;
    static PngTileSheet[] iconSprites;
    static String[] texts;
    public static boolean optionEnabled;
    private static boolean repaintPending;
    public static byte inputMode;
    private static int progress;
    /**
     * Current answer of a yes/no dialog; a direction key flips it, and a confirm key acts on its
     * value.
     */
    private static boolean confirmYes;
    private static int[] keyCodes;
    public static int[] settings;
    public static int selectedOption;
    private static int currentMenu;
    /**
     * Selects the branch of the state switch; setState changes it, and state 1 can also overwrite
     * it from pendingState.
     */
    private static byte gameMode;
    /**
     * A mode to adopt at the start of state 1, or -1 for none; it is reset to -1 as soon as it is
     * applied.
     */
    private static byte pendingState;
    private static byte subScreen;
    /**
     * Sub-state of a key-driven turn: 0 picks an action, 1 adjusts the bet amount, 2 to 4 are
     * yes/no dialogs, 5 waits on the reveal screen, and -1 means no input is expected.
     */
    private static byte inputState;
    /**
     * The inputState to return to when dialog 2 is cancelled, saved when that dialog is opened
     * from the action choice.
     */
    private static byte savedInputState;
    private static byte previousState;
    private static byte previousSubScreen;
    /**
     * Owed amount plus the player's accumulated chips, capped at capacity; set whenever a raise is
     * started.
     */
    private static int raiseTarget;
    public static GameSession session;
    private static int menuSelection;
    /**
     * Compared with viewedFlags on the result screen: a bit set here but not there sends option 1
     * to menu mode 2.
     */
    private static int unlockFlags;
    public static int displayValue;
    private static Player player;
    private static Player opponent;
    private static byte[] bufferData;
    private static boolean highlightShown;
    public static boolean actionMenuOpen;
    /**
     * Rises by one per tick up to 4 while key 5 or 11 is held, and falls by one per tick
     * otherwise; after release it reaches -1 and stays there, since values below 0 are reset to 0
     * before each decrement.
     */
    private static int highlightTimer;
    private static boolean peeking;
    private static String messageText;
    /**
     * Set when an interruption opens the menu, so the first menu tick forces one redraw and then
     * clears it.
     */
    private static boolean menuJustOpened;
    public static boolean redrawNeeded;
    private static boolean softKeysDirty;
    private static int exitMenu;
    private static boolean saveRequested;
    public static boolean menuActive;
    private static boolean bonusActive;
    /**
     * Set once at most one player can still act, so later rounds deal without betting; the
     * fast-forward loop clears it when it hands a turn back.
     */
    private static boolean bettingClosed;
    private static boolean fastDeal;
    /**
     * Set by keys 4 or 12 during the deal animation; state 9 then runs the automatic seats in a
     * loop instead of one per tick, and it is cleared when a key-driven turn comes up.
     */
    private static boolean skipping;
    /**
     * The key-driven seat's mode from its previous turn, copied before each new turn; it decides
     * whether a mode-0 action counts in stats[5] or stats[6].
     */
    private static byte lastAction;
    /**
     * Accumulates frameDelta inside timed states and is compared with thresholds such as 2000,
     * 2500, 3000 and 8500; states that repeat reset it to 0 themselves.
     */
    private static int stateTimer;
    /**
     * Minimum accumulated time before an automatic seat's action is applied in state 8; skipped
     * while skipping is set.
     */
    private static int aiDelay;
    private static int dealDelay;
    /**
     * Gate for steps that wait on something outside this method; deal, reveal and bonus states do
     * not move on while it is false.
     */
    private static boolean stepReady;
    /**
     * Action counters filled when a key-driven turn ends, indexed by the mode chosen; index 14
     * counts every action except mode 6.
     */
    private static int[] stats;
    public static byte soundVolume;
    public static byte vibration;
    public static byte languageIndex;
    private static boolean hintVisible;
    private static int resultCode;
    private static int[] scores;
    private static int offsetX;
    private static int offsetY;
    public static int[] chipValues;
    /**
     * Countdown before pendingAction runs, decreased by frameDelta each tick of state 8.
     */
    private static int actionDelay;
    private static int autoMode;
    /**
     * An action queued for the key-driven seat, or -1 for none; it is reset to -1 after running
     * and when a dialog is cancelled.
     */
    private static int pendingAction;
    private static int selectedItem;
    private static boolean screenCleared;
    private static String titleText;
    public static boolean messageShowing;
    private static boolean savedMessageShowing;
    private static int resultOption;
    private static int menuTimer;
    private static String nameText;
    private static String infoText;
    /**
     * Counts regular state-1 ticks in table mode 1; the profile is saved on the tick after it
     * reaches 4, so once every fifth tick, and saved records whether that tick saved.
     */
    private static int autosaveCounter;
    private static boolean saved;
    /**
     * Scales the bet step in the adjuster. A fresh press or the release of an adjust key sets it
     * to 0, and entering a raise sets it to -1, which blocks adjustment until the keys are
     * released.
     */
    private static int holdCount;
    private static boolean roundOver;
    private static int animFrameIndex;
    private static int animTimer;
    private static String statusText;
    /**
     * Bits OR-ed here: 1 after a bonus skip or a finished hand, 8 when the menu opens by key or a
     * bonus step ends.
     */
    static int saveFlags;
    private static int viewedFlags;
    /**
     * Indexed by currentProfile; entry 1 is compared with the room's buy-in.
     */
    public static int[][] profiles;
    public static int currentProfile;
    private static int lastKey;
    private static int savedCursorX;
    private static int savedCursorY;
    private static int requiredChips;
    /**
     * False until the intro of state 18 has been passed; the first key-driven turn detours there.
     */
    private static boolean introShown;
    private static int animationCount;
    private static AdpcmChannel[] animations;
    private static String resourcePrefix;
    private static int bonusStep;
    private static int promoPage;
    private static int bonusSound;
    /**
     * State to enter when the seat animation of state 4 ends, or -1 to continue through
     * updateNextStep instead.
     */
    private byte nextState;
    private static boolean betChanged;
    private static int idleTime;
    private static Card[][] tiles;
    private static boolean holdDeal;
    /**
     * True while an action dialog is open; it blocks the key-18 menu shortcut.
     */
    private static boolean dialogOpen;
    /**
     * When 1, the raise key opens the adjuster directly and raises are capped by computeMinRaise;
     * otherwise the raise key opens dialog 2.
     */
    public static int bettingMode;
    public static int currentTrack;
    public static Graphics graphics;
    private static boolean interrupted;
    /**
     * Time step added to every timer each tick and passed to animations and seat movement.
     */
    static int frameDelta;
    /**
     * Per-key state read by index; the code treats a negative entry as a fresh press, a positive
     * one as a key held for some ticks, and zero as idle.
     */
    private static byte[] keyStates;

    /**
     * Advances the game by one tick. Almost every state change is followed by a return, so a call
     * makes one transition; the fast-forward loop of state 9 is the exception and may run many
     * automatic turns in one call.
     */
    private void updateState3() {
        if (interrupted) {
            stopMusic();
            // open the in-game menu unless a menu-like state is already showing
            if (gameMode != 13 && gameMode != 14 && gameMode != 15 && gameMode != 16 && gameMode != 18 && gameMode != 19
                    && gameMode != 20 && gameMode != 1
                    && !messageShowing && (gameMode != 8 || inputState != 2 && inputState != 3 && inputState != 4)
                    && !menuActive) {
                // The cursor is saved for the menu to restore, and messageShowing is parked in
                // savedMessageShowing so the menu draws without the message box.
                menuJustOpened = true;
                savedCursorX = cursorX;
                savedCursorY = cursorY;
                menuActive = true;
                savedMessageShowing = messageShowing;
                messageShowing = false;
                enterMenu(43);
            }
            // Every menu except 24, 2, 27 and 25 starts with the cursor on its first selectable
            // entry.
            if (menuActive && currentMenu != 24 && currentMenu != 2 && currentMenu != 27 && currentMenu != 25) {
                findFirstSelectable();
            }
            // An interruption also clears idle time and the yes/no answer and asks for the soft
            // keys to be repainted.
            idleTime = 0;
            confirmYes = false;
            redrawNeeded = true;
            redrawNeeded = false;
            softKeysDirty = true;
        }
        if (!menuActive) {
            // While skipping, track 3 is stopped if it is still playing.
            if (skipping && isMusicPlaying() && currentTrack == 3) {
                stopMusic();
            }
            if (!messageShowing) {
                // Highlight and peek handling runs only in modes 2 to 10 and 12, in phases 2 to 6,
                // and while inputState is -1, 0, 1 or 5, so never while dialogs 2 to 4 are open.
                if ((gameMode > 1 && gameMode < 11 || gameMode == 12) && session.getPhase() >= 2
                        && session.getPhase() <= 6
                        && (inputState == -1 || inputState == 0 || inputState == 5 || inputState == 1)) {
                    // With neither key 5 nor 11 down and the action menu closed, the highlight
                    // timer counts down, and redraws happen while it is above 0; otherwise it
                    // counts up and redraws until it reaches 4.
                    if (keyStates[5] <= 0 && keyStates[11] <= 0 && !actionMenuOpen) {
                        if (highlightTimer > 0) {
                            redrawNeeded = true;
                        }
                        if (highlightTimer < 0) {
                            highlightTimer = 0;
                        }
                        highlightTimer--;
                    } else {
                        // Sound 26 marks the first tick of a press, while the timer is still 0 and
                        // the action menu is closed, unless session.fewPlayers is set.
                        if (!actionMenuOpen && highlightTimer == 0 && !session.fewPlayers) {
                            playTrack(0, 26, 1);
                        }
                        if (highlightTimer < 4) {
                            redrawNeeded = true;
                        }
                        if (++highlightTimer > 4) {
                            highlightTimer = 4;
                        }
                    }
                    // The highlight turns off only once the timer is negative and hidden cards are
                    // not shown, with sound 26 marking the change; any other case keeps it on.
                    if (highlightTimer < 0 && !session.showHiddenCards) {
                        if (highlightShown && !session.fewPlayers) {
                            playTrack(0, 26, 1);
                        }
                        highlightShown = false;
                    } else {
                        highlightShown = true;
                    }
                    // Key 6 peeks while held except in modes 3 and 6; its release ends the peek,
                    // and each change redraws.
                    if (gameMode != 3 && gameMode != 6) {
                        if (isKeyHeld(6)) {
                            peeking = true;
                            redrawNeeded = true;
                        } else if (keyStates[6] <= 0 && peeking) {
                            peeking = false;
                            redrawNeeded = true;
                        }
                    }
                }
                // A fresh press of key 18 in modes 2 to 12 opens menu 43 and sets bit 8 of
                // saveFlags, unless an action dialog is open; the return skips the state switch
                // for this tick.
                if (gameMode > 1 && gameMode <= 12 && keyStates[18] < 0 && !dialogOpen) {
                    menuActive = true;
                    redrawNeeded = true;
                    savedCursorX = cursorX;
                    savedCursorY = cursorY;
                    enterMenu(43);
                    stopMusic();
                    saveFlags |= 8;
                    return;
                }
                // Animations advance only when no dialog is open, and each one forces a redraw and
                // a soft key repaint.
                if (inputState == -1 || inputState == 1 || inputState == 0) {
                    for (int index = 0; index < animationCount; index++) {
                        animations[index].advance(frameDelta);
                        redrawNeeded = true;
                        softKeysDirty = true;
                    }
                }
            } else {
                // While a message shows, updateMessage replaces the highlight and animation work,
                // but the state switch below still runs.
                updateMessage();
            }
            stateSwitch: switch (gameMode) {
                case 1:
                    // While bonusActive, state 1 steps through bonus screens chosen by subScreen
                    // instead of starting a round; when stay ends false, the screen is cleared,
                    // the session advanced and state 2 entered.
                    if (bonusActive) {
                        boolean stay;
                        // Key 19 jumps to screen 7, sets bit 1 of saveFlags and ends the sequence,
                        // unloading the bonus sound first unless spectating.
                        if ((lastKey = getPressedKey()) == 19) {
                            setScreen((byte) 7, null);
                            setSoftKeys(4, -1);
                            if (!session.spectating) {
                                unloadSound(bonusSound);
                            }
                            saveFlags |= 1;
                            stay = false;
                        } else {
                            // Keys 5 and 11 skip the wait on screens 1 and 5 by loading the timer
                            // with the threshold, so the next positive frameDelta passes it.
                            if (lastKey == 5 || lastKey == 11) {
                                if (subScreen == 1) {
                                    stateTimer = 2500;
                                } else if (subScreen == 5) {
                                    stateTimer = 8500;
                                }
                            }
                            switch (subScreen) {
                                case 0:
                                    if (stepReady) {
                                        setScreen((byte) 1, messageText);
                                    }
                                    System.gc();
                                    stay = true;
                                    break;
                                case 1:
                                    // After 2500 of time with bonusStep 0, checkBonusState picks
                                    // the next screen: screen 1 with string 9, or string 8 when
                                    // settings[4] is 2, if it returns true, else screen 3. A
                                    // nonzero bonusStep is reset to 0, checked again, and bit 8 of
                                    // saveFlags is set.
                                    if ((stateTimer += frameDelta) > 2500) {
                                        if (bonusStep == 0) {
                                            if (checkBonusState()) {
                                                if (settings[4] != 2) {
                                                    setScreen((byte) 1, getString(9));
                                                    System.gc();
                                                    stay = true;
                                                    break;
                                                }
                                                setScreen((byte) 1, getString(8));
                                                System.gc();
                                                stay = true;
                                                break;
                                            }
                                            setScreen((byte) 3, null);
                                            System.gc();
                                            stay = true;
                                            break;
                                        }
                                        bonusStep = 0;
                                        checkBonusState();
                                        saveFlags |= 8;
                                    }
                                    System.gc();
                                    stay = true;
                                    break;
                                // Screen 3 ends the sequence once stepReady is set, unloading the
                                // bonus sound unless spectating.
                                case 3:
                                    if (stepReady) {
                                        if (!session.spectating) {
                                            unloadSound(bonusSound);
                                        }
                                        setSoftKeys(4, -1);
                                        stay = false;
                                        break;
                                    }
                                    System.gc();
                                    stay = true;
                                    break;
                                case 5:
                                    // Promo pages 1 and 4 turn to the next page by themselves
                                    // after 8500 of time, restarting the timer; once stepReady is
                                    // set and checkBonusState returns false, screen 7 follows with
                                    // bit 1 of saveFlags.
                                    if ((promoPage == 1 || promoPage == 4) && (stateTimer += frameDelta) > 8500) {
                                        promoPage++;
                                        stateTimer = 0;
                                    }
                                    if (stepReady && !checkBonusState()) {
                                        saveFlags |= 1;
                                        setScreen((byte) 7, null);
                                    }
                                    System.gc();
                                    stay = true;
                                    break;
                                // Screen 7 always leads back to screen 3.
                                case 7:
                                    setScreen((byte) 3, null);
                                    System.gc();
                                    stay = true;
                                    break;
                                default:
                                    System.gc();
                                    stay = true;
                                    break;
                            }
                        }
                        // While the sequence continues, the screen is redrawn every tick unless
                        // stepReady is set or screen 5 is up.
                        if (!stay) {
                            clearScreenState();
                            session.advanceToNextState();
                            setState((byte) 2);
                            bonusActive = false;
                        } else if (!stepReady && subScreen != 5) {
                            redrawNeeded = true;
                        }
                        // The bonus path restarts the autosave count, so the regular path below
                        // counts from zero afterwards.
                        autosaveCounter = 0;
                        saved = false;
                        return;
                    }
                    // In table mode 1 the counter goes 0 to 4 over four ticks, and the fifth tick
                    // saves and resets it.
                    if (session.tableMode == 1) {
                        if (autosaveCounter == 4) {
                            saveProfile(true);
                            autosaveCounter = 0;
                            saved = true;
                        } else {
                            autosaveCounter++;
                            saved = false;
                        }
                    }
                    // A queued mode replaces gameMode before advanceToNextState runs.
                    if (pendingState != -1) {
                        gameMode = pendingState;
                        pendingState = -1;
                    }
                    // State 2 follows only when the session reports that it advanced; otherwise
                    // state 1 repeats next tick.
                    if (session.advanceToNextState()) {
                        setState((byte) 2);
                        return;
                    }
                    break;
                case 2:
                    // A fixed pause: after 2000 of time, state 3 starts and the timer is reset.
                    if ((stateTimer += frameDelta) >= 2000) {
                        setState((byte) 3);
                        stateTimer = 0;
                        return;
                    }
                    break;
                case 3:
                    // Hidden cards are covered again at every deal step.
                    session.showHiddenCards = false;
                    // In phases 3 to 5 the screen is cleared unless screenCleared is set, and
                    // holdDeal decides whether stepReady is set now or the step waits.
                    if (session.getPhase() > 2 && session.getPhase() < 6) {
                        if (!screenCleared) {
                            clearScreenState();
                        }
                        if (!holdDeal) {
                            screenCleared = false;
                            redrawNeeded = true;
                            stepReady = true;
                        } else {
                            redrawNeeded = true;
                            stepReady = false;
                        }
                    }
                    // Outside phase 2 nothing advances until stepReady is set.
                    if (session.getPhase() != 2 && !stepReady) {
                        return;
                    }
                    // When the session advances, the deal animation of state 5 runs; in spectating
                    // mode the round is finished at once and state 6 follows instead.
                    if (session.advanceToNextState()) {
                        if (!session.spectating) {
                            setState((byte) 5);
                            return;
                        }
                        session.forceFinishRound();
                        setState((byte) 6);
                        return;
                    }
                    break;
                case 4:
                    // With no queued state the seats slide back by frameDelta; with one queued
                    // they only shake in place.
                    if (nextState == -1) {
                        session.moveSeatsBack(frameDelta);
                    } else {
                        session.updateSeatShake();
                    }
                    // The state repeats, redrawing, until the table is idle or key 4 or 12 is
                    // pressed.
                    if (!session.isTableIdle() && keyStates[4] >= 0 && keyStates[12] >= 0) {
                        redrawNeeded = true;
                        return;
                    }
                    // A queued nextState wins. Otherwise roundOver picks updateNextStep(true,
                    // false) once and is cleared, and a normal pass uses updateNextStep(true,
                    // true).
                    if (nextState != -1) {
                        setState(nextState);
                        return;
                    }
                    if (roundOver) {
                        updateNextStep(true, false);
                        roundOver = false;
                        return;
                    }
                    updateNextStep(true, true);
                    return;
                case 5:
                    // Without key 4 or 12, the deal animation advances and state 6 follows when
                    // the phase leaves 1. A press sets skipping and finishes the round at once.
                    if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                        session.advanceAnimation(frameDelta);
                        if (session.getPhase() != 1) {
                            setState((byte) 6);
                            return;
                        }
                        redrawNeeded = true;
                        return;
                    }
                    skipping = true;
                    session.forceFinishRound();
                    setState((byte) 6);
                    return;
                case 6:
                    // From the second deal on, betChanged is cleared.
                    if (session.dealCount >= 2) {
                        betChanged = false;
                    }
                    // Outside phase 2, state 6 waits for dealDelay of time and then for stepReady.
                    if (session.getPhase() != 2) {
                        if ((stateTimer += frameDelta) < dealDelay) {
                            return;
                        }
                        if (!stepReady) {
                            return;
                        }
                    }
                    // After updating entries, a betting turn starts through resolveBet and state 7
                    // if betting is open and someone can act; otherwise state 10 opens the next
                    // round.
                    updateEntries();
                    if (!bettingClosed && session.getPlayersToAct() >= 1) {
                        session.resolveBet();
                        setState((byte) 7);
                        return;
                    }
                    setState((byte) 10);
                    return;
                case 7:
                    // An isSecondary seat is always ready. An isMain seat picks its action now
                    // with playTurn, and state 8 applies it; an isSecondary seat gets inputState
                    // 0, avatar state 6 and sound 16 so keys can drive it.
                    if (session.currentSeatPlayer().isSecondary()) {
                        stepReady = true;
                    }
                    if (stepReady) {
                        if (session.currentSeatPlayer().isMain()) {
                            session.currentSeatPlayer().playTurn();
                        } else if (session.currentSeatPlayer().isSecondary()) {
                            inputState = 0;
                            player.avatarState = 6;
                            playTrack(0, 16, 1);
                        }
                        setState((byte) 8);
                        return;
                    }
                    break;
                case 8:
                    if (session.currentSeatPlayer().isMain()) {
                        // An isMain seat waits until the timer passes aiDelay, unless skipping,
                        // then processAction applies its choice and the mode picks the animation.
                        // Modes 0 to 2, 3 and 5 use animations 3, 2 and 5 with overlay 2, and OR
                        // the seat's frame modulo 9 into seatEffects. Mode 4 uses overlay 4 and
                        // sets bit 0x40000.
                        if ((stateTimer += frameDelta) <= aiDelay && !skipping) {
                            break;
                        }
                        session.processAction();
                        stateTimer = 0;
                        switch (session.currentSeatPlayer().getMode()) {
                            case 0:
                            case 1:
                            case 2:
                                session.currentSeatPlayer().setAnimation(3);
                                session.showAction(graphics, 2, session.getCurrentSeat());
                                GameSession.seatEffects[session.getCurrentSeat()] |=
                                        session.seats[session.getCurrentSeat()].anim.getFrame() % 9;
                                // In spectating mode each action is also reported with its
                                // animation number.
                                if (session.spectating) {
                                    reportAction(3);
                                }
                                break;
                            case 3:
                                session.currentSeatPlayer().setAnimation(2);
                                session.showAction(graphics, 2, session.getCurrentSeat());
                                GameSession.seatEffects[session.getCurrentSeat()] |=
                                        session.seats[session.getCurrentSeat()].anim.getFrame() % 9;
                                if (session.spectating) {
                                    reportAction(2);
                                }
                                break;
                            case 4:
                                session.currentSeatPlayer().setAnimation(4);
                                session.showAction(graphics, 4, session.getCurrentSeat());
                                GameSession.seatEffects[session.getCurrentSeat()] |= 0x40000;
                                if (session.spectating) {
                                    reportAction(4);
                                }
                                break;
                            case 5:
                                session.currentSeatPlayer().setAnimation(5);
                                session.showAction(graphics, 2, session.getCurrentSeat());
                                GameSession.seatEffects[session.getCurrentSeat()] |=
                                        session.seats[session.getCurrentSeat()].anim.getFrame() % 9;
                                if (session.spectating) {
                                    reportAction(5);
                                }
                                break;
                            default:
                                break;
                        }
                        setState((byte) 9);
                        return;
                    }
                    if (session.currentSeatPlayer().isSecondary()) {
                        redrawNeeded = true;
                        // The first key-driven turn goes through state 18, which sets introShown
                        // and comes back to state 8.
                        if (!introShown) {
                            setState((byte) 18);
                            return;
                        }
                        boolean turnPending;
                        // The block ends with turnPending: false means the action is final and is
                        // processed below, true means the turn goes on next tick. The yes branches
                        // of dialogs 2 to 4 leave it early with false.
                        actionBlock: {
                            // A queued action waits until actionDelay, counted down by frameDelta,
                            // goes negative, redrawing until then; its value becomes inputState
                            // before the switch.
                            if (pendingAction != -1) {
                                boolean keepTurn = true;
                                if ((actionDelay -= frameDelta) < 0) {
                                    switch (inputState = (byte) pendingAction) {
                                        case 0:
                                            // Action 0 applies the slot-1 mode unless autoMode is
                                            // 1, which simply ends the turn. Slot 5 leaves the
                                            // turn open. For slot 2 the target is the owed amount
                                            // capped at capacity: currentBet 200, paid 50,
                                            // capacity 100 gives min(150, 100) = 100.
                                            if (autoMode != 1) {
                                                byte slot;
                                                if ((slot = player.getSlot(1)) != 5) {
                                                    player.setMode(slot);
                                                    if (slot == 2) {
                                                        int toCall = session.getCurrentBet() - player.getPaid();
                                                        int chips = player.getCapacity();
                                                        int amount;
                                                        if (toCall > chips) {
                                                            amount = chips;
                                                        } else {
                                                            amount = toCall;
                                                        }
                                                        player.setTarget(amount);
                                                    }
                                                    keepTurn = false;
                                                }
                                                redrawNeeded = true;
                                                break;
                                            }
                                            keepTurn = false;
                                            break;
                                        // Action 1 prepares a raise and keeps the turn open,
                                        // except autoMode 4, which ends it. With other modes,
                                        // getTotalBet is used, lifted to the minimum raise (owed
                                        // plus getMaxBetSeen), or the whole capacity is used when
                                        // getTotalBet alone exceeds capacity.
                                        case 1:
                                            if (autoMode == 4) {
                                                keepTurn = false;
                                            } else if (autoMode != 1) {
                                                int raise = session.getTotalBet();
                                                int remaining = player.getCapacity() - raise;
                                                if (raise < session.getCurrentBet() - player.getPaid()
                                                        + session.getMaxBetSeen()) {
                                                    raise = session.getCurrentBet() - player.getPaid()
                                                            + session.getMaxBetSeen();
                                                }
                                                if (remaining >= 0) {
                                                    player.setTarget(raise);
                                                } else {
                                                    player.setTarget(player.getCapacity());
                                                }
                                            } else {
                                                // With autoMode 1 the target is the minimum raise,
                                                // capped at capacity: currentBet 200, paid 50,
                                                // getMaxBetSeen 100 gives 250, and a capacity of 240
                                                // gives 240.
                                                int minRaise = session.getCurrentBet() - player.getPaid()
                                                        + session.getMaxBetSeen();
                                                if (player.getCapacity() <= minRaise) {
                                                    player.setTarget(player.getCapacity());
                                                } else {
                                                    player.setTarget(minRaise);
                                                }
                                                cursorX = 4;
                                            }
                                            redrawNeeded = true;
                                            break;
                                        // Actions 2 to 4 open the matching yes/no dialog with no
                                        // selected; the dialog cases below then read its keys.
                                        case 2:
                                            confirmYes = false;
                                            redrawNeeded = true;
                                            softKeysDirty = true;
                                            dialogOpen = true;
                                            break;
                                        case 3:
                                            confirmYes = false;
                                            redrawNeeded = true;
                                            softKeysDirty = true;
                                            dialogOpen = true;
                                            break;
                                        case 4:
                                            confirmYes = false;
                                            redrawNeeded = true;
                                            softKeysDirty = true;
                                            dialogOpen = true;
                                            break;
                                        // Action 6 behaves like action 0 without the autoMode
                                        // check, and returns to inputState 0.
                                        case 6: {
                                            byte slot;
                                            if ((slot = player.getSlot(1)) != 5) {
                                                player.setMode(slot);
                                                if (slot == 2) {
                                                    int toCall = session.getCurrentBet() - player.getPaid();
                                                    int chips = player.getCapacity();
                                                    int amount;
                                                    if (toCall > chips) {
                                                        amount = chips;
                                                    } else {
                                                        amount = toCall;
                                                    }
                                                    player.setTarget(amount);
                                                }
                                                keepTurn = false;
                                            }
                                            redrawNeeded = true;
                                            inputState = 0;
                                            break;
                                        }
                                        // Action 8 applies slot 1 even when it is 5, so it always
                                        // ends the turn.
                                        case 8: {
                                            byte slot = player.getSlot(1);
                                            player.setMode(slot);
                                            if (slot == 2) {
                                                int toCall = session.getCurrentBet() - player.getPaid();
                                                int chips = player.getCapacity();
                                                int amount;
                                                if (toCall > chips) {
                                                    amount = chips;
                                                } else {
                                                    amount = toCall;
                                                }
                                                player.setTarget(amount);
                                            }
                                            keepTurn = false;
                                            redrawNeeded = true;
                                            inputState = 0;
                                            break;
                                        }
                                        // Action 9 ends the turn without touching the player's
                                        // mode.
                                        case 9:
                                            inputState = 0;
                                            keepTurn = false;
                                            break;
                                        default:
                                            break;
                                    }
                                    // The queue is emptied whether or not the action ended the
                                    // turn.
                                    pendingAction = -1;
                                } else {
                                    redrawNeeded = true;
                                }
                                if (!keepTurn) {
                                    betChanged = false;
                                    turnPending = false;
                                } else {
                                    turnPending = true;
                                }
                            } else if (player.getCapacity() <= 0) {
                                player.setMode((byte) 5);
                                turnPending = false;
                            } else {
                                byte first = player.getSlot(0);
                                byte second = player.getSlot(1);
                                byte third = player.getSlot(2);
                                // When all three slots are 6, the turn ends without input.
                                if (first == 6 && second == 6 && third == 6) {
                                    turnPending = false;
                                } else {
                                    switch (inputState) {
                                        case 0: {
                                            if (!actionMenuOpen) {
                                                betChanged = false;
                                                redrawNeeded = true;
                                                actionMenuOpen = true;
                                            }
                                            boolean clicked = false;
                                            // Keys are checked in order. Keys 1 and 8 come first
                                            // and, if slot 0 is usable, start a raise. Without
                                            // them, keys 3 and 10 (with holdCount 0), or a set
                                            // callDone, take the slot-1 path. Otherwise keys 4 and
                                            // 12 start a raise, and keys 2 and 14 choose mode 4.
                                            if (keyStates[1] >= 0 && keyStates[8] >= 0) {
                                                if ((keyStates[3] >= 0 && keyStates[10] >= 0 || holdCount != 0)
                                                        && !session.callDone) {
                                                    if (keyStates[4] >= 0 && keyStates[12] >= 0) {
                                                        if (keyStates[2] < 0 || keyStates[14] < 0) {
                                                            // Mode 4 is set before its dialog. Dialog 0 opens
                                                            // when chips are owed and canAttack is false, dialog
                                                            // 3 otherwise.
                                                            player.setMode((byte) 4);
                                                            if (session.getCurrentBet() - player.getPaid() != 0
                                                                    && !player.canAttack()) {
                                                                if (actionMenuOpen) {
                                                                    actionMenuOpen = false;
                                                                }
                                                                openActionDialog(0, 1);
                                                            } else {
                                                                confirmYes = false;
                                                                openActionDialog(3, 1);
                                                            }
                                                            resetKeys();
                                                        }
                                                    } else {
                                                        clicked = true;
                                                        // A raise starts at the minimum (owed plus
                                                        // getMaxBetSeen), or all-in in mode 5 when capacity
                                                        // does not exceed it. raiseTarget adds
                                                        // getAccumulated and is capped at capacity, forcing
                                                        // mode 5. holdCount -1 blocks adjustment until the
                                                        // keys are released.
                                                        if (first == 0 || first == 1) {
                                                            int toCall = session.getCurrentBet() - player.getPaid()
                                                                    + session.getMaxBetSeen();
                                                            if (player.getCapacity() <= toCall) {
                                                                player.setMode((byte) 5);
                                                                player.setTarget(player.getCapacity());
                                                            } else {
                                                                player.setMode(first);
                                                                player.setTarget(toCall);
                                                            }
                                                            inputState = 1;
                                                            if ((raiseTarget = toCall + player.getAccumulated())
                                                                    > player.getCapacity()) {
                                                                raiseTarget = player.getCapacity();
                                                                player.setMode((byte) 5);
                                                            }
                                                            holdCount = -1;
                                                            cursorX = 4;
                                                        }
                                                        redrawNeeded = true;
                                                    }
                                                } else {
                                                    // A slot-1 value of 3 plays sound 13 instead of the
                                                    // click. Any value other than 6 clears callDone and
                                                    // opens a dialog for the current inputState with
                                                    // argument 2.
                                                    if (second == 3) {
                                                        playTrack(0, 13, 1);
                                                    } else {
                                                        clicked = true;
                                                    }
                                                    if (second != 6) {
                                                        System.out.println("ACTION CALL OR CHECK = " + second);
                                                        if (actionMenuOpen) {
                                                            actionMenuOpen = false;
                                                        }
                                                        session.callDone = false;
                                                        openActionDialog(inputState, 2);
                                                    }
                                                }
                                            } else if (first != 6) {
                                                // With bettingMode 1 the adjuster opens with
                                                // raiseTarget = owed + getMaxBetSeen +
                                                // getAccumulated: 150 + 100 + 30 = 280, capped to a
                                                // capacity of 250, which sets mode 5. Other modes
                                                // save inputState so that cancelling dialog 2
                                                // returns here.
                                                if (bettingMode == 1) {
                                                    openActionDialog(1, 0);
                                                    if ((raiseTarget = session.getCurrentBet() - player.getPaid()
                                                            + session.getMaxBetSeen() + player.getAccumulated())
                                                            > player.getCapacity()) {
                                                        raiseTarget = player.getCapacity();
                                                        player.setMode((byte) 5);
                                                    } else {
                                                        player.setMode(first);
                                                    }
                                                } else {
                                                    savedInputState = inputState;
                                                    openActionDialog(2, 0);
                                                }
                                            }
                                            if (clicked) {
                                                playTrack(0, 24, 1);
                                            }
                                            break;
                                        }
                                        case 1: {
                                            if (!actionMenuOpen) {
                                                actionMenuOpen = true;
                                            }
                                            // the bet step grows the longer the key is held
                                            int step;
                                            // holdCount 0 or 1 steps by getMinBet, and 2 to 9 by
                                            // nothing, so a tap moves once. 10 to 19 steps by the
                                            // big blind, 20 to 39 by twice, 40 to 79 by four
                                            // times, and from 80 by the big blind times (holdCount
                                            // - 40): big blind 20 and holdCount 100 give 20 * 60 =
                                            // 1200.
                                            if (holdCount < 10) {
                                                if (holdCount <= 1) {
                                                    step = session.getMinBet();
                                                } else {
                                                    step = 0;
                                                }
                                            } else if (holdCount < 20) {
                                                step = session.getBigBlind();
                                            } else if (holdCount < 40) {
                                                step = session.getBigBlind() << 1;
                                            } else if (holdCount < 80) {
                                                step = session.getBigBlind() << 2;
                                            } else {
                                                step = session.getBigBlind() * (holdCount - 40);
                                            }
                                            boolean clicked = false;
                                            // a held key repeats every fourth frame
                                            if ((keyStates[3] != 0 && (keyStates[3] < 0 || (keyStates[3] & 3) == 0)
                                                    || keyStates[10] != 0
                                                    && (keyStates[10] < 0 || (keyStates[10] & 3) == 0))
                                                    && holdCount >= 0) {
                                                clicked = true;
                                                if (keyStates[3] < 0 || keyStates[10] < 0) {
                                                    holdCount = 0;
                                                }
                                                resetKeys();
                                                // Lowering keeps the target above the minimum raise:
                                                // target 300, step 20, minimum 250 gives 280; target
                                                // 260 clamps to 250. At 250 or less the raise is
                                                // dropped, the slot-1 mode and owed amount are
                                                // restored, and the action choice returns.
                                                int minRaise = session.getCurrentBet() - player.getPaid()
                                                        + session.getMaxBetSeen();
                                                if (player.getTarget() - step > minRaise) {
                                                    player.addTarget(-step);
                                                } else if (player.getTarget() <= minRaise) {
                                                    player.setMode(player.getSlot(1));
                                                    player.setTarget(session.getCurrentBet() - player.getPaid());
                                                    inputState = 0;
                                                    redrawNeeded = true;
                                                    setSoftKeys(4, -1);
                                                } else {
                                                    player.setTarget(minRaise);
                                                }
                                                redrawNeeded = true;
                                            } else if ((keyStates[4] != 0
                                                    && (keyStates[4] < 0 || (keyStates[4] & 3) == 0)
                                                    || keyStates[12] != 0
                                                    && (keyStates[12] < 0 || (keyStates[12] & 3) == 0))
                                                    && holdCount >= 0) {
                                                clicked = true;
                                                if (keyStates[4] < 0 || keyStates[12] < 0) {
                                                    holdCount = 0;
                                                }
                                                resetKeys();
                                                int maxBet = session.computeMinRaise(player);
                                                int maxRaise = session.getCurrentBet() - player.getPaid()
                                                        + session.getTurnLimit();
                                                if (player.getTarget() + step < maxRaise
                                                        && player.getTarget() + step < player.getCapacity()) {
                                                    // With bettingMode 1 the step is shortened so the
                                                    // target does not pass computeMinRaise, and never
                                                    // goes below 0: target 280, limit 290, step 20 gives
                                                    // an increment of 10.
                                                    int increment = step;
                                                    if (bettingMode == 1 && player.getTarget() + step > maxBet
                                                            && (increment = maxBet - player.getTarget()) < 0) {
                                                        increment = 0;
                                                    }
                                                    player.addTarget(increment);
                                                    // When slot 1 is 2, the target is then lifted to at
                                                    // least the minimum raise, capped at capacity.
                                                    if (second == 2) {
                                                        int minRaise = session.getCurrentBet() - player.getPaid()
                                                                + session.getMaxBetSeen();
                                                        if (player.getTarget() < minRaise) {
                                                            if (player.getCapacity() < minRaise) {
                                                                minRaise = player.getCapacity();
                                                            }
                                                            player.setTarget(minRaise);
                                                        }
                                                    }
                                                } else if (player.getTarget() + step < player.getCapacity()) {
                                                    player.setTarget(maxRaise);
                                                } else {
                                                    player.setTarget(player.getCapacity());
                                                }
                                                redrawNeeded = true;
                                            } else if (keyStates[1] >= 0 && keyStates[8] >= 0) {
                                                if (keyStates[2] >= 0 && keyStates[14] >= 0) {
                                                    if (keyStates[5] < 0 || keyStates[11] < 0) {
                                                        clicked = true;
                                                        setSoftKeys(4, -1);
                                                        System.out.println("ACTION RAISE OR BET = " + first);
                                                        if (actionMenuOpen) {
                                                            actionMenuOpen = false;
                                                        }
                                                        openActionDialog(1, 4);
                                                    }
                                                } else {
                                                    openActionDialog(1, 1);
                                                }
                                            } else {
                                                // Keys 1 and 8 reach openActionDialog(1, 0) only
                                                // when getTotalBet exceeds the big blind plus
                                                // getMinBet and is at least the minimum raise.
                                                int minRaise = session.getCurrentBet() - player.getPaid()
                                                        + session.getMaxBetSeen();
                                                if (session.getTotalBet() > session.getBigBlind() + session.getMinBet()
                                                        && session.getTotalBet() >= minRaise) {
                                                    openActionDialog(1, 0);
                                                }
                                            }
                                            // Peeking also works in the adjuster, through
                                            // isKeyPressed and isKeyUp.
                                            if (isKeyPressed(6)) {
                                                peeking = true;
                                                redrawNeeded = true;
                                            } else if (isKeyUp(6) && peeking) {
                                                peeking = false;
                                                redrawNeeded = true;
                                            }
                                            if (clicked) {
                                                playTrack(0, 24, 1);
                                            }
                                            break;
                                        }
                                        // Dialog 2: keys 1, 8, 2 and 14 flip confirmYes with sound
                                        // 17, keys 18, 5 and 11 accept, and key 19 alone cancels
                                        // back to savedInputState. Yes stakes the whole capacity
                                        // in mode 5 and counts allInCount; accepting with no acts
                                        // like cancel.
                                        case 2:
                                            if (keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0
                                                    && keyStates[14] >= 0) {
                                                if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                                                    if (keyStates[19] < 0) {
                                                        playTrack(0, 19, 1);
                                                        pendingAction = -1;
                                                        inputState = savedInputState;
                                                        redrawNeeded = true;
                                                        dialogOpen = false;
                                                    }
                                                    break;
                                                }
                                                dialogOpen = false;
                                                if (confirmYes) {
                                                    if (actionMenuOpen) {
                                                        actionMenuOpen = false;
                                                    }
                                                    betChanged = false;
                                                    inputState = 0;
                                                    player.setTarget(player.getCapacity());
                                                    player.setMode((byte) 5);
                                                    GameSession.allInCount++;
                                                    turnPending = false;
                                                    break actionBlock;
                                                }
                                                playTrack(0, 19, 1);
                                                pendingAction = -1;
                                                inputState = savedInputState;
                                                redrawNeeded = true;
                                                break;
                                            }
                                            confirmYes = !confirmYes;
                                            softKeysDirty = true;
                                            playTrack(0, 17, 1);
                                            break;
                                        // Dialog 3 reads the same keys but returns to inputState
                                        // 0, and yes ends the turn with the mode already set.
                                        case 3:
                                            if (keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0
                                                    && keyStates[14] >= 0) {
                                                if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                                                    if (keyStates[19] < 0) {
                                                        playTrack(0, 19, 1);
                                                        pendingAction = -1;
                                                        inputState = 0;
                                                        redrawNeeded = true;
                                                        dialogOpen = false;
                                                    }
                                                    break;
                                                }
                                                dialogOpen = false;
                                                if (confirmYes) {
                                                    if (actionMenuOpen) {
                                                        actionMenuOpen = false;
                                                    }
                                                    betChanged = false;
                                                    turnPending = false;
                                                    break actionBlock;
                                                }
                                                playTrack(0, 19, 1);
                                                pendingAction = -1;
                                                inputState = 0;
                                                redrawNeeded = true;
                                                break;
                                            }
                                            confirmYes = !confirmYes;
                                            softKeysDirty = true;
                                            playTrack(0, 17, 1);
                                            break;
                                        // Dialog 4 on yes sets callDone and ends the turn in mode
                                        // 2.
                                        case 4:
                                            if (keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0
                                                    && keyStates[14] >= 0) {
                                                if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                                                    if (keyStates[19] < 0) {
                                                        playTrack(0, 19, 1);
                                                        pendingAction = -1;
                                                        inputState = 0;
                                                        redrawNeeded = true;
                                                        dialogOpen = false;
                                                    }
                                                    break;
                                                }
                                                dialogOpen = false;
                                                if (confirmYes) {
                                                    if (actionMenuOpen) {
                                                        actionMenuOpen = false;
                                                    }
                                                    session.callDone = true;
                                                    betChanged = false;
                                                    player.setMode((byte) 2);
                                                    turnPending = false;
                                                    break actionBlock;
                                                }
                                                playTrack(0, 19, 1);
                                                pendingAction = -1;
                                                inputState = 0;
                                                redrawNeeded = true;
                                                break;
                                            }
                                            confirmYes = !confirmYes;
                                            softKeysDirty = true;
                                            playTrack(0, 17, 1);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Releasing any adjust key resets holdCount to 0, which also
                                    // unblocks the adjuster after a raise starts.
                                    if (isKeyUp(3) || isKeyUp(10) || isKeyUp(4) || isKeyUp(12)) {
                                        holdCount = 0;
                                    }
                                    turnPending = true;
                                }
                            }
                        }
                        // A target equal to the remaining capacity is recorded as mode 5 unless
                        // the mode is 4; processAction then applies the turn.
                        if (!turnPending) {
                            if (player.getCapacity() > 0 && player.getTarget() == player.getCapacity()
                                    && player.getMode() != 4) {
                                player.setMode((byte) 5);
                            }
                            session.processAction();
                            // Counters by mode: 4 to stats[1], 3 to stats[2], 2 to stats[3], 1 to
                            // stats[4], 5 to stats[7], and 0 to stats[5], or to stats[6] when the
                            // previous action was also mode 0.
                            switch (player.getMode()) {
                                case 0:
                                    if (lastAction != 0) {
                                        stats[5]++;
                                        stats[14]++;
                                        break;
                                    }
                                    stats[6]++;
                                    stats[14]++;
                                    break;
                                case 1:
                                    stats[4]++;
                                    stats[14]++;
                                    break;
                                case 2:
                                    stats[3]++;
                                    stats[14]++;
                                    break;
                                case 3:
                                    stats[2]++;
                                    stats[14]++;
                                    break;
                                case 4:
                                    stats[1]++;
                                    stats[14]++;
                                    break;
                                case 5:
                                    stats[7]++;
                                    stats[14]++;
                                    break;
                                case 6:
                                    break;
                                default:
                                    stats[14]++;
                                    break;
                            }
                            if (player.getMode() == 4) {
                                playTrack(0, 27, 1);
                            }
                            // inputState -1 marks that no key input is expected while state 9
                            // runs.
                            skipping = false;
                            inputState = -1;
                            setState((byte) 9);
                            return;
                        }
                    }
                    break;
                case 9:
                    // At normal pace, state 9 waits 2000 of time, then for stepReady and for the
                    // seat's frame to reach a multiple of 9; a seat without anim counts as done.
                    if (!skipping) {
                        if ((stateTimer += frameDelta) < 2000) {
                            stepReady = false;
                            return;
                        }
                        boolean animationDone = true;
                        if (session.currentSeatPlayer().anim != null) {
                            animationDone = session.currentSeatPlayer().anim.getFrame() % 9 == 0;
                        }
                        if (stepReady && animationDone) {
                            // One active player left ends the hand in state 11. A remaining turn
                            // returns to state 7, saving the key-driven seat's mode in lastAction.
                            // Otherwise state 10 opens the next round, and bettingClosed is set
                            // when at most one player can act.
                            if (session.getPlayersActive() <= 1) {
                                setState((byte) 11);
                                return;
                            }
                            if (session.hasTurnLeft()) {
                                if (session.currentSeatPlayer().isSecondary()) {
                                    lastAction = player.getMode();
                                }
                                session.resolveBet();
                                setState((byte) 7);
                                return;
                            }
                            if (session.getPlayersToAct() <= 1) {
                                bettingClosed = true;
                            }
                            setState((byte) 10);
                            return;
                        }
                        break;
                    }
                    if (session.currentSeatPlayer().isMain() && session.spectating) {
                        hintVisible = false;
                    }
                    // fast-forward: let computer seats act until a human turn or the showdown
                    while (session.getPlayersActive() > 1) {
                        // Within a round, isMain seats play and are processed on the spot; the
                        // first isSecondary seat stops the loop, clearing skipping, and goes to
                        // state 7.
                        if (!bettingClosed && session.hasTurnLeft()) {
                            session.resolveBet();
                            if (session.currentSeatPlayer().isMain()) {
                                session.currentSeatPlayer().playTurn();
                                session.processAction();
                                continue;
                            }
                            lastAction = player.getMode();
                            skipping = false;
                            setState((byte) 7);
                            return;
                        }
                        // When at most one player can act and player.isHidden() is false, control
                        // returns to state 10 at normal pace; otherwise betting is closed and the
                        // loop continues.
                        if (session.getPlayersToAct() <= 1) {
                            if (!player.isHidden()) {
                                skipping = false;
                                bettingClosed = false;
                                setState((byte) 10);
                                return;
                            }
                            bettingClosed = true;
                        }
                        // The loop opens the next round itself, as state 10 does but without the
                        // seat animation. A failed startTurn closes betting and loops again, and
                        // phase 6 ends the hand in state 11.
                        session.beginBettingRound();
                        updateLevelState();
                        if (session.getPhase() != 6) {
                            session.advanceToNextState();
                            updateEntries();
                            if (!session.startTurn()) {
                                bettingClosed = true;
                                continue;
                            }
                            session.resolveBet();
                            if (session.currentSeatPlayer().isMain()) {
                                session.currentSeatPlayer().playTurn();
                                session.processAction();
                                continue;
                            }
                            lastAction = player.getMode();
                            skipping = false;
                            bettingClosed = false;
                            setState((byte) 7);
                            return;
                        }
                        setState((byte) 11);
                        return;
                    }
                    setState((byte) 11);
                    return;
                case 10:
                    // Seat positions are cleared and recorded again before the new betting round
                    // begins.
                    session.clearSeatPositions();
                    session.recordSeatPositions();
                    session.beginBettingRound();
                    updateLevelState();
                    // Before phase 6 the next deal (state 3) is queued, with fastDeal set when
                    // betting is closed or skipping. At phase 6 the session advances and state 11
                    // is queued. Outside spectating, state 4 runs first and enters the queued
                    // state when it finishes.
                    if (session.getPhase() != 6) {
                        if (!session.startTurn()) {
                            bettingClosed = true;
                        }
                        fastDeal = bettingClosed || skipping;
                        nextState = 3;
                    } else {
                        session.advanceToNextState();
                        nextState = 11;
                    }
                    if (session.spectating) {
                        setState(nextState);
                        return;
                    }
                    setState((byte) 4);
                    return;
                case 11:
                    // In spectating mode the seat animation is reset and reported as action 0.
                    if (session.spectating) {
                        session.currentSeatPlayer().setAnimation(0);
                        reportAction(0);
                    }
                    // setState(12) comes before updateNextStep(false, true); in table mode 1 the
                    // profile is saved at once.
                    setState((byte) 12);
                    updateNextStep(false, true);
                    if (session.tableMode == 1) {
                        saveProfile(true);
                        return;
                    }
                    break;
                case 12:
                    // The reveal timer pauses while hidden cards are shown.
                    if (!session.showHiddenCards) {
                        stateTimer += frameDelta;
                    }
                    // When player.isHidden() and the phase is below 5, key 2 or 14, or key 14
                    // held, reveals once: phase 2 calls dealSeats(0, 5), phase 3 dealSeats(3, 2),
                    // and phase 4 dealSeats(4, 1).
                    if (player.isHidden() && session.getPhase() < 5) {
                        if ((keyStates[2] < 0 || keyStates[14] < 0 || isKeyPressed(14)) && !session.showHiddenCards) {
                            redrawNeeded = true;
                            session.showHiddenCards = true;
                            byte phase;
                            if ((phase = session.getPhase()) == 2) {
                                session.dealSeats(0, 5);
                            } else if (phase == 3) {
                                session.dealSeats(3, 2);
                            } else if (phase == 4) {
                                session.dealSeats(4, 1);
                            }
                        }
                        if (!session.showHiddenCards) {
                            // Until then, string 35 is drawn at 41, 197 as a prompt.
                            fonts[4].drawString(graphics, getString(35), 41, 197, 3);
                            setSoftKeys(4, 11);
                            inputState = 5;
                        }
                    }
                    if (session.showHiddenCards) {
                        setSoftKeys(4, 11);
                        inputState = 5;
                    }
                    // The screen stays until key 4 or 12 is pressed, key 5 or 11 is pressed while
                    // cards are hidden, or the timer reaches 3000.
                    if (keyStates[4] >= 0 && keyStates[12] >= 0
                            && (keyStates[5] >= 0 && keyStates[11] >= 0 || session.showHiddenCards)
                            && stateTimer < 3000) {
                        break;
                    }
                    // markWinnerSeats2 runs each time. A non-null getStatusText restarts the timer
                    // and repeats the state; only null ends the hand, marking winners, setting bit
                    // 1 of saveFlags and entering state 4 with roundOver, or updateNextStep
                    // directly when spectating.
                    session.showHiddenCards = false;
                    session.markWinnerSeats2();
                    if (session.getStatusText() == null) {
                        session.clearSeatPositions();
                        session.markWinnerSeats();
                        nextState = -1;
                        saveFlags |= 1;
                        if (session.spectating) {
                            updateNextStep(true, false);
                            return;
                        }
                        setState((byte) 4);
                        roundOver = true;
                        return;
                    }
                    stateTimer = 0;
                    redrawNeeded = true;
                    return;
                case 13:
                case 14:
                    // Result screens act on key 5 or 11 held, or a fresh key 18, according to
                    // resultOption.
                    menuTimer += frameDelta;
                    if (keyStates[5] > 0 || keyStates[11] > 0 || keyStates[18] < 0) {
                        resetKeys();
                        redrawNeeded = true;
                        menuTimer = 0;
                        switch (resultOption) {
                            case 0:
                                // Option 0 goes to menu mode 4 when settings[4] is 1; otherwise it
                                // resets to the phase, first writing the header when settings[4]
                                // is 2.
                                if (settings[4] == 1) {
                                    setMenuMode(4);
                                    break stateSwitch;
                                }
                                if (settings[4] == 2) {
                                    saveHeader(false);
                                }
                                resetToPhase();
                                break stateSwitch;
                            case 1:
                                // Since & binds tighter than ^, the test equals unlockFlags &
                                // ~viewedFlags: unlockFlags 6 and viewedFlags 2 give 4, nonzero,
                                // so menu mode 2 shows first.
                                if (settings[4] != 0 && settings[4] != 2
                                        && (unlockFlags ^ viewedFlags & unlockFlags) != 0) {
                                    setMenuMode(2);
                                    break stateSwitch;
                                }
                                if (settings[4] == 1) {
                                    setMenuMode(4);
                                    break stateSwitch;
                                }
                                resetToPhase();
                                break stateSwitch;
                            case 2:
                                setMenuMode(4);
                                break stateSwitch;
                            // Option 4 breaks only the inner switch and reaches the same return.
                            case 4:
                                resetToPhase();
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                case 15:
                    // A yes/no dialog with the action-dialog keys: direction keys flip confirmYes,
                    // and key 19 alone leaves for menu 8 with exitMenu 2.
                    if (keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0 && keyStates[14] >= 0) {
                        if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                            if (keyStates[19] < 0) {
                                closeDialog();
                                exitMenu = 2;
                                redrawNeeded = true;
                                setSoftKeys(-1, -1);
                                setMenu(8);
                                return;
                            }
                            break;
                        }
                        if (confirmYes) {
                            saveFlags |= 1;
                            // With yes and settings[4] 1, the profile must hold the room's buy-in
                            // before the level loads and menu 82 opens; otherwise menu 8 opens.
                            // Other settings restart with 100 big blinds of capacity: a big blind
                            // of 20 gives 2000.
                            int buyIn = roomLimits[settings[6]][4];
                            if (settings[4] == 1) {
                                if (profiles[currentProfile][1] >= buyIn) {
                                    menuActive = true;
                                    redrawNeeded = true;
                                    savedCursorX = cursorX;
                                    requiredChips = roomLimits[settings[6]][4];
                                    loadLevel(resourcePrefix, 2);
                                    enterMenu(82);
                                    return;
                                }
                                exitMenu = 2;
                                setMenu(8);
                                return;
                            }
                            redrawNeeded = true;
                            player.setCapacity(100 * session.getBigBlind());
                            player.reset();
                            player.setState((byte) 1);
                            session.computeRanks(player, 0);
                            session.resetRound();
                            setState((byte) 1);
                            return;
                        }
                        exitMenu = 2;
                        setSoftKeys(-1, -1);
                        redrawNeeded = true;
                        closeDialog();
                        setMenu(8);
                        return;
                    }
                    confirmYes = !confirmYes;
                    softKeysDirty = true;
                    return;
                case 16:
                    // Once the message closes, state 1 returns with a save requested, the screen
                    // is painted once and menu 12 opens.
                    if (!messageShowing) {
                        setState((byte) 1);
                        saveRequested = true;
                        redrawNeeded = true;
                        paintScreen();
                        setMenu(12);
                        return;
                    }
                    break;
                case 18:
                    // After 300 of idle time the soft keys become (1, -1). Key 5, 11 or 18 marks
                    // the intro as shown, writes the header and returns to state 8.
                    if (keyStates[5] >= 0 && keyStates[11] >= 0 && keyStates[18] >= 0) {
                        if ((idleTime += frameDelta) >= 300) {
                            setSoftKeys(1, -1);
                        }
                        break;
                    }
                    setSoftKeys(-1, -1);
                    softKeysDirty = true;
                    idleTime = 0;
                    redrawNeeded = true;
                    introShown = true;
                    saveHeader(false);
                    setState((byte) 8);
                    return;
                default:
                    break;
            }
            return;
        }
        // With a menu active only updateMenu runs, and a freshly opened menu forces one redraw.
        updateMenu();
        if (menuJustOpened) {
            redrawNeeded = true;
            menuJustOpened = false;
        }
    }

    /**
     * In that case, leaving state 4 goes through updateNextStep rather than a fixed next state.
     */
    public final boolean isAwaitingInput() {
        // state 4 with no queued follow-up state
        if (gameMode == 4 && nextState == -1) {
            return true;
        }
        return false;
    }
}
