/*
 * Runs the field side of the game as a state machine. setState switches the numbered state and
 * resets its cursors and key input, and paint, called once per frame, reads GameMain.keyCode,
 * updates the current state and draws it. Map walking, typewriter dialogue, message and confirm
 * boxes, scripted hero moves, timed waits and screen transitions hand control back to the
 * controller event table through controller.advance when they finish. The equipment, item, party,
 * shop, save, quest and settings screens share the cursor field and gameState's filtered item
 * lists. Scene text tables come from readSceneData and are indexed by startDialogue, paintDialogue
 * and the quest screen, which all refill the shared lineWidths wrap table read by
 * drawTypewriterText.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    ImageBank imageBank;
    /**
     * Current state number dispatched by paint. Change it through setState so that prevState,
     * frameTick, the key fields and the per-state cursors are reset together.
     */
    public int state;
    GameScreen2 game;
    public MenuItem[] menus;
    public StringBuffer buffer;
    /**
     * State held before the latest setState; a finished message of type 2 returns to it.
     */
    private int prevState;
    private int subState;
    /**
     * Set the first time state 26 starts loadGame(0). Nothing in this class clears it, so that
     * load starts only once per instance.
     */
    private boolean loadStarted;
    /**
     * Guards paintLoading so that startNewGame runs from it only once.
     */
    private boolean initDone;
    public int subMenu;
    /**
     * Raises the map walk speed and the camera follow speed from 4 to 8 pixels per frame. While no
     * move key is read it also steps the hero animator every third frameCount.
     */
    public boolean fastMode;
    /**
     * Counts onTick calls. paintHud ticks the map on even counts, and the walk code uses it to
     * pace the animation in fastMode.
     */
    public int frameCount;
    /**
     * Wall-clock milliseconds of the first onTick call; zero until then.
     */
    private long startTime;
    public ImageBank archive;
    public ImageBank imageSet;
    public ImageBank effectSet;
    public ImageBank iconSet;
    MapView map;
    /**
     * 38 entries created by initGameData. Entries 0 to 7 are set up by initHero and form the
     * party; the same index picks hero names and images.
     */
    Hero heroes[];
    boolean unlocked[];
    byte flags[];
    /**
     * Index of the hero walking on the map. selectHero moves position, facing and expPoints onto a
     * new index.
     */
    public int selectedHero;
    public boolean inBattle;
    /**
     * Direction passed to moveHero during the scripted move of state 7.
     */
    public int selectedRow;
    /**
     * Frames left in the scripted move of state 7. Each frame moves its heroes 4 pixels and
     * subtracts one.
     */
    public int repeatCount;
    /**
     * In multiTarget mode, firstTarget, secondTarget and the inclusive range rangeStart..rangeEnd
     * each take part only when non-negative. Otherwise only firstTarget moves, so it must then be
     * a valid hero index.
     */
    public int firstTarget;
    public int secondTarget;
    public int rangeStart;
    public int rangeEnd;
    public boolean multiTarget;
    /**
     * Number of scenes read by readSceneData; it sizes textOffsets and sceneLengths.
     */
    private int sceneCount;
    /**
     * Offset added to controller.flags[0] when key '1' starts a dialogue scene on the map.
     */
    private int startIndex;
    private int iconCount;
    /**
     * One byte per speaker id: the image drawn beside that speaker's line is 56 plus this value,
     * and a negative byte draws none.
     */
    private byte sceneIcons[];
    /**
     * Total number of text lines across all scenes; it sizes textIds and textAux.
     */
    private int dataSize;
    /**
     * Speaker id of each text line, indexed by textOffsets[scene] plus the line within the scene.
     * The id picks the name in nameTable and the image through sceneIcons.
     */
    byte textIds[];
    private byte textAux[];
    /**
     * Index of the first line of each scene in textIds and in textTable.
     */
    short textOffsets[];
    /**
     * Number of lines in each scene; paintDialogue ends the scene when lineIndex reaches it.
     */
    private byte sceneLengths[];
    /**
     * Line within the current scene shown by paintDialogue.
     */
    private int lineIndex;
    private int sceneIndex;
    public StringTable nameTable;
    public StringTable textTable;
    public StringTable narrationTable;
    public StringTable titleTable;
    public StringTable monsterNameTable;
    public StringTable heroNameTable;
    public StringTable skillTable;
    public StringTable questTable;
    public StringTable questTitleTable;
    /**
     * First wrapped line of the page that drawTypewriterText shows.
     */
    private int pageLine;
    private int currentIcon;
    /**
     * Wrap table from StringTable.wrap for the text being shown. startDialogue, paintDialogue and
     * the quest screen replace it before drawing.
     */
    public byte lineWidths[];
    private String currentText;
    /**
     * Typewriter progress. drawTypewriterText and drawMessageBox each add one per call, so it
     * counts paints since the text was set rather than a character position.
     */
    int charsShown;
    /**
     * Passed as the typing flag of drawTypewriterText. True reveals the page one character per
     * frame; a confirm press before the page is done sets it false so the whole page appears at
     * once.
     */
    private boolean textVisible;
    /**
     * Set by drawTypewriterText when the last line of the page is fully shown. paintDialogue turns
     * pages only while it is true.
     */
    private boolean textDone;
    /**
     * Colour of the next drawn character. Marker characters switch it between a palette entry and
     * 0x4e0606.
     */
    private int currentColor;
    /**
     * 0 while no highlight is on and 1 while one is. paintDialogue turns 1 into 2 at a page turn,
     * and 2 keeps the current colour into the next drawTypewriterText call instead of resetting
     * it.
     */
    private int colorState;
    /**
     * Highlight colours chosen by the marker characters 'A' to 'D', which are never drawn.
     */
    private int colorPalette[];
    /**
     * Chooses what sits behind the box in state 2: 0 black, 1 the map, 2 a background image with a
     * return to prevState afterwards. Type 3 is a battle message, where the state does not change.
     */
    private int messageType;
    /**
     * Number of paints the message box stays up, compared with charsShown.
     */
    public int textLength;
    private static int charWidth;
    /**
     * Characters per message line, computed in the static block from the width of one glyph.
     */
    public static final int maxLineChars;
    /**
     * Scene that paintConfirmBox starts when the player declines.
     */
    private int pendingArg;
    /**
     * Texts of the up to three choices drawn by paintOptionMenu.
     */
    private StringBuffer optionA;
    private StringBuffer optionB;
    private StringBuffer optionC;
    /**
     * 2 or 3, set by showChoice; bounds the option cursor.
     */
    private int optionCount;
    /**
     * Event table that the scripted states hand control back to through advance. These states also
     * read or write its flags, timer, total and busy fields.
     */
    EventTable controller;
    /**
     * Battle and inventory logic; it also holds the silver, item lists, quests and weather
     * particles that this screen draws.
     */
    BattleScene gameState;
    /**
     * Hero shown on the equipment screen of state 9.
     */
    int itemIndex;
    /**
     * Equipment slot row, 0 to 3, on that screen.
     */
    int itemRow;
    /**
     * Tab 0 to 2 of the item screen; applyMenuChoice refills the list for it.
     */
    int itemTab;
    /**
     * Shop kind. Kinds 0, 3 and 4 sell equipment, 1 sells potions and 2 buys items from the
     * player.
     */
    public int shopIndex;
    /**
     * Grade of equipment bought in the shop. It feeds the price, the stored entry and the name
     * colour of the list.
     */
    public int shopLevel;
    /**
     * Passed with shopIndex to gameState.showItemList to fill the shop list.
     */
    public int shopTier;
    /**
     * When 1, the columns of the vertical narration in state 31 are mirrored.
     */
    private int labelMode;
    /**
     * Text of the vertical narration in state 31.
     */
    private StringBuffer messageText;
    /**
     * Set by the first key press in state 31 to show every character; the next press advances.
     */
    private boolean messageDone;
    /**
     * Reward shown in state 30. Type 0 is an equipment entry with id, level and quality; any other
     * type is a potion id.
     */
    private int popupType;
    private int popupId;
    private int popupLevel;
    private int popupQuality;
    /**
     * Makes a back press on the save screen return to the map instead of the system menu; it is
     * cleared there.
     */
    boolean confirmPending;
    /**
     * Paints since the last setState. Most input screens ignore keys until it passes 2, and timed
     * screens derive their frame from it.
     */
    int frameTick;
    /**
     * Shared menu cursor. setState zeroes it for states 8, 10, 11, 12, 16, 18, 23 and 29.
     */
    int cursor;
    /**
     * Transition kind and steps left, set by startTransition and counted down in paintTransition.
     */
    private int transitionType;
    private int transitionStep;
    /**
     * While set, paintHud draws black 80-pixel bars over the top and bottom of the map.
     */
    private boolean transitionBlack;

    /**
     * Keeps only the owning game object. heroes and map are assigned later by initGameData and
     * loadMap, and the other references are not assigned in this constructor.
     */
    public GameScreen(GameScreen2 game) {
        prevState = 0;
        subState = 0;
        loadStarted = false;
        initDone = false;
        subMenu = 0;
        fastMode = false;
        selectedHero = 0;
        inBattle = false;
        multiTarget = false;
        charsShown = 0;
        textVisible = true;
        textDone = false;
        colorState = 0;
        // Red, green, blue and grey, picked by the markers 'A' to 'D' in order.
        colorPalette = (new int[] {
            0xff0000, 43520, 255, 0x555555
        });
        messageType = 0;
        textLength = 0;
        optionCount = 0;
        labelMode = 0;
        messageDone = false;
        confirmPending = false;
        transitionType = 0;
        transitionStep = 0;
        transitionBlack = false;
        this.game = game;
        buffer = new StringBuffer();
        optionA = new StringBuffer();
        optionB = new StringBuffer();
        optionC = new StringBuffer();
        messageText = new StringBuffer();
    }

    /**
     * Records prevState, zeroes frameTick and clears both key fields, then resets only the fields
     * the new state reads. States not listed keep their old cursors.
     */
    public final void setState(int state) {
        prevState = this.state;
        this.state = state;
        frameTick = 0;
        // Clearing both key fields here stops a key that ended the previous state from being read
        // again by the new state on its first frame.
        GameMain.keyCode = GameMain.NO_KEY;
        GameMain.lastKey = GameMain.NO_KEY;
        switch(state) {
        default:
            break;

        case 0: // '\0'
            frameTick = 0;
            break;

        case 8: // '\b'
        case 12: // '\f'
            cursor = 0;
            break;

        case 10: // '\n'
            itemTab = 0;
            // The item screen opens on the potion tab, so the list is filled from potion counts,
            // as tab 0 of applyMenuChoice does.
            gameState.fillItemList(gameState.potionCounts);
            gameState.skillCursor = 0;
            cursor = 0;
            break;

        case 1: // '\001'
        case 2: // '\002'
            // Dialogue and message states restart the typewriter: line, shown characters,
            // page-done flag and highlight.
            lineIndex = 0;
            charsShown = 0;
            textDone = false;
            colorState = 0;
            break;

        case 9: // '\t'
            // The equipment screen starts on the first of the 8 heroes with a positive heroJoined
            // entry. With none, itemIndex keeps its old value.
            for(int i = 0; i < 8; i++)
                if(gameState.heroJoined[i] > 0) {
                    itemIndex = i;
                    break;
                }

            itemRow = 0;
            break;

        case 13: // '\r'
            gameState.itemCursor = 0;
            break;

        case 11: // '\013'
            cursor = 0;
            // The party screen lists heroes from heroJoined.
            gameState.fillItemList(gameState.heroJoined);
            break;

        case 16: // '\020'
            cursor = 0;
            // The shop list is rebuilt for the current shop and tier.
            gameState.showItemList(shopIndex, shopTier);
            break;

        case 18: // '\022'
        case 23: // '\027'
        case 29: // '\035'
            cursor = 0;
            break;
        }
    }

    /**
     * frameTick is raised before dispatch, so the first paint after setState sees 1 and a
     * frameTick > 2 test skips input on the first two paints. Each case both handles keys and
     * draws; several return early after a state change, so nothing else is drawn that frame.
     */
    public final void paint(Graphics graphics) {
        frameTick++;
        switch(state) {
        default:
            break;

        case 25: // '\031'
            paintLoading(graphics);
            break;

        case 26: // '\032'
            // State 26 draws the map-loading screen.
            GameMain.fillScreen(0);
            graphics.setColor(0xffffff);
            graphics.drawString("\u8f7d\u5165\u5730\u56fe\u4e2d..", 120, 244, 0x11);
            graphics.setColor(0xffffff);
            // Progress bar outline with a fixed 12-pixel fill; the fill does not follow load
            // progress.
            graphics.fillRect(75, 279, 92, 9);
            graphics.setColor(0);
            graphics.fillRect(76, 280, 12, 7);
            // loadGame(0) starts on the third paint, after the loading frame has been drawn, and
            // loadStarted stops later paints from starting it again.
            if(frameTick > 2 && !loadStarted) {
                loadStarted = true;
                gameState.loadGame(0);
            }
            break;

        case 17: { // '\021'
            // Intro sequence at half the paint rate: frame = frameTick / 2, so frame 63, the end,
            // is reached at frameTick 126.
            int frame = frameTick / 2;
            GameMain.fillScreen(0xffffff);
            if(frame < 40)
                graphics.drawImage(game.effectBank.getImage(1), 0, 0, 0x14);
            else
                graphics.drawImage(game.effectBank.getImage(2), 0, 0, 0x14);
            // yOffset picks images 78 to 81 for frames 40 to 52: 0 up to frame 43, 1 for 44 to 46,
            // 2 for 47 to 49 and 3 from 50.
            int yOffset = frame > 43 ? frame > 46 ? frame > 49 ? 3 : 2 : 1 : 0;
            // From frame 53, image 82 + moveFrame slides in from (50, 50). Frames 54, 55 and 56
            // onward use moveFrame 1, 2 and 3 at offsets 30, 10 and 0.
            int moveFrame = frame > 53 ? frame > 54 ? frame > 55 ? 3 : 2 : 1 : 0;
            if(frame >= 40 && frame <= 52)
                graphics.drawImage(imageBank.getImage(yOffset + 78), 120 - (imageBank.getWidth(yOffset + 78) >> 1), 0, 0x14);
            else
            if(frame > 52)
                graphics.drawImage(imageBank.getImage(81), 120 - (imageBank.getWidth(81) >> 1), 0, 0x14);
            int x = frame <= 53 ? 50 : frame <= 54 ? 30 : frame <= 55 ? 10 : 0;
            if(frame >= 53)
                graphics.drawImage(imageBank.getImage(moveFrame + 82), x, x, 0x14);
            // The caption index rises about every six frames: 0 for frames 0 to 6, 1 for 7 to 12,
            // 4 for 25 to 29, 5 for 30 to 36, and 9 from 55.
            int textIndex = frame > 6 ? frame > 12 ? frame > 18 ? frame > 24 ? frame >= 30 ? frame > 36 ? frame > 42 ? frame > 48 ? frame > 54 ? 9 : 8 : 7 : 6 : 5 : 4 : 3 : 2 : 1 : 0;
            graphics.setColor(0);
            // A black strip at the bottom 30 pixels holds the caption.
            graphics.fillRect(0, 290, 240, 30);
            graphics.setColor(0xffffff);
            graphics.drawString(titleTable.getText(textIndex), 120, 300, 0x11);
            // Frames 57 to 62 flash the whole screen white, black, white, black, white, black.
            // From 62 on it stays black over everything drawn above.
            if(frame >= 57) {
                if(frame == 57 || frame == 59 || frame == 61)
                    GameMain.fillScreen(0xffffff);
                if(frame == 58 || frame == 60 || frame >= 62)
                    GameMain.fillScreen(0);
            }
            // From frame 63, startNewGame is called on each paint while the state is still 17.
            if(frame >= 63)
                startNewGame();
            break;
        }

        case 0: { // '\0'
            // The camera follows the walking hero at the walk speed, scrolling at most 4 or 8
            // pixels a frame.
            if(fastMode)
                adjustCamera(heroes[selectedHero].getX(), heroes[selectedHero].getY(), 8);
            else
                adjustCamera(heroes[selectedHero].getX(), heroes[selectedHero].getY(), 4);
            paintHud(graphics);
            int key = GameMain.keyCode;
            // held direction keys take priority over the last pressed key
            switch(GameMain.lastKey) {
            default:
                break;

            case -4:
            case -3:
            case -2:
            case -1:
            case 50: // '2'
            case 52: // '4'
            case 54: // '6'
            case 56: // '8'
                key = GameMain.lastKey;
                break;
            }
            int speed = fastMode ? 8 : 4;
            // Without a move key, a kind-1 hero is set to animation 0. In fastMode the animator
            // steps every third frameCount, and then map.triggerEvent checks the hero's animator
            // against the map.
            switch(key) {
            default:
                switch(heroes[selectedHero].kind) {
                default:
                    break;

                case 1: // '\001'
                    heroes[selectedHero].setAnim((byte)0);
                    break;
                }
                if(fastMode && frameCount % 3 == 0)
                    heroes[selectedHero].animator.advance();
                map.triggerEvent(heroes[selectedHero].animator);
                break;

            // Keys -1 and '2' move in direction 0, -2 and '8' in 2, -3 and '4' in 3, and -4 and
            // '6' in 1. Only heroes of kind 0 or 1 move.
            case -1: // '\377'
            case 50: // '2'
                switch(heroes[selectedHero].kind) {
                default:
                    break;

                case 0: // '\0'
                case 1: // '\001'
                    moveHero(selectedHero, 0, speed);
                    break;
                }
                break;

            case -2: // '\376'
            case 56: // '8'
                switch(heroes[selectedHero].kind) {
                default:
                    break;

                case 0: // '\0'
                case 1: // '\001'
                    moveHero(selectedHero, 2, speed);
                    break;
                }
                break;

            case -3: // '\375'
            case 52: // '4'
                switch(heroes[selectedHero].kind) {
                default:
                    break;

                case 0: // '\0'
                case 1: // '\001'
                    moveHero(selectedHero, 3, speed);
                    break;
                }
                break;

            case -4: // '\374'
            case 54: // '6'
                switch(heroes[selectedHero].kind) {
                default:
                    break;

                case 0: // '\0'
                case 1: // '\001'
                    moveHero(selectedHero, 1, speed);
                    break;
                }
                break;

            // Key -7 opens the map menu (state 8) and -6 opens state 23.
            case -7: // '\371'
                setState(8);
                break;

            case -6: // '\372'
                setState(23);
                break;

            case 51: // '3'
                break;

            // Key '1' starts scene controller.flags[0] + startIndex.
            case 49: // '1'
                startDialogue(controller.flags[0] + startIndex, 0);
                break;

            case 57: // '9'
                // Key '9' toggles flight for hero 0 only. The map check refuses it with a message
                // only when not already in fastMode, and with flag 8 of group 164932 unset,
                // overlay 8 is shown instead.
                if(!fastMode && MapView.flyingAllowed[MapView.currentMap] == 0) {
                    showMessage("\u8fd9\u91cc\u4e0d\u80fd\u817e\u4e91", 1);
                    break;
                }
                if(selectedHero == 0)
                    if(GameMain.getFlag(164932, 8) > 0) {
                        if(fastMode)
                            heroes[selectedHero].land();
                        else
                            heroes[selectedHero].takeOff();
                    } else {
                        game.overlay.show(8, false, false);
                    }
                break;
            }
            break;
        }

        // Message box. charsShown, raised by drawMessageBox, counts paints until textLength. Then
        // a type-3 message only clears battleOver and a busy controller is advanced; otherwise the
        // state returns to prevState for type 2, or to 0.
        case 2: // '\002'
            if(charsShown < textLength) {
                if(messageType == 1)
                    paintHud(graphics);
                else
                if(messageType == 2)
                    graphics.drawImage(game.effectBank.getImage(3), 0, 0, 0x14);
                else
                if(messageType == 0)
                    GameMain.fillScreen(0);
                drawMessageBox(graphics);
                break;
            }
            if(messageType == 3) {
                gameState.battleOver = false;
                break;
            }
            if(controller.busy) {
                controller.advance();
                break;
            }
            if(messageType == 2)
                setState(prevState);
            else
                setState(0);
            // currentText is released only on the path that leaves state 2.
            currentText = null;
            break;

        case 1: // '\001'
            paintHud(graphics);
            paintDialogue(graphics);
            break;

        case 27: // '\033'
            paintHud(graphics);
            paintConfirmBox(graphics);
            break;

        case 4: // '\004'
            paintHud(graphics);
            break;

        case 5: // '\005'
            // Timed wait: with timer T the map is painted T + 1 times, from T down to 0, before
            // advance is called.
            if(controller.timer >= 0) {
                paintHud(graphics);
                controller.timer--;
            } else {
                controller.advance();
            }
            break;

        case 6: // '\006'
            paintHud(graphics);
            paintTransition(graphics);
            break;

        case 7: // '\007'
            // Scripted move. Each frame moves the chosen heroes 4 pixels in selectedRow's
            // direction and points the camera at the first of them: firstTarget if used, else
            // rangeStart. A move of secondTarget alone does not move the camera.
            if(repeatCount > 0) {
                int x = -1;
                if(multiTarget) {
                    if(firstTarget >= 0) {
                        x = firstTarget;
                        moveHero(firstTarget, selectedRow, 4);
                    }
                    if(secondTarget >= 0)
                        moveHero(secondTarget, selectedRow, 4);
                    if(rangeStart >= 0)
                        for(int i = rangeStart; i <= rangeEnd; i++) {
                            if(x < 0)
                                x = rangeStart;
                            moveHero(i, selectedRow, 4);
                        }

                } else {
                    moveHero(firstTarget, selectedRow, 4);
                    x = firstTarget;
                }
                if(x >= 0)
                    adjustCamera(heroes[x].getX(), heroes[x].getY(), 4);
                repeatCount--;
            } else {
                // When repeatCount reaches 0, every moved hero is set to animation 0 and the
                // controller continues. In single mode firstTarget must be valid here as well.
                if(multiTarget) {
                    if(firstTarget >= 0)
                        heroes[firstTarget].setAnim((byte)0);
                    if(secondTarget >= 0)
                        heroes[secondTarget].setAnim((byte)0);
                    if(rangeStart >= 0)
                        for(int i = rangeStart; i <= rangeEnd; i++)
                            heroes[i].setAnim((byte)0);

                } else {
                    heroes[firstTarget].setAnim((byte)0);
                }
                controller.advance();
            }
            paintHud(graphics);
            break;

        case 30: // '\036'
            paintHud(graphics);
            // The reward popup waits over the map for a key; paintReward then stores the reward
            // and advances.
            paintReward(graphics, popupType, popupId, popupLevel, popupQuality);
            break;

        case 19: // '\023'
            // State 19 draws only the map layer, with no input handling.
            map.drawLayer(graphics);
            break;

        case 31: { // '\037'
            GameMain.fillScreen(0);
            graphics.setColor(0xffffff);
            // Vertical narration. n2 characters are revealed, one per two paints, or all of them
            // once messageDone is set.
            int n1 = messageText.length();
            int n2 = frameTick / 2;
            if(n2 > n1)
                n2 = n1;
            if(messageDone)
                n2 = n1;
            // q1 is the number of 8-character columns, rounded up: 20 characters give q2 = 4 and
            // q1 = 3.
            int q2 = n1 % 8;
            int q1 = (n1 - q2) / 8;
            if(q2 != 0)
                q1++;
            // k2 is the x of the first, rightmost column, chosen so the block is centred on 120:
            // k2 = 120 + k3·(q1 − 1)/2, so three columns sit at 120 + k3, 120 and 120 − k3.
            int k3 = charWidth + 6;
            int k2 = 240 - (240 - k3 * (q1 - 1) >> 1);
            // vertical text, eight characters per column
            for(int i = 0; i < n2; i++) {
                // Each character goes to row i % 8, with rows 22 pixels apart from y 72, and to
                // column i / 8.
                int k1 = i % 8;
                int j1 = 72 + k1 * 22;
                int j = (i - k1) / 8;
                // Columns run from right to left, k3 pixels apart. labelMode 1 mirrors them
                // across the 240-pixel width.
                int i1 = k2 - j * k3;
                if(labelMode == 1)
                    graphics.drawChar(messageText.toString().charAt(i), 240 - i1, j1, 0x14);
                else
                    graphics.drawChar(messageText.toString().charAt(i), i1, j1, 0x14);
            }

            // The first key after frameTick passes 2 reveals every character and returns. A later
            // press, with messageDone set, calls controller.advance.
            if(frameTick > 2 && GameMain.keyCode != GameMain.NO_KEY)
                if(messageDone) {
                    controller.advance();
                } else {
                    messageDone = true;
                    return;
                }
            break;
        }

        case 8: // '\b'
            paintHud(graphics);
            paintMapMenu(graphics);
            break;

        case 9: { // '\t'
            if(frameTick > 2)
                switch(GameMain.keyCode) {
                case -4:
                case 54: // '6'
                    GameMain.playSound(null);
                    // Left and right cycle through party members whose heroJoined entry is
                    // positive.
                    itemIndex = BattleScene.nextAlive(itemIndex, gameState.heroJoined, 1, 127);
                    break;

                case -3:
                case 52: // '4'
                    GameMain.playSound(null);
                    itemIndex = BattleScene.prevAlive(itemIndex, gameState.heroJoined, 1, 127);
                    break;

                case -2:
                case 56: // '8'
                    GameMain.playSound(null);
                    itemRow = GameMain.stepUp(itemRow, 4, true);
                    break;

                case -1:
                case 50: // '2'
                    GameMain.playSound(null);
                    itemRow = GameMain.stepDown(itemRow, 4, true);
                    break;

                case -6:
                case -5:
                case 53: // '5'
                    GameMain.playSound(null);
                    // Confirm filters the inventory to items matching typeMasks for the selected
                    // slot row and opens the choice list in state 13.
                    gameState.filterItems(itemIndex, gameState.typeMasks[itemRow]);
                    setState(13);
                    return;

                case -7:
                    setState(8);
                    return;
                }
            // Hero box: image 56 + itemIndex is clipped to the 60x70 frame, then the clip is reset
            // to the full 240x320 screen.
            graphics.drawImage(game.effectBank.getImage(3), 0, 0, 0x14);
            graphics.setClip(20, 10, 60, 70);
            graphics.drawImage(imageBank.getImage(56 + itemIndex), 50, 10, 0x11);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0xbf3a03);
            graphics.drawRect(20, 10, 60, 70);
            graphics.setColor(0xffe059);
            graphics.drawRect(21, 11, 58, 68);
            GameMain.drawFrame(imageBank.getImage(0), 18, 16, 24, 5);
            GameMain.drawFrame(imageBank.getImage(0), 82, 16, 20, 6);
            graphics.setColor(0x4e0606);
            graphics.drawString(heroNameTable.getText(itemIndex), 85, 44, 0x14);
            graphics.drawString((new StringBuffer()).append("\u7b49\u7ea7").append(heroes[itemIndex].level).toString(), 85, 62, 0x14);
            graphics.drawImage(imageBank.getImage(76), 235, 20, 0x18);
            graphics.drawString(String.valueOf(gameState.silver), 217, 28, 40);
            graphics.drawImage(imageBank.getImage(60), 170, 24, 0x14);
            // HP text and bar. barWidth scales hp to 38 pixels, and the missing part, 38 − j
            // pixels starting at x 172 + j, is painted black; a width of 19 blacks out the right
            // half.
            gameState.drawText((new StringBuffer()).append(heroes[itemIndex].hp).append("/").append(heroes[itemIndex].maxHp()).toString(), 170, 37);
            int j = BattleScene.barWidth(heroes[itemIndex].maxHp(), heroes[itemIndex].hp, 38);
            if(j < 38) {
                graphics.setColor(0);
                graphics.fillRect(j + 172, 30, 38 - j, 3);
            }
            graphics.drawImage(imageBank.getImage(72), 170, 50, 0x14);
            gameState.drawText((new StringBuffer()).append(heroes[itemIndex].mp).append("/").append(heroes[itemIndex].maxMp()).toString(), 170, 63);
            int k = BattleScene.barWidth(heroes[itemIndex].maxMp(), heroes[itemIndex].mp, 38);
            if(k < 38) {
                graphics.setColor(0);
                graphics.fillRect(k + 172, 56, 38 - k, 3);
            }
            graphics.setColor(0x4e0606);
            graphics.drawString((new StringBuffer()).append("\u653b\u51fb").append(heroes[itemIndex].attack()).toString(), 10, 90, 0x14);
            graphics.drawString((new StringBuffer()).append("\u9632\u5fa1").append(heroes[itemIndex].defense()).toString(), 130, 90, 0x14);
            graphics.drawString((new StringBuffer()).append("\u6839\u9aa8").append(heroes[itemIndex].resistance()).toString(), 10, 112, 0x14);
            graphics.drawString((new StringBuffer()).append("\u7206\u51fb\u7387").append(heroes[itemIndex].critRate()).append("%").toString(), 130, 112, 0x14);
            graphics.setColor(0xe5a35c);
            // Highlight strip behind the selected slot row; rows are 22 pixels apart from y 144.
            graphics.fillRect(0, 144 + itemRow * 22, 240, 18);
            graphics.setColor(0x886139);
            graphics.drawRect(0, 144 + itemRow * 22, 240, 18);
            graphics.setColor(0x4e0606);
            graphics.drawString("\u6b66\u5668", 10, 144, 0x14);
            drawHeroStat(itemIndex, 0, 130, 144, 20);
            graphics.setColor(0x4e0606);
            graphics.drawString("\u8863\u670d", 10, 166, 0x14);
            drawHeroStat(itemIndex, 1, 130, 166, 20);
            graphics.setColor(0x4e0606);
            graphics.drawString("\u978b\u5b50", 10, 188, 0x14);
            drawHeroStat(itemIndex, 2, 130, 188, 20);
            graphics.setColor(0x4e0606);
            graphics.drawString("\u9970\u54c1", 10, 210, 0x14);
            drawHeroStat(itemIndex, 3, 130, 210, 20);
            // The comparison for the selected slot is drawn just below its row, at y = 144 +
            // row·22 + 18, from that slot's id, value and mark.
            int i1 = 144 + itemRow * 22 + 18;
            short l2 = heroes[itemIndex].slotValues[itemRow];
            short j2 = heroes[itemIndex].slotMarks[itemRow];
            short k1 = heroes[itemIndex].slotIds[itemRow];
            gameState.drawEquipCompare(graphics, i1, k1, l2, j2);
            GameScreen2.drawLeftLabel("\u66f4\u6362\u88c5\u5907", 0);
            GameScreen2.drawRightLabel("\u8fd4\u56de", 0);
            break;
        }

        case 13: { // '\r'
            int count = gameState.filteredItems.length();
            // This screen uses gameState.animTicks as its input delay instead of frameTick. The
            // counter goes up only on frames where no key is read.
            if(gameState.animTicks > 2)
                switch(GameMain.keyCode) {
                case -2:
                case 56: // '8'
                    if(count > 0)
                        gameState.itemCursor = GameMain.stepUp(gameState.itemCursor, count, true);
                    break;

                case -1:
                case 50: // '2'
                    if(count > 0)
                        gameState.itemCursor = GameMain.stepDown(gameState.itemCursor, count, true);
                    break;

                case -6:
                case -5:
                case 53: // '5'
                    if(count > 0) {
                        // The chosen item replaces the slot. An item already in it goes back to
                        // the inventory through addEntry first; then the four entry fields are
                        // copied into the slot and the entry is removed.
                        gameState.selectedEntry = gameState.filteredItems.charAt(gameState.itemCursor);
                        Hero hero = gameState.game.heroes[gameState.game.itemIndex];
                        int row = gameState.game.itemRow;
                        // the previously equipped item goes back to the inventory
                        if(hero.slotIds[row] >= 0)
                            gameState.addEntry(hero.slotIds[row], hero.slotValues[row], hero.slotMarks[row]);
                        hero.slotIds[row] = (short)gameState.entryField(gameState.selectedEntry, 0);
                        hero.slotTypes[row] = (short)gameState.entryField(gameState.selectedEntry, 1);
                        hero.slotValues[row] = (short)gameState.entryField(gameState.selectedEntry, 2);
                        hero.slotMarks[row] = (short)gameState.entryField(gameState.selectedEntry, 3);
                        gameState.removeEntry(gameState.selectedEntry);
                        // setState(9) moves itemIndex to the first joined hero, so the index is
                        // saved and restored to stay on the same hero.
                        int i1 = gameState.game.itemIndex;
                        gameState.game.setState(9);
                        gameState.game.itemIndex = i1;
                        return;
                    }
                    break;

                case -7: {
                    int i1 = gameState.game.itemIndex;
                    gameState.game.setState(9);
                    gameState.game.itemIndex = i1;
                    return;
                }
                }
            else
                gameState.animTicks++;
            graphics.drawImage(gameState.game.game.effectBank.getImage(3), 0, 0, 0x14);
            graphics.drawString("\u9009\u62e9\u88c5\u5907", 120, 20, 0x11);
            gameState.drawItemList(56, graphics, gameState.itemCursor);
            GameScreen2.drawLeftLabel("\u88c5\u5907", -1);
            GameScreen2.drawRightLabel("\u8fd4\u56de", -1);
            break;
        }

        case 18: // '\022'
            paintSaveSlots(graphics, true);
            break;

        case 23: { // '\027'
            if(frameTick > 2)
                switch(GameMain.keyCode) {
                case -2:
                case 56: // '8'
                    cursor = GameMain.stepUp(cursor, 6, true);
                    break;

                case -1:
                case 50: // '2'
                    cursor = GameMain.stepDown(cursor, 6, true);
                    break;

                case -6:
                case -5:
                case 53: // '5'
                    // For entries 0 and 1, the highest and lowest level among joined heroes are
                    // found first. lowLevel starts from hero 0, which initGameData marks as
                    // joined.
                    if(cursor < 2) {
                        int maxLevel = 0;
                        int lowLevel = heroes[0].level;
                        for(int i1 = 0; i1 < 8; i1++)
                            if(gameState.heroJoined[i1] != 0) {
                                if(heroes[i1].level > maxLevel)
                                    maxLevel = heroes[i1].level;
                                if(lowLevel > heroes[i1].level)
                                    lowLevel = heroes[i1].level;
                            }

                        if(cursor == 0)
                            game.overlay.show(3 + cursor, false, false);
                        // Entry 1 shows overlay 12 or 13 when the top level has reached 15 or 30
                        // and the matching flag of group 164932 is 0, checked in that order, and
                        // otherwise overlay 4. Once every joined hero is level 49 or more, it
                        // shows a message instead.
                        if(cursor == 1) {
                            if(lowLevel < 49) {
                                if(maxLevel >= 15 && GameMain.getFlag(164932, 12) == 0) {
                                    game.overlay.show(12, false, false);
                                    return;
                                }
                                if(maxLevel >= 30 && GameMain.getFlag(164932, 13) == 0) {
                                    game.overlay.show(13, false, false);
                                    return;
                                }
                                game.overlay.show(4, false, false);
                                return;
                            }
                            showMessage("\u7b49\u7ea7\u5df2\u6ee1", 2);
                        }
                        return;
                    }
                    // Entries 2 to 5 show overlay 3 + cursor only while flag 3 + cursor of group
                    // 164932 is 0.
                    if(GameMain.getFlag(164932, 3 + cursor) == 0)
                        game.overlay.show(3 + cursor, false, false);
                    return;

                case -7:
                    setState(0);
                    break;
                }
            graphics.drawImage(game.effectBank.getImage(3), 0, 0, 0x14);
            // Six entries taken from game.labels 10 to 15, 26 pixels apart from y 72; the selected
            // one is blue.
            for(int i1 = 0; i1 < 6; i1++) {
                int j1 = 72 + i1 * 26;
                if(i1 == cursor)
                    graphics.setColor(255);
                else
                    graphics.setColor(0);
                graphics.drawString(game.labels.getText(i1 + 10), 120, j1, 0x11);
            }

            GameScreen2.drawLeftLabel("\u786e\u5b9a", 0x4e0606);
            GameScreen2.drawRightLabel("\u8fd4\u56de", 0x4e0606);
            break;
        }

        case 29: // '\035'
            paintHud(graphics);
            paintOptionMenu(graphics);
            break;

        case 14: // '\016'
            graphics.drawImage(game.effectBank.getImage(3), 0, 0, 0x14);
            game.drawSoundPanel(graphics);
            break;

        case 24: // '\030'
            break;

        case 3: // '\003'
            // Battle view. While battleOver is set, only the message box is drawn, and battleOver
            // is cleared once charsShown passes textLength.
            if(gameState.battleOver) {
                gameState.game.drawMessageBox(graphics);
                if(gameState.game.charsShown > gameState.game.textLength)
                    gameState.battleOver = false;
                break;
            }
            gameState.animTicks++;
            GameMain.fillScreen(0);
            graphics.drawImage(gameState.game.game.effectBank.getImage(4 + MapView.mapBackground[MapView.currentMap]), 0, 0, 0x14);
            graphics.drawImage(gameState.game.imageBank.getImage(95), 0, 320, 0x24);
            // The effect buffer is emptied and refilled each frame with enemies and heroes, then
            // sorted before drawing, so the draw order follows the sort rather than the queue
            // order.
            gameState.effectBuffer.delete(0, gameState.effectBuffer.length());
            gameState.queueEnemies();
            gameState.queueHeroes();
            gameState.sortEffects();
            gameState.drawEffects(graphics);
            // Action text, when present, gets a 28-pixel strip at the top.
            if(gameState.actionText.length() != 0) {
                gameState.drawPanel(graphics, 0, 0, 240, 28);
                graphics.setColor(0x0c3b11);
                graphics.drawString(gameState.actionText.toString(), 120, 5, 0x11);
            }
            gameState.drawHeroStats(graphics);
            gameState.drawMode(graphics);
            break;

        case 22: // '\026'
            // End screen: -7 stops the music and asks the outer game for state 0; any other key
            // value only redraws.
            switch(GameMain.keyCode) {
            case -7:
                GameMain.stopMusic();
                GameScreen2.setNextState(0);
                return;

            default:
                GameMain.fillScreen(0);
                graphics.setColor(0xff8800);
                graphics.drawString("\u5168\u5267\u7ec8", 120, 140, 0x11);
                GameScreen2.drawRightLabel("\u7ed3\u675f", 0xff8800);
                return;
            }

        case 34: // '"'
            paintPendingMessages(graphics);
            break;

        case 20: // '\024'
            // -7 asks the outer game for state 2; otherwise image 46 is shown on black.
            switch(GameMain.keyCode) {
            case -7:
                GameScreen2.setNextState(2);
                break;
            }
            GameMain.fillScreen(0);
            graphics.drawImage(imageBank.getImage(46), 120, 140, 0x11);
            GameScreen2.drawRightLabel("\u91cd\u65b0\u6765\u8fc7", 0xff8800);
            break;

        case 32: // ' '
            // Up and down keys return before drawing, so such a frame leaves the screen as it was;
            // -7 returns to the map.
            switch(GameMain.keyCode) {
            case -2:
            case -1:
            case 50: // '2'
            case 56: // '8'
                return;

            case -7:
                gameState.game.setState(0);
                break;
            }
            graphics.drawImage(gameState.game.game.effectBank.getImage(3), 0, 0, 0x14);
            graphics.setColor(0x4e0606);
            graphics.drawString("\u56db\u5904\u901b\u901b\u5427", 120, 140, 0x11);
            GameScreen2.drawRightLabel("\u8fd4\u56de", -1);
            break;

        case 33: { // '!'
            switch(GameMain.keyCode) {
            default:
                break;

            case -7:
                gameState.game.setState(32);
                break;
            }
            graphics.drawImage(gameState.game.game.effectBank.getImage(3), 0, 0, 0x14);
            graphics.setColor(0);
            // Quest detail. y starts at 4 for the title, becomes 26 for the five-line description
            // and then 98 before the four conditions.
            int y = 4;
            // questCursor picks the quest. Each quest has four condition slots, stored at index
            // c*4 onward.
            char c = gameState.questList.charAt(gameState.questCursor);
            graphics.drawString(gameState.game.questTitleTable.getText(c), 120, y, 0x11);
            y += 22;
            // The description is wrapped here: the wrap table left by the last dialogue does not fit it.
            lineWidths = StringTable.wrap(gameState.game.questTable.getText(c), 186, 5);
            pageLine = 0;
            gameState.game.drawTypewriterText(graphics, gameState.game.questTable.getText(c), 27, 26, 0, false, 5);
            y += 72;
            int i2 = c << 2;
            for(int i = 0; i < 4; i++) {
                graphics.setColor(0);
                String s1 = "";
                // Kinds 0 to 2 each move y down 18 before their line, so the first condition lands
                // at 116. Kind 3 is skipped entirely and leaves no gap.
                switch(gameState.questKinds[i2 + i]) {
                default:
                    break;

                case 0: // '\0'
                    s1 = (new StringBuffer()).append("\u6536\u96c6").append(gameState.itemNameTable.getText(gameState.questTargets[i2 + i])).append("X").append(gameState.questNeeds[i2 + i]).toString();
                    y += 18;
                    break;

                case 1: // '\001'
                    s1 = (new StringBuffer()).append("\u51fb\u8d25").append(gameState.game.monsterNameTable.getText(gameState.questTargets[i2 + i])).append("X").append(gameState.questNeeds[i2 + i]).append("\u7ec4 ").toString();
                    y += 18;
                    break;

                case 2: // '\002'
                    // For a talk condition the target is a scene index, and the name shown is the
                    // speaker of that scene's first line.
                    byte b = gameState.game.textIds[gameState.game.textOffsets[gameState.questTargets[i2 + i]]];
                    s1 = (new StringBuffer()).append("\u548c").append(gameState.game.nameTable.getText(b)).append("\u5bf9\u8bdd").toString();
                    y += 18;
                    break;

                case 3: // '\003'
                    continue;
                }
                if(gameState.questKinds[i2 + i] != 3) {
                    // A questStates value of 2 appends the completion mark.
                    if(gameState.questStates[i2 + i] == 2)
                        s1 = (new StringBuffer()).append(s1).append("(\u5b8c\u6210)").toString();
                    graphics.drawString(s1, 27, y, 0x14);
                }
            }

            // Rewards are drawn 72 pixels below the last condition line. Kinds 0 and 1 print the
            // same silver text, 2 prints experience, 4 a fixed text, and any other kind nothing.
            y += 72;
            graphics.drawString("\u4efb\u52a1\u5956\u52b1", 27, y, 0x14);
            y += 22;
            short j2 = gameState.rewardValues[c];
            switch(gameState.rewardKinds[c]) {
            default:
                break;

            case 0: // '\0'
                graphics.drawString((new StringBuffer()).append("\u5956\u52b1\u94f6\u5b50").append(j2).append("\u4e24").toString(), 27, y, 0x14);
                break;

            case 1: // '\001'
                graphics.drawString((new StringBuffer()).append("\u5956\u52b1\u94f6\u5b50").append(j2).append("\u4e24").toString(), 27, y, 0x14);
                break;

            case 2: // '\002'
                graphics.drawString((new StringBuffer()).append("\u5956\u52b1\u7ecf\u9a8c").append(j2).toString(), 27, y, 0x14);
                break;

            case 4: // '\004'
                graphics.drawString("\u672a\u77e5\u5956\u52b1", 27, y, 0x14);
                break;
            }
            GameScreen2.drawRightLabel("\u8fd4\u56de", -1);
            break;
        }

        case 10: // '\n'
            paintItemMenu(graphics);
            break;

        case 11: { // '\013'
            // touch selection: the key code carries the tapped row
            int index = GameMain.keyCode - 34400;
            if(index < 10 && index >= 0)
                if(cursor == index) {
                    // Row 0 is the fixed member and cannot be toggled. Otherwise a member can join
                    // only while fewer than 3 members hold heroInTeam value 1.
                    if(cursor != 0)
                        if(gameState.heroInTeam[gameState.filteredItems.charAt(cursor)] == 0) {
                            int k2 = 0;
                            for(int i2 = 0; i2 < 8; i2++)
                                if(gameState.heroInTeam[i2] == 1)
                                    k2++;

                            if(k2 < 3)
                                gameState.heroInTeam[gameState.filteredItems.charAt(cursor)] = 1;
                            else
                                showMessage("\u961f\u4f0d\u5df2\u6ee1", 2);
                        } else {
                            gameState.heroInTeam[gameState.filteredItems.charAt(cursor)] = 0;
                        }
                } else {
                    // A tap on another row only moves the cursor; a second tap on the same row
                    // toggles membership like the confirm key.
                    cursor = index;
                }
            if(frameTick > 2)
                switch(GameMain.keyCode) {
                case -1:
                case 50: // '2'
                    cursor = GameMain.stepDown(cursor, gameState.filteredItems.length(), false);
                    break;

                case -2:
                case 56: // '8'
                    cursor = GameMain.stepUp(cursor, gameState.filteredItems.length(), true);
                    break;

                case -6:
                case -5:
                case 53: // '5'
                    if(cursor != 0)
                        if(gameState.heroInTeam[gameState.filteredItems.charAt(cursor)] == 0) {
                            int k2 = 0;
                            for(int i2 = 0; i2 < 8; i2++)
                                if(gameState.heroInTeam[i2] == 1)
                                    k2++;

                            if(k2 < 3)
                                gameState.heroInTeam[gameState.filteredItems.charAt(cursor)] = 1;
                            else
                                showMessage("\u961f\u4f0d\u5df2\u6ee1", 2);
                        } else {
                            gameState.heroInTeam[gameState.filteredItems.charAt(cursor)] = 0;
                        }
                    break;

                case -7:
                    setState(8);
                    break;
                }
            graphics.drawImage(game.effectBank.getImage(3), 0, 0, 0x14);
            graphics.drawString("\u9009\u62e9\u6210\u5458", 120, 20, 0x11);
            for(int i = 0; i < gameState.filteredItems.length(); i++) {
                graphics.setColor(0x4e0606);
                if(i == cursor)
                    graphics.setColor(255);
                graphics.drawString(heroNameTable.getText(gameState.filteredItems.charAt(i)), 20, 56 + i * 18, 0x14);
                if(gameState.heroInTeam[gameState.filteredItems.charAt(i)] == 1)
                    graphics.drawString("\u961f\u4f0d\u4e2d", 120, 56 + i * 18, 0x14);
            }

            // The left label names the action that confirm would take on the current row.
            if(cursor == 0)
                GameScreen2.drawLeftLabel("\u56fa\u5b9a\u6210\u5458", 0);
            else
            if(gameState.heroInTeam[gameState.filteredItems.charAt(cursor)] == 0)
                GameScreen2.drawLeftLabel("\u52a0\u5165\u961f\u4f0d", 0);
            else
                GameScreen2.drawLeftLabel("\u79fb\u51fa\u961f\u4f0d", 0);
            GameScreen2.drawRightLabel("\u8fd4\u56de", 0);
            break;
        }

        case 12: // '\f'
            paintSystemMenu(graphics);
            break;

        case 16: { // '\020'
            // k is the number of items in the shop list and bounds the cursor.
            int k = gameState.filteredItems.length();
            if(frameTick > 2)
                switch(GameMain.keyCode) {
                case -2:
                case 56: // '8'
                    if(k > 0)
                        cursor = GameMain.stepUp(cursor, k, false);
                    break;

                case -1:
                case 50: // '2'
                    if(k > 0)
                        cursor = GameMain.stepDown(cursor, k, false);
                    break;

                case -6:
                case -5:
                case 53: // '5'
                    // Confirm opens the state 15 prompt: subMenu 11 for equipment shops 0, 3 and
                    // 4, 10 for the potion shop 1, and 9 for selling in shop 2, the last only when
                    // there is something to sell.
                    switch(shopIndex) {
                    case 0: // '\0'
                    case 3: // '\003'
                    case 4: // '\004'
                        subMenu = 11;
                        setState(15);
                        break;

                    case 1: // '\001'
                        subMenu = 10;
                        setState(15);
                        break;

                    case 2: // '\002'
                        if(k > 0) {
                            subMenu = 9;
                            setState(15);
                        }
                        break;
                    }
                    break;

                case -7:
                    setState(0);
                    return;
                }
            graphics.drawImage(game.effectBank.getImage(3), 0, 0, 0x14);
            graphics.drawString("\u9009\u62e9\u7269\u54c1", 120, 20, 0x11);
            graphics.drawImage(imageBank.getImage(76), 230, 20, 0x18);
            graphics.drawString(String.valueOf(gameState.silver), 212, 28, 40);
            switch(shopIndex) {
            case 0: // '\0'
            case 3: // '\003'
            case 4: // '\004'
                paintItemList(graphics, cursor, 56);
                GameScreen2.drawLeftLabel("\u8d2d\u4e70", 0);
                break;

            case 1: // '\001'
                gameState.drawPotionList(graphics, cursor);
                GameScreen2.drawLeftLabel("\u8d2d\u4e70", 0);
                break;

            case 2: // '\002'
                gameState.drawItemList(70, graphics, cursor);
                GameScreen2.drawLeftLabel("\u5356\u51fa", 0);
                break;
            }
            GameScreen2.drawRightLabel("\u9000\u51fa", 0);
            break;
        }

        case 15: { // '\017'
            // Confirmation prompt chosen by subMenu: keys are handled first, then the prompt panel
            // is drawn at y 202. Actions call setState before showMessage, so the message state
            // records the list state as prevState and, being type 2, returns there.
            int keyCode = GameMain.keyCode;
            switch(subMenu) {
            case 12: // '\f'
                // subMenu 12: confirm asks the outer game for state 2, and -7 goes back to the
                // system menu.
                if(keyCode == -6 || keyCode == 53 || keyCode == -5)
                    GameScreen2.setNextState(2);
                if(keyCode == -7)
                    setState(12);
                break;

            case 11: // '\013'
                if(keyCode == -6 || keyCode == 53 || keyCode == -5) {
                    // Buying equipment: with enough silver the entry (c, 5, shopLevel) is added
                    // and calcItemValue(c, 5, shopLevel) is deducted; for example, tier 10 at
                    // grade 1 costs 200.
                    char c = gameState.filteredItems.charAt(cursor);
                    int grade = shopLevel;
                    int calcPrice = calcItemValue(c, 5, grade);
                    if(gameState.silver >= calcPrice) {
                        gameState.addEntry(c, 5, grade);
                        gameState.silver -= calcPrice;
                        setState(16);
                        showMessage("\u8d2d\u4e70\u6210\u529f", 2);
                    } else {
                        setState(16);
                        showMessage("\u4f60\u7684\u94f6\u5b50\u4e0d\u591f", 2);
                    }
                }
                if(keyCode == -7)
                    setState(16);
                break;

            case 9: // '\t'
                if(keyCode == -6 || keyCode == 53 || keyCode == -5) {
                    char c = gameState.filteredItems.charAt(cursor);
                    // Selling pays a quarter of the value computed from the item's own fields 0, 2
                    // and 3, rounded down, so a 200-value item pays 50. The list is rebuilt after
                    // removal so the cursor indexes the new list.
                    int calcPrice = calcItemValue(gameState.entryField(c, 0), gameState.entryField(c, 2), gameState.entryField(c, 3)) / 4;
                    gameState.removeEntry(c);
                    gameState.showItemList(shopIndex, shopTier);
                    gameState.silver += calcPrice;
                    setState(16);
                    showMessage("\u5356\u51fa\u4e86\u88c5\u5907", 2);
                }
                if(keyCode == -7)
                    setState(16);
                break;

            case 10: // '\n'
                if(keyCode == -6 || keyCode == 53 || keyCode == -5) {
                    char c1 = gameState.filteredItems.charAt(cursor);
                    // The potion price comes from calcPotionPrice, and the stored count stops at
                    // 99.
                    int calcPrice = calcPotionPrice(c1);
                    if(gameState.silver >= calcPrice) {
                        gameState.potionCounts[c1]++;
                        if(gameState.potionCounts[c1] > 99)
                            gameState.potionCounts[c1] = 99;
                        gameState.silver -= calcPrice;
                        setState(16);
                        showMessage("\u8d2d\u4e70\u6210\u529f", 2);
                    } else {
                        setState(16);
                        showMessage("\u4f60\u7684\u94f6\u5b50\u4e0d\u591f", 2);
                    }
                }
                if(keyCode == -7)
                    setState(16);
                break;

            case 13: // '\r'
                if(keyCode == -6 || keyCode == 53 || keyCode == -5) {
                    // Overwrites the save slot under the cursor, then returns to the slot list
                    // with a message.
                    gameState.saveGame(cursor);
                    setState(18);
                    showMessage("\u5b58\u50a8\u5b8c\u6210\uff01", 2);
                }
                if(keyCode == -7)
                    setState(18);
                break;

            case 8: // '\b'
                if(keyCode == -6 || keyCode == 53 || keyCode == -5) {
                    // Raises field 3 of selectedEntry by one and writes it back at char
                    // (selectedEntry << 2) + 3 of inventory, charging 500 silver.
                    int n = gameState.entryField(gameState.selectedEntry, 3) + 1;
                    gameState.inventory.setCharAt((gameState.selectedEntry << 2) + 3, (char)n);
                    gameState.silver -= 500;
                    setState(10);
                    showMessage("\u6253\u9020\u6210\u529f\uff01", 2);
                }
                if(keyCode == -7)
                    setState(10);
                break;
            }
            // The prompt panel covers the lower 118 pixels of the screen whatever the subMenu.
            drawPanel(graphics, 0, 202, 240, 118);
            graphics.setColor(0x4e0606);
            switch(subMenu) {
            case 12: // '\f'
                graphics.drawString("\u60f3\u4f11\u606f\u4e00\u4e0b\u4e48\uff1f", 120, 225, 0x11);
                GameScreen2.drawLeftLabel("\u4f11\u606f", 0x4e0606);
                GameScreen2.drawRightLabel("\u8fd4\u56de", 0x4e0606);
                break;

            case 11: // '\013'
                graphics.drawString("\u786e\u5b9a\u8d2d\u4e70\u4e48\uff1f", 120, 225, 0x11);
                GameScreen2.drawLeftLabel("\u8d2d\u4e70", 0x4e0606);
                GameScreen2.drawRightLabel("\u53d6\u6d88", 0x4e0606);
                break;

            case 9: // '\t'
                graphics.drawString("\u786e\u5b9a\u5356\u51fa\u4e48\uff1f", 120, 225, 0x11);
                GameScreen2.drawLeftLabel("\u5356\u51fa", 0x4e0606);
                GameScreen2.drawRightLabel("\u53d6\u6d88", 0x4e0606);
                break;

            case 10: // '\n'
                graphics.drawString("\u786e\u5b9a\u8d2d\u4e70\u4e48\uff1f", 120, 225, 0x11);
                GameScreen2.drawLeftLabel("\u8d2d\u4e70", 0x4e0606);
                GameScreen2.drawRightLabel("\u53d6\u6d88", 0x4e0606);
                break;

            case 8: // '\b'
                graphics.drawString("\u6253\u9020\u88c5\u5907", 120, 225, 0x11);
                graphics.drawString("\u9700\u8981500\u4e24\u94f6\u5b50", 120, 243, 0x11);
                GameScreen2.drawLeftLabel("\u786e\u5b9a", 0x4e0606);
                GameScreen2.drawRightLabel("\u53d6\u6d88", 0x4e0606);
                break;

            case 13: // '\r'
                graphics.drawString("\u8981\u8986\u76d6\u8bb0\u5f55\u4e48\uff1f", 120, 225, 0x11);
                GameScreen2.drawLeftLabel("\u786e\u5b9a", 0x4e0606);
                GameScreen2.drawRightLabel("\u53d6\u6d88", 0x4e0606);
                break;
            }
            break;
        }
        }
    }

    /**
     * Loading frame for state 25, drawing the same fixed bar as state 26.
     */
    private void paintLoading(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(75, 279, 92, 9);
        graphics.setColor(0);
        graphics.fillRect(76, 280, 12, 7);
        if(!initDone) {
            // The game starts only on a paint after frameTick passes 2. initDone, set with the
            // start, keeps it to a single run.
            if(frameTick > 2) {
                startNewGame();
                initDone = true;
            }
        }
    }

    /**
     * Counts frames for map animation and keeps the time of the first call.
     */
    public final void onTick() {
        frameCount++;
        if(startTime == 0L)
            startTime = System.currentTimeMillis();
    }

    /**
     * initGameData clears every slot to -1 and potion counts to 0, so the starting kit is set
     * after it: item 1 in hero 0's slot 0, two each of potions 0 and 2, and 10 silver. The
     * controller then jumps to the stage after its current one.
     */
    private void startNewGame() {
        clearCaches();
        initGameData();
        heroes[0].slotIds[0] = 1;
        heroes[0].slotTypes[0] = 0;
        heroes[0].slotValues[0] = 1;
        heroes[0].slotMarks[0] = 0;
        gameState.potionCounts[0] = 2;
        gameState.potionCounts[2] = 2;
        gameState.silver = 10;
        gameState.phase = 0;
        controller.jump(controller.stage + 1);
    }

    /**
     * Rebuilds all 38 heroes with empty skill lists. It sets up the first 8 through initHero with
     * full hp and mp and their level from Hero.levelTable, and clears their party membership and
     * equipment. An exception in that loop is caught, ending the loop early while the rest of the
     * reset still runs.
     */
    public final void initGameData() {
        heroes = new Hero[38];
        unlocked = new boolean[38];
        flags = new byte[38];
        for(int i = 0; i < 38; i++) {
            heroes[i] = new Hero(this);
            heroes[i].index = i;
            heroes[i].visible = false;
            for(int j = 0; j < 30; j++)
                heroes[i].skills[j] = -1;

            heroes[i].skillCount = 0;
        }

        try {
            for(int i = 0; i < 8; i++) {
                heroes[i].initHero(i, false);
                heroes[i].hp = heroes[i].maxHp();
                heroes[i].mp = heroes[i].maxMp();
                heroes[i].level = Hero.levelTable[i];
                gameState.heroJoined[i] = 0;
                gameState.heroInTeam[i] = 0;
                for(int j = 0; j < 4; j++) {
                    heroes[i].slotIds[j] = -1;
                    heroes[i].slotTypes[j] = -1;
                    heroes[i].slotValues[j] = -1;
                    heroes[i].slotMarks[j] = -1;
                }

            }

        }
        catch(Exception exception) {
        }
        // Map tile arrays, summons, potion counts, the inventory and the first 100 controller
        // flags are cleared.
        MapView.tileIds = new short[64];
        MapView.tileFlags = new short[64];
        for(int i = 0; i < 4; i++)
            gameState.heroSummons[i] = 0;

        for(int i = 0; i < gameState.potionTypeCount; i++)
            gameState.potionCounts[i] = 0;

        gameState.inventory.delete(0, gameState.inventory.length());
        for(int i = 0; i < 100; i++)
            controller.flags[i] = 0;

        // selectHero(0) copies position, facing and experience from the hero at the old
        // selectedHero index, which is now a fresh object, onto hero 0.
        selectHero(0);
        controller.done = false;
        controller.skipped = false;
        controller.lastPos = 0;
        controller.nextPos = 0;
        controller.paused = false;
        controller.waitCount = 0;
        // Hero 0 is marked joined and in the team after the loop cleared it, which gives the party
        // screen its fixed first member.
        gameState.heroJoined[0] = 1;
        gameState.heroInTeam[0] = 1;
        gameState.resetEvents();
        gameState.resetQuests();
    }

    /**
     * Empties the image caches so the next screen reloads what it draws.
     */
    public final void clearCaches() {
        game.imageBank.clear();
        game.effectBank.clear();
        MapView.tileBank.clear();
        imageSet.clear();
        effectSet.clear();
    }

    /**
     * Clears the image caches and closes the current map before building a new MapView from scene
     * index of archive. locate receives the target point less 7 and 10, and any exception while
     * reading is caught.
     */
    final void loadMap(int index, int x, int y) {
        clearCaches();
        if(map != null)
            map.close();
        try {
            DataInputStream input = archive.openScene(index);
            map = new MapView(this, input, index);
            map.locate(x - 7, y - 10);
            archive.closeScene();
        }
        catch(Exception exception) { }
    }

    /**
     * Hands the walking role to index. The old hero is hidden and the new one shown with the old
     * one's x, y, direction and expPoints; called with the current index, it rewrites the same
     * values.
     */
    public final void selectHero(int index) {
        int x = heroes[selectedHero].getX();
        int y = heroes[selectedHero].getY();
        int exp = heroes[selectedHero].expPoints;
        int dir = heroes[selectedHero].getDir();
        heroes[selectedHero].visible = false;
        selectedHero = index;
        heroes[selectedHero].visible = true;
        heroes[selectedHero].setX(x);
        heroes[selectedHero].setY(y);
        heroes[selectedHero].setDir(dir);
        heroes[selectedHero].expPoints = exp;
    }

    private void moveHero(int index, int direction, int speed) {
        heroes[index].move(direction, speed);
    }

    /**
     * Keeps the hero inside a dead zone of screen x 104 to 135 and y 136 to 183, scrolling at most
     * speed pixels per call. The screen position is the map position plus the camera offset minus
     * the top-left tile's pixel position; x = 90 with speed 4 scrolls left by min(14, 4) = 4.
     * Returns 1 when the camera did not move, and 0 when it did or on maps 2 and 3.
     */
    private int adjustCamera(int totalX, int totalY, int speed) {
        if(MapView.currentMap == 3 || MapView.currentMap == 2)
            return 0;
        int prevCamX = MapView.camX;
        int prevCamY = MapView.camY;
        int x = totalX + MapView.camX - MapView.mapCol * TileMetrics.tileWidth;
        int y = totalY + MapView.camY - MapView.mapRow * TileMetrics.tileHeight;
        if(x < 104)
            map.scrollLeft(Math.min(104 - x, speed));
        if(x >= 136)
            map.scrollRight(Math.min(x - 136, speed));
        if(y < 136)
            map.scrollUp(Math.min(136 - y, speed));
        if(y >= 184)
            map.scrollDown(Math.min(y - 184, speed));
        if(prevCamX == MapView.camX && prevCamY == MapView.camY)
            return 1;
        return 0;
    }

    /**
     * Reads a scene block in this order: a count byte and that many sceneIcons bytes, then three
     * shorts for scene count, startIndex and total lines. One short offset and one byte length
     * follow per scene, then dataSize byte pairs interleaving textIds and textAux. Every array is
     * replaced, not appended.
     */
    public final void readSceneData(DataInputStream input) throws IOException {
        iconCount = input.readByte();
        sceneIcons = new byte[iconCount];
        input.read(sceneIcons);
        sceneCount = input.readShort();
        startIndex = input.readShort();
        dataSize = input.readShort();
        textIds = new byte[dataSize];
        textAux = new byte[dataSize];
        textOffsets = new short[sceneCount];
        sceneLengths = new byte[sceneCount];
        for(int i = 0; i < sceneCount; i++)
            textOffsets[i] = input.readShort();

        input.read(sceneLengths);
        for(int i = 0; i < dataSize; i++) {
            textIds[i] = input.readByte();
            textAux[i] = input.readByte();
        }

    }

    private void paintDialogue(Graphics graphics) {
        switch(GameMain.keyCode) {
        case -6:
        case -5:
        case 53: // '5'
            // Confirm on a finished page turns the page. On an unfinished page it clears
            // textVisible so the rest of the page shows at once.
            if(textDone) {
                textVisible = true;
                if(colorState == 1)
                    colorState = 2;
                // pageLine is the first wrapped line of the current page. One page shows 3 lines,
                // so confirming a finished page moves ahead 3 lines, until the wrapped line count
                // in lineWidths[0] is passed.
                pageLine += 3;
                charsShown = 0;
                if(pageLine < lineWidths[0])
                    break;
                lineIndex++;
                textDone = false;
                // The next line of the scene is built as speaker name, a separator character and
                // the text, and wrapped at 220 pixels.
                if(lineIndex < sceneLengths[sceneIndex]) {
                    currentIcon = textIds[textOffsets[sceneIndex] + lineIndex];
                    currentText = (new StringBuffer()).append(nameTable.getText(currentIcon)).append("\uff1a").append(textTable.getText(textOffsets[sceneIndex] + lineIndex)).toString();
                    lineWidths = StringTable.wrap(currentText, 220, 7);
                    pageLine = 0;
                    textDone = false;
                } else {
                    // At the end of the scene the action is recorded. If that produced log lines,
                    // state 34 shows them before the controller continues; otherwise the
                    // controller advances at once.
                    gameState.clearLogs();
                    gameState.recordAction(2, sceneIndex);
                    if(gameState.logLines[0].length() != 0)
                        setState(34);
                    else
                        controller.advance();
                    textDone = false;
                    return;
                }
            } else {
                textVisible = false;
            }
            break;
        }
        // The panel fills the bottom 74 pixels, three text lines start at (10, 256), and the
        // speaker image is anchored at its lower left.
        drawPanel(graphics, 0, 246, 240, 74);
        drawTypewriterText(graphics, currentText, 10, 256, 0x4e0606, textVisible, 3);
        byte n = sceneIcons[currentIcon];
        if(n >= 0)
            graphics.drawImage(imageBank.getImage(n + 56), 0, 246, 0x24);
    }

    /**
     * charsShown counts calls, so in typing mode the page reveals one character per paint: each
     * line shows charsShown minus the lengths of the lines already drawn in this call, clipped to
     * its own length. With page lines of 10 and 8, charsShown 14 draws all 10 of the first and 4
     * of the second; at 18 the second, being the last line, is complete and textDone is set.
     * textDone is also set when the third line on the page (k == 2) completes, whatever maxLines
     * is.
     */
    public final void drawTypewriterText(Graphics graphics, String text, int x, int y, int color, boolean typing, int maxLines) {
        charsShown++;
        textDone = false;
        int strStart = 0;
        graphics.setColor(color);
        int colorChangeCount = 0;
        if(colorState != 2) {
            colorState = 0;
            currentColor = 0x4e0606;
        }
        int lineIndex = 0;
        int k = 0;
        // lineWidths[0] holds the number of wrapped lines and lineWidths[i+1] the length of line
        // i. Lines before pageLine are skipped and at most maxLines are drawn.
        while(k < maxLines && lineIndex < lineWidths[0]) {
            if(lineIndex >= pageLine) {
                int displayLen;
                if(typing) {
                    if(charsShown - colorChangeCount < lineWidths[lineIndex + 1]) {
                        displayLen = charsShown - colorChangeCount;
                    } else {
                        displayLen = lineWidths[lineIndex + 1];
                        if(k == 2 || lineIndex == lineWidths[0] - 1)
                            textDone = true;
                    }
                } else {
                    displayLen = lineWidths[lineIndex + 1];
                    if(k == 2 || lineIndex == lineWidths[0] - 1)
                        textDone = true;
                }
                if(displayLen < 0)
                    displayLen = 0;
                String s2;
                // A line that would reach past the end of text is drawn empty instead of throwing.
                if(strStart <= text.length() && strStart + displayLen <= text.length())
                    s2 = text.substring(strStart, strStart + displayLen);
                else
                    s2 = "";
                int lineY = y + k * 18;
                if(s2.length() != 0) {
                    int drawX = x;
                    for(int i = 0; i < s2.length(); i++) {
                        char ch = s2.charAt(i);
                        // Marker characters count toward line lengths and charsShown but take no
                        // width, so each marker uses up one reveal step.
                        int paletteIndex = ch - 65;
                        // characters from 'A' on switch the highlight color on and off
                        if(paletteIndex >= 0 && paletteIndex < colorPalette.length) {
                            colorState = colorState == 0 ? 1 : 0;
                            if(colorState != 0)
                                currentColor = colorPalette[paletteIndex];
                            else
                                currentColor = 0x4e0606;
                        } else {
                            graphics.setColor(currentColor);
                            graphics.drawChar(ch, drawX, lineY, 0x14);
                            drawX += GameMain.font.charWidth(ch);
                        }
                    }
                }
                colorChangeCount += lineWidths[lineIndex + 1];
                k++;
            }
            lineIndex++;
            // strStart moves past every line, drawn or skipped; after the increment,
            // lineWidths[lineIndex] is the length of the line just passed.
            strStart += lineWidths[lineIndex];
        }

    }

    /**
     * Centres the non-empty log lines and waits 8 paints per line before continuing: two lines
     * give a block height k = 92 and top y = 114, and the wait ends after frameTick passes 16.
     * Lines are placed by their index, so an empty slot between two filled ones leaves a gap.
     * levelUpKind 1 or 2 shows overlay 12 or 13 instead of advancing.
     */
    private void paintPendingMessages(Graphics graphics) {
        int j = 0;
        int k = 56;
        for(int i = 0; i < 4; i++)
            if(gameState.logLines[i].length() != 0) {
                k += 18;
                j += 8;
            }

        int y = 320 - k >> 1;
        graphics.setColor(0x4e0606);
        for(int i = 0; i < 4; i++)
            if(gameState.logLines[i].length() != 0)
                GameScreen2.drawOutlinedText(graphics, gameState.logLines[i].toString(), 120, y + 18 * i, 0xf6bf69, 0x8a4700, 17);

        if(frameTick > j) {
            if(gameState.levelUpKind == 1)
                game.overlay.show(12, false, false);
            else
            if(gameState.levelUpKind == 2)
                game.overlay.show(13, false, false);
            else
                controller.advance();
        }
    }

    /**
     * Every panel on this screen uses gameState's panel drawing.
     */
    public final void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        gameState.drawPanel(graphics, x, y, width, height);
    }

    /**
     * Starts scene sceneIndex from its first line. setState(1) at the end also clears charsShown,
     * textDone and colorState, so the typewriter starts from nothing.
     */
    public final void startDialogue(int sceneIndex, int unused) {
        this.sceneIndex = sceneIndex;
        lineIndex = 0;
        currentIcon = textIds[textOffsets[sceneIndex]];
        currentText = (new StringBuffer()).append(nameTable.getText(currentIcon)).append("\uff1a").append(textTable.getText(textOffsets[this.sceneIndex] | lineIndex)).toString();
        lineWidths = StringTable.wrap(currentText, 220, 7);
        pageLine = 0;
        textDone = false;
        setState(1);
    }

    /**
     * Shows the first line of scene index as a message of the given type.
     */
    public final void showTextByIndex(int index, int type) {
        showMessage(textTable.getText(textOffsets[index]), type);
    }

    /**
     * textLength becomes length + 6 paints for text up to maxLineChars and a fixed 24 otherwise;
     * 10 characters stay 16 paints. Type 3 only raises battleOver, so the battle state draws the
     * box; other types switch to state 2.
     */
    public final void showMessage(String text, int type) {
        currentText = text;
        charsShown = 0;
        messageType = type;
        textLength = currentText.length();
        if(textLength > maxLineChars)
            textLength = 24;
        else
            textLength = currentText.length() + 6;
        if(type == 3) {
            gameState.battleOver = true;
        } else {
            setState(2);
            return;
        }
    }

    /**
     * n counts full lines of maxLineChars and n1 the remainder, and text of exactly one full line
     * is treated as a single partial line. A one-line box is charWidth·n1 + 42 wide and 54 high.
     * Longer text uses the full width and (n + 3)·18 height; with a remainder of 3 and one full
     * line the box is 72 high, top at 124. Both kinds are centred on the 240x320 screen.
     */
    public final void drawMessageBox(Graphics graphics) {
        charsShown++;
        int n2;
        int n1 = (n2 = currentText.length()) % maxLineChars;
        int n = (n2 - n1) / maxLineChars;
        if(n2 == maxLineChars) {
            n1 = n2;
            n = 0;
        }
        int i;
        int j;
        if(n == 0) {
            i = charWidth * n1;
            i += 38;
            i += 4;
            j = 54;
        } else {
            i = 240;
            j = (n + 3) * 18;
        }
        drawPanel(graphics, 240 - i >> 1, 320 - j >> 1, i, j);
        graphics.setColor(0x4e0606);
        // Only a single-line message in state 2 types out. It shows min(charsShown, n1)
        // characters, left-aligned at the x where the whole line starts when centred, so the text
        // grows in place. Multi-line text, or a single line outside state 2, is drawn complete and
        // centred.
        if(n > 0 || state != 2) {
            for(int k = 0; k < n; k++)
                graphics.drawSubstring(currentText, k * maxLineChars, maxLineChars, 120, (320 - j >> 1) + (k + 1) * 18, 0x11);

            if(n1 > 0)
                graphics.drawSubstring(currentText, n * maxLineChars, n1, 120, (320 - j >> 1) + (n + 1) * 18, 0x11);
        } else
        if(n1 != 0) {
            int l = n1;
            if(n == 0 && (l = charsShown) >= n1)
                l = n1;
            graphics.drawSubstring(currentText, n * maxLineChars, l, 240 - GameMain.font.stringWidth(currentText) >> 1, (320 - j >> 1) + (n + 1) * 18, 0x14);
        }
    }

    /**
     * After the second paint, any key stores the reward: type 0 adds an equipment entry, other
     * types add one potion with the count capped at 99. The controller then continues; until then
     * the reward name is drawn.
     */
    public final void paintReward(Graphics graphics, int type, int id, int value, int mark) {
        if(frameTick > 2 && GameMain.keyCode != GameMain.NO_KEY) {
            if(type == 0) {
                gameState.addEntry(id, value, mark);
            } else {
                gameState.potionCounts[id]++;
                if(gameState.potionCounts[id] > 99)
                    gameState.potionCounts[id] = 99;
            }
            controller.advance();
        } else {
            drawPanel(graphics, 0, 137, 240, 46);
            graphics.setColor(0x4e0606);
            graphics.drawString("\u5f97\u5230", 120, 142, 0x11);
            if(type == 0)
                drawItemName(id, value, mark, 120, 160, 0x11);
            else
                GameMain.screen.drawString((new StringBuffer()).append(gameState.potionNameTable.getText(id)).append("X").append(1).toString(), 120, 160, 0x11);
        }
    }

    /**
     * Copies narration text index into messageText and opens the vertical text of state 31.
     */
    public final void showLabel(int index, int mode) {
        messageText.delete(0, messageText.length());
        messageText.append(narrationTable.getText(index));
        messageDone = false;
        labelMode = mode;
        setState(31);
    }

    /**
     * Stores the reward for paintReward and opens state 30.
     */
    public final void showPopup(int type, int id, int level, int quality) {
        popupType = type;
        popupId = id;
        popupLevel = level;
        popupQuality = quality;
        setState(30);
    }

    /**
     * Fills up to three options from the first lines of scenes index, optionIdA and optionIdB; a
     * negative optionIdB leaves two. It passes through state 27 before 29, so prevState ends as
     * 27, and setState(29) zeroes cursor.
     */
    public final void showChoice(int index, int optionIdA, int optionIdB) {
        setState(27);
        optionA.delete(0, optionA.length());
        optionB.delete(0, optionB.length());
        optionC.delete(0, optionC.length());
        optionA.append(textTable.getText(textOffsets[index]));
        optionB.append(textTable.getText(textOffsets[optionIdA]));
        if(optionIdB >= 0) {
            optionC.append(textTable.getText(textOffsets[optionIdB]));
            optionCount = 3;
        } else {
            optionCount = 2;
        }
        setState(29);
    }

    /**
     * Puts the first line of scene index in the confirm box of state 27. type is stored as the
     * scene that starts if the player declines.
     */
    public final void showDescription(int index, int type) {
        setState(27);
        currentText = textTable.getText(textOffsets[index]);
        pendingArg = type;
    }

    public static int calcItemValue(int id, int type, int grade) {
        // value = tier²/2 + type·10 + grade·100, at least 8. For example, tier 10, type 5 and
        // grade 1 give 50 + 50 + 100 = 200.
        int value = BattleScene.itemTier[id] * BattleScene.itemTier[id] / 2 + type * 10 + grade * 100;
        if(value < 8)
            value = 8;
        return value;
    }

    public static int calcPotionPrice(int potion) {
        // Cost is tier²/2 with a minimum of 8. For example, tier 6 gives 18, and tier 3 gives 4,
        // which is raised to 8.
        int cost = BattleScene.potionTier[potion] * BattleScene.potionTier[potion] / 2;
        if(cost < 8)
            cost = 8;
        return cost;
    }

    /**
     * Confirm advances the controller, and -7 resets it and starts scene pendingArg. The box sits
     * on the bottom edge with text left-aligned at x 19: 54 high for one line, otherwise (n +
     * 2)·18 plus 18 for a partial last line.
     */
    private void paintConfirmBox(Graphics graphics) {
        if(frameTick > 2)
            switch(GameMain.keyCode) {
            case -6:
            case -5:
            case 53: // '5'
                controller.advance();
                return;

            case -7:
                controller.reset();
                startDialogue(pendingArg, 0);
                return;
            }
        int n2;
        int n1 = (n2 = currentText.length()) % maxLineChars;
        int n = (n2 - n1) / maxLineChars;
        if(n2 == maxLineChars) {
            n1 = n2;
            n = 0;
        }
        int j;
        if(n == 0) {
            j = 54;
        } else {
            j = (n + 2) * 18;
            if(n1 != 0)
                j += 18;
        }
        int y = 320 - j;
        drawPanel(graphics, 0, y, 240, j);
        graphics.setColor(0x4e0606);
        y += 9;
        for(int i = 0; i < n; i++)
            graphics.drawSubstring(currentText, i * maxLineChars, maxLineChars, 19, y + i * 18, 0x14);

        if(n1 > 0)
            graphics.drawSubstring(currentText, n * maxLineChars, n1, 19, y + n * 18, 0x14);
        GameScreen2.drawLeftLabel("\u662f", 0x4e0606);
        GameScreen2.drawRightLabel("\u5426", 0x4e0606);
    }

    /**
     * Key codes 33792 to 33794 return before drawing. Confirm adds the chosen index to
     * controller.total before advance, so option 0 leaves it unchanged; -7 resets the controller.
     * The box is (optionCount + 2)·18 high on the bottom edge: three options give 90 pixels from y
     * 230, with rows at 239, 257 and 275.
     */
    private void paintOptionMenu(Graphics graphics) {
        if(frameTick > 2)
            switch(GameMain.keyCode) {
            case 33792:
            case 33793:
            case 33794:
                return;

            case -1:
            case 50: // '2'
                cursor = GameMain.stepDown(cursor, optionCount, true);
                break;

            case -2:
            case 56: // '8'
                cursor = GameMain.stepUp(cursor, optionCount, true);
                break;

            case -6:
            case -5:
            case 53: // '5'
                controller.total += cursor;
                controller.advance();
                return;

            case -7:
                controller.reset();
                return;
            }
        int j = (optionCount + 2) * 18;
        int y = 320 - j;
        drawPanel(graphics, 0, y, 240, j);
        graphics.setColor(0x4e0606);
        y += 9;
        for(int i = 0; i < optionCount; i++) {
            int k = y + i * 18;
            if(i == cursor)
                graphics.setColor(255);
            else
                graphics.setColor(0x4e0606);
            switch(i) {
            default:
                break;

            case 0: // '\0'
                graphics.drawString(optionA.toString(), 120, k, 0x11);
                break;

            case 1: // '\001'
                graphics.drawString(optionB.toString(), 120, k, 0x11);
                break;

            case 2: // '\002'
                graphics.drawString(optionC.toString(), 120, k, 0x11);
                break;
            }
        }

        GameScreen2.drawRightLabel("\u8fd4\u56de", 0x4e0606);
    }

    /**
     * Covers the 240x320 screen with image 73 on a 40-pixel grid, 6 columns by 8 rows.
     */
    public final void paintBackground(Graphics graphics) {
        for(int y = 0; y < 320; y += 40)
            for(int x = 0; x < 240; x += 40)
                graphics.drawImage(imageBank.getImage(73), x, y, 0x14);

    }

    /**
     * Map frame shared by most field states. Without a map nothing is drawn, and the map animates
     * on even frameCount values.
     */
    private void paintHud(Graphics graphics) {
        if(map == null)
            return;
        map.draw(graphics);
        if(transitionBlack) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 80);
            graphics.fillRect(0, 240, 240, 80);
        }
        if(frameCount % 2 == 0)
            map.tick();
        // weather particles drawn over the map
        if(MapView.flyingAllowed[MapView.currentMap] != 0)
            switch(gameState.phase) {
            default:
                break;

            case 1: // '\001'
                // Phase 1: particles fall 1 pixel and drift left by (5 + 4·type) >> 1 pixels a
                // frame, 2 for type 0 and 4 for type 1. After passing the left edge, y is folded
                // into 0 to 105.
                for(int i = 0; i < gameState.particleCount; i++) {
                    gameState.particleY[i]++;
                    gameState.particleX[i] -= 5 + (gameState.particleType[i] << 2) >> 1;
                    if(gameState.particleX[i] < 0) {
                        gameState.particleX[i] += 240;
                        gameState.particleY[i] %= 106;
                    }
                    graphics.drawImage(gameState.game.imageBank.getImage(1 + gameState.particleType[i]), gameState.particleX[i], gameState.particleY[i], 3);
                }
                break;

            // Phase 2 draws the tiled background, then moves the particles 5 + 4·type pixels right
            // and down, wrapping at 240 and 320.
            case 2: // '\002'
                gameState.game.paintBackground(graphics);
                for(int i = 0; i < gameState.particleCount; i++) {
                    gameState.particleY[i] += 5 + (gameState.particleType[i] << 2);
                    gameState.particleX[i] += 5 + (gameState.particleType[i] << 2);
                    if(gameState.particleX[i] > 240)
                        gameState.particleX[i] -= 240;
                    gameState.particleY[i] %= 320;
                    graphics.drawImage(gameState.game.imageBank.getImage(88 + gameState.particleType[i]), gameState.particleX[i], gameState.particleY[i], 3);
                }
                break;

            // Phase 3 moves them down 5 + 4·type and left twice that, for example 5 down and 10
            // left for type 0.
            case 3: // '\003'
                for(int i = 0; i < gameState.particleCount; i++) {
                    gameState.particleY[i] += 5 + (gameState.particleType[i] << 2);
                    gameState.particleX[i] -= 5 + (gameState.particleType[i] << 2) << 1;
                    if(gameState.particleX[i] < 0)
                        gameState.particleX[i] += 240;
                    gameState.particleY[i] %= 320;
                    graphics.drawImage(gameState.game.imageBank.getImage(67 + gameState.particleType[i]), gameState.particleX[i], gameState.particleY[i], 3);
                }
                break;

            // Phase 4 draws only the tiled background.
            case 4: // '\004'
                gameState.game.paintBackground(graphics);
                break;
            }
        // Two labels in the bottom corners appear only while walking in state 0.
        if(state == 0) {
            GameScreen2.drawOutlinedText(graphics, "\u83dc\u5355", 2, 317, 0xf6bf69, 0x8a4700, 0x24);
            GameScreen2.drawOutlinedText(graphics, "\u5c5e\u6027", 237, 317, 0xf6bf69, 0x8a4700, 0x28);
        }
    }

    /**
     * Draws the name of the item in equipSlot of hero slotIndex at x 130, anchored LEFT|TOP.
     */
    private void drawHeroStat(int slotIndex, int equipSlot, int x, int y, int size) {
        short itemLevel = heroes[slotIndex].slotValues[equipSlot];
        short itemColorCode = heroes[slotIndex].slotMarks[equipSlot];
        drawItemName(heroes[slotIndex].slotIds[equipSlot], itemLevel, itemColorCode, 130, y, 0x14);
    }

    /**
     * The colour follows itemColorCode 0 to 4, and any other code keeps the colour already set. A
     * positive itemLevel adds a plus sign and the level before the name; a negative itemId draws a
     * placeholder text in 0x4e0606.
     */
    public final void drawItemName(int itemId, int itemLevel, int itemColorCode, int x, int y, int size) {
        if(itemId >= 0) {
            switch(itemColorCode) {
            case 0: // '\0'
                GameMain.screen.setColor(0);
                break;

            case 1: // '\001'
                GameMain.screen.setColor(0x438919);
                break;

            case 2: // '\002'
                GameMain.screen.setColor(0x181cb6);
                break;

            case 3: // '\003'
                GameMain.screen.setColor(0xff00ff);
                break;

            case 4: // '\004'
                GameMain.screen.setColor(0xfa5b0d);
                break;
            }
            if(itemLevel > 0)
                GameMain.screen.drawString((new StringBuffer()).append("+").append(itemLevel).append(" ").append(gameState.nameOrNone(itemId)).toString(), x, y, size);
            else
                GameMain.screen.drawString(gameState.nameOrNone(itemId), x, y, size);
        } else {
            GameMain.screen.setColor(0x4e0606);
            GameMain.screen.drawString("\u65e0", x, y, size);
        }
    }

    /**
     * Shows up to 11 rows and scrolls so the cursor stays on the last visible row once it passes
     * 10: cursor 13 gives start 3, rows 3 to 13 and the highlight at y = 56 + 180 = 236. Each row
     * shows the item at grade shopLevel with its price calcItemValue(id, 5, shopLevel).
     */
    private void paintItemList(Graphics graphics, int cursor, int top) {
        int len = gameState.filteredItems.length();
        int start = 0;
        if(cursor >= 11)
            start = cursor - 11 + 1;
        int visible = len - start > 11 ? 11 : len - start;
        graphics.setColor(0xe5a35c);
        graphics.fillRect(0, 56 + (cursor - start) * 18, 240, 18);
        graphics.setColor(0x886139);
        graphics.drawRect(0, 56 + (cursor - start) * 18, 240, 18);
        for(int i = 0; i < visible; i++) {
            char ch = gameState.filteredItems.charAt(i + start);
            graphics.setColor(0x4e0606);
            int val = shopLevel;
            drawItemName(ch, 5, val, 20, 56 + i * 18, 0x14);
            graphics.drawImage(imageBank.getImage(76), 230, 56 + i * 18 + 18, 0x28);
            graphics.drawString(String.valueOf(calcItemValue(ch, 5, val)), 212, 56 + i * 18, 0x18);
        }

        // Image 0 is drawn above the list when cursor > 0 and below the last row while items
        // follow the cursor.
        if(cursor > 0)
            GameMain.drawFrame(imageBank.getImage(0), 120, 56, 33, 3);
        if(cursor < len - 1)
            GameMain.screen.drawImage(imageBank.getImage(0), 120, 56 + visible * 18, 0x11);
        char c = gameState.filteredItems.charAt(cursor);
        int mod = shopLevel;
        gameState.drawEquipCompare(graphics, 56 + (cursor - start) * 18 + 18, c, 5, mod);
    }

    /**
     * Left and right change the tab, reset the cursor and refill the list; up and down move within
     * the list only when it is not empty.
     */
    private void paintItemMenu(Graphics graphics) {
        int count = gameState.filteredItems.length();
        if(frameTick > 2)
            switch(GameMain.keyCode) {
            case -3:
            case 52: // '4'
                GameMain.playSound(null);
                itemTab = GameMain.stepDown(itemTab, 3, false);
                cursor = 0;
                applyMenuChoice(itemTab);
                break;

            case -4:
            case 54: // '6'
                GameMain.playSound(null);
                itemTab = GameMain.stepUp(itemTab, 3, false);
                cursor = 0;
                applyMenuChoice(itemTab);
                break;

            case -1:
            case 50: // '2'
                GameMain.playSound(null);
                if(count > 0)
                    cursor = GameMain.stepDown(cursor, count, false);
                break;

            case -2:
            case 56: // '8'
                GameMain.playSound(null);
                if(count > 0)
                    cursor = GameMain.stepUp(cursor, count, false);
                break;

            case -7:
                setState(8);
                break;
            }
        graphics.drawImage(game.effectBank.getImage(3), 0, 0, 0x14);
        graphics.drawImage(imageBank.getImage(70), 36, 9, 0x14);
        graphics.drawImage(imageBank.getImage(71), 24, 34, 0x14);
        graphics.drawImage(imageBank.getImage(76), 235, 20, 0x18);
        graphics.drawString(String.valueOf(gameState.silver), 217, 28, 40);
        // The selected tab blinks: image 61 + i for 3 of every 7 paints, and 64 + i otherwise.
        for(int i = 0; i < 3; i++)
            if(itemTab == i && frameTick % 7 < 3)
                graphics.drawImage(imageBank.getImage(i + 61), 48 + i * 30, 47, 0x21);
            else
                graphics.drawImage(imageBank.getImage(i + 64), 48 + i * 30, 47, 0x21);

        // Tabs 1 and 2 share the drawing; only the filter applied by applyMenuChoice differs.
        switch(itemTab) {
        case 0: // '\0'
            gameState.drawPotionList(graphics, cursor);
            break;

        case 1: // '\001'
            gameState.drawItemList(70, graphics, cursor);
            break;

        case 2: // '\002'
            gameState.drawItemList(70, graphics, cursor);
            break;
        }
        GameScreen2.drawRightLabel("\u8fd4\u56de", 0);
    }

    /**
     * Same as showLabel(index, mode); the boolean is not read.
     */
    public final void showLabel(int index, int mode, boolean unusedOverload) {
        showLabel(index, mode);
    }

    /**
     * Refills gameState's list for a tab: from potionCounts for tab 0, otherwise filterItems with
     * -1 and mask 255 or 256.
     */
    private void applyMenuChoice(int itemTab) {
        switch(itemTab) {
        case 0: // '\0'
            gameState.fillItemList(gameState.potionCounts);
            break;

        case 1: // '\001'
            gameState.filterItems(-1, 255);
            break;

        case 2: // '\002'
            gameState.filterItems(-1, 256);
            break;
        }
    }

    /**
     * Three entries from game.labels 7 to 9. Entry 0 opens the save screen when flag 9 of group
     * 164932 is set and overlay 9 otherwise; entry 1 opens state 14, which draws
     * game.drawSoundPanel; entry 2 opens the state 15 prompt with subMenu 12.
     */
    private void paintSystemMenu(Graphics graphics) {
        if(frameTick > 2)
            switch(GameMain.keyCode) {
            case -1:
            case 50: // '2'
                cursor = GameMain.stepDown(cursor, 3, true);
                break;

            case -2:
            case 56: // '8'
                cursor = GameMain.stepUp(cursor, 3, true);
                break;

            case -6:
            case -5:
            case 53: // '5'
                switch(cursor) {
                case 0: // '\0'
                    if(GameMain.getFlag(164932, 9) > 0)
                        setState(18);
                    else
                        game.overlay.show(9, false, false);
                    break;

                case 1: // '\001'
                    setState(14);
                    break;

                case 2: // '\002'
                    subMenu = 12;
                    setState(15);
                    break;
                }
                break;

            case -7:
                setState(8);
                break;
            }
        graphics.drawImage(game.effectBank.getImage(3), 0, 0, 0x14);
        for(int i = 0; i < 3; i++) {
            int y = 119 + i * 18;
            if(i == cursor)
                graphics.setColor(255);
            else
                graphics.setColor(0);
            graphics.drawString(game.labels.getText(i + 7), 120, y, 0x11);
        }

        GameScreen2.drawLeftLabel("\u786e\u5b9a", 0x4e0606);
        GameScreen2.drawRightLabel("\u8fd4\u56de", 0x4e0606);
    }

    /**
     * save chooses between writing and reading. Writing to a slot whose flag in group 1 is 1 asks
     * first through subMenu 13, while an unused slot is written at once; reading loads the slot
     * directly.
     */
    public final void paintSaveSlots(Graphics graphics, boolean save) {
        if(frameTick > 2)
            switch(GameMain.keyCode) {
            case -2:
            case 56: // '8'
                cursor = GameMain.stepUp(cursor, 3, true);
                break;

            case -1:
            case 50: // '2'
                cursor = GameMain.stepDown(cursor, 3, true);
                break;

            case -6:
            case -5:
            case 53: // '5'
                if(save) {
                    if(GameMain.getFlag(1, cursor) == 1) {
                        subMenu = 13;
                        setState(15);
                    } else
                    if(cursor == 0) {
                        gameState.saveGame(cursor);
                        showMessage("\u5b58\u50a8\u5b8c\u6210\uff01", 2);
                    } else {
                        gameState.saveGame(cursor);
                        showMessage("\u5b58\u50a8\u5b8c\u6210\uff01", 2);
                    }
                } else {
                    gameState.loadGame(cursor);
                }
                break;

            case -7:
                if(save) {
                    // Backing out returns to the map when this screen was opened with
                    // confirmPending, and to the system menu otherwise.
                    if(confirmPending) {
                        setState(0);
                        confirmPending = false;
                    } else {
                        setState(12);
                    }
                } else {
                    GameScreen2.setNextState(2);
                }
                break;
            }
        graphics.drawImage(game.effectBank.getImage(3), 0, 0, 0x14);
        graphics.setColor(0x4e0606);
        graphics.drawString("\u9009\u62e9\u5b58\u6863", 120, 4, 0x11);
        for(int i = 0; i < 3; i++) {
            int j = 67 + i * 50;
            if(i == cursor) {
                graphics.setColor(0xe5a35c);
                graphics.fillRect(0, j, 240, 50);
                graphics.setColor(0x886139);
                graphics.drawRect(0, j, 240, 50);
                graphics.setColor(255);
            } else {
                graphics.setColor(0);
            }
            int k1;
            // Unused slots show only their number. Used slots draw an image and a level for each
            // of the 8 heroes whose value in group 28609 is positive, reading flags k + 8·slot.
            if(GameMain.getFlag(1, i) == 0) {
                graphics.drawString((new StringBuffer()).append("\u5b58\u6863 ").append(i + 1).toString(), 120, (j + 25) - 9, 0x11);
                continue;
            }
            int iconX = 0;
            for(int k = 0; k < 8; k++)
                if((k1 = GameMain.getFlag(28609, k + (i << 3))) > 0) {
                    graphics.drawImage(imageBank.getImage(k + 41), iconX, j + 50, 0x24);
                    // x advances by the width held in imageBank.image after the icon, then by
                    // 3·charWidth − 12 after the level text.
                    iconX += imageBank.image.getWidth();
                    int j1 = GameMain.getFlag(3553, k + (i << 3));
                    graphics.setColor(0x4e0606);
                    graphics.drawString((new StringBuffer()).append(j1).append("\u7ea7").toString(), iconX + 2, (j + 50) - 18 - 2, 0x14);
                    iconX += 3 * charWidth - 12;
                }
        }

        GameScreen2.drawLeftLabel("\u786e\u5b9a", 0x4e0606);
        GameScreen2.drawRightLabel("\u8fd4\u56de", 0x4e0606);
    }

    /**
     * Draws before reading keys, so a cursor move shows on the next paint. Four icons sit 57
     * pixels apart from x 32, and the selected one gets images 51 and 52 + index on top.
     */
    private void paintMapMenu(Graphics graphics) {
        int menuChoice = -1;
        graphics.drawImage(imageBank.getImage(95), 0, 320, 36);
        if(selectedHero >= 0)
            graphics.drawImage(imageBank.getImage(56 + selectedHero), 0, 240, 36);
        for(int idx = 0; idx < 4; idx++) {
            int iconX = idx * 57 + 30;
            iconX += 2;
            graphics.drawImage(imageBank.getImage(idx + 47), iconX, 280, 3);
            if(idx == cursor) {
                graphics.drawImage(imageBank.getImage(51), iconX, 280, 3);
                graphics.drawImage(imageBank.getImage(idx + 52), iconX, 280, 3);
            } else {
                graphics.setColor(0);
            }
        }

        if(frameTick > 2)
            switch(GameMain.keyCode) {
            case -3:
            case 52: // '4'
                GameMain.playSound(null);
                cursor = GameMain.stepDown(cursor, 4, true);
                break;

            case -4:
            case 54: // '6'
                GameMain.playSound(null);
                cursor = GameMain.stepUp(cursor, 4, true);
                break;

            case -6:
            case -5:
            case 53: // '5'
                GameMain.playSound(null);
                menuChoice = cursor;
                break;

            case -7:
                setState(0);
                break;
            }
        switch(menuChoice) {
        default:
            break;

        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
            // Menu icons 0 to 3 open states 9 to 12: equipment, items, party and system.
            setState(menuChoice + 9);
            break;
        }
    }

    /**
     * Uncovering effects, one step per paint. Types 0 to 3 end once the step drops below 0, type 4
     * when it reaches 0; then the state returns to 0 and the controller continues.
     */
    private void paintTransition(Graphics graphics) {
        paintHud(graphics);
        switch(transitionType) {
        // Type 0: bars 10·step high at top and bottom, 160 each at step 16 so they meet in the
        // middle, shrink to nothing over 17 paints.
        case 0: { // '\0'
            graphics.setColor(0);
            int i = 10 * transitionStep;
            graphics.fillRect(0, 0, 240, i);
            graphics.fillRect(0, 320 - i, 240, i);
            transitionStep--;
            if(transitionStep < 0) {
                setState(0);
                controller.advance();
            }
            break;
        }

        // Type 1 uses 5 pixels per step, so each bar starts at 80 and the middle half of the
        // screen is visible from the start.
        case 1: { // '\001'
            graphics.setColor(0);
            int j = 5 * transitionStep;
            graphics.fillRect(0, 0, 240, j);
            graphics.fillRect(0, 320 - j, 240, j);
            transitionStep--;
            if(transitionStep < 0) {
                setState(0);
                controller.advance();
            }
            break;
        }

        // Type 2 uses side bars 7·step wide, starting at 112 each and leaving a 16-pixel gap in
        // the middle.
        case 2: { // '\002'
            graphics.setColor(0);
            int k = 7 * transitionStep;
            graphics.fillRect(0, 0, k, 320);
            graphics.fillRect(240 - k, 0, k, 320);
            transitionStep--;
            if(transitionStep < 0) {
                setState(0);
                controller.advance();
            }
            break;
        }

        // Type 3 flashes black on even steps and white on odd ones, six paints from step 5.
        case 3: // '\003'
            graphics.setColor(0);
            if(transitionStep % 2 == 0)
                GameMain.fillScreen(0);
            else
                GameMain.fillScreen(0xffffff);
            transitionStep--;
            if(transitionStep < 0) {
                setState(0);
                controller.advance();
            }
            break;

        // Type 4: three arcs 120 degrees apart, each 10·step degrees wide and turning 20 degrees
        // per paint, so at step 12 they cover the full circle. The ellipse centred on (120, 160)
        // with half-axes 180 and 240 encloses every screen corner, so the arcs cover the screen as
        // they shrink over 12 paints.
        case 4: // '\004'
            graphics.setColor(0);
            for(int n = 0; n < 3; n++)
                graphics.fillArc(-60, -80, 360, 480, 90 + n * 120 + (12 - transitionStep) * 20, transitionStep * 10);

            transitionStep--;
            if(transitionStep == 0) {
                setState(0);
                controller.advance();
            }
            break;
        }
    }

    /**
     * Sets the starting step: 16 for types 0 to 2, 5 for type 3 and 12 for type 4. Types 0 and 1
     * also set or clear the black bars drawn by paintHud, other types leave that flag as it was,
     * and the state is not changed here.
     */
    public final void startTransition(int type) {
        transitionType = type;
        OverlayManager.animStep = 0;
        switch(type) {
        case 0: // '\0'
            transitionStep = 16;
            transitionBlack = true;
            break;

        case 1: // '\001'
            transitionStep = 16;
            transitionBlack = false;
            break;

        case 2: // '\002'
            transitionStep = 16;
            break;

        case 3: // '\003'
            transitionStep = 5;
            break;

        case 4: // '\004'
            transitionStep = 12;
            break;
        }
    }

    static  {
        // maxLineChars is the number of glyphs of this width that fit in 202 pixels, less one: a
        // 16-pixel glyph gives 12 − 1 = 11.
        charWidth = GameMain.font.stringWidth("\u83dc");
        maxLineChars = (202 / charWidth) - 1;
    }
}
