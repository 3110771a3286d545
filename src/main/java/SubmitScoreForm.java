import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Form that takes the player's name and email. OK either stores the score locally or submits it
 * online and then stores it; Cancel returns to the canvas.
 */
final public class SubmitScoreForm extends Form implements CommandListener {
    /**
     * The main game.
     */
    ScreenKiss_N60  game;
    
    /**
     * When true, the score is submitted online;
     * otherwise it is only saved locally
     */
    boolean         online;

    /**
     * The score to be submitted
     */
    int             score;
    
    /**
     * True once this score is stored locally, so a retried submission doesn't store it again
     */
    boolean         saved;
    
    /**
     * The connection used for the online submission
     */
    HttpConnection connection;
    
    /**
     * The Record store
     */
    static RecordStore store = null;
    /**
     * The serialized high score list and player details
     */
    public static String scoreData;
    
    /**
     * The Entry fields
     */
    TextField nameField;
    TextField emailField;
    Command cancelCommand;
    Command okCommand;
    /**
     * The Constructor
     */
    public SubmitScoreForm(ScreenKiss_N60 game) {
        
        super("Submit Your Score");
        this.game = game;
        
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        
        nameField = new TextField("Your name:",    "",           15,  TextField.ANY);
        emailField = new TextField("Email:",        "",           30,  TextField.ANY);
        
        // A stored value longer than the field's maximum size makes setString throw.
        nameField.setString(game.playerName);
        emailField.setString(game.playerEmail);
        addCommand(okCommand);
        addCommand(cancelCommand);
        
        append(nameField);
        append(emailField);
        setCommandListener(this);
    }
    
    /**
     * Set the score data for currently finished game.
     */
    final void setScore(boolean online, int score) {
        this.online = online;
        this.score = score;
        saved = false;
        // submitOnline empties the form, so each game's score gets the fields and OK again.
        deleteAll();
        append(nameField);
        append(emailField);
        addCommand(okCommand);
    }
    
    /**
     * Command action method for score form
     */
    public final void commandAction(Command c, Displayable d) {
        
        // Validate entries!
        if (c == okCommand) {
            // Only empty fields are rejected; a field holding only spaces passes.
            if (nameField.getString().length() == 0 || emailField.getString().length() == 0) {
                Alert errorAlert = new Alert("ERROR");
                errorAlert.setString("Name and email can not be null");
                errorAlert.setType(AlertType.ERROR);
                errorAlert.setTimeout(3000);
                Display.getDisplay(game).setCurrent(errorAlert);
                return;
            }
            game.playerName = nameField.getString();
            game.playerEmail = emailField.getString();
            
            if (!online) {
                
            
                    saveScores();
                    
                    game.resetCanvas();
                    Display.getDisplay(game).setCurrent(game.gameCanvas);
                    return;
                
            }
            else {
                // Confirm details
                
                append("Name:" + game.playerName + "\nEmail: " + game.playerEmail + "\nContrystr: " + game.playerCountry + "\n" + "Score: " + score + "\n" );
                // And submit high score to the Web, off the event thread. OK returns if it fails.
                removeCommand(okCommand);
                new Thread() {
                    public void run() {
                        submitOnline();
                    }
                }.start();
            }
        }
        
        // Return to main menu
        else if (c == cancelCommand) {
            game.resetCanvas();
            Display.getDisplay(game).setCurrent(game.gameCanvas);}
    }
    
    /**
     * This method inserts the current game score to the High Score list.
     */
    private boolean insertScore() {
        // Carries each displaced entry one place down, so scores stay descending and the fifth
        // entry falls off. For example, {50,40,30,20,10} with 35 becomes {50,40,35,30,20}. A tie
        // goes below the existing score because the test is strict. The rebuilt string uses the
        // layout loadSettings parses, followed by name&email$country+, and a null field is written
        // as "null".
        boolean inserted = false;
        int tScore = score;
        String tName = game.playerName;
        
        // Insert the current game score to the High Score list
        for (int i = 0; i < 5; i++) {
            if (game.scores[i] < tScore) {
                inserted = true;
                int temp = game.scores[i];
                game.scores[i] = tScore;
                tScore = temp;
                String s = game.playerNames[i];
                game.playerNames[i] = tName;
                tName = s;
            }
        }
        
        // Build the serialized score data
        scoreData = ScreenKiss_N60.playerNames[0] + "@" + ScreenKiss_N60.scores[0] + "/" 
        + ScreenKiss_N60.playerNames[1] + "*" + ScreenKiss_N60.scores[1] + "~" 
        + ScreenKiss_N60.playerNames[2] + "^" + ScreenKiss_N60.scores[2] + "("
        + ScreenKiss_N60.playerNames[3] + ")" + ScreenKiss_N60.scores[3] + "!" 
        + ScreenKiss_N60.playerNames[4] + "#" + ScreenKiss_N60.scores[4] + "%" 
        + game.playerName + "&" + game.playerEmail + "$" +
        game.playerCountry +"+";
        return inserted;
    }
    
    /**
     * Stores high score entries and options in
     * RMS so that they're persisted and available
     * even after system shutdown.
     */
    private void saveScores() {
        
        // insertScore also rebuilds scoreData, so it must run before the string is written.
        insertScore();
        try {
            // Write name and values into high scores ROS
            byte[] scoreData = null;
            ByteArrayOutputStream tempStream;
            DataOutputStream os;
            
            try {
                tempStream = new ByteArrayOutputStream();
                os = new DataOutputStream(tempStream);
                // writeUTF prefixes a two-byte length, the layout readUTF expects in loadScores.
                os.writeUTF(SubmitScoreForm.scoreData);
                
                scoreData = tempStream.toByteArray();
                os.close();
                
            } catch (IOException ioe) {
                // Rethrown as RecordStoreException so one catch handles every failure.
                throw new RecordStoreException();
            }
            
            // Overwrite the first record with the scores
            store = RecordStore.openRecordStore("_ScreenKiss",true);
            
            // Record 1 is created by initStore when loadScores first opens an empty store. If
            // setRecord throws, the save is dropped while the in-memory list keeps the new score.
            store.setRecord(1 , scoreData, 0, scoreData.length);
            closeStore();
        } catch (RecordStoreException rsex) {
            closeStore();
            System.out.println("xxxxxxxxx");
        }
    }
    
    /**
     * Submits the score to a database on the Web.
     */
    private void submitOnline() {
        append("Please wait while retrieving online scores...");
        try {
                // Spaces in the name become underscores; the other values go into the query as
                // they are. getResponseCode sends the request, and the response body is never
                // read.
                connection = (HttpConnection)Connector.open("http://www.scores.example/backend/scoresubmission.asp?game=ScreenKiss&name="+game.playerName.replace(' ', '_')+"&score="+score+"&series=N60&email="+game.playerEmail+"&country="+game.playerCountry);
                connection.getResponseCode();
                while (size()>0){
                    delete(size()-1);
                }
                // Return to main menu after high score submission
                game.resetCanvas();
                Display.getDisplay(game).setCurrent(game.gameCanvas);

        } catch (Exception ex) {
            // On failure the form is cleared down to a failure notice, and OK is offered again.
            ex.printStackTrace();
            while(size()>=1) {
                this.delete(this.size()-1);
            }
            append("Connection Failed\n");
            addCommand(okCommand);
        }
        try {
            connection.close();
        } catch (Exception ignore) {
        }
        // Runs after both success and failure, so the score is stored locally either way, and
        // only once when OK is pressed again after a failure.
        if (!saved) {
            saveScores();
        }
        saved = true;
    }
    
    // Store Helper Methods
    
    /**
     * Local helper method to initialise data store.
     */
    private static void initStore() {
        ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(tempStream);
        
        try {
            byte[] temp = null;
            try {
                scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
                os.writeUTF(scoreData);
                temp = tempStream.toByteArray();
                
                os.close();
            } catch (IOException ioe) {
                System.out.println(ioe);
                throw new RecordStoreException();
            }
            store.addRecord(temp, 0, temp.length);
        } catch (RecordStoreException rise) {
            closeStore();
            System.out.println(rise);
        }
    }
    
    /**
     * Load list of high scores and player options out of store
     */
    public static void loadScores() {
        byte[] tempValues = null;
        try {
            store = RecordStore.openRecordStore("_ScreenKiss", true);
            
            // Init store if this is the first time we use it
            if (store.getNumRecords() == 0) {
                initStore();
            } else {
                
                // Read the persisted score data
                tempValues = store.getRecord(1);
                // getRecord returns null for a record with no data; scoreData then stays
                // unchanged.
                if (tempValues != null) {
                    try{
                        DataInputStream is = new DataInputStream(
                        new ByteArrayInputStream(tempValues));
                        scoreData = is.readUTF();
                        is.close();
                        // An empty string is replaced so that parsing finds every delimiter.
                        if (scoreData.equals(""))
                            scoreData="A@0/B*0~C^0(D)0!E#0%&$+";
                    } catch(IOException ioe){
                    }
                    
                }
            }
        } catch (RecordStoreException ex) {
            System.out.println(ex);
        }
        // Runs on every path, even after initStore has already closed the store; closeStore does
        // nothing when store is null.
        closeStore();
    }
    
    /**
     * Closes our connection to the persisted store safely.
     */
    private static void closeStore() {
        if (store != null){
            try{
                store.closeRecordStore();
            } catch(RecordStoreException e){
            }
            // Cleared even when closing fails, so a repeat call does nothing.
            store = null;
        }
    }
}
