/*
 * MIDlet entry point that holds the player details and the five-entry local high-score table, kept
 * in static arrays that other classes read and update. Field initializers, including the game
 * canvas, run before the constructor body. That body then loads the stored score string through
 * SubmitScoreForm and parses it here.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ScreenKiss_N60 extends MIDlet {

    public ScreenKiss_N60() {
        SubmitScoreForm.loadScores();
        loadSettings(SubmitScoreForm.scoreData);
    }
   
    public String playerName = "";
    public String playerEmail = "";
    public String playerCountry;
    /**
     * playerNames[i] pairs with scores[i].
     */
    public static String[] playerNames = {"A", "B", "C", "D", "E",};
    public static int[]    scores      = {0, 0, 0, 0, 0};
    public KissGameCanvas gameCanvas = new KissGameCanvas(this);
    
    public boolean shuffleOver;
    public boolean paused;
    
    /**
     * Only an unconditional destroy ends the MIDlet; otherwise the call returns without any
     * change.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (unconditional) {
            notifyDestroyed();
        }
    }
    
    public final void resetCanvas() {
        gameCanvas.changeState(0);
    }
    
    protected void pauseApp() { }
    
    protected void startApp() throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(gameCanvas);
    }
    
    /**
     * Each pair sits between fixed delimiters, found by first occurrence:
     * name@score/name*score~name^score(name)score!name#score%. The default A@0/B*0~C^0(D)0!E#0%&$+
     * yields names A to E, each with score 0. On a missing delimiter or a non-numeric score, pairs
     * set before the failure stay.
     */
    static void loadSettings(String settings) {
        System.out.println("temp "+settings);
        try {
            playerNames[0]= settings.substring(0,settings.indexOf('@'));
            scores[0]= Integer.parseInt(settings.substring(settings.indexOf('@')+1, settings.indexOf('/')));
            
            playerNames[1]= settings.substring(settings.indexOf('/')+1,settings.indexOf('*'));
            scores[1]= Integer.parseInt(settings.substring(settings.indexOf('*')+1, settings.indexOf('~')));
            
            playerNames[2]= settings.substring(settings.indexOf('~')+1,settings.indexOf('^'));
            scores[2]= Integer.parseInt(settings.substring(settings.indexOf('^')+1, settings.indexOf('(')));
            
            playerNames[3]= settings.substring(settings.indexOf('(')+1,settings.indexOf(')'));
            scores[3]= Integer.parseInt(settings.substring(settings.indexOf(')')+1, settings.indexOf('!')));
            
            playerNames[4]= settings.substring(settings.indexOf('!')+1,settings.indexOf('#'));
            scores[4]= Integer.parseInt(settings.substring(settings.indexOf('#')+1, settings.indexOf('%')));
            
        } catch (Exception inner) {
            inner.printStackTrace();
            System.out.println("Here is an exception in reading Game settings" + inner);
        }
    }
}
