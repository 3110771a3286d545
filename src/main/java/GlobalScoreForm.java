/*
 * Fetches the online top-ten list with an HTTP GET and shows it as text on this form, with a Back
 * command. fetchScores reads the whole response into responseText, and parseScores then splits it
 * into name and score rows and rewrites the form's items. If the request fails, the form is
 * emptied and the game canvas is shown behind an error alert. Back also clears the form and
 * removes itself, so each visit starts from an empty form.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final public class GlobalScoreForm extends Form implements CommandListener {
    
    /**
     * Rows of name (column 0) and score (column 1) filled by parseScores; 11 rows are allocated
     * but only the first 10 are listed.
     */
    private String[][] scores;
    
    /**
     * Raw response body, one char per byte with no charset decoding, rebuilt from empty on each
     * fetch.
     */
    private String responseText;
    
    HttpConnection connection;
    /**
     * The main game.
     */
    ScreenKiss_N60  game;
    
    /**
     * The command and Alert for this form.
     */
    private Alert   errorAlert;
    private Command backCommand;
    
    /**
     * Constructor.
     */
    public GlobalScoreForm(ScreenKiss_N60 game) {
        
        super("Global Scorecard");
        this.game = game;
        backCommand = new Command("Back",   Command.BACK, 1);
        errorAlert = new Alert("Connection Error");
        errorAlert.setString("Couldn't retrieve data from the server.");
        errorAlert.setType(AlertType.ERROR);
        errorAlert.setTimeout(3000);
        setCommandListener(this);
    }
    
    /**
     * This method sends an HTTP GET request to the Web server
     * and caches the top 10 scores.
     */
    public final void fetchScores() {
        // Placeholder item; parseScores removes it as item 0 before listing the scores.
        append("Please wait while retrieving online scores...");
        InputStream input = null;
        try {
            
            // New arrays on each fetch, so rows from an earlier response don't carry over.
            scores = new String[11][2];
            responseText = "";
                        
            connection = (HttpConnection)Connector.open("http://www.scores.example/backend/globalhighscore.asp?game=ScreenKiss&series=N60&country=southafrica&top=10");
            input = connection.openInputStream();
            // getLength returns -1 when the server sends no length, which sends the read to the
            // byte-by-byte loop below.
            int len = (int)connection.getLength();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
                throw new IOException();
            

            if (len > 0) {
                 byte[] data= new byte[len];
                 // read may return fewer bytes than asked for, so the body is read until it is whole.
                 new DataInputStream(input).readFully(data);
                // Convert the bytes to characters
                for (int i=0;i<data.length;i++)
                    responseText += (char)data[i];
            } else {
                // Unknown length: read single bytes until read returns -1 at end of stream.
                int ch;
                while ((ch = input.read()) != -1) {
                    responseText+=(char)ch;
                }
            }
            parseScores();
            
        } catch (Exception e) {
            // Returns to the canvas with the alert shown first, and drops all form items so a
            // later fetch starts empty.
            game.resetCanvas();
            Display.getDisplay(game).setCurrent(errorAlert, game.gameCanvas);
            while (size()>0)
                delete(size()-1);
            e.printStackTrace();
        } finally {
            try {
                // connection and input are still null if opening them failed; the resulting exception
                // is caught here.
                connection.close();
                connection = null;
                System.gc();
                input.close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

        }
    }
    
    /**
     * Parses the return text from the HTTP data and caches the scores
     * in an array.
     */
    private void parseScores() {
        // The text is split on the two-character separator ~~, alternating between the name and
        // score columns, and the row advances after each score. For Ann~~50~~Bob~~40 this gives
        // row 0 Ann/50 and row 1 Bob/40; a separator skips both tildes.
        int j, k;
        try {
            k = 0;
            j = 0;
            // Removes the wait message that fetchScores appended.
            delete(0);
            scores[k][j] = "";
            
            
            for (int i = 0; i < responseText.length(); i++) {
                if (responseText.charAt(i) == '~' && responseText.charAt(i + 1) == '~') {
                    if (j == 1) {
                        k++;
                        j = 0;
                    } else {
                        j++;
                    }
                    
                    i++;
                    scores[k][j] = "";
                } else {
                    scores[k][j] += responseText.charAt(i);
                }
            }
            
            while(size()>0)
                delete(size()-1);
            
            append("Top 10 scores\n");
            for (int i = 0; i < 10; i++) {
                // An empty name or the literal text null gives an unranked No player played line
                // instead of a ranked entry.
                if (scores[i][0].length() != 0 && !scores[i][0].equals("null")) {
                    append(""+(i+1)+". "+scores[i][0]+" - "+scores[i][1]+"\n");
                } else if( (scores[i][0].length()==0) || scores[i][0].equals("null")) {
                    append("No player played");
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added outside the try, so Back is offered even when parsing throws partway through.
        addCommand(backCommand);
    }
    
    /**
     * Command action method
     */
    public final void commandAction(Command c, Displayable d) {
        // Return to main menu
        if (c == backCommand) {
            try {
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
            game.resetCanvas();
            Display.getDisplay(game).setCurrent(game.gameCanvas);
            // Clearing the items and removing Back leaves the form empty for the next fetchScores
            // call, which appends its own wait message.
            while (size()>0){
                delete(size()-1);
            }
            removeCommand(backCommand);
        }
    }
}
