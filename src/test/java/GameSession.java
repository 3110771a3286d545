import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, headless, and plays it as a person would: keys into the
 * canvas, a frame or two after each, and commands into the forms.
 */
class GameSession {
    static final int LEFT_SOFT_KEY = -6;
    static final int RIGHT_SOFT_KEY = -7;
    static final int MAIN = 0, PAUSE = 1, ABOUT = 2, INIT = 4, GAME_OVER = 5, SCORE_CARD = 6, LEVEL_SUMMARY = 7,
            TOP5 = 8, HELP = 9, INTRO = 10, ASK_SUBMIT = 14, COUNTRY_SELECT = 15, LIFT_UP = 24,
            CHOOSE_COVER = 23, REVEAL = 25;

    final ScreenKiss_N60 midlet;
    final KissGameCanvas canvas;

    GameSession(String... hostArgs) throws Exception {
        String[] args = new String[hostArgs.length + 3];
        args[0] = "--appclassloader";
        args[1] = "system";
        System.arraycopy(hostArgs, 0, args, 2, hostArgs.length);
        args[args.length - 1] = "ScreenKiss_N60";
        Headless.main(args);
        midlet = (ScreenKiss_N60) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
    }

    /** Waits for the intro screen and its tune, which its first frames start. */
    Player intro() throws Exception {
        waitFor(INTRO, 5000);
        for (int wait = 0; wait < 50 && (field("player") == null || ((Player) field("player")).getState() != Player.STARTED); wait++) {
            Thread.sleep(100);
        }
        return (Player) field("player");
    }

    /** Waits for the intro screen and opens the main menu. */
    GameSession toMenu() throws Exception {
        intro();
        press(Canvas.FIRE);
        return state(MAIN);
    }

    void press(int gameAction) throws Exception {
        key(canvas.getKeyCode(gameAction));
    }

    void key(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        Thread.sleep(150);
    }

    void command(Displayable screen, Command command) throws Exception {
        ((CommandListener) screen).commandAction(command, screen);
        Thread.sleep(150);
    }

    GameSession state(int expected) {
        Assert.assertEquals(expected, canvas.screenState);
        return this;
    }

    void waitFor(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (canvas.screenState != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(150);
        state(state);
    }

    /** Moves a menu's selection down to the item and opens it. */
    void choose(String indexField, int item) throws Exception {
        while (((Integer) field(indexField)).intValue() != item) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }

    /** Plays the level that has just started and reveals the kiss, or another tile. */
    void playLevel(boolean kiss) throws Exception {
        waitFor(CHOOSE_COVER, 40000);
        int[] positions = ((ShuffleTask) field("shuffleTask")).positions;
        int target = 0;
        while ((positions[target] == 0) != kiss) {
            target++;
        }
        while (((Integer) field("selectedCover")).intValue() != target) {
            press(((Integer) field("selectedCover")).intValue() < target ? Canvas.RIGHT : Canvas.LEFT);
        }
        press(Canvas.FIRE);
        state(REVEAL);
        long end = System.currentTimeMillis() + 10000;
        while (canvas.screenState == REVEAL && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(150);
    }

    /** From the main menu: starts a game, gives it a total and leaves it through the pause menu. */
    void endGameWith(int total) throws Exception {
        choose("mainMenuIndex", 0);
        press(Canvas.FIRE);
        state(LIFT_UP);
        KissGameCanvas.totalScore = total;
        key(LEFT_SOFT_KEY);
        choose("pauseMenuIndex", 0);
        state(ASK_SUBMIT);
    }

    /** The score form with a name and email, after the No or Yes key (and a country). */
    SubmitScoreForm scoreForm(String name, String email) throws Exception {
        SubmitScoreForm form = (SubmitScoreForm) current();
        form.nameField.setString(name);
        form.emailField.setString(email);
        return form;
    }

    /** Fills the score form with the name and an email made from it, and gives OK, which returns to the menu. */
    SubmitScoreForm submitForm(String name) throws Exception {
        SubmitScoreForm form = scoreForm(name, name.toLowerCase() + "@example.com");
        command(form, form.okCommand);
        submitted(form);
        state(MAIN);
        Assert.assertSame(canvas, current());
        return form;
    }

    /** Waits for an online submission's thread to end: the menu comes back, or OK after a failure. */
    void submitted(SubmitScoreForm form) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!commands(form).contains(form.okCommand) && current() != canvas && System.currentTimeMillis() < end) {
        }
        Thread.sleep(150);
    }

    /** Waits for the scorecard's fetch thread to end with the list, which comes with Back. */
    void fetched(Form scorecard) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (commands(scorecard).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    Displayable current() throws Exception {
        Thread.sleep(150);
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The record that the game keeps its scores in. */
    static String stored() throws Exception {
        RecordStore store = RecordStore.openRecordStore("_ScreenKiss", false);
        String data = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
        store.closeRecordStore();
        return data;
    }

    /** The commands that the screen offers. */
    static Vector commands(Displayable screen) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector) commands.invoke(screen);
    }

    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** The game's requests for its score server go to this port of this machine. */
    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + port);
    }

    static String text(Form form, int item) {
        return ((StringItem) form.get(item)).getText();
    }

    Object field(String name) throws Exception {
        Field field = KissGameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }
}
