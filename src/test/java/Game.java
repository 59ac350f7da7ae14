import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode (one per JVM) and drives its canvases
 * the way the phone does: keys through keyPressed, frames through paint.
 */
final class Game
{
    /**
     * One MIDlet per JVM, shared by all test classes.
     */
    static UrbanCombat_M2 midlet;

    static UrbanCombat_M2 start(String scoreServerUrl) throws Exception
    {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // Read by the MIDlet through getAppProperty.
        out.write("Score-Server-URL: " + scoreServerUrl + "\n");
        out.close();
        // The system class loader lets the cast below and field access see the game's own classes;
        // memory RMS keeps records from outliving the run.
        Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "UrbanCombat_M2", "--propertiesjad", jad.getPath()});
        midlet = (UrbanCombat_M2) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /**
     * Starts the MIDlet and stops its frame timer, so that each test paints its frames itself.
     */
    static UrbanCombat_M2 startStill(String scoreServerUrl) throws Exception
    {
        start(scoreServerUrl);
        // frameTimer is private, so reflection reaches it.
        Field timer = UrbanCombat_M2.class.getDeclaredField("frameTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(midlet)).cancel();
        awaitShown(midlet.menuScreen);
        return midlet;
    }

    static Image paint(GameScreen canvas, int frames)
    {
        // Drawn offscreen at screen size; the last frame is returned for pixel checks.
        Image screen = Image.createImage(midlet.screenWidth, midlet.screenHeight);
        for (int i = 0; i < frames; i++) {
            canvas.paint(screen.getGraphics());
        }
        return screen;
    }

    static void paint(BattleCanvas canvas, int frames)
    {
        for (int i = 0; i < frames; i++) {
            canvas.paint(Image.createImage(midlet.screenWidth, midlet.screenHeight).getGraphics());
        }
    }

    /**
     * The key code of a game action, such as Canvas.FIRE for the centre key.
     */
    static int key(int gameAction)
    {
        // Key codes differ per device; the canvas maps the action to its own code.
        return midlet.menuScreen.getKeyCode(gameAction);
    }

    static void await(BooleanSupplier condition) throws InterruptedException
    {
        // 250 tries of 20 ms give the 5 s in the message.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("waited 5 s in vain; screenState " + UrbanCombat_M2.screenState);
        }
    }

    /**
     * Waits until the display shows the screen and has painted it once, as it does on a switch.
     */
    static void awaitShown(Displayable screen) throws InterruptedException
    {
        await(screen::isShown);
        // Time for the first paint after isShown turns true.
        Thread.sleep(150);
    }

    static String text(Form form)
    {
        // Each form read here holds one appended string as its first item.
        return ((StringItem) form.get(0)).getText();
    }

    /**
     * A player that notes the name of each call made to it.
     */
    static Player recordingPlayer(StringBuffer calls)
    {
        // Every call returns null, so only methods returning void or an object may be called on
        // it.
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[]{Player.class}, (proxy, method, args) -> {
            calls.append(method.getName()).append(' ');
            return null;
        });
    }
}
