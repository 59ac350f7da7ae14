import javax.microedition.lcdui.Image;

/**
 * Stand-in for the ad service's sponsor splash: no ad is fetched; mode 1 makes the game show its
 * own splash states with this blank image.
 */
final class Splash
{
    int mode = 1;
    Image image = Image.createImage(120, 60);
    int shownCount;

    void close()
    {
        image = null;
    }
}
