/*
 * Drives the menu through GameSession, which boots the MIDlet headless, feeds keys to the canvas
 * and reads screenState and private canvas fields after each step. Each test builds its own
 * session and reaches the menu through the intro, so no test relies on another's state. Menu items
 * are reached by their value in mainMenuIndex: 0 leads into a game, 1, 3 and 5 open screens that
 * FIRE leaves, 2 toggles sound and 6 exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuScreensTest {

    @Test
    public void startShowsLoadingBarSplashAndIntroWithItsTuneThenFireOpensTheMenu() throws Exception {
        GameSession game = new GameSession();
        game.state(11);
        game.waitFor(26, 3000);
        assertEquals(Player.STARTED, game.intro().getState());
        game.press(Canvas.FIRE);
        game.state(GameSession.MAIN);
        // Leaving the intro for the menu clears introImage.
        assertNull(game.field("introImage"));
    }

    @Test
    public void menuSelectionWrapsAtBothEndsAndFireOpensTheItem() throws Exception {
        GameSession game = new GameSession().toMenu();
        // From item 0, UP wraps to the last item, 6, and DOWN from there wraps back to 0.
        game.press(Canvas.UP);
        assertEquals(6, game.field("mainMenuIndex"));
        game.press(Canvas.DOWN);
        assertEquals(0, game.field("mainMenuIndex"));
        game.press(Canvas.DOWN);
        game.press(Canvas.FIRE);
        game.state(GameSession.HELP);
    }

    @Test
    public void instructionsAboutAndTopScoreOpenAndFireReturns() throws Exception {
        GameSession game = new GameSession().toMenu();
        int[] items = {1, 3, 5};
        int[] screens = {GameSession.HELP, GameSession.TOP5, GameSession.ABOUT};
        for (int i = 0; i < items.length; i++) {
            // choose already presses FIRE on the item, so the next check sees the opened screen
            // and the FIRE after it leaves that screen.
            game.choose("mainMenuIndex", items[i]);
            game.state(screens[i]);
            game.press(Canvas.FIRE);
            game.state(GameSession.MAIN);
        }
    }

    @Test
    public void soundOffChangesTheLabelAndNoTunePlays() throws Exception {
        GameSession game = new GameSession().toMenu();
        game.choose("mainMenuIndex", 2);
        // Choosing item 2 relabels it; the expected label has two spaces.
        assertEquals("Sound  ON", ((String[]) game.field("mainMenuItems"))[2]);
        game.choose("mainMenuIndex", 0);
        game.press(Canvas.FIRE);
        game.waitFor(GameSession.CHOOSE_COVER, 40000);
        game.press(Canvas.FIRE);
        game.state(GameSession.REVEAL);
        Thread.sleep(1000);
        // A second into the reveal, the tune's player is still only prefetched, not started.
        assertEquals(Player.PREFETCHED, ((Player) game.field("player")).getState());
    }

    @Test
    public void exitInTheMainMenuOrThePauseMenuEndsTheMidlet() throws Exception {
        GameSession game = new GameSession().toMenu();
        // UP wraps to item 6, and FIRE there ends the MIDlet, so the emulator no longer reports it
        // as current.
        game.press(Canvas.UP);
        game.press(Canvas.FIRE);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());

        game = new GameSession().toMenu();
        // Two FIREs go through INIT into the game, where the left soft key pauses; item 3 of the
        // pause menu exits.
        game.press(Canvas.FIRE);
        game.press(Canvas.FIRE);
        game.key(GameSession.LEFT_SOFT_KEY);
        game.state(GameSession.PAUSE);
        game.choose("pauseMenuIndex", 3);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
