/*
 * Plays levels through GameSession and checks the canvas's score fields: levelScore, the static
 * totalScore and level. The tests also jump ahead by writing these fields, setting level to 3 to
 * reach the last level, or levelScore to 3 to let it run out. Shuffle speed is read from the
 * private interval of the canvas's ShuffleTask.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    /**
     * Reads the private long interval of whichever ShuffleTask the canvas currently holds.
     */
    private static long interval(GameSession game) throws Exception {
        java.lang.reflect.Field field = ShuffleTask.class.getDeclaredField("interval");
        field.setAccessible(true);
        return field.getLong(game.field("shuffleTask"));
    }

    @Test
    public void kissesWinLevelsUntilTheFourthEndsTheGameWithTheTotal() throws Exception {
        GameSession game = new GameSession().toMenu();
        game.press(Canvas.FIRE);
        game.state(GameSession.INIT);
        game.press(Canvas.FIRE);
        game.state(GameSession.LIFT_UP);
        game.playLevel(true);
        // The first level shuffles at an interval of 1000; the fourth, checked below, at 150.
        assertEquals(1000, interval(game));
        game.state(GameSession.LEVEL_SUMMARY);
        int first = game.canvas.levelScore;
        // A kiss on the first level scores between 1000 and 1500, and that score alone is the
        // whole total.
        assertTrue(first > 1000 && first < 1500);
        assertEquals(first, KissGameCanvas.totalScore);

        // With level set to 3, the next FIRE starts level 4, and a kiss there ends the game with
        // GAME_OVER instead of a level summary.
        game.canvas.level = 3;
        game.press(Canvas.FIRE);
        assertEquals(4, game.canvas.level);
        game.playLevel(true);
        assertEquals(150, interval(game));
        game.state(GameSession.GAME_OVER);
        assertEquals(first + game.canvas.levelScore, KissGameCanvas.totalScore);
    }

    @Test
    public void aWrongTileOrAnEmptyLevelScoreEndsTheGameAddingNothing() throws Exception {
        GameSession game = new GameSession().toMenu();
        game.press(Canvas.FIRE);
        game.press(Canvas.FIRE);
        game.playLevel(false);
        game.state(GameSession.GAME_OVER);
        assertEquals(0, game.canvas.levelScore);
        assertEquals(0, KissGameCanvas.totalScore);

        // After GAME_OVER, FIRE asks about submitting; the right soft key opens the form and
        // cancel returns to the menu.
        game.press(Canvas.FIRE);
        game.state(GameSession.ASK_SUBMIT);
        game.key(GameSession.RIGHT_SOFT_KEY);
        SubmitScoreForm form = (SubmitScoreForm) game.current();
        game.command(form, form.cancelCommand);
        game.state(GameSession.MAIN);
        game.press(Canvas.FIRE);
        game.press(Canvas.FIRE);
        game.waitFor(GameSession.CHOOSE_COVER, 40000);
        // levelScore falls while the cover is chosen, as the pause test shows, so a value of 3
        // runs out within the one-second wait and ends the game with nothing added.
        game.canvas.levelScore = 3;
        game.waitFor(GameSession.GAME_OVER, 1000);
        assertEquals(0, KissGameCanvas.totalScore);
    }

    @Test
    public void pauseMenuContinuesWhereTheLevelStoppedUnderTheOverlay() throws Exception {
        GameSession game = new GameSession().toMenu();
        game.press(Canvas.FIRE);
        game.press(Canvas.FIRE);
        game.waitFor(GameSession.CHOOSE_COVER, 40000);
        game.key(GameSession.LEFT_SOFT_KEY);
        game.state(GameSession.PAUSE);
        // The pause menu stops levelScore; item 1 goes back to CHOOSE_COVER with the MIDlet still
        // paused and the score unchanged.
        int frozen = game.canvas.levelScore;
        game.choose("pauseMenuIndex", 1);
        game.state(GameSession.CHOOSE_COVER);
        assertTrue(game.midlet.paused);
        Thread.sleep(300);
        assertEquals(frozen, game.canvas.levelScore);

        // In the level the right soft key toggles pause: off lets levelScore fall again, on stops
        // it.
        game.key(GameSession.RIGHT_SOFT_KEY);
        assertFalse(game.midlet.paused);
        Thread.sleep(300);
        assertTrue(game.canvas.levelScore < frozen);
        game.key(GameSession.RIGHT_SOFT_KEY);
        assertTrue(game.midlet.paused);
    }
}
