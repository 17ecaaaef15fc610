import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The "Serve" prompt. As with StyledText, x is the centre of the text and y its top.
 */
final class PlainText {
    static void draw(Graphics graphics, String text, int x, int y, int anchor) {
        StyledText.drawCentred(graphics, text, x, y, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 0xffffff);
    }
}
