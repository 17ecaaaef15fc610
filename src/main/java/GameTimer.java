import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.control.ToneControl;

/**
 * The frame loop. Every step of the game is one paint, so for as long as the MIDlet runs this
 * repaints whichever canvas the display shows, waits for that paint to finish and sleeps for the
 * rest of the frame: FRAME_TIME 60 ms gives about 16 paints a second. It also plays the short
 * start sound.
 */
final class GameTimer extends Thread {
    private static final int FRAME_TIME = 60;
    private WeaponsOfMassConstruction_N320_240 midlet;

    /**
     * menuCanvas is the canvas that starts the loop; the loop itself paints whichever canvas is
     * current.
     */
    GameTimer(GameCanvas2 menuCanvas, WeaponsOfMassConstruction_N320_240 midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        Display display;
        while ((display = this.midlet.display) != null) {
            long frameStart = System.currentTimeMillis();
            Displayable current = display.getCurrent();
            if (current instanceof Canvas) {
                ((Canvas) current).repaint();
                ((Canvas) current).serviceRepaints();
            }

            try {
                Thread.sleep(Math.max(1, FRAME_TIME - (System.currentTimeMillis() - frameStart)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Plays a short tone while sound is ON (GameCanvas.soundOn). The emulator plays it on a
     * thread of its own, so the caller is not held up. The number selects nothing else today.
     */
    void playSound(int sound) {
        if (GameCanvas.soundOn) {
            try {
                Manager.playTone(ToneControl.C4 + 12, 150, 100);
            } catch (Exception e) {
                System.out.println("Exception in Playing Sound " + e);
            }
        }
    }
}
