import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad service's end-of-app ad: it shows no ad and ends the MIDlet.
 */
final class VservManager
{
    private final MIDlet midlet;

    VservManager(MIDlet midlet, Hashtable config)
    {
        this.midlet = midlet;
    }

    void showAtEnd()
    {
        midlet.notifyDestroyed();
    }
}
