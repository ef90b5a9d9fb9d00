/*
 * Drives the SlideShow MIDlet end to end through MicroEmulator's headless host and checks the
 * MIDlet's static fields after each input. startMidlet launches it once and starts a daemon thread
 * that logs each change of Resources.screenState into states. mark() resets that log, and passed()
 * and assertPassed() check that a given sequence of states appeared in order, with other states
 * allowed in between. key() and tap() inject input through the DisplayAccess and then block until
 * the key flags are clear and the state is one of the settled values, so each assertion reads a
 * finished frame. All tests share one running MIDlet, so each starts from where the previous one
 * left it. t10 destroys the MIDlet, and the u-tests then call KeyState and HelpScreen directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet once, headless in this JVM as MicroEmulator hosts it. Keys and taps reach the
 * canvas through MicroEmulator's event thread, the one that paints, so the state machine sees them
 * as on a phone. The MIDlet's state is static: the tests run in name order, exit after the jobs,
 * then the rules that need no running loop.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SlideShowTest {
    /**
     * Key codes as the tests send them. LEFT_SOFT and RIGHT_SOFT equal the soft key codes that t01
     * expects KeyState to hold, and u1 briefly sets leftSoftKeyCode to UP.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** The plain colour of each shipped picture. */
    static final int[] COLOURS = {0xC82828, 0x28A03C, 0x3246C8};
    /**
     * Holds each distinct screenState the recorder thread has seen, in order. It is guarded by
     * locking the list itself, because the recorder adds to it while test methods clear it and
     * iterate over it.
     */
    static final List<Integer> states = new ArrayList<Integer>();
    /**
     * The emulator's view of the MIDlet's display. Keys and pointer events sent through it take
     * MicroEmulator's event thread, as real input would.
     */
    static DisplayAccess display;
    /**
     * Captured once at start. u1 passes it to setKeyState and t09 calls sizeChanged on it. It
     * still refers to the canvas after t10 has set SlideShow.resources to null.
     */
    static Resources canvas;

    /**
     * A polled predicate for waitFor; the tests pass lambdas and method references.
     */
    interface Condition {
        boolean holds();
    }

    /**
     * Starts the recorder before the MIDlet so that the first states (0, 2, 1 in t01) are logged.
     * It then runs the MIDlet with an in-memory record store and waits for state 6 with a slide
     * image loaded, so that assertSlide can read a pixel.
     */
    @BeforeClass
    public static void startMidlet() throws Exception {
        Thread recorder = new Thread() {
            public void run() {
                // Any value other than the first state read works here; it makes the initial state
                // count as a change and get logged.
                int last = -99;
                while (true) {
                    int state = Resources.screenState;
                    if (state != last) {
                        synchronized (states) {
                            states.add(state);
                        }
                        last = state;
                    }
                    try {
                        // Polls about once a millisecond, so a state that lasts less than that may
                        // go unrecorded.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // The loop never ends on its own, so a daemon thread keeps it from holding the JVM open
        // after the tests.
        recorder.setDaemon(true);
        recorder.start();
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "SlideShow"});
        waitFor(() -> Resources.screenState == 6 && SlideTransition.sourceImage != null);
        canvas = SlideShow.resources;
        // The DisplayAccess is reached through MIDletBridge for the running instance.
        display = MIDletBridge.getMIDletAccess(SlideShow.instance).getDisplayAccess();
    }

    static void waitFor(Condition condition) {
        // Gives up after 15 seconds and reports the current state in the failure message.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) fail("timed out in state " + Resources.screenState);
            sleep(1);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Wraps the interrupt in an unchecked exception so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * True when none of the flags the tests can press is set. key() and tap() wait for this, so
     * the press has left the flags before the key is released.
     */
    static boolean keysFree() {
        return !(KeyState.keyUp || KeyState.keyDown || KeyState.keyLeft || KeyState.keyRight || KeyState.keyFire
                || KeyState.key0 || KeyState.key9 || KeyState.leftSoftPressed || KeyState.rightSoftPressed);
    }

    /**
     * These are the states in which the tests wait for input. States 0–2 and 9–13 show up in the
     * recorded sequences only between them.
     */
    static boolean settled() {
        int s = Resources.screenState;
        return s == 3 || s == 4 || s == 6 || s == 7 || s == 8;
    }

    /**
     * Presses a key, waits until the state machine has taken it and that frame has ended, releases
     * it and lets any animation end. MicroEmulator may paint on the loop thread, beside the event
     * thread that delivers keys, so a frame's end is waited for in time: a frame is 50 ms.
     */
    static void key(int code) {
        display.keyPressed(code);
        // lastKeyCode is set on a press and cleared to 0 on a release (u1 checks both), so this
        // confirms that the press reached setKeyState.
        waitFor(() -> KeyState.lastKeyCode == code);
        sleep(5);
        waitFor(SlideShowTest::keysFree);
        // 120 ms covers more than two 50 ms frames, so the frame that read the key has ended
        // before the release.
        sleep(120);
        display.keyReleased(code);
        waitFor(() -> KeyState.lastKeyCode == 0);
        // Waits out any transition or animation that the key started.
        waitFor(SlideShowTest::settled);
    }

    static void tap(int x, int y) {
        // Only a release is sent; the tests show the canvas acts on the release alone.
        display.pointerReleased(x, y);
        sleep(120);
        waitFor(SlideShowTest::keysFree);
        sleep(120);
        waitFor(SlideShowTest::settled);
    }

    static void select(int item) {
        // At most seven RIGHT presses, because the bar has seven items and wraps (t03: LEFT from
        // item 1 gives 7). The assertion fails if the item is never reached, for example when the
        // state is not 6 or a submenu item such as 11 is selected.
        for (int i = 0; i < 7 && Resources.selectedMenuItem != item; i++) key(RIGHT);
        assertEquals(item, Resources.selectedMenuItem);
    }

    /** Clears the recorded states. */
    static void mark() {
        synchronized (states) {
            states.clear();
            // The current state is put back after clearing, so an expected sequence can start with
            // it, as in assertPassed(8, 9, 11, 8) right after mark() in state 8.
            states.add(Resources.screenState);
        }
    }

    /** Whether the states recorded since mark() hold these in this order. */
    static boolean passed(int... expected) {
        int i = 0;
        synchronized (states) {
            // Greedy subsequence match. For states [6, 12, 12, 8] against (6, 12, 8): 6 advances i
            // to 1, the first 12 to 2, the second 12 is skipped because 8 is expected, and 8
            // reaches 3, which gives true.
            for (int s : states) if (i < expected.length && s == expected[i]) i++;
        }
        return i == expected.length;
    }

    static void assertPassed(int... expected) {
        // Gives the 1 ms recorder time to log the last state.
        sleep(10);
        synchronized (states) {
            assertTrue("states " + states, passed(expected));
        }
    }

    /**
     * Checks both the slide index and the top-left pixel of the shown image against COLOURS[slide
     * - 1]. Alpha is masked off, and the values are compared as hex strings so that a failure
     * prints readable colours.
     */
    static void assertSlide(int slide) {
        assertEquals(slide, Resources.currentSlide);
        int[] pixel = new int[1];
        SlideTransition.sourceImage.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(Integer.toHexString(COLOURS[slide - 1]), Integer.toHexString(pixel[0] & 0xFFFFFF));
    }

    static byte[] options() throws Exception {
        // Does not create the store, so this throws if the MIDlet never saved it. t01 and t04 show
        // that the first byte of record 1 follows autoplaySeconds and the second follows
        // selectedCell: {3, 1}, then {3, 2}, then {1, 2}.
        RecordStore store = RecordStore.openRecordStore("optn", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    static Field help(String name) throws Exception {
        // Reads private static fields of HelpScreen by reflection.
        Field field = HelpScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void t01_startShowsBothLogosThenSlideOneWithTheBar() throws Exception {
        // Startup passes through 0, 2 and 1 before settling in 6. The defaults are three seconds,
        // cell 1 and item 1, and they are already saved.
        assertPassed(0, 2, 1, 6);
        assertEquals(3, Resources.slideCount);
        assertEquals(-6, KeyState.leftSoftKeyCode);
        assertEquals(-7, KeyState.rightSoftKeyCode);
        assertEquals(3, Resources.autoplaySeconds);
        assertEquals(1, Resources.selectedCell);
        assertArrayEquals(new byte[] {3, 1}, options());
        assertEquals(1, Resources.selectedMenuItem);
        assertTrue(Resources.menuBackground != null && Resources.subMenuImage != null);
        assertSlide(1);
    }

    @Test
    public void t03_menuBarMovesAndChangesSlides() {
        // Runs after t02 in name order. '0' returns to slide 1, as the end of this test shows.
        key('0');
        key(LEFT);
        assertEquals(7, Resources.selectedMenuItem);
        key(RIGHT);
        assertEquals(1, Resources.selectedMenuItem);
        // Item 4 steps forward and wraps: 1→2, then 2→3→1.
        select(4);
        key(FIRE);
        assertSlide(2);
        key(FIRE);
        key(FIRE);
        assertSlide(1);
        // Item 2 steps backward: 1→3, then 3→2.
        key(LEFT);
        key(LEFT);
        assertEquals(2, Resources.selectedMenuItem);
        key(FIRE);
        assertSlide(3);
        key(FIRE);
        assertSlide(2);
        key('0');
        assertSlide(1);
        assertEquals(6, Resources.screenState);
    }

    @Test
    public void t02_pausedView() {
        select(1);
        mark();
        key(FIRE);
        // FIRE on item 1 passes through 12 into 8.
        assertPassed(6, 12, 8);
        assertEquals(8, Resources.screenState);
        mark();
        key('9');
        assertPassed(8, 9, 11, 8);
        assertSlide(1);
        // In state 8, LEFT and RIGHT step through the slides with wrap-around (1→3, 3→1, 1→2), and
        // '0' returns to slide 1 without leaving 8.
        key(LEFT);
        assertSlide(3);
        key(RIGHT);
        assertSlide(1);
        key(RIGHT);
        assertSlide(2);
        key('0');
        assertSlide(1);
        assertEquals(8, Resources.screenState);
        mark();
        // UP and LEFT_SOFT each leave 8 through 13 to 6. DOWN, or LEFT_SOFT again, goes back into
        // 8 from item 1.
        key(UP);
        assertPassed(8, 13, 6);
        key(DOWN);
        assertEquals(8, Resources.screenState);
        mark();
        key(LEFT_SOFT);
        assertPassed(8, 13, 6);
        key(LEFT_SOFT);
        assertEquals(8, Resources.screenState);
        mark();
        // FIRE toggles between 8 and 3, the state in which t05 sees the slides advance.
        key(FIRE);
        assertPassed(8, 3);
        key(FIRE);
        assertEquals(8, Resources.screenState);
        key(UP);
        assertEquals(6, Resources.screenState);
    }

    @Test
    public void t04_submenuPicksTheEffectAndTheSeconds() throws Exception {
        select(5);
        // From item 5, UP enters submenu items 11 and 12 and DOWN steps back.
        key(UP);
        assertEquals(11, Resources.selectedMenuItem);
        key(UP);
        assertEquals(12, Resources.selectedMenuItem);
        key(DOWN);
        assertEquals(11, Resources.selectedMenuItem);
        key(FIRE);
        assertEquals(7, Resources.screenState);
        // The grid has three cells per row and two rows, and it stops at the edges. From 1: LEFT
        // 1, UP 1, RIGHT 2, DOWN 5, RIGHT 6, RIGHT 6, DOWN 6, UP 3, LEFT 2.
        int[] keys = {LEFT, UP, RIGHT, DOWN, RIGHT, RIGHT, DOWN, UP, LEFT};
        int[] cells = {1, 1, 2, 5, 6, 6, 6, 3, 2};
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
            assertEquals("after key " + i, cells[i], Resources.selectedCell);
        }
        key(FIRE);
        assertEquals(6, Resources.screenState);
        assertEquals(2, Resources.selectedCell);
        // Choosing cell 2 saves it as the second byte.
        assertArrayEquals(new byte[] {3, 2}, options());

        key(UP);
        // FIRE on item 12 locks it. While locked, LEFT and RIGHT change the seconds within 1..9:
        // nine RIGHTs from 3 stop at 9, and nine LEFTs stop at 1.
        key(FIRE);
        assertTrue(Resources.isLocked);
        for (int i = 0; i < 9; i++) key(RIGHT);
        assertEquals(9, Resources.autoplaySeconds);
        for (int i = 0; i < 9; i++) key(LEFT);
        assertEquals(1, Resources.autoplaySeconds);
        assertEquals(12, Resources.selectedMenuItem);
        key(DOWN);
        assertFalse(Resources.isLocked);
        // Unlocking saves the new seconds.
        assertArrayEquals(new byte[] {1, 2}, options());
        key(LEFT);
        assertEquals(4, Resources.selectedMenuItem);
    }

    @Test
    public void t05_autoplayAdvancesEachIntervalAndWraps() {
        // Relies on t04 having left the interval at one second.
        assertEquals(1, Resources.autoplaySeconds);
        select(3);
        key(FIRE);
        assertEquals(3, Resources.screenState);
        List<Integer> slides = new ArrayList<Integer>();
        List<Long> times = new ArrayList<Long>();
        int last = Resources.currentSlide;
        long end = System.currentTimeMillis() + 6000;
        while (slides.size() < 4 && System.currentTimeMillis() < end) {
            if (Resources.currentSlide != last) {
                last = Resources.currentSlide;
                slides.add(last);
                times.add(System.currentTimeMillis());
            }
            sleep(1);
        }
        // Four changes within six seconds are required. Each must be to the next slide, with 3
        // wrapping to 1, and 950–1500 ms after the previous one.
        assertEquals(4, slides.size());
        for (int i = 1; i < slides.size(); i++) {
            assertEquals(slides.get(i - 1) % 3 + 1, (int) slides.get(i));
            long gap = times.get(i) - times.get(i - 1);
            assertTrue("gap " + gap, gap >= 950 && gap < 1500);
        }
        // A FIRE during a transition might not land in 3, so the test waits for 3 first. FIRE
        // leaves 3 for 8, and UP returns to 6 for the next test.
        waitFor(() -> Resources.screenState == 3);
        key(FIRE);
        assertEquals(8, Resources.screenState);
        key(UP);
    }

    @Test
    public void t06_everyEffectFinishesOnTheNewSlide() {
        for (int effect = 1; effect <= 6; effect++) {
            // Sets the effect directly, without saving it. Each effect must pass through 9, 10 and
            // 11 back to 6 and end on the next slide, and item 2 then goes back.
            Resources.selectedCell = effect;
            int slide = Resources.currentSlide;
            select(4);
            mark();
            key(FIRE);
            assertPassed(6, 9, 10, 11, 6);
            assertSlide(slide % 3 + 1);
            select(2);
            key(FIRE);
            assertSlide(slide);
        }
    }

    @Test
    public void t07_helpShowsTheWrappedTextAndScrolls() throws Exception {
        select(6);
        key(FIRE);
        assertEquals(4, Resources.screenState);
        String[] lines = (String[]) help("lines").get(null);
        int perPage = help("linesPerPage").getInt(null);
        assertTrue(lines.length > perPage);
        // Each wrapped line must fit within the screen width less 9 pixels.
        for (String line : lines) assertTrue(line, Resources.labelFont.stringWidth(line) <= Resources.screenWidth - 9);
        // More DOWN presses than there are lines, so the scroll position must stop at the last
        // full page. Likewise UP must stop at 0.
        for (int i = 0; i < lines.length; i++) key(DOWN);
        assertEquals(lines.length - perPage, help("firstLine").getInt(null));
        for (int i = 0; i < lines.length; i++) key(UP);
        assertEquals(0, help("firstLine").getInt(null));
        key(FIRE);
        assertEquals(6, Resources.screenState);
    }

    @Test
    public void t08_touch() throws Exception {
        // The bar is centred horizontally with its bottom 10 pixels above the screen's bottom, and
        // its width is split into seven equal items. The first tap hits the middle of item 4,
        // which selects it and advances the slide.
        int left = (Resources.screenWidth - Resources.menuBackground.getWidth()) / 2;
        int top = Resources.screenHeight - Resources.menuBackground.getHeight() - 10;
        int item = Resources.menuBackground.getWidth() / 7;
        int slide = Resources.currentSlide;
        tap(left + 3 * item + item / 2, top + 10);
        assertEquals(4, Resources.selectedMenuItem);
        assertSlide(slide % 3 + 1);

        // A tap 10 pixels above item 5 opens the grid.
        tap(left + 4 * item + item / 2, top - 10);
        assertEquals(7, Resources.screenState);
        // The grid image is centred in the space above the bar. A tap at its horizontal middle,
        // three quarters down, lands in cell 5: the middle column of the second row.
        int gridLeft = (Resources.screenWidth - Resources.slideMenuImage.getWidth()) / 2;
        int gridTop = (Resources.screenHeight - Resources.slideMenuImage.getHeight() - Resources.menuBackground.getHeight()) / 2;
        tap(gridLeft + Resources.slideMenuImage.getWidth() / 2, gridTop + Resources.slideMenuImage.getHeight() * 3 / 4);
        assertEquals(6, Resources.screenState);
        assertEquals(5, Resources.selectedCell);
        assertArrayEquals(new byte[] {1, 5}, options());

        select(1);
        key(FIRE);
        mark();
        // x = 88 is half of the 176-pixel width. A tap in 8, or in 3 once a transition has ended,
        // leaves through 13 to 6.
        tap(88, 60);
        assertPassed(8, 13, 6);
        select(3);
        key(FIRE);
        mark();
        waitFor(() -> passed(11, 3));
        tap(88, 60);
        assertPassed(11, 3, 13, 6);
    }

    @Test
    public void t09_lifecycle() throws Exception {
        select(3);
        key(FIRE);
        mark();
        waitFor(() -> passed(11, 3));
        // Pausing forces state 8 and stops autoplay. 1.5 s is longer than the one-second interval,
        // yet the slide stays the same.
        SlideShow.instance.pauseApp();
        assertEquals(8, Resources.screenState);
        int slide = Resources.currentSlide;
        sleep(1500);
        assertEquals(8, Resources.screenState);
        assertEquals(slide, Resources.currentSlide);
        key(UP);

        // In the effect grid the redraw that start() asks for closes the grid back to the menu.
        select(5);
        key(UP);
        key(FIRE);
        assertEquals(7, Resources.screenState);
        SlideShow.instance.startApp();
        waitFor(() -> Resources.screenState == 6);

        // A zero width or height is ignored and the previous value is kept. The last call restores
        // the 176 by 176 screen.
        canvas.sizeChanged(0, 150);
        assertEquals(176, Resources.screenWidth);
        assertEquals(150, Resources.screenHeight);
        canvas.sizeChanged(176, 0);
        assertEquals(150, Resources.screenHeight);
        canvas.sizeChanged(176, 176);
    }

    @Test
    public void t09_transitionKeepsKeysPressedDuringIt() {
        // Effect 6 is set directly, and '0' starts the test from slide 1.
        Resources.selectedCell = 6;
        key('0');
        select(4);
        mark();
        // Raw press and release, so that FIRE can be released and '0' pressed while state 10 is
        // showing.
        display.keyPressed(FIRE);
        waitFor(() -> Resources.screenState == 10);
        display.keyReleased(FIRE);
        display.keyPressed('0');
        waitFor(() -> SlideTransition.key0Latched);
        display.keyReleased('0');
        // The '0' released during the transition to slide 2 is still acted on: back to slide 1.
        waitFor(() -> passed(9, 10, 11, 6, 9, 10, 11, 6));
        assertSlide(1);
    }

    @Test
    public void t10_exitEndsTheLoopAndDestroysTheMidlet() {
        select(7);
        // The reference is taken before exiting, because exit sets Resources.loopThread to null.
        Thread loop = Resources.loopThread;
        // FIRE is never released; the test waits for the loop thread to die.
        display.keyPressed(FIRE);
        waitFor(() -> !loop.isAlive());
        assertEquals(null, Resources.loopThread);
        assertEquals(null, SlideShow.resources);

        // The right soft key sets the same flag from any state.
        SlideShow.exitRequested = false;
        // The loop has ended, so drawState is called directly on an off-screen image with state 8
        // and the flag set.
        Resources.screenState = 8;
        KeyState.rightSoftPressed = true;
        Resources.drawState(Image.createImage(176, 176).getGraphics());
        assertTrue(SlideShow.exitRequested);
        // Cleared so that keysFree holds again in u1.
        KeyState.rightSoftPressed = false;
    }

    @Test
    public void u1_keyStateMapsGameActionsDigitsAndSoftKeys() throws Exception {
        // Digits 2, 4, 6, 8 and 5 share the flags of the directions and fire. Each press must set
        // its flag and lastKeyCode, and each release must clear both.
        Object[][] table = {
            {UP, "keyUp"}, {(int) '2', "keyUp"}, {LEFT, "keyLeft"}, {(int) '4', "keyLeft"},
            {RIGHT, "keyRight"}, {(int) '6', "keyRight"}, {DOWN, "keyDown"}, {(int) '8', "keyDown"},
            {FIRE, "keyFire"}, {(int) '5', "keyFire"}, {(int) '0', "key0"}, {(int) '1', "key1"},
            {(int) '3', "key3"}, {(int) '7', "key7"}, {(int) '9', "key9"}, {(int) '#', "keyPound"},
            {(int) '*', "keyStar"}, {LEFT_SOFT, "leftSoftPressed"}, {RIGHT_SOFT, "rightSoftPressed"},
        };
        for (Object[] row : table) {
            int code = (Integer) row[0];
            Field flag = KeyState.class.getField((String) row[1]);
            KeyState.setKeyState(code, true, canvas);
            assertTrue(row[1] + " on " + code, flag.getBoolean(null));
            assertEquals(code, KeyState.lastKeyCode);
            KeyState.setKeyState(code, false, canvas);
            assertFalse(row[1] + " on " + code, flag.getBoolean(null));
            assertEquals(0, KeyState.lastKeyCode);
        }
        // anyKey stays set after every key has been released.
        assertTrue(KeyState.anyKey);
        assertTrue(keysFree());

        // A soft key code that is also a game action is read as the soft key.
        KeyState.leftSoftKeyCode = UP;
        KeyState.setKeyState(UP, true, canvas);
        assertTrue(KeyState.leftSoftPressed);
        assertFalse(KeyState.keyUp);
        KeyState.setKeyState(UP, false, canvas);
        // Restores the soft key code that the other checks expect.
        KeyState.leftSoftKeyCode = LEFT_SOFT;
    }

    @Test
    public void u2_helpWrapCutsLongWordsAndKeepsBlankLines() throws Exception {
        String words = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen";
        int maxWidth = Resources.screenWidth - 9;
        // Any word with no space in it is expected to be cut at this many characters, based on the
        // width of 'A'.
        int maxChars = maxWidth / Resources.labelFont.charWidth('A');
        StringBuffer longWord = new StringBuffer();
        for (int i = 0; i < maxChars + 5; i++) longWord.append('W');
        // The file is written beside the compiled test classes, where the test expects loadText to
        // find it. Each writeUTF entry carries a two-byte length before its text.
        File classes = new File(SlideShowTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File text = new File(classes, "data/system/text.txt");
        text.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(text));
        out.writeUTF(words);
        out.writeUTF("");
        out.writeUTF(longWord + " end");
        out.close();
        Field field = help("lines");
        try {
            // Cleared before loading and again in the finally block, so lines built from this file
            // are not left behind.
            field.set(null, null);
            HelpScreen.loadText();
            List<String> lines = Arrays.asList((String[]) field.get(null));
            // The first empty line separates the word paragraph, which must wrap onto at least two
            // lines.
            int blank = lines.indexOf("");
            assertTrue(lines.toString(), blank > 1);
            StringBuffer joined = new StringBuffer();
            // Each line must fit, and joining the lines with single spaces must rebuild the
            // sentence, so breaks fall only at spaces.
            for (String line : lines.subList(0, blank)) {
                assertTrue(line, Resources.labelFont.stringWidth(line) <= maxWidth);
                joined.append(joined.length() == 0 ? "" : " ").append(line);
            }
            assertEquals(words, joined.toString());
            // For example, with maxChars 20 the line is 20 W's, and the next line is "WWWWW end".
            assertEquals(longWord.substring(0, maxChars), lines.get(blank + 1));
            assertEquals(longWord.substring(maxChars) + " end", lines.get(blank + 2));
            // The text's last line break leaves an empty line at the end.
            assertEquals(Arrays.asList(""), lines.subList(blank + 3, lines.size()));
        } finally {
            // Deleted so that the file does not stay among the test classes.
            text.delete();
            field.set(null, null);
        }
    }
}
