/*
 * Checks online score submission and the global scorecard against servers on this machine, reached
 * through the HTTP proxy properties that GameSession.proxyTo sets. One test runs
 * stubs/ScoreServer.java in its own JVM, one answers from a slow server inside the test, and one
 * points the proxy at a port with nothing behind it. The scorecard form holds 11 items, with
 * places 1 to 10 from index 1, and GameSession.fetched waits until it offers a command.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class OnlineScoresTest {

    /**
     * letterKey and countryKey move the country selection before FIRE accepts it; the form is then
     * filled and sent, and a successful submission leaves it with no items and without OK.
     */
    private static void submitOnline(GameSession game, int total, String name, int letterKey, int countryKey) throws Exception {
        game.endGameWith(total);
        game.key(GameSession.LEFT_SOFT_KEY);
        game.state(GameSession.COUNTRY_SELECT);
        game.press(letterKey);
        game.press(countryKey);
        game.press(Canvas.FIRE);
        SubmitScoreForm form = game.submitForm(name);
        assertEquals(0, form.size());
        assertFalse(GameSession.commands(form).contains(form.okCommand));
    }

    @Test
    public void scoresSubmittedOnlineAreStoredAndListedInTheGlobalScorecard() throws Exception {
        int port = GameSession.freePort();
        // Runs the stub with the java launcher of the running JRE, which takes a source file
        // directly, and passes it the port.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/ScoreServer.java", "" + port).inheritIO().start();
        try {
            // Polls up to 100 times, 100 ms apart, until the stub accepts a connection, so the
            // game's first request does not arrive before it listens.
            for (int wait = 0; wait < 100; wait++) {
                try {
                    new Socket("localhost", port).close();
                    break;
                } catch (java.io.IOException notYet) {
                    Thread.sleep(100);
                }
            }
            GameSession.proxyTo(port);
            GameSession game = new GameSession().toMenu();
            // The key pairs differ, and the country each one selects is checked through
            // playerCountry after the submission.
            submitOnline(game, 300, "Ann", Canvas.RIGHT, Canvas.DOWN);
            assertEquals("Bangladesh", game.midlet.playerCountry);
            submitOnline(game, 500, "Bob", Canvas.LEFT, Canvas.UP);
            assertEquals("other", game.midlet.playerCountry);
            // Online submissions are entered into the local top five as well.
            assertArrayEquals(new String[] {"Bob", "Ann", "C", "D", "E"}, ScreenKiss_N60.playerNames);
            assertArrayEquals(new int[] {500, 300, 0, 0, 0}, ScreenKiss_N60.scores);

            game.choose("mainMenuIndex", 4);
            game.state(GameSession.SCORE_CARD);
            game.key(GameSession.LEFT_SOFT_KEY);
            Form scorecard = (Form) game.current();
            game.fetched(scorecard);
            // Places with no player in the server's list read "No player played".
            assertEquals(11, scorecard.size());
            assertEquals("1. Bob - 500\n", GameSession.text(scorecard, 1));
            assertEquals("2. Ann - 300\n", GameSession.text(scorecard, 2));
            for (int place = 3; place <= 10; place++) {
                assertEquals("No player played", GameSession.text(scorecard, place));
            }
            Command back = (Command) GameSession.commands(scorecard).elementAt(0);
            game.command(scorecard, back);
            game.state(GameSession.MAIN);
            assertSame(game.canvas, game.current());
            // Back returns to the canvas and leaves the scorecard form with no items.
            assertEquals(0, scorecard.size());
        } finally {
            // Stops the stub JVM even when an assertion above fails.
            server.destroy();
        }
    }

    /** A score server on a slow network: each answer comes a second late, its body in two parts a second apart. */
    private static int slowServer(String body) throws Exception {
        ServerSocket server = new ServerSocket(0);
        // Reads header lines up to the blank one that ends them, then after a second sends a
        // Content-Length for the whole body but only its first half, and the rest a second later.
        Thread answers = new Thread(() -> {
            try {
                while (true) {
                    Socket request = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
                    while (in.readLine().length() > 0) {
                    }
                    Thread.sleep(1000);
                    OutputStream out = request.getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n"
                            + body.substring(0, body.length() / 2)).getBytes());
                    out.flush();
                    Thread.sleep(1000);
                    out.write(body.substring(body.length() / 2).getBytes());
                    request.close();
                }
            } catch (Exception stopped) {
            }
        });
        // A daemon thread, so its endless accept loop does not keep the test JVM running.
        answers.setDaemon(true);
        answers.start();
        return server.getLocalPort();
    }

    @Test
    public void aSlowServerLeavesTheFormsRespondingAndItsScorecardIsReadWhole() throws Exception {
        // Ten name~~score~~ pairs; the string null in a place shows as "No player played".
        String list = "Ann~~300~~Bob~~200~~";
        for (int place = 3; place <= 10; place++) {
            list += "null~~null~~";
        }
        GameSession.proxyTo(slowServer(list));
        GameSession game = new GameSession().toMenu();
        game.endGameWith(0);
        game.key(GameSession.LEFT_SOFT_KEY);
        game.press(Canvas.FIRE);
        SubmitScoreForm form = game.scoreForm("Ann", "ann@example.com");
        long start = System.currentTimeMillis();
        game.command(form, form.okCommand);
        // OK returns within 800 ms though the answer takes two seconds, so the submission runs on
        // another thread, and item 3 shows the wait text meanwhile.
        assertTrue(System.currentTimeMillis() - start < 800);
        assertEquals("Please wait while retrieving online scores...", GameSession.text(form, 3));
        game.submitted(form);
        game.state(GameSession.MAIN);
        assertSame(game.canvas, game.current());

        game.choose("mainMenuIndex", 4);
        start = System.currentTimeMillis();
        game.key(GameSession.LEFT_SOFT_KEY);
        // Opening the scorecard is held to the same 800 ms bound while its fetch waits on the slow
        // server.
        assertTrue(System.currentTimeMillis() - start < 800);
        Form scorecard = (Form) game.current();
        game.fetched(scorecard);
        assertEquals(11, scorecard.size());
        // Both halves of the body are read: place 2 comes from the first half and place 10 from
        // the second.
        assertEquals("2. Bob - 200\n", GameSession.text(scorecard, 2));
        assertEquals("No player played", GameSession.text(scorecard, 10));
    }

    @Test
    public void withNoServerTheScorecardShowsAnErrorAndTheMenuComesBack() throws Exception {
        // A port that freePort has already closed, so no server answers there.
        GameSession.proxyTo(GameSession.freePort());
        GameSession game = new GameSession().toMenu();
        game.choose("mainMenuIndex", 4);
        // The right soft key leaves the scorecard screen for the menu; FIRE opens it again, since
        // mainMenuIndex is still 4.
        game.key(GameSession.RIGHT_SOFT_KEY);
        game.state(GameSession.MAIN);
        game.press(Canvas.FIRE);
        game.key(GameSession.LEFT_SOFT_KEY);
        game.state(GameSession.MAIN);
        // The failed fetch shows an Alert while the canvas stays in MAIN, and within 3.5 seconds
        // the canvas is current again.
        assertTrue(game.current() instanceof Alert);
        Thread.sleep(3500);
        assertSame(game.canvas, game.current());
    }
}
