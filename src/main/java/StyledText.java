import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The body text of menus, stories, stats, instructions, the top score table and "Paused". The
 * bitmap fonts are missing art, so all text is drawn with MIDP's Font and drawString. Every
 * caller passes anchor 20 but places x at the centre it wants, so x is taken as the centre of the
 * text and y as its top.
 */
final class StyledText {
    /**
     * The font style that callers hand back to draw; init sets it.
     */
    static int style;

    static void init() {
        style = Font.STYLE_BOLD;
    }

    /**
     * The sixth argument is 0 at every call and changes nothing.
     */
    static void draw(Graphics graphics, String text, int x, int y, int anchor, int unused, int style) {
        drawCentred(graphics, text, x, y, Font.getFont(Font.FACE_PROPORTIONAL, style, Font.SIZE_SMALL), 0xffffff);
    }

    // Shared by TextRenderer and PlainText: draws text in one colour, centred on x, with its top at y.
    static void drawCentred(Graphics graphics, String text, int x, int y, Font font, int color) {
        graphics.setFont(font);
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }
}
