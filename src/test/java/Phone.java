/*
 * Runs the game inside this JVM and drives it as a phone user would. start boots MicroEmulator's
 * Headless host with the system class loader, an in-memory record store and a device file, then
 * waits for the sound question; toMainMenu answers it and opens the menu. press calls the canvas's
 * private keyPressed by reflection and returns only after the game loop has taken the key and
 * finished that frame, so a test can assert right after it. waitFor polls a Check every 50 ms and
 * fails after 20 seconds, and get reads private fields by reflection.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.microedition.lcdui.Canvas;

/**
 * Runs the real game in MicroEmulator's Headless host, in this JVM, and presses its keys.
 */
final class Phone {
    /**
     * Key codes passed straight to keyPressed: the arrows, OK and the two soft keys use these
     * negative values, while NUM5 is the standard MIDP code.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int NUM5 = Canvas.KEY_NUM5;

    interface Check {
        boolean ok() throws Exception;
    }

    static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "--device", "org/microemu/device/large/device.xml", "BattleMidlet"});
        waitFor("the sound question", () -> MainCanvas.getScreen() instanceof SplashScreen);
    }

    /** Starts the game, answers the sound question and opens the main menu. */
    static MainMenuScreen toMainMenu(boolean sound) throws Exception {
        start();
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        waitFor("the cover", () -> MainCanvas.getScreen() instanceof MainMenuScreen);
        MainMenuScreen menu = (MainMenuScreen) MainCanvas.getScreen();
        press(OK);
        // OK on the cover leads to screenState 3, the main menu that the tests return to after
        // each dialog.
        waitFor("the main menu", () -> state(menu) == 3);
        return menu;
    }

    static int state(BaseScreen screen) throws Exception {
        // StageScreen keeps its state in a field named state and every other screen uses
        // screenState; casting to Number reads either a byte or an int field.
        return ((Number) get(screen, screen instanceof StageScreen ? "state" : "screenState")).intValue();
    }

    /** Presses a key on the phone's canvas; the game's own loop hands it to the current screen. */
    static void press(int keyCode) throws Exception {
        MainCanvas canvas = BattleMidlet.getGameCanvas();
        Method m = MainCanvas.class.getDeclaredMethod("keyPressed", int.class);
        m.setAccessible(true);
        m.invoke(canvas, keyCode);
        // pressedKeys drops back to 0 once the loop has read the key, but the screen may still be
        // handling it in that same frame.
        waitFor("the key to be taken", () -> ((Integer) get(canvas, "pressedKeys")).intValue() == 0);
        Thread loop = gameLoop();
        waitFor("the key's frame to end", () -> {
            StackTraceElement[] stack = loop.getStackTrace();
            // Starting at 1 makes stack[i - 1] the call MainCanvas made. The loop counts as
            // between frames only when that call is a Thread sleep method, which happens once the
            // key's screen work has returned.
            for (int i = 1; i < stack.length; i++) {
                if (stack[i].getClassName().equals("MainCanvas")) {
                    return stack[i - 1].getClassName().equals("java.lang.Thread")
                        && stack[i - 1].getMethodName().startsWith("sleep");
                }
            }
            // No MainCanvas frame is on the stack yet, so keep polling.
            return false;
        });
    }

    /** The game's own thread, MainCanvas.run. */
    private static Thread gameLoop() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().equals("MainCanvas") && frame.getMethodName().equals("run")) {
                    return e.getKey();
                }
            }
        }
        throw new AssertionError("the game loop is not running");
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static Object get(Object target, String name) throws Exception {
        Field f = field(target instanceof Class ? (Class<?>) target : target.getClass(), name);
        // A Class target reads a static field, so null is passed as the instance.
        return f.get(target instanceof Class ? null : target);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // Walks up from the given class so that inherited fields are found too; the first class
        // that declares the name wins.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
