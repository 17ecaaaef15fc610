import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp creates the loading image and both canvases once, in full-screen mode
 * since every layout is fixed at 320 x 240, and shows the menu canvas, whose first paints are the
 * loading screen. GameCanvas2's constructor starts the frame loop, which reads display and the
 * first loading paint, which reads loadingImage and starts gameCanvas's image loader, so those
 * are set before it.
 */
public class WeaponsOfMassConstruction_N320_240 extends MIDlet {
    Display display;
    GameCanvas gameCanvas;
    GameCanvas2 gameCanvas2;
    Image loadingImage;
    ScoreScreen scoreScreen;

    protected void startApp() {
        if (this.gameCanvas2 == null) {
            this.display = Display.getDisplay(this);
            try {
                this.loadingImage = Image.createImage("/loading.png");
            } catch (IOException e) {
                System.out.println("Loading Image Not Loaded " + e);
            }

            ScoreTable.load();
            this.gameCanvas = new GameCanvas(this);
            this.gameCanvas.setFullScreenMode(true);
            this.gameCanvas2 = new GameCanvas2(this);
            this.gameCanvas2.setFullScreenMode(true);
            this.display.setCurrent(this.gameCanvas2);
        }
    }

    protected void pauseApp() {
    }

    /**
     * Ends the frame loop, which runs while display is set.
     */
    protected void destroyApp(boolean unconditional) {
        this.display = null;
    }
}
