/*
 * Exercises the score form and the record that holds the local top five. The sessions share one
 * temporary home and a proxy port with nothing behind it, so stores written with --rms file
 * outlive a session and every online submission fails. Each test reaches the form by ending a game
 * with a chosen total: the right soft key goes straight to the form, the left one through the
 * country choice.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScoreFormTest {

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void hostHomeAndNoScoreServer() throws Exception {
        // MicroEmulator's file record stores go under the user's home
        System.setProperty("user.home", home.getRoot().getPath());
        // freePort closes the port it finds, so nothing listens there.
        GameSession.proxyTo(GameSession.freePort());
    }

    /**
     * Ends a game with the total and saves it without going online, through the right soft key and
     * the filled form.
     */
    private static void saveLocally(GameSession game, int total, String name) throws Exception {
        game.endGameWith(total);
        game.key(GameSession.RIGHT_SOFT_KEY);
        game.submitForm(name);
    }

    @Test
    public void noOpensTheFormWhoseOkStoresTheScoreInTheTopFiveAndCancelStoresNothing() throws Exception {
        GameSession game = new GameSession().toMenu();
        game.endGameWith(300);
        game.key(GameSession.RIGHT_SOFT_KEY);
        SubmitScoreForm form = game.scoreForm("", "ann@example.com");
        // An empty name brings up an Alert instead.
        game.command(form, form.okCommand);
        assertTrue(game.current() instanceof Alert);
        form.nameField.setString("Ann");
        form.emailField.setString("");
        game.command(form, form.okCommand);
        // With an empty email, OK writes the record but it holds only the five defaults, and
        // scores gains nothing.
        assertEquals("A@0/B*0~C^0(D)0!E#0%&$+", GameSession.stored());
        assertEquals(0, ScreenKiss_N60.scores[0]);
        game.command(form, form.cancelCommand);
        game.state(GameSession.MAIN);

        saveLocally(game, 300, "Ann");
        saveLocally(game, 500, "Bob");
        // Cid ties Ann at 300 and is placed after her.
        saveLocally(game, 300, "Cid");
        assertArrayEquals(new String[] {"Bob", "Ann", "Cid", "D", "E"}, ScreenKiss_N60.playerNames);
        assertArrayEquals(new int[] {500, 300, 300, 0, 0}, ScreenKiss_N60.scores);
        // After the five name and score pairs, the record holds the last saved name and its email,
        // then null.
        assertEquals("Bob@500/Ann*300~Cid^300(D)0!E#0%Cid&cid@example.com$null+", GameSession.stored());
    }

    @Test
    public void storedScoresAreReadBackAtTheNextStart() throws Exception {
        GameSession game = new GameSession("--rms", "file").toMenu();
        assertEquals("A@0/B*0~C^0(D)0!E#0%&$+", GameSession.stored());
        saveLocally(game, 420, "Dee");
        // UP wraps the menu to its exit item, ending this MIDlet before the next one starts.
        game.press(Canvas.UP);
        game.press(Canvas.FIRE);
        // what a new run of the phone's VM holds before the game reads its store
        ScreenKiss_N60.playerNames = new String[] {"A", "B", "C", "D", "E"};
        ScreenKiss_N60.scores = new int[] {0, 0, 0, 0, 0};

        // The new session reads the record from the file store and puts Dee's 420 first.
        game = new GameSession("--rms", "file").toMenu();
        assertArrayEquals(new String[] {"Dee", "B", "C", "D", "E"}, ScreenKiss_N60.playerNames);
        assertEquals(420, ScreenKiss_N60.scores[0]);
        // Item 3 opens the top-five screen.
        game.choose("mainMenuIndex", 3);
        game.state(GameSession.TOP5);
    }

    @Test
    public void theFormOffersItsFieldsAndOkAgainAfterAnOnlineSubmission() throws Exception {
        GameSession game = new GameSession().toMenu();
        game.endGameWith(200);
        game.key(GameSession.LEFT_SOFT_KEY);
        game.state(GameSession.COUNTRY_SELECT);
        // FIRE accepts the country selection as it stands; with no server, the form ends with a
        // single item reporting the failure.
        game.press(Canvas.FIRE);
        SubmitScoreForm form = game.scoreForm("Ann", "ann@example.com");
        game.command(form, form.okCommand);
        game.submitted(form);
        assertEquals(1, form.size());
        assertEquals("Connection Failed\n", GameSession.text(form, 0));
        // OK again retries the submission, and the score is stored once
        game.command(form, form.okCommand);
        game.submitted(form);
        assertEquals("Connection Failed\n", GameSession.text(form, 0));
        assertArrayEquals(new int[] {200, 0, 0, 0, 0}, ScreenKiss_N60.scores);
        game.command(form, form.cancelCommand);

        // The next game reuses the same form, whose name and email fields and OK are back.
        game.endGameWith(350);
        game.key(GameSession.RIGHT_SOFT_KEY);
        assertEquals(2, form.size());
        assertSame(form.nameField, form.get(0));
        assertSame(form.emailField, form.get(1));
        assertTrue(GameSession.commands(form).contains(form.okCommand));
        form.nameField.setString("Bob");
        form.emailField.setString("bob@example.com");
        game.command(form, form.okCommand);
        // Bob's 350 ranks above Ann's 200, which was stored by the failed online attempt.
        assertArrayEquals(new String[] {"Bob", "Ann", "C", "D", "E"}, ScreenKiss_N60.playerNames);
        assertArrayEquals(new int[] {350, 200, 0, 0, 0}, ScreenKiss_N60.scores);
    }
}
