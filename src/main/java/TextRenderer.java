import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The titles ("Instructions", "Top Score", "CHOOSE WMC", "Game Over", "Locked", ...), in yellow.
 * As with StyledText, x is the centre of the text and y its top.
 */
public final class TextRenderer {
    static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
        StyledText.drawCentred(graphics, text, x, y, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xfff000);
    }
}
