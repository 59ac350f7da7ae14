import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text. Anchor 0 draws the text from x; any other anchor centres it on x.
 */
final class TextPainter
{
    static Font headingStyle = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static Font titleStyle = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * Plain text in white.
     */
    static void drawText(Graphics g, String s, int x, int y, int anchor)
    {
        drawStyledText(g, s, x, y, anchor, 0x00FFFFFF, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }

    static void drawStyledText(Graphics g, String s, int x, int y, int anchor, int colour, Font style)
    {
        // Both are set on every call, replacing whatever the caller left on g.
        g.setFont(style);
        g.setColor(colour);
        // y is always the top edge; only the horizontal anchor changes.
        g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER);
    }

    static void drawTitle(Graphics g, String s, int x, int y, int anchor, int colour, Font style)
    {
        // Draws exactly as drawStyledText with the given colour and font.
        drawStyledText(g, s, x, y, anchor, colour, style);
    }
}
