import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The phone for the tests: MicroEmulator without a window, set up as its Headless start sets it
 * up, with the resizable device at 320 x 240 and a record store in memory that lasts as long as
 * the test JVM, so that a restart reads what the last run saved. Keys go in through the
 * emulator's keypad, as its window sends them, and the game's own GameTimer runs the paints.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static final int KEY_2 = 50, KEY_5 = 53, KEY_8 = 56, STAR = 42, POUND = 35;

    private static Common emulator;
    private static NoUiDisplayComponent screen;
    private static volatile int paints;
    private static WeaponsOfMassConstruction_N320_240 game;

    /**
     * Starts the MIDlet, after ending the one that runs. With wipe, the record store is emptied
     * first, as on a phone where the game has never run.
     */
    static synchronized WeaponsOfMassConstruction_N320_240 start(boolean wipe) {
        if (emulator == null) {
            screen = new NoUiDisplayComponent();
            screen.addDisplayRepaintListener(image -> paints++);
            emulator = new Common(new EmulatorContext() {
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return screen;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            });
            emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "320", "240",
                    "--appclassloader", "system", "WeaponsOfMassConstruction_N320_240")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        } else if (MIDletBridge.getCurrentMIDlet() instanceof WeaponsOfMassConstruction_N320_240) {
            game().destroyApp(true);
            MIDletBridge.notifyDestroyed();
        }

        if (wipe) {
            try {
                RecordStore.deleteRecordStore("ScoreTable");
            } catch (Exception e) {
                // nothing saved yet
            }
        }

        // A new start on a phone is a new VM, so the Sound setting is back at its start value.
        GameCanvas.soundOn = true;
        emulator.initMIDlet(true);
        game = game();
        return game;
    }

    /**
     * Starts the game and goes through loading and intro to the main menu, ready for keys.
     */
    static WeaponsOfMassConstruction_N320_240 toMenu(boolean wipe) {
        WeaponsOfMassConstruction_N320_240 game = start(wipe);
        waitFor("the intro", 20, () -> "intro".equals(game.gameCanvas2.state));
        press(FIRE);
        ready(game);
        return game;
    }

    /**
     * From the main menu: Start Game, FIRE through the story, FIRE on the first truck.
     */
    static void toLevels(WeaponsOfMassConstruction_N320_240 game) {
        choose(game, 0);
        waitFor("the story", 10, () -> game.gameCanvas2.animFrame > 9);
        press(FIRE);
        press(FIRE);
        ready(game);
    }

    /**
     * From the main menu into a match against the opponent of the level.
     */
    static GameCanvas toMatch(WeaponsOfMassConstruction_N320_240 game, int level) {
        toLevels(game);
        choose(game, level - 1);
        waitFor("the match", 10, () -> current() == game.gameCanvas);
        return game.gameCanvas;
    }

    /**
     * Waits until the list on screen takes keys: the cursor is on its row and the bar is in.
     */
    static void ready(WeaponsOfMassConstruction_N320_240 game) {
        waitFor("the list to take keys", 20, () -> game.gameCanvas2.scrollOffset >= 259 && (Boolean) get(game.gameCanvas2, "selectionReady"));
    }

    /**
     * Walks the list on screen down to the row and selects it.
     */
    static void choose(WeaponsOfMassConstruction_N320_240 game, int row) {
        while (game.gameCanvas2.menuIndex != row) {
            ready(game);
            press(DOWN);
        }
        ready(game);
        press(FIRE);
    }

    /**
     * Serves: presses FIRE until the stone is in the air, since a FIRE during a camera pan only
     * ends the pan.
     */
    static void serve(GameCanvas match) {
        while (!(Boolean) get(match, "fired")) {
            press(FIRE);
        }
    }

    /**
     * Brings the stone down at x, as if its arc ended there, and waits until the landing has been
     * scored and the next serve is set up.
     */
    static void land(GameCanvas match, int x) {
        onPaintThread(() -> {
            match.stoneX = x;
            match.stoneY = 200;
        });
        waitFor("the landing", 10, () -> !(Boolean) get(match, "fired"));
    }

    static WeaponsOfMassConstruction_N320_240 game() {
        return (WeaponsOfMassConstruction_N320_240) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /**
     * Presses and releases a key of the emulator's keypad, as its window does for a key of the
     * keyboard, and waits until the game has handled both.
     */
    static void press(int keyCode) {
        hold(keyCode, 0);
    }

    static void hold(int keyCode, int paintCount) {
        type(keyCode, (char) 0, paintCount);
    }

    /**
     * Types text into the text box on screen, a key a letter.
     */
    static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            type(KEY_2, text.charAt(i), 0);
        }
    }

    private static void type(int keyCode, char keyChar, int paintCount) {
        J2SEInputMethod keypad = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Object button : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) button).getKeyCode() == keyCode) {
                keypad.buttonPressed((J2SEButton) button, keyChar);
                paints(paintCount);
                keypad.buttonReleased((J2SEButton) button, keyChar);
                // The keypad hands a release on 50 ms later, and the display queues both.
                sleep(80);
                onPaintThread(() -> { });
                return;
            }
        }
        throw new AssertionError("no key " + keyCode);
    }

    /**
     * Runs the change on the thread that paints and takes keys, after the events before it. Once
     * the game has ended, nothing runs there any more.
     */
    static void onPaintThread(Runnable change) {
        boolean[] done = {false};
        if (game.display != null) {
            game.display.callSerially(() -> {
                change.run();
                done[0] = true;
            });
        }
        waitFor("the change", 10, () -> done[0] || game.display == null);
    }

    /**
     * Waits for the paints, or until the game has ended and nothing paints any more.
     */
    static void paints(int count) {
        int until = paints + count;
        waitFor(count + " paints", 20, () -> paints >= until || game.display == null);
    }

    /**
     * How many pixels of the colour the last paint left in the rectangle.
     */
    static int inks(int x, int y, int width, int height, int rgb) {
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) screen.getDisplayImage()).getImage();
        int count = 0;
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                if ((image.getRGB(i, j) & 0xffffff) == rgb) {
                    count++;
                }
            }
        }
        return count;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, int seconds, Condition condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a private field of the game, for state that the screen shows but no other member holds.
     */
    static Object get(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
