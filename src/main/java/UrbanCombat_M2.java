import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the menu and battle canvases, the fonts, the sound players, the ad splash,
 * the score forms and the saved progress, then drives the canvases from a GameTimerTask.
 */
public final class UrbanCombat_M2 extends MIDlet
{
    /**
     * Static, so forms and tests set it through the class; 2 is the main menu that each Back
     * returns to.
     */
    static int screenState;
    int screenWidth;
    int screenHeight;
    Display display;
    GameScreen menuScreen;
    BattleCanvas gameCanvas;
    Font defaultFont;
    Font loadingFont;
    Player introPlayer;
    Player shotPlayer;
    int soundState; //0 plays the gun shot, 1 is silent
    Splash splash;
    ScoreForm scoreForm;
    EntryForm entryForm;
    GlobalScoreForm globalScoreForm;
    /**
     * Empty until the server's first answer assigns an id; EntryForm sends it back, so later
     * entries count as the same player.
     */
    String playerId = "";
    Progress progress;
    private Timer frameTimer;

    public void startApp()
    {
        // A resume after pauseApp keeps the running game.
        if (menuScreen != null) {
            return;
        }
        // Made well before the task is scheduled: MicroEmulator's timer thread can miss a task
        // that is scheduled while it is starting, and then waits for ever.
        frameTimer = new Timer();
        display = Display.getDisplay(this);
        menuScreen = new GameScreen(this);
        menuScreen.setFullScreenMode(true);
        // Read after full-screen mode is set, so the sizes cover the whole screen.
        screenWidth = menuScreen.getWidth();
        screenHeight = menuScreen.getHeight();
        gameCanvas = new BattleCanvas(this);
        gameCanvas.setFullScreenMode(true);
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        loadingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // -1 loops the intro without end; the shot plays once per start.
        introPlayer = createPlayer("/intro.wav", -1);
        shotPlayer = createPlayer("/shot.wav", 1);
        splash = new Splash();
        scoreForm = new ScoreForm(this);
        entryForm = new EntryForm(this);
        globalScoreForm = new GlobalScoreForm(this);
        progress = new Progress(this);
        // Only after menuScreen exists, since parseConfig fills its fields.
        progress.load();
        display.setCurrent(menuScreen);
        // Scheduled last, so the first run (at once, then every 60 ms) finds every field set.
        frameTimer.schedule(new GameTimerTask(this), 0, 60);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        // The timer stops first, so no later frame reaches a closed player.
        frameTimer.cancel();
        closePlayer(introPlayer);
        closePlayer(shotPlayer);
    }

    /**
     * Returns null where the phone cannot play the sound, so the game runs on without it.
     */
    private Player createPlayer(String resource, int loopCount)
    {
        try {
            Player player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/x-wav");
            player.setLoopCount(loopCount);
            return player;
        } catch (Exception e) {
            System.out.println("No sound for " + resource + ": " + e);
            return null;
        }
    }

    private static void closePlayer(Player player)
    {
        // createPlayer gives null where the phone has no sound.
        if (player != null) {
            player.close();
        }
    }
}
