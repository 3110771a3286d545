/*
 * Runs the whole game as a full-screen canvas driven by one state machine held in screenState. A
 * Timer runs FrameTickTask every 60 ms. paint dispatches on the state to a draw method, and most
 * draw methods count animFrames down and pick the next state when it runs out, so timing and
 * transitions live inside painting. keyPressed only moves menu cursors and starts transitions. The
 * shuffle runs on its own thread in ShuffleTask: it posts a pair of cover indices (6 meaning idle)
 * that drawCovers and drawCoverSwap read and reset, and the midlet's paused and shuffleOver flags
 * are shared too. Menu and game images load lazily in two groups, and changeState drops both
 * groups.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This class is main Game class.It renders the graphics of
 * the game and handles the user inputs.
 */

public final class KissGameCanvas extends FullCanvas {

    /**
     * Fixed logical screen size; every layout coordinate in this class assumes 176 by 208.
     */
    private static final int SCREEN_WIDTH = 176;
    private static final int SCREEN_HEIGHT = 208;
    /**
     * Line width passed to TextRenderer.setMessage for every wrapped text block.
     */
    private static final int INSTRUCTIONS_LINE_SIZE = 25;

    /**
     * Raw key codes of the soft keys. keyPressed checks them only when the key maps to none of the
     * four directions or FIRE.
     */
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;

    // screen states
    private static final int STATE_MAIN = 0;
    /**
     * State values are not contiguous: 3, 12, 13 and 22 have no named constant here, and 22
     * appears as a bare case label in keyPressed.
     */
    private static final int STATE_PAUSE = 1;
    private static final int STATE_ABOUT = 2;
    private static final int STATE_INIT = 4;
    private static final int STATE_GAME_OVER = 5;
    private static final int STATE_SCORE_CARD = 6;
    private static final int STATE_LEVEL_SUMMARY = 7;
    private static final int STATE_TOP5 = 8;
    private static final int STATE_HELP = 9;
    private static final int STATE_INTRO = 10;
    private static final int STATE_SPLASH = 11;
    private static final int STATE_ASK_SUBMIT = 14;
    private static final int STATE_COUNTRY_SELECT = 15;
    private static final int STATE_HIDE_CARDS = 16;
    private static final int STATE_COVER_SWAP = 17;
    private static final int STATE_INIT_CARDS = 18;
    private static final int STATE_CARD_FLIP_OUT = 19;
    private static final int STATE_FADE_OUT = 20;
    private static final int STATE_COVER_RISE = 21;
    private static final int STATE_CHOOSE_COVER = 23;
    private static final int STATE_LIFT_UP = 24;
    private static final int STATE_REVEAL = 25;
    private static final int STATE_SPLASH_IMAGE = 26;

    // kinds of reveal behind a cover
    private static final int REVEAL_U = 0;
    /**
     * Values held in shuffleTask.positions for each cover. startReveal picks images and sound from
     * them, drawReaction picks the layout, and only REVEAL_U leads on to the next level.
     */
    private static final int REVEAL_R = 1;
    private static final int REVEAL_D = 2;
    private static final int REVEAL_L = 3;
    private static final int REVEAL_BOMB0 = 4;
    private static final int REVEAL_BOMB1 = 5;

    /**
     * Indices into mainMenuItems; activateMainItem switches on mainMenuIndex, so these must follow
     * the array order.
     */
    private static final int MENU_ITEM_START = 0;
    private static final int MENU_ITEM_HELP = 1;
    private static final int MENU_ITEM_SOUND = 2;
    private static final int MENU_ITEM_TOP5 = 3;
    private static final int MENU_ITEM_SCORE_CARD = 4;
    private static final int MENU_ITEM_ABOUT = 5;
    private static final int MENU_ITEM_EXIT = 6;

    /**
     * Indices into pauseMenuItems, matched by activatePauseItem in the same way.
     */
    private static final int PAUSE_ITEM_SUBMIT = 0;
    private static final int PAUSE_ITEM_CONTINUE = 1;
    private static final int PAUSE_ITEM_NEW = 2;
    private static final int PAUSE_ITEM_EXIT = 3;

    /**
     * Row of countries and column of the letter strip, range 0 to 25; alphabet and countries both
     * have 26 entries, so one index serves both.
     */
    private int letterIndex = 0;
    /**
     * Position inside countries[letterIndex]; reset to 0 whenever the letter changes because the
     * rows differ in length.
     */
    private int countryIndex = 0;
    private SubmitScoreForm submitForm;
    private GlobalScoreForm scorecardForm;
    private ShuffleTask shuffleTask;
    /**
     * Centre x of tile 0, computed as (208 - (level + 1) * 35) / 2 before each level; for level 1
     * that is (208 - 70) / 2 = 69, and each further tile sits 35 px to the right.
     */
    private int tileStartX;
    /**
     * Centre x of cover 0 in the shuffle scenes, (176 - (level + 1) * 30) / 2; for level 1 that is
     * 58, with covers 30 px apart.
     */
    private int coverStartX;
    /**
     * Current level from 1 to 4. A level shows level + 2 tiles or covers, so level 4 uses all six
     * tile images.
     */
    public int level;
    /**
     * Index of the cover under the flag, from 0 to level + 1; it maps to a reveal type through
     * shuffleTask.positions.
     */
    private int selectedCover;
    private ScrollViewport animator;
    /**
     * Accumulated score across levels. paint zeroes it while STATE_INIT is showing, and
     * drawReaction adds levelScore when a reveal ends.
     */
    public static int totalScore;
    /**
     * Counts down from 1500 by one per frame while the player chooses; a wrong reveal zeroes it
     * before it is added to totalScore.
     */
    public int levelScore;
    private ScreenKiss_N60 midlet;
    private boolean soundOn;
    private Player player;
    /**
     * Frame countdown owned by whichever state is active; every transition that starts an
     * animation also sets this to that animation's length.
     */
    private int animFrames;
    public int screenState;
    /**
     * In drawCardsPreview it marks which of two scroll phases is running. In drawCardFlipOut it
     * holds the index of the cover now dropping, counting down to -1.
     */
    private int revealCount;
    /**
     * Single timer that drives every frame.
     */
    private Timer gameTimer;
    /**
     * Set once the menu or game image group is loaded; changeState clears both so the next paint
     * reloads what it needs.
     */
    private boolean menuLoaded;
    private boolean gameLoaded;
    private TextRenderer textRenderer;
    private int mainMenuIndex;
    private int pauseMenuIndex;
    private final String[] pauseMenuItems = {"Save Game And Exit", "Continue", "New Game", "Exit Game"};
    private String[] mainMenuItems = {"Start Game", "Instructions", "Sound OFF", "Top Score", "Global Scorecard",
            "About Koralo", "Exit"};
    private Image blackFontImage;
    private Image whiteFontImage;
    private Image yellowFontImage;
    private Image loadingImage;
    private Image introImage;
    private Image splashImage;
    private Image buttonImage;
    private Image buttonSelectedImage;
    private Image cursorImage;
    private Image joystickImage;
    private Image showBgImage;
    private Image bgImage;
    private Image logoImage;
    private Image goImage;
    private Image[] reactionFrames;
    private Image reactionOverlay;
    private Image coverBigImage;
    private Image flagImage;
    private Image[] tileImages;
    private Image[] coverButtonImages;
    private Image coverImage;
    private Image firstBgImage;
    private Image liftImage;
    private Image questionImage;
    private Image tsImage;
    private Image borderImage;
    private Image goNImage;
    private String[] alphabet = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r",
            "s", "t", "u", "v", "w", "x", "y", "z"};
    private String[][] countries = {{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
            {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria",
            "other"},
            {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
            {"Denmark", "other"}, {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"}, {"Finland", "France", "other"},
            {"Germany", "Ghana", "Greece", "other"}, {"Hong Kong", "Hungary", "other"},
            {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
            {"Jamaica", "Japan", "Jordan", "other"}, {"Kazakhstan", "Kenya", "Kuwait", "other"},
            {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
            {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
            {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, {"Oman", "other"},
            {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, {"Qatar", "other"},
            {"Romania", "Russia", "other"},
            {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka",
            "Sweden", "Switzerland", "Syria", "other"}, {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
            {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
            {"Venezuela", "Vietnam", "other"}, {"other"}, {"other"}, {"Yemen", "other"},
            {"Zambia", "Zimbabwe", "other"}};
    /**
     * True once the cover shuffle of the current level is done; drawFadeOut reads it to choose
     * between raising the covers and letting the player pick.
     */
    private boolean shuffled;
    /**
     * State and frame count saved when the pause menu opens, restored by its Continue item.
     */
    private int savedState;
    private int savedFrames;

    /**
     * Constructor
     * @param currentMidlet
     */
    public KissGameCanvas(ScreenKiss_N60 currentMidlet) {
        // The timer starts at once, so the first tick runs 60 ms after construction; STATE_SPLASH
        // and its 20-frame count must be valid before then.
        this.midlet = currentMidlet;
        gameTimer = new Timer();
        gameTimer.schedule(new FrameTickTask(this), 60, 60);
        // 20 frames of the loading bar at 5 px each fill its 100 px interior.
        animFrames = 20;
        level = 1;
        submitForm = new SubmitScoreForm(midlet);
        scorecardForm = new GlobalScoreForm(midlet);
        shuffleTask = new ShuffleTask(this, midlet);
        textRenderer = new TextRenderer(SCREEN_WIDTH, SCREEN_HEIGHT);
        soundOn = true;
        // Only the three startup images load here. If one fails the later ones stay null, which
        // the splash and intro draw methods test for.
        try {
            loadingImage = Image.createImage("/graphics/loading.gif");
            introImage = Image.createImage("/graphics/intro.png");
            splashImage = Image.createImage("/graphics/g2w.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        animator = new ScrollViewport(SCREEN_WIDTH, SCREEN_HEIGHT);
        screenState = STATE_SPLASH;
    }

    /**
     * Handles key pressed events generated by user
     * @param keyCode
     */
    public final void keyPressed(int keyCode) {
        // getGameAction folds joystick and keypad keys into the same actions, so the first branch
        // handles navigation and FIRE, and the else branch sees only other codes such as the soft
        // keys.
        int gameAction = getGameAction(keyCode);
        if ((gameAction == UP) | (gameAction == DOWN) | (gameAction == LEFT) |
            (gameAction == RIGHT) | (gameAction == FIRE)) {
            switch (screenState) {
            case STATE_MAIN:
                if (gameAction == DOWN) {
                    // Pre-increment then modulo wraps the last item to the first: from 6, ++ gives
                    // 7 and 7 % 7 = 0.
                    mainMenuIndex = ++mainMenuIndex % mainMenuItems.length;
                }
                else if (gameAction == UP) {
                    if (mainMenuIndex > 0) {
                        mainMenuIndex--;
                    }
                    else {
                        mainMenuIndex = mainMenuItems.length - 1;
                    }
                }
                else if (gameAction == FIRE) {
                    activateMainItem();
                }
                break;
            case STATE_PAUSE:
                if (gameAction == DOWN) {
                    pauseMenuIndex = ++pauseMenuIndex % pauseMenuItems.length;
                }
                else if (gameAction == UP) {
                    if (pauseMenuIndex > 0) {
                        pauseMenuIndex--;
                    }
                    else {
                        pauseMenuIndex = pauseMenuItems.length - 1;
                    }
                }
                else if (gameAction == FIRE) {
                    activatePauseItem();
                }
                break;
            case STATE_ABOUT:
                if (gameAction == FIRE) {
                    screenState = STATE_MAIN;
                }
                break;
            case STATE_INIT:
                if (gameAction == FIRE) {
                    // Game images are loaded on FIRE rather than at startup; changeState clears
                    // gameLoaded, so a game after a game over loads them again.
                    if (!gameLoaded) {
                        loadGameAssets();
                    }
                    level = 1;
                    screenState = STATE_LIFT_UP;
                    animFrames = 30;
                    // Starts level 1 at the lift animation with 30 frames; tileStartX = (208 - 70)
                    // / 2 = 69.
                    tileStartX = (208 - (level + 1) * 35) / 2;
                    // 6 is the idle marker for both shuffle indices; drawCovers only starts a swap
                    // when both differ from 6.
                    shuffleTask.targetIndex = shuffleTask.currentIndex = 6;
                }
                break;
            case STATE_GAME_OVER:
                if (gameAction == FIRE) {
                    // changeState is used here rather than a plain assignment so all game images
                    // and the player are released before the submit screens.
                    changeState(STATE_ASK_SUBMIT);
                }
                break;
            case STATE_LEVEL_SUMMARY:
                if (gameAction == FIRE) {
                    // Same setup as a fresh start but with the next level: level 2 gives
                    // tileStartX = (208 - 105) / 2 = 51.
                    level++;
                    screenState = STATE_LIFT_UP;
                    animFrames = 30;
                    tileStartX = (208 - (level + 1) * 35) / 2;
                    shuffleTask.targetIndex = shuffleTask.currentIndex = 6;
                }

                break;
            case STATE_INTRO:
                if (gameAction == FIRE) {
                    // Stops the intro music created in paint before the menu shows; introImage is
                    // dropped because the intro is never shown again.
                    player.close();
                    screenState = STATE_MAIN;
                    introImage = null;
                }
                break;
            case STATE_TOP5:
                if (gameAction == FIRE) {
                    screenState = STATE_MAIN;
                }
                break;
            case STATE_HELP:
                if (gameAction == FIRE) {
                    screenState = STATE_MAIN;
                }
                break;
            case STATE_CHOOSE_COVER:
                if (gameAction == LEFT) {
                    if (selectedCover != 0) {
                        selectedCover--;
                    }
                }
                else if (gameAction == RIGHT) {
                    // level + 2 covers exist, so level + 1 is the rightmost index and the cursor
                    // stops there rather than wrapping.
                    if (selectedCover != level + 1) {
                        selectedCover++;
                    }
                }
                else if (gameAction == FIRE) {
                    // The chosen screen slot is mapped through the shuffled positions to find what
                    // lies behind that cover.
                    startReveal(shuffleTask.positions[selectedCover]);
                }
                break;
            case STATE_COUNTRY_SELECT:
                switch (gameAction) {
                case UP:
                    // From 0 this yields 0 + (length - 1), the last country of the row, so UP
                    // wraps.
                    countryIndex = (countryIndex > 0) ? countryIndex - 1 : countryIndex + (countries[letterIndex].length - 1);
                    break;
                case DOWN:
                    countryIndex = (countryIndex < countries[letterIndex].length - 1) ? countryIndex + 1 : 0;
                    break;
                case LEFT:
                    // Same wrap for the letter strip: from a it jumps to index 25.
                    letterIndex = (letterIndex > 0) ? letterIndex - 1 : letterIndex + 25;
                    countryIndex = 0;
                    break;
                case RIGHT:
                    letterIndex = (letterIndex < 25) ? letterIndex + 1 : 0;
                    countryIndex = 0;
                    break;
                case FIRE:
                    // The choice is stored on the midlet before the submit form is shown.
                    midlet.playerCountry = countries[letterIndex][countryIndex];
                    Display.getDisplay(midlet).setCurrent(submitForm);
                    break;
                }
                break;
            }
        }
        else {
            switch (screenState) {
            case STATE_ASK_SUBMIT:
                // Right soft key sits under the "No" label drawn by drawSubmitPrompt: the form is
                // shown with the submit flag false and the country screen is skipped. Left soft
                // key, under "Yes", sets the flag and asks for a country first.
                if (keyCode == RIGHT_SOFT_KEY) {
                    submitForm.setScore(false, totalScore);
                    Display.getDisplay(midlet).setCurrent(submitForm);
                }
                if (keyCode == LEFT_SOFT_KEY) {
                    submitForm.setScore(true, totalScore);
                    screenState = STATE_COUNTRY_SELECT;

                }
                break;
            case STATE_SCORE_CARD:
                // Right soft key matches the "Back" label and left the "Continue" label drawn by
                // drawGlobalScorecard.
                if (keyCode == RIGHT_SOFT_KEY) {
                    screenState = STATE_MAIN;

                }

                if (keyCode == LEFT_SOFT_KEY) {
                    Display.getDisplay(midlet).setCurrent(scorecardForm);
                    // Fetched off the event thread, so the form shows and the keys work meanwhile.
                    new Thread() {
                        public void run() {
                            scorecardForm.fetchScores();
                        }
                    }.start();
                }
                break;
            case STATE_HIDE_CARDS:
            case STATE_COVER_SWAP:
            case STATE_INIT_CARDS:
            case STATE_CARD_FLIP_OUT:
            case STATE_FADE_OUT:
            case STATE_COVER_RISE:
            case 22:
            case STATE_CHOOSE_COVER:
            case STATE_LIFT_UP:
            case STATE_REVEAL:
                // In every play state the right soft key toggles the pause overlay in place. The
                // left soft key saves the state and frame count and opens the pause menu;
                // midlet.paused is set there too.
                if (keyCode == RIGHT_SOFT_KEY) {
                    midlet.paused = !midlet.paused;
                }
                else if (keyCode == LEFT_SOFT_KEY) {
                    savedState = screenState;
                    savedFrames = animFrames;
                    screenState = STATE_PAUSE;
                    midlet.paused = true;

                }

                break;

            }

        }
    }

    /**
     * Prepares the reveal animation for one outcome and enters STATE_REVEAL with 85 frames. Each
     * case sizes reactionFrames (3 or 4 images) and picks the overlay image and the sound; only
     * REVEAL_U plays the correct sound. The frames then load from the path
     * "/graphics/<type>_<frame>.png". playSound only prefetches; drawReaction starts playback once
     * the count reaches 80.
     */
    private void startReveal(int revealType) {
        animFrames = 85;
        try {
            switch (revealType) {
            case REVEAL_U:
                reactionFrames = new Image[3];
                reactionOverlay = Image.createImage("/graphics/lip.png");
                playSound("/sound/correct.mid");
                break;
            case REVEAL_R:
                reactionFrames = new Image[3];
                reactionOverlay = Image.createImage("/graphics/lip.png");
                playSound("/sound/wrong.mid");
                break;
            case REVEAL_D:
                reactionFrames = new Image[3];
                reactionOverlay = Image.createImage("/graphics/lip.png");
                playSound("/sound/wrong.mid");
                break;
            case REVEAL_L:
                reactionFrames = new Image[4];
                reactionOverlay = Image.createImage("/graphics/lip.png");
                playSound("/sound/wrong.mid");
                break;
            case REVEAL_BOMB0:
                reactionFrames = new Image[3];
                reactionOverlay = Image.createImage("/graphics/crack.png");
                playSound("/sound/wrong.mid");
                break;
            case REVEAL_BOMB1:
                reactionFrames = new Image[4];
                reactionOverlay = Image.createImage("/graphics/crack.png");
                playSound("/sound/wrong.mid");
                break;
            }
            coverBigImage = Image.createImage("/graphics/cover_big.png");
            borderImage = Image.createImage("/graphics/border.png");
            for (int frame = 0; frame < reactionFrames.length; frame++) {
                reactionFrames[frame] = Image.createImage("/graphics/" + revealType + "_" + frame + ".png");
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        // The state changes even if an image failed to load, so drawReaction may then draw with
        // missing frames.
        screenState = STATE_REVEAL;
    }

    /**
     * Paints the current screen; the FrameTickTask is scheduled
     * every 60 mSec.
     * @param g
     */
    public final void paint(Graphics g) {
        // Starts every frame with the whole screen as clip, since drawCoverRise, drawFadeOut and
        // drawCoverChoice narrow it.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // While midlet.paused is set outside
        // STATE_PAUSE, only this overlay is drawn and no draw method runs, so animFrames,
        // levelScore and every timed transition stand still.
        if (midlet.paused && screenState != STATE_PAUSE) {
            g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The button image may have been released by changeState, so it is loaded here on
            // demand before the overlay uses it.
            if (buttonSelectedImage == null) {
                try {

                    buttonSelectedImage = Image.createImage("/graphics/btn02.png");
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
            g.drawImage(buttonSelectedImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
            TextRenderer.drawText(g, "pause", SCREEN_WIDTH / 2, (SCREEN_HEIGHT / 2) - 3, whiteFontImage);
            return;
        }

        switch (screenState) {
        case STATE_MAIN:
            drawMenu(g, screenState);
            break;
        case STATE_PAUSE:
            drawMenu(g, screenState);
            break;
        case STATE_ABOUT:
            drawHeader(g);
            drawAboutText(g);
            break;
        case STATE_INIT:
            // While the intro text is shown the running total is cleared, so both a new game from
            // the menu and New Game from the pause menu start at zero.
            if (totalScore != 0) {
                totalScore = 0;
            }
            drawHeader(g);
            // Puts the viewport at the same horizontal shift that drawLiftUp applies with
            // translate(-15, 0).
            animator.setOffset(-15, 0);
            drawIntroText(g);
            break;
        case STATE_SCORE_CARD:
            drawGlobalScorecard(g);
            break;
        case STATE_LEVEL_SUMMARY:
            drawLevelSummary(g);
            break;
        case STATE_TOP5:
            drawHeader(g);
            drawTop5Table(g);
            break;
        case STATE_HELP:
            drawHeader(g);
            drawControlsText(g);
            break;
        case STATE_SPLASH:
            // The count drops before drawing, so the first frame shows the bar at 19 and a 5 px
            // fill, and the 20th frame shows it full.
            animFrames--;
            drawLoadingBar(g);
            break;
        case STATE_INTRO:
            if (soundOn) {
                // The player is made on the first intro frame. Once started, its state leaves
                // PREFETCHED, so start is not called again. Under MMAPI a player that reaches the
                // end of its media returns to PREFETCHED, so the music restarts on the next frame.
                if (player == null) {
                    playSound("/sound/intro.mid");

                }
                if (player.getState() == Player.PREFETCHED) {
                    try {
                        player.start();
                    }
                    catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            drawIntroImage(g);
            break;
        case STATE_ASK_SUBMIT:
            if (!menuLoaded) {
                loadMenuAssets();
            }
            drawHeader(g);
            drawSubmitPrompt(g);
            break;
        case STATE_COUNTRY_SELECT:
            if (!menuLoaded) {
                loadMenuAssets();
            }
            g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawCountrySelect(g);
            break;
        case STATE_COVER_RISE:
            drawCoverRise(g);
            break;
        case STATE_FADE_OUT:
            drawFadeOut(g);
            break;
        case STATE_CHOOSE_COVER:
            drawCoverChoice(g);
            break;
        case STATE_COVER_SWAP:
            drawCoverSwap(g);
            break;
        case STATE_LIFT_UP:
            drawLiftUp(g);
            break;
        case STATE_HIDE_CARDS:
            drawCovers(g);
            break;
        case STATE_INIT_CARDS:
            drawCardsPreview(g);
            break;
        case STATE_CARD_FLIP_OUT:
            drawCardFlipOut(g);
            // drawCardFlipOut counts revealCount down past the last cover to -1; the check runs
            // here so the fade begins once every cover has landed. revealCount goes back to 0 so
            // the next level's preview starts at its first phase.
            if (revealCount == -1) {
                screenState = STATE_FADE_OUT;
                animFrames = 10;
                revealCount = 0;
            }
            break;
        case STATE_REVEAL:
            drawReaction(g);
            break;
        case STATE_GAME_OVER:
            drawLevelSummary(g);
            if (goImage == null) {
                try {
                    goImage = Image.createImage("/graphics/go.png");
                }
                catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
            // The game over banner is drawn on top of the level summary scores.
            g.drawImage(goImage, SCREEN_WIDTH / 2, 60 - 8, Graphics.HCENTER | Graphics.TOP);
            break;
        case STATE_SPLASH_IMAGE:
            drawSplash(g);
            break;
        }

    }

    /**
     * Draws the reveal scene for the chosen cover's type and ends the level when the 85-frame
     * count runs out. Phases are chosen from animFrames >> 3, that is frames divided by 8. For
     * REVEAL_U, frame 0 shows from 85 to 72, frame 1 from 71 to 64, frame 2 from 63 to 48, and the
     * overlay from 55 down. The big cover is drawn over the scene for the first five frames, then
     * the border on top of all.
     */
    private void drawReaction(Graphics g) {
        g.drawImage(showBgImage, 88, 0, Graphics.TOP | Graphics.HCENTER);
        // Starts the prefetched sound on the sixth drawn frame, since the count starts at 85 and
        // drops after each draw.
        if (animFrames == 80) {
            if (soundOn) {
                if (player != null) {
                    try {
                        player.start();
                    }
                    catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        switch (shuffleTask.positions[selectedCover]) {
        case REVEAL_U:
            if (animFrames >> 3 > 8) {
                g.drawImage(reactionFrames[0], 45, 42, Graphics.TOP | Graphics.LEFT);
            }
            else {
                if (animFrames >> 3 > 7) {
                    g.drawImage(reactionFrames[1], 44, 42 + 1, Graphics.TOP | Graphics.LEFT);
                }
                else if (animFrames >> 3 > 5) {
                    g.drawImage(reactionFrames[2], 45, 42, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (animFrames >> 3 < 7) {
                g.drawImage(reactionOverlay, 68, 85, Graphics.TOP | Graphics.LEFT);

            }
            break;
        case REVEAL_D:
            if (animFrames >> 3 > 8) {
                g.drawImage(reactionFrames[0], 45, 42, Graphics.TOP | Graphics.LEFT);
            }
            else {
                if (animFrames >> 3 > 7) {
                    g.drawImage(reactionFrames[1], 45, 42, Graphics.TOP | Graphics.LEFT);
                }
                else if (animFrames >> 3 > 5) {
                    g.drawImage(reactionFrames[2], 45, 42, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (animFrames >> 3 < 7) {
                g.drawImage(reactionOverlay, 72, 93, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case REVEAL_R:
            if (animFrames >> 3 > 8) {
                g.drawImage(reactionFrames[0], 45, 156, Graphics.BOTTOM | Graphics.LEFT);
            }
            else {
                if (animFrames >> 3 > 7) {
                    g.drawImage(reactionFrames[1], 45, 155, Graphics.BOTTOM | Graphics.LEFT);
                }
                else if (animFrames >> 3 > 6) {
                    g.drawImage(reactionFrames[2], 45, 155, Graphics.BOTTOM | Graphics.LEFT);

                }
                else if (animFrames >> 3 > 5) {
                    g.drawImage(reactionFrames[2], 45, 155, Graphics.BOTTOM | Graphics.LEFT);

                }

            }
            if (animFrames >> 3 < 6) {
                // The last figure image slides right 2 px per frame, from x 47 at count 47 to x
                // 139 at count 1. Further overlays appear below 40, 32 and 24 frames, so they pile
                // up.
                g.drawImage(reactionFrames[2], 141 - (animFrames << 1), 155, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(reactionOverlay, 63, 95, Graphics.TOP | Graphics.LEFT);
            }
            if (animFrames >> 3 < 5) {
                g.drawImage(reactionOverlay, 63 + 10, 95 + 10, Graphics.TOP | Graphics.LEFT);
            }
            if (animFrames >> 3 < 4) {
                g.drawImage(reactionOverlay, 63 + 30, 95, Graphics.TOP | Graphics.LEFT);
            }
            if (animFrames >> 3 < 3) {
                g.drawImage(reactionOverlay, 63 + 50, 95 + 10, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case REVEAL_BOMB1:
            if (animFrames >> 3 > 8) {
                g.drawImage(reactionFrames[0], 88, 155, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else {
                if (animFrames >> 3 > 7) {
                    g.drawImage(reactionFrames[1], 128, 155, Graphics.BOTTOM | Graphics.RIGHT);
                }
                else if (animFrames >> 3 > 6) {
                    g.drawImage(reactionFrames[0], 88, 155, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else if (animFrames >> 3 > 5) {
                    g.drawImage(reactionFrames[2], 45, 155, Graphics.BOTTOM | Graphics.LEFT);
                }
                else if (animFrames >> 3 > 4) {
                    g.drawImage(reactionFrames[0], 88, 155, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else if (animFrames >> 3 > 3) {
                    g.drawImage(reactionFrames[3], 45, 155, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            if (animFrames >> 3 < 5) {
                g.drawImage(reactionOverlay, 45, 42, Graphics.TOP | Graphics.LEFT);

            }
            break;
        case REVEAL_L:
            if (animFrames >> 3 > 8) {
                g.drawImage(reactionFrames[0], 45, 155, Graphics.BOTTOM | Graphics.LEFT);
            }
            else {
                if (animFrames >> 3 > 7) {
                    g.drawImage(reactionFrames[1], 46, 155, Graphics.BOTTOM | Graphics.LEFT);
                }
                else if (animFrames >> 3 > 6) {
                    g.drawImage(reactionFrames[2], 45, 42, Graphics.TOP | Graphics.LEFT);

                }
                else if (animFrames >> 3 > 4) {
                    g.drawImage(reactionFrames[3], 45, 42, Graphics.TOP | Graphics.LEFT);

                }
            }
            if (animFrames >> 3 < 6) {
                g.drawImage(reactionOverlay, 68, 92, Graphics.TOP | Graphics.LEFT);
            }
            break;
        case REVEAL_BOMB0:
            if (animFrames >> 3 > 8) {
                g.drawImage(reactionFrames[0], 52, 155, Graphics.BOTTOM | Graphics.LEFT);
            }
            else if (animFrames >> 3 > 7) {
                g.drawImage(reactionFrames[1], 58, 42, Graphics.TOP | Graphics.LEFT);
            }
            else if (animFrames >> 3 > 6) {
                g.drawImage(reactionFrames[0], 81, 155, Graphics.BOTTOM | Graphics.LEFT);
            }
            else if (animFrames >> 3 > 5) {
                g.drawImage(reactionFrames[1], 58, 42, Graphics.TOP | Graphics.LEFT);
            }
            else if (animFrames >> 3 > 4) {
                g.drawImage(reactionFrames[0], 49, 155, Graphics.BOTTOM | Graphics.LEFT);
            }
            else {
                if (animFrames >> 3 < 5) {
                    // Final phase below 40 frames: the figure falls 2 px per frame, from y 53 at
                    // count 39 to y 129 at count 1.
                    g.drawImage(reactionFrames[2], 42, 131 - (animFrames << 1), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(reactionOverlay, 42, 45, Graphics.TOP | Graphics.LEFT);
                }
            }
            break;
        }
        if (animFrames > 80) {
            // y = animFrames * 16 - 1317 moves the big cover up 16 px per frame: y 43 at 85, y -21
            // at 81, after which it is no longer drawn.
            g.drawImage(coverBigImage, 45, (animFrames << 4) - 1317, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(borderImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        animFrames--;
        if (animFrames == 0) {
            // Only REVEAL_U counts as a win. It leads to the summary, or to game over after level
            // 4. Any other type ends the game with levelScore zeroed, so the addition below adds
            // nothing for a loss.
            if (shuffleTask.positions[selectedCover] == REVEAL_U) {
                screenState = STATE_LEVEL_SUMMARY;
                // the last level ends the game
                if (level == 4) {
                    screenState = STATE_GAME_OVER;
                }
            }
            else {
                screenState = STATE_GAME_OVER;
                levelScore = 0;
            }
            // Reveal images are released and the player closed so the next reveal loads its own
            // set.
            reactionFrames = null;
            reactionOverlay = null;
            coverBigImage = null;
            borderImage = null;
            animator.setOffset(-15, 0);

            selectedCover = 0;
            totalScore += levelScore;
            borderImage = null;
            if (player != null) {
                player.close();
                player = null;
            }
        }

    }

    /**
     * Lowers the tiles and their lifts into place over 30 frames; the whole scene is shifted 15 px
     * left by the translate. Odd tile indices form the upper row (count (level + 2) >> 1) and even
     * ones the lower row (count (level + 3) >> 1); level 1 gives tile 1 above and tiles 0 and 2
     * below. Each y is reduced by animFrames * 4, so each frame moves every tile 4 px down, and
     * firstBgImage is drawn last so it masks their lower parts.
     */
    private void drawLiftUp(Graphics g) {
        g.translate(-15, 0);
        g.drawImage(showBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int lifts = 0; lifts < (level + 2) >> 1; lifts++) {
            g.drawImage(liftImage, tileStartX + ((lifts << 1) + 1) * 35, 160 - (animFrames << 2), Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(tileImages[(lifts << 1) + 1], tileStartX + ((lifts << 1) + 1) * 35, 150 - (animFrames << 2), Graphics.BOTTOM | Graphics.HCENTER);
        }
        for (int lifts = 0; lifts < (level + 3) >> 1; lifts++) {
            g.drawImage(liftImage, tileStartX + (lifts << 1) * 35, 180 - (animFrames << 2), Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(tileImages[lifts << 1], tileStartX + (lifts << 1) * 35, 170 - (animFrames << 2), Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.drawImage(firstBgImage, 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
        animFrames--;
        // The level begins with 1500 points, which drawCoverChoice then counts down by one each
        // frame.
        if (animFrames == 0) {
            // shuffled and midlet.shuffleOver are cleared here so the following fade leads to the
            // cover rise, and drawCovers waits for the new shuffle to finish.
            screenState = STATE_INIT_CARDS;
            shuffled = false;
            levelScore = 1500;
            midlet.shuffleOver = false;
        }

    }

    /**
     * Opens a horizontal band from the screen centre over the shuffle scene: its height is 10 *
     * (10 - animFrames), 0 at count 10 and 90 at count 1. When the count ends the shuffle is
     * started on a new thread, with a setInterval value that drops from 1000 at level 1 to 150 at
     * level 4.
     */
    private void drawCoverRise(Graphics g) {
        g.setClip(0, SCREEN_HEIGHT / 2 - 5 * (10 - animFrames), SCREEN_WIDTH, 10 * (10 - animFrames));
        drawCovers(g);
        animFrames--;
        if (animFrames == 0) {
            screenState = STATE_HIDE_CARDS;
            //Setting difficulty of game
            switch (level) {
            case 1:
                shuffleTask.setInterval(1000);
                break;
            case 2:
                shuffleTask.setInterval(500);
                break;
            case 3:
                shuffleTask.setInterval(250);
                break;
            case 4:
                shuffleTask.setInterval(150);
                break;
            }
            //Reshuffle board
            new Thread(shuffleTask).start();

        }
    }

    /**
     * Choice screen: levelScore drops each frame and reaching 0 ends the game without a reveal.
     * The first ten frames open a clip band from the centre; for example at count 9 its height is
     * 1 * 208 / 10 = 20. Covers sit on the tile positions with 35 px spacing, upper row odd and
     * lower row even. The score HUD subtracts g.getTranslateX() so it stays fixed while the scene
     * scrolls with the flag.
     */
    private void drawCoverChoice(Graphics g) {
        levelScore--;
        if (levelScore == 0) {
            screenState = STATE_GAME_OVER;
        }
        if (animFrames != 0) {
            animFrames--;
            g.setClip(0, SCREEN_HEIGHT / 2 - (10 - animFrames) * SCREEN_HEIGHT / 20, SCREEN_WIDTH, (10 - animFrames) * SCREEN_HEIGHT / 10);
        }
        // Places the flag centred over the cover at selectedCover.
        animator.setImage(flagImage, tileStartX + selectedCover * 35 - (flagImage.getWidth() >> 1), 30);
        // The viewport offset is derived from where the flag now is, so the scene follows the
        // selected cover.
        int[] offset = animator.computeCenterOffset();
        animator.scrollUniform(g, 2, offset[0], offset[1]);
        g.drawImage(showBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int lifts = 0; lifts < (level + 2) >> 1; lifts++) {
            g.drawImage(coverButtonImages[0], tileStartX + ((lifts << 1) + 1) * 35, 155, Graphics.BOTTOM | Graphics.HCENTER);
        }
        for (int lifts = 0; lifts < (level + 3) >> 1; lifts++) {
            g.drawImage(coverButtonImages[1], tileStartX + (lifts << 1) * 35, 175, Graphics.BOTTOM | Graphics.HCENTER);
        }
        animator.paintImage(g);
        g.drawImage(firstBgImage, 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(questionImage, (SCREEN_WIDTH / 2) - g.getTranslateX(), 5, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(tsImage, 0 - g.getTranslateX(), 203, Graphics.BOTTOM | Graphics.LEFT);
        TextRenderer.drawText(g, "" + levelScore, 65 - g.getTranslateX(), 191, blackFontImage);
        TextRenderer.drawText(g, "" + totalScore, 160 - g.getTranslateX(), 191, blackFontImage);

    }

    /**
     * Closes two black bars from top and bottom, each 208 * (10 - animFrames) / 20 high: 52 px at
     * count 5 and 104 px at count 0, where they meet. The count runs down to -1 so that the fully
     * black frame at 0 is still drawn before the state changes.
     */
    private void drawFadeOut(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT * (10 - animFrames) / 20);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setClip(0, SCREEN_HEIGHT - SCREEN_HEIGHT * (10 - animFrames) / 20, SCREEN_WIDTH, SCREEN_HEIGHT * (10 - animFrames) / 20);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        animFrames--;
        if (animFrames == -1) {
            if (!shuffled) {
                screenState = STATE_COVER_RISE;
                coverStartX = (SCREEN_WIDTH - (level + 1) * 30) / 2;
            }
            else {
                screenState = STATE_CHOOSE_COVER;
                // + binds before >>, so this is (level + 2) >> 1, the middle cover: 1 of 3 at
                // level 1, 3 of 6 at level 4.
                selectedCover = level + 2 >> 1;
            }
            animFrames = 10;
        }
    }

    /**
     * Drops the covers onto the tiles one at a time from the highest index down, five frames each.
     * Covers with an index above revealCount are drawn resting. The one at revealCount falls from
     * y 155 - 32 * animFrames, 27 px at count 4 and 155 at count 0. Odd indices go to the upper
     * row and even ones to the lower row.
     */
    private void drawCardFlipOut(Graphics g) {
        animator.scrollByKeys(g, 1, 0, 1);
        animFrames--;
        g.drawImage(showBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int lifts = 0; lifts < (level + 2) >> 1; lifts++) {
            g.drawImage(tileImages[(lifts << 1) + 1], tileStartX + ((lifts << 1) + 1) * 35, 150, Graphics.BOTTOM | Graphics.HCENTER);
            if (revealCount < (lifts << 1) + 1) {
                g.drawImage(coverButtonImages[0], tileStartX + ((lifts << 1) + 1) * 35, 155, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if ((revealCount & 1) == 1) {
            g.drawImage(coverButtonImages[0], tileStartX + revealCount * 35, 155 - (animFrames << 5), Graphics.BOTTOM | Graphics.HCENTER);
        }
        for (int lifts = 0; lifts < (level + 3) >> 1; lifts++) {
            g.drawImage(tileImages[lifts << 1], tileStartX + (lifts << 1) * 35, 170, Graphics.BOTTOM | Graphics.HCENTER);
            if (revealCount < lifts << 1) {
                g.drawImage(coverButtonImages[1], tileStartX + (lifts << 1) * 35, 175, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if ((revealCount & 1) == 0) {
            g.drawImage(coverButtonImages[1], tileStartX + revealCount * 35, 175 - (animFrames << 5), Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.drawImage(firstBgImage, 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
        if (animFrames == 0) {
            // The next cover starts; once revealCount passes 0 it becomes -1 and paint starts the
            // fade.
            animFrames = 5;
            revealCount--;
        }
    }

    /**
     * Shows the uncovered tiles while the viewport scrolls in two phases, with revealCount as the
     * phase flag: phase 0 uses a final argument of 1 and phase 1 uses 2. Each phase ends when
     * scrollByKeys returns true. After the second phase the flip-out starts at the last tile
     * index, level + 1, with 5 frames per cover.
     */
    private void drawCardsPreview(Graphics g) {
        if (revealCount == 0) {
            if (animator.scrollByKeys(g, 1, 0, 1)) {
                revealCount++;
            }
        }
        else {
            if (animator.scrollByKeys(g, 1, 0, 2)) {
                animFrames = 5;
                screenState = STATE_CARD_FLIP_OUT;
                revealCount = level + 1;
            }
        }
        g.drawImage(showBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int lifts = 0; lifts < (level + 2) >> 1; lifts++) {
            g.drawImage(tileImages[(lifts << 1) + 1], tileStartX + ((lifts << 1) + 1) * 35, 150, Graphics.BOTTOM | Graphics.HCENTER);
        }
        for (int lifts = 0; lifts < (level + 3) >> 1; lifts++) {
            g.drawImage(tileImages[lifts << 1], tileStartX + (lifts << 1) * 35, 170, Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.drawImage(firstBgImage, 0, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Idle frame of the shuffle: covers alternate between y 114 (even index) and 62 (odd index),
     * 30 px apart. Black bands above y 50 and from y 158 mask everything outside the play strip.
     */
    private void drawCovers(Graphics g) {
        drawBackground(g);
        for (int cards = 0; cards < (level + 2); cards++) {
            g.drawImage(coverImage, coverStartX + cards * 30, 114 - (cards & 1) * 52, Graphics.TOP | Graphics.HCENTER);
        }
        // Both indices off 6 means ShuffleTask has posted a swap pair; drawCoverSwap animates it
        // over three frames.
        if (shuffleTask.currentIndex != 6 && shuffleTask.targetIndex != 6) {
            screenState = STATE_COVER_SWAP;
            animFrames = 3;
        }
        // The shuffle is done once it is idle (both indices back at 6) and midlet.shuffleOver
        // is set; drawLiftUp clears that flag when the level starts. The non-short-circuit & reads
        // all three every frame.
        if (shuffleTask.currentIndex == 6 & shuffleTask.targetIndex == 6 & midlet.shuffleOver) {
            screenState = STATE_FADE_OUT;
            animFrames = 10;
            shuffled = true;
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, 50);
        g.fillRect(0, 158, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    private void drawSubmitPrompt(Graphics g) {
        // The message is set again on every frame before drawing, since several screens share the
        // one TextRenderer.
        textRenderer.setMessage("", "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)", INSTRUCTIONS_LINE_SIZE);
        textRenderer.drawMessage(g, 80, 10, 8, yellowFontImage, yellowFontImage);
        // Labels sit over the soft keys: the left one is "Yes" and the right one is "No", matching
        // the ASK_SUBMIT key handling.
        TextRenderer.drawTextCentered(g, "Yes", 30, SCREEN_HEIGHT - 28, yellowFontImage);
        TextRenderer.drawTextCentered(g, "No", 155, SCREEN_HEIGHT - 28, yellowFontImage);

    }

    private void drawGlobalScorecard(Graphics g) {
        drawHeader(g);
        textRenderer.setMessage("Global Scorecard", "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility", INSTRUCTIONS_LINE_SIZE);
        textRenderer.drawMessage(g, 90, 10, 10, whiteFontImage, yellowFontImage);
        // "Continue" over the left soft key starts the network fetch; "Back" over the right
        // returns to the main menu.
        TextRenderer.drawTextCentered(g, "Continue", 40, SCREEN_HEIGHT - 28, yellowFontImage);
        TextRenderer.drawTextCentered(g, "Back", 155, SCREEN_HEIGHT - 28, yellowFontImage);
    }


    /**
     * Shared by the level summary and game over screens; the scores drawn are the values left by
     * drawReaction.
     */
    private void drawLevelSummary(Graphics g) {
        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(goNImage, 88, 40, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x941FCE);
        g.fillRect(30, 80, 116, 15);
        g.fillRect(30, 100, 116, 15);
        TextRenderer.drawText(g, " Level Score: " + levelScore, 88, 85, blackFontImage);
        TextRenderer.drawText(g, " Total Score: " + totalScore, 88, 105, blackFontImage);
    }


    private void drawIntroText(Graphics g) {
        textRenderer.setMessage("", "You are invited to a reality TV show. But here, instead of money you get a kiss form a hottie.", INSTRUCTIONS_LINE_SIZE);
        g.drawImage(joystickImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT - 5, Graphics.BOTTOM | Graphics.HCENTER);
        textRenderer.drawMessage(g, 75, 10, 8, yellowFontImage, yellowFontImage);
    }

    /**
     * Acts on the highlighted pause item. Submit and New Game clear the pause flag themselves
     * before leaving the play state.
     */
    private void activatePauseItem() {
        switch (pauseMenuIndex)
        {
        case PAUSE_ITEM_SUBMIT:
            midlet.paused = false;
            screenState = STATE_ASK_SUBMIT;
            break;
        case PAUSE_ITEM_CONTINUE:
            // Restores the exact frame count, so an interrupted animation resumes where it
            // stopped. midlet.paused stays set, so paint keeps showing the overlay until
            // the right soft key clears it.
            screenState = savedState;
            animFrames = savedFrames;
            break;
        case PAUSE_ITEM_NEW:
            midlet.paused = false;
            // Going through STATE_INIT means totalScore is zeroed by paint, and FIRE there
            // restarts at level 1.
            screenState = STATE_INIT;
            break;
        case PAUSE_ITEM_EXIT:
            try {
                midlet.destroyApp(true);
            }
            catch (MIDletStateChangeException ex) {
                ex.printStackTrace();
            }
            break;

        }
    }

    private void activateMainItem() {
        switch (mainMenuIndex) {
        case MENU_ITEM_START:
            screenState = STATE_INIT;
            break;
        case MENU_ITEM_HELP:
            screenState = STATE_HELP;
            break;
        case MENU_ITEM_SOUND:
            // The label names what selecting the item will do next: with sound on it reads "Sound
            // OFF".
            soundOn = !soundOn;
            if (soundOn) {
                mainMenuItems[MENU_ITEM_SOUND] = "Sound  OFF";
            }
            else {
                mainMenuItems[MENU_ITEM_SOUND] = "Sound  ON";
            }
            break;
        case MENU_ITEM_TOP5:
            screenState = STATE_TOP5;
            break;
        case MENU_ITEM_SCORE_CARD:
            screenState = STATE_SCORE_CARD;
            break;
        case MENU_ITEM_ABOUT:
            screenState = STATE_ABOUT;
            break;
        case MENU_ITEM_EXIT:
            try {
                midlet.destroyApp(true);
            }
            catch (MIDletStateChangeException ex) {
                ex.printStackTrace();
            }
            break;
        }
    }

    /**
     * Background plus centred logo, the common top for menu and text screens.
     */
    private void drawHeader(Graphics g) {
        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(logoImage, SCREEN_WIDTH / 2, 10, Graphics.HCENTER | Graphics.TOP);
    }

    private void drawBackground(Graphics g) {
        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawAboutText(Graphics g) {
        g.drawImage(joystickImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT - 5, Graphics.BOTTOM | Graphics.HCENTER);
        textRenderer.setMessage("", "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.koralo.example. What r u waiting for? Get Hooked!", INSTRUCTIONS_LINE_SIZE);
        textRenderer.drawMessage(g, 75, 10, 8, yellowFontImage, yellowFontImage);
    }

    private void drawControlsText(Graphics g) {
        g.drawImage(joystickImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT - 5, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(0xFFCC00);
        g.drawRect(10, 80, 156, 100);
        textRenderer.setMessage("", "Use the joystick or mobile keypad (4/6) to make your choice", INSTRUCTIONS_LINE_SIZE);
        textRenderer.drawMessage(g, 75, 10, 8, yellowFontImage, yellowFontImage);
    }

    /**
     * Creates a new player for a resource and leaves it prefetched so that a later start begins
     * without delay; callers start it themselves. The content type comes from the last four
     * characters of the path: ".mid" maps to audio/midi and ".wav" to audio/x-wav.
     */
    private void playSound(String soundPath) {
        // A reveal left through the pause menu never closes its player, so it is closed here.
        if (player != null) {
            player.close();
        }
        player = null;
        // The stream is passed to Manager.createPlayer, which reads the data from it.
        InputStream is = getClass().getResourceAsStream(soundPath);
        try {
            if (soundPath.substring(soundPath.length() - 4, soundPath.length()).equals(".mid")) {
                player = Manager.createPlayer(is, "audio/midi");
            }
            else {
                if (soundPath.substring(soundPath.length() - 4, soundPath.length()).equals(".wav")) {
                    player = Manager.createPlayer(is, "audio/x-wav");
                }
            }
            player.realize();
            player.prefetch();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Table of the five best entries from the midlet's static scores and playerNames arrays, read
     * by index 0 to 4. Rows are 17 px apart starting at y 112, names at x 52 and scores at x 132.
     */
    private void drawTop5Table(Graphics g) {

        g.setColor(0xFFFFFF);
        g.drawRect(32, 74, 116, 127);

        g.fillRect(33, 90, 114, 1);
        g.fillRect(33, 105, 114, 1);
        g.fillRect(88, 90, 1, 110);

        for (int i = 0; i < 5; i++) {
            TextRenderer.drawText(g, ScreenKiss_N60.scores[i] + "", SCREEN_WIDTH - 44, 92 + 17 * i + 20, whiteFontImage);
        }

        for (int i = 0; i < 5; i++) {
            TextRenderer.drawText(g, ScreenKiss_N60.playerNames[i], 52, 92 + 17 * i + 20, whiteFontImage);
        }

        TextRenderer.drawText(g, "Name", 60, 95, whiteFontImage);
        TextRenderer.drawText(g, "Score", 88 + 32, 95, whiteFontImage);
        TextRenderer.drawText(g, "TOP 5", 88, 79, whiteFontImage);

    }

    private void drawCountrySelect(Graphics g) {

        TextRenderer.drawText(g, "select your country", 88, 10, whiteFontImage);

        for (int i = 0; i < 15; i++) {
            // Only 15 letters fit. From index 15 on, the strip slides so the selected letter stays
            // in slot 14 at x 158; at letterIndex 25 it shows l to z.
            if (letterIndex < 15) {
                if (i == letterIndex) {
                    TextRenderer.drawText(g, alphabet[i], 18 + (10 * i), 30, whiteFontImage);
                }
                else {
                    TextRenderer.drawText(g, alphabet[i], 18 + (10 * i), 30, blackFontImage);
                }
            }
            else {
                if (i == 14) {
                    TextRenderer.drawText(g, alphabet[i + (letterIndex - 14)], 18 + (10 * i), 30, whiteFontImage);
                }
                else {
                    TextRenderer.drawText(g, alphabet[i + (letterIndex - 14)], 18 + (10 * i), 30, blackFontImage);
                }
            }
        }

        // Countries of the current letter run down the screen 10 px apart; the selected one uses
        // the white font and the rest the black one.
        for (int i = 0; i < countries[letterIndex].length; i++) {
            if (i == countryIndex) {
                TextRenderer.drawText(g, countries[letterIndex][i], 88, 50 + (10 * i), whiteFontImage);
            }
            else {
                TextRenderer.drawText(g, countries[letterIndex][i], 88, 50 + (10 * i), blackFontImage);
            }
        }
    }

    /**
     * Draws the main or pause menu depending on newState, loading menu images first if changeState
     * released them. Items are buttons 20 px apart from y 69, with the text 6 px lower. The
     * highlighted item gets the selected button and the cursor at the left edge. In the pause menu
     * the cursor image is also drawn centred behind every item.
     */
    private void drawMenu(Graphics g, int newState) {
        if (!menuLoaded) {
            loadMenuAssets();
        }
        drawHeader(g);
        if (newState == STATE_MAIN) {
            for (int i = 0; i < mainMenuItems.length; i++) {
                if (i == mainMenuIndex) {
                    g.drawImage(buttonSelectedImage, SCREEN_WIDTH / 2, 69 + (20 * i), Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(cursorImage, 6, 72 + (20 * i), Graphics.TOP | Graphics.LEFT);
                }
                else {
                    g.drawImage(buttonImage, SCREEN_WIDTH / 2, 69 + (20 * i), Graphics.TOP | Graphics.HCENTER);
                }
                TextRenderer.drawText(g, mainMenuItems[i], SCREEN_WIDTH / 2, 69 + (20 * i) + 6, whiteFontImage);
            }
        }
        else
        {
            for (int i = 0; i < pauseMenuItems.length; i++) {
                g.drawImage(cursorImage, SCREEN_WIDTH / 2, 70 + (20 * i), Graphics.TOP | Graphics.HCENTER);
                if (i == pauseMenuIndex) {
                    g.drawImage(buttonSelectedImage, SCREEN_WIDTH / 2, 69 + (20 * i), Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(cursorImage, 6, 72 + (20 * i), Graphics.TOP | Graphics.LEFT);
                }
                else {
                    g.drawImage(buttonImage, SCREEN_WIDTH / 2, 69 + (20 * i), Graphics.TOP | Graphics.HCENTER);
                }
                TextRenderer.drawText(g, pauseMenuItems[i], SCREEN_WIDTH / 2, 69 + (20 * i) + 6, whiteFontImage);
            }

        }
    }

    /**
     * Fill width is 5 * (20 - animFrames), reaching 100 px at count 0, which just fits inside the
     * 101 px outline. The count drops in paint, not here. At 0 the splash image follows for 15
     * frames and the loading image is released.
     */
    private void drawLoadingBar(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (loadingImage != null) {
            g.drawImage(loadingImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0, 0, 0);
        g.drawRect(37, 197, 101, 9);

        g.setColor(0xFF0000);
        g.fillRect(38, 198, 5 * (20 - animFrames), 8);
        if (animFrames == 0) {
            screenState = STATE_SPLASH_IMAGE;
            animFrames = 15;
            loadingImage = null;

        }

    }

    /**
     * Shows the startup image for 15 frames, then hands over to the intro and drops the image.
     */
    private void drawSplash(Graphics g) {
        if (splashImage != null) {
            g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        animFrames--;
        if (animFrames == 0) {
            screenState = STATE_INTRO;
            splashImage = null;

        }

    }

    private void drawIntroImage(Graphics g) {
        if (introImage != null) {
            g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Changes the current screenState and deallocates
     * previous memory.
     * @param newState
     */
    public final void changeState(int newState) {
        // Font images are not released here, so the pause overlay and text screens keep their
        // fonts; the loaded flags are cleared so drawMenu and the submit screens reload their
        // images on the next paint.
        screenState = newState;
        bgImage = null;
        logoImage = null;
        joystickImage = null;
        cursorImage = null;
        buttonImage = buttonSelectedImage = null;
        tileImages = null;
        coverButtonImages = null;
        goNImage = tsImage = showBgImage = coverImage = firstBgImage = liftImage = flagImage = questionImage = null;
        if (player != null) {
            player.close();
            player = null;
        }
        menuLoaded = gameLoaded = false;
    }

    /**
     * Loads the menu image group. menuLoaded is set even when a load throws, so a failed image is
     * not retried until changeState clears the flag.
     */
    private void loadMenuAssets() {
        try {

            buttonImage = Image.createImage("/graphics/btn01.png");
            buttonSelectedImage = Image.createImage("/graphics/btn02.png");
            logoImage = Image.createImage("/graphics/logo.png");
            blackFontImage = Image.createImage("/text/blackMenu.png");
            whiteFontImage = Image.createImage("/text/whiteMenu.png");
            yellowFontImage = Image.createImage("/text/yellowHelp.png");
            cursorImage = Image.createImage("/graphics/btn.png");
            joystickImage = Image.createImage("/graphics/joystick.png");
            bgImage = Image.createImage("/graphics/bg.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();

        }
        menuLoaded = true;
    }

    /**
     * Loads the game image group. tileImages holds six entries, the most a level uses at level 4,
     * read from files named "<n>_b.png". The viewport's content size is taken from the show
     * background once it has loaded.
     */
    private void loadGameAssets() {

        tileImages = new Image[6];
        coverButtonImages = new Image[2];
        try {
            questionImage = Image.createImage("/graphics/q.png");
            flagImage = Image.createImage("/graphics/flag.png");
            liftImage = Image.createImage("/graphics/Lift.png");
            firstBgImage = Image.createImage("/graphics/first_bg.png");
            coverImage = Image.createImage("/graphics/cover.png");
            showBgImage = Image.createImage("/graphics/show_bg.png");
            coverButtonImages[0] = Image.createImage("/graphics/cover_b0.png");
            coverButtonImages[1] = Image.createImage("/graphics/cover_b1.png");
            tsImage = Image.createImage("/graphics/ts.png");
            goNImage = Image.createImage("/graphics/goN.png");
            bgImage = Image.createImage("/graphics/bg.png");
            for (int types = 0; types < 6; types++) {
                tileImages[types] = Image.createImage("/graphics/" + types + "_b.png");
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();

        }
        animator.setContentSize(showBgImage.getWidth(), showBgImage.getHeight());
        gameLoaded = true;
    }

    /**
     * Animates one swap from ShuffleTask over three frames, counting 3, 2, 1, while the other
     * covers stay at their idle spots. The two covers at currentIndex and targetIndex take fixed
     * offsets per frame. Which path they take depends on whether they are neighbours (target one
     * above current) and, for neighbours, whether the target index is even. Other pairs move 20 px
     * per frame, one left and one right.
     */
    private void drawCoverSwap(Graphics g) {
        drawBackground(g);

        for (int cards = 0; cards < (level + 2); cards++) {
            if (cards == shuffleTask.targetIndex || cards == shuffleTask.currentIndex) {
                if (shuffleTask.targetIndex - shuffleTask.currentIndex == 1) {
                    if ((shuffleTask.targetIndex & 1) == 0) {
                        if (shuffleTask.currentIndex != cards) {
                            switch (animFrames) {
                            case 1:
                                g.drawImage(coverImage, coverStartX + cards * 30 - 28, 104 - (cards & 1) * 52 - 2, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 2:
                                g.drawImage(coverImage, coverStartX + cards * 30 - 23, 104 - (cards & 1) * 52, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 3:
                                g.drawImage(coverImage, coverStartX + cards * 30 - 8, 119 - (cards & 1) * 52, Graphics.TOP | Graphics.HCENTER);
                                break;
                            }
                        }
                        else {

                            switch (animFrames) {
                            case 1:
                                g.drawImage(coverImage, coverStartX + cards * 30 + 28, 104 - (cards & 1) * 52 + 39, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 2:
                                g.drawImage(coverImage, coverStartX + cards * 30 + 22, 104 - (cards & 1) * 52 + 20, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 3:
                                g.drawImage(coverImage, coverStartX + cards * 30 + 8, 109 - (cards & 1) * 52, Graphics.TOP | Graphics.HCENTER);
                                break;
                            }
                        }
                    }
                    else {
                        if (shuffleTask.currentIndex != cards) {
                            switch (animFrames) {
                            case 1:
                                g.drawImage(coverImage, coverStartX + cards * 30 - 2, 153 - (cards & 1) * 52, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 2:
                                g.drawImage(coverImage, coverStartX + cards * 30 + 2, 104 - (cards & 1) * 52 + 34, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 3:
                                g.drawImage(coverImage, coverStartX + cards * 30 + 8, 104 - (cards & 1) * 52 + 15, Graphics.TOP | Graphics.HCENTER);
                                break;
                            }
                        }
                        else {
                            switch (animFrames) {
                            case 1:
                                g.drawImage(coverImage, coverStartX + cards * 30 + 12, 104 - (cards & 1) * 52 - 29, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 2:
                                g.drawImage(coverImage, coverStartX + cards * 30 - 7, 104 - (cards & 1) * 52 - 14, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 3:
                                g.drawImage(coverImage, coverStartX + cards * 30 - 8, 104 - (cards & 1) * 52 + 5, Graphics.TOP | Graphics.HCENTER);
                                break;
                            }
                        }
                    }
                }
                else {
                    if (shuffleTask.currentIndex != cards) {
                        switch (animFrames) {
                        case 1:
                            g.drawImage(coverImage, coverStartX + cards * 30 - 40, 104 - (cards & 1) * 52, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 2:
                            g.drawImage(coverImage, coverStartX + cards * 30 - 20, 104 - (cards & 1) * 52 - 5, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 3:
                            g.drawImage(coverImage, coverStartX + cards * 30, 104 - (cards & 1) * 52, Graphics.TOP | Graphics.HCENTER);
                            break;
                        }
                    }
                    else {
                        switch (animFrames) {
                        case 1:
                            g.drawImage(coverImage, coverStartX + cards * 30 + 40, 104 - (cards & 1) * 52 + 20, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 2:
                            g.drawImage(coverImage, coverStartX + cards * 30 + 20, 104 - (cards & 1) * 52 + 25, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 3:
                            g.drawImage(coverImage, coverStartX + cards * 30, 104 - (cards & 1) * 52 + 20, Graphics.TOP | Graphics.HCENTER);
                            break;
                        }
                    }
                }
            }
            else {
                g.drawImage(coverImage, coverStartX + cards * 30, 114 - (cards & 1) * 52, Graphics.TOP | Graphics.HCENTER);

            }
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, 50);
        g.fillRect(0, 158, SCREEN_WIDTH, SCREEN_HEIGHT);

        animFrames--;
        if (animFrames == 0) {
            // The shuffle thread is woken, and both indices are set back to the idle value so
            // drawCovers does not replay this swap.
            shuffleTask.wakeUp();
            screenState = STATE_HIDE_CARDS;
            shuffleTask.targetIndex = shuffleTask.currentIndex = 6;
        }
    }
}
