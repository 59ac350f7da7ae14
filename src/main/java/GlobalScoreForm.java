import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows the score server's list of scores, best first; OK asks for it through the timer task.
 */
final class GlobalScoreForm extends Form implements CommandListener
{
    static final String UNAVAILABLE = "Connection Unavailable.";
    UrbanCombat_M2 game;
    int mode; //1 asks for the global scorecard
    Command okCommand = new Command("OK", Command.OK, 1);
    Command backCommand = new Command("Back", Command.BACK, 2);

    GlobalScoreForm(UrbanCombat_M2 game)
    {
        super("Global Scorecard");
        this.game = game;
        append("Press OK to fetch the global scorecard.");
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    //called by the timer task while pendingAction is set in state 12
    void update()
    {
        // Any other mode leaves the text as it is, but the request still ends below.
        if (mode == 1) {
            deleteAll();
            try {
                // One "name score" line per entry, best first.
                append(fetch(game, ""));
            } catch (Exception e) {
                append(UNAVAILABLE);
            }
        }
        game.menuScreen.pendingAction = 0;
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == okCommand) {
            // Only flags the request; the timer task then calls update, so the network wait is not
            // spent in this callback.
            game.menuScreen.pendingAction = 1;
        } else {
            UrbanCombat_M2.screenState = 2;
            game.display.setCurrent(game.menuScreen);
        }
    }

    /**
     * Answers the score server's reply to a GET of its URL (the Score-Server-URL setting) with the
     * query appended.
     */
    static String fetch(UrbanCombat_M2 game, String query) throws IOException
    {
        // The query is appended unchanged, so it must be empty or start with "?".
        HttpConnection connection = (HttpConnection) Connector.open(game.getAppProperty("Score-Server-URL") + query);
        try {
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads one byte at a time up to end of stream, so no content length is needed.
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
            in.close();
            // Decoded as UTF-8, the charset encode uses for what is sent.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            // Runs on failure too; the exception still reaches the caller, which shows
            // UNAVAILABLE.
            connection.close();
        }
    }

    //percent-encodes all but letters and digits, byte by byte of the UTF-8 text
    static String encode(String s) throws IOException
    {
        byte[] bytes = s.getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masked to 0..255 so that b >> 4 and b & 15 each index the 16 hex digits; "é" (UTF-8
            // C3 A9) becomes "%C3%A9", a space "%20".
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                out.append((char) b);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }
}
