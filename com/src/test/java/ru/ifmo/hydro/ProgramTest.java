/*
 * Drives the real program end to end. Each test starts it through Start.main, finds Swing
 * components in the window by type and text, works them on the event dispatch thread, and polls
 * the tachometer label until it shows the expected rotations and gear within BOUND_MS. Static
 * helpers watch threads: queue pump threads, found by name, and Hydro.CustomThread polling
 * threads. The two tests that end the JVM run Child in a separate process and check its exit
 * status. The constants select the texts for whichever language HydroVisualizerForm's ON constant
 * belongs to.
 */
package ru.ifmo.hydro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the program through Start.main in a real window and works it as its user does. Compiled
 * again in the hydro module, where HydroVisualizerForm's constants are the English window's.
 */
public class ProgramTest {
    /**
     * The English form's ON button reads "ON"; any other text selects the other window's title and
     * neutral gear name.
     */
    static final boolean ENGLISH = "ON".equals(HydroVisualizerForm.ON);
    static final String TITLE = ENGLISH ? "Hydro emulation" : "Эмуляция работы АКПП";
    static final String NEUTRAL_GEAR = ENGLISH ? "Neutral" : "Нейтральная";
    /**
     * Bound for each await, for each join of an earlier polling thread, and for how long Child
     * waits for the program to end.
     */
    static final long BOUND_MS = 30000;

    private JFrame frame;
    private String startOutput;

    /**
     * Takes a snapshot of the live threads known to getAllStackTraces that pass the filter.
     */
    private static List<Thread> threads(Predicate<Thread> which) {
        return Thread.getAllStackTraces().keySet().stream().filter(which).collect(Collectors.toList());
    }

    /**
     * Pump threads are recognised only by this name prefix.
     */
    private static boolean isPump(Thread thread) {
        return thread.getName().startsWith("com.obrivio.common.concurrent.AbstractQueue$EventPump");
    }

    private static List<Thread> pollingThreads() {
        // Hydro.CustomThread threads still running are the polling threads of program instances.
        return threads(t -> t instanceof Hydro.CustomThread && t.isAlive());
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 10 ms. The condition is tested before the deadline, so a condition that already
     * holds passes at once. The test fails only after a check made past the deadline.
     */
    static void await(String what, Check condition) throws Exception {
        long end = System.currentTimeMillis() + BOUND_MS;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            Thread.sleep(10);
        }
    }

    /**
     * For example, label(1000, "1") gives the ROTATIONS text, then ": 1000, ", the GEAR text, then
     * ": 1".
     */
    static String label(int rotations, String gear) {
        return TachometerPanel.ROTATIONS + ": " + rotations + ", " + TachometerPanel.GEAR + ": " + gear;
    }

    /**
     * Starts a new program; the earlier one's window is disposed, and its polling thread ends
     * once the new Hydro, still off, takes over, after which its last events are let through.
     */
    @Before
    public void start() throws Exception {
        // Taken before the new program starts, so only the earlier programs' polling threads are
        // joined below.
        List<Thread> earlier = pollingThreads();
        // Disposing on the event dispatch thread and waiting leaves only the new program's frame
        // displayable.
        for (Frame old : Frame.getFrames()) {
            SwingUtilities.invokeAndWait(old::dispose);
        }
        PrintStream console = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Captures what Start.main prints. The stream flushes on each println and uses UTF-8,
        // matching the decoding below.
        System.setOut(new PrintStream(output, true, "UTF-8"));
        try {
            Start.main(new String[0]);
        } finally {
            // Restored in finally, so a failing main does not leave System.out redirected.
            System.setOut(console);
        }
        startOutput = output.toString("UTF-8");
        // Echoes the captured text so it still appears on the console.
        console.print(startOutput);
        for (Thread thread : earlier) {
            // Join is bounded and its result is not checked; a thread still alive does not fail
            // the setup here.
            thread.join(BOUND_MS);
        }
        // The setup waits until every pump thread is in WAITING state, the sign the test uses that
        // earlier events have been handled.
        await("the earlier events", () -> threads(ProgramTest::isPump).stream()
                .allMatch(t -> t.getState() == Thread.State.WAITING));
        // The first displayable frame is the new program's window, since all earlier ones were
        // disposed. get throws if there is none.
        frame = (JFrame)Arrays.stream(Frame.getFrames()).filter(Frame::isDisplayable).findFirst().get();
    }

    /**
     * Searches on the event dispatch thread and fails the test when nothing matches.
     */
    private <T extends Component> T find(Class<T> type, Predicate<T> which) throws Exception {
        AtomicReference<T> found = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(() -> found.set(find(frame.getContentPane(), type, which)));
        assertTrue("no such " + type.getSimpleName(), found.get() != null);
        return found.get();
    }

    /**
     * Depth-first, in component order: the first match wins, and a matching container is returned
     * before its children are searched.
     */
    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> which) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && which.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T inner = find((Container)component, type, which);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    AbstractButton button(String text) throws Exception {
        // Matches the exact button text, which is the HydroVisualizerForm constant shown on it.
        return find(AbstractButton.class, b -> text.equals(b.getText()));
    }

    void click(String text) throws Exception {
        AbstractButton button = button(text);
        // doClick fires the button's ActionEvent as a user click does.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    void gas(boolean pressed) throws Exception {
        AbstractButton gas = button(HydroVisualizerForm.GAS);
        // The GAS button reacts to mouse press and release, not to actions, so a holding press or
        // a release is dispatched on its own at point (5, 5) with button 1.
        SwingUtilities.invokeAndWait(() -> gas.dispatchEvent(
                new MouseEvent(gas, pressed ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_RELEASED,
                               System.currentTimeMillis(), pressed ? InputEvent.BUTTON1_DOWN_MASK : 0, 5, 5, 1,
                               false, MouseEvent.BUTTON1)));
    }

    String label() throws Exception {
        TachometerPanel tachometer = find(TachometerPanel.class, p -> true);
        // The tachometer's first child is taken to be its text label.
        return ((JLabel)tachometer.getComponent(0)).getText();
    }

    void awaitLabel(String expected) throws Exception {
        await("\"" + expected + "\"", () -> expected.equals(label()));
    }

    /** The gear in the label: 0 in neutral, -1 in reverse. */
    int gear() throws Exception {
        String label = label();
        // The gear is the word after the last space. For example, "...: 5" gives 5; the neutral
        // name and "R" are single words mapped to 0 and -1.
        String gear = label.substring(label.lastIndexOf(' ') + 1);
        return gear.equals(NEUTRAL_GEAR) ? 0 : gear.equals("R") ? -1 : Integer.parseInt(gear);
    }

    void awaitGearAtLeast(int gear) throws Exception {
        await("gear " + gear + " or above", () -> gear() >= gear);
    }

    void switchOn() throws Exception {
        click(HydroVisualizerForm.ON);
        // After ON the label must show 1000 rotations in neutral before a test goes on.
        awaitLabel(label(1000, NEUTRAL_GEAR));
    }

    @Test
    public void startOpensTheWindowWithA1InSleep() throws Exception {
        assertEquals(TITLE, frame.getTitle());
        assertTrue(frame.isShowing());
        for (String text : new String[] {HydroVisualizerForm.ON, HydroVisualizerForm.OFF, HydroVisualizerForm.GAS}) {
            assertTrue(text, button(text).isEnabled());
        }
        for (String text : new String[] {HydroVisualizerForm.FORWARD, HydroVisualizerForm.BACKWARD,
                                         HydroVisualizerForm.NEUTRAL}) {
            assertFalse(text, button(text).isEnabled());
        }
        assertTrue(find(TachometerPanel.class, p -> true).isShowing());
        assertTrue(startOutput, startOutput.trim().endsWith("A1: come to state Sleep"));
    }

    @Test
    public void onSwitchesToNeutralAndStartsPolling() throws Exception {
        click(HydroVisualizerForm.ON);
        await("the switches enabled with neutral selected",
              () -> label().equals(label(1000, NEUTRAL_GEAR)) && button(HydroVisualizerForm.FORWARD).isEnabled()
                    && button(HydroVisualizerForm.BACKWARD).isEnabled()
                    && button(HydroVisualizerForm.NEUTRAL).isSelected());
        // Exactly one polling thread must run, which means the earlier program's thread has ended.
        assertEquals(1, pollingThreads().size());
    }

    @Test
    public void holdingGasRaisesRotationsAndReleasingLowersThem() throws Exception {
        switchOn();
        // Holding gas takes rotations from 1000 to 2000, and releasing it brings them back to
        // 1000.
        gas(true);
        awaitLabel(label(2000, NEUTRAL_GEAR));
        gas(false);
        awaitLabel(label(1000, NEUTRAL_GEAR));
    }

    @Test
    public void forwardEngagesFirstGear() throws Exception {
        switchOn();
        click(HydroVisualizerForm.FORWARD);
        awaitLabel(label(1000, "1"));
    }

    @Test
    public void gasShiftsUpToFifthGear() throws Exception {
        switchOn();
        click(HydroVisualizerForm.FORWARD);
        awaitLabel(label(1000, "1"));
        gas(true);
        // Waiting for gear 2 or above first shows that shifting has begun before the label must
        // settle at 2000 in fifth gear.
        awaitGearAtLeast(2);
        awaitLabel(label(2000, "5"));
    }

    @Test
    public void releasedGasShiftsDownToFirstGear() throws Exception {
        switchOn();
        click(HydroVisualizerForm.FORWARD);
        gas(true);
        // Gas is released only once gear 3 or above is reached, so the label must fall through
        // several gears to 1000 in first.
        awaitGearAtLeast(3);
        gas(false);
        awaitLabel(label(1000, "1"));
    }

    @Test
    public void backwardEngagesReverseThatNeverShifts() throws Exception {
        switchOn();
        click(HydroVisualizerForm.BACKWARD);
        awaitLabel(label(1000, "R"));
        // In reverse the gear stays "R" even at 2000 rotations.
        gas(true);
        awaitLabel(label(2000, "R"));
    }

    @Test
    public void neutralDisengagesFirstGearAndReverse() throws Exception {
        switchOn();
        click(HydroVisualizerForm.FORWARD);
        awaitLabel(label(1000, "1"));
        click(HydroVisualizerForm.NEUTRAL);
        awaitLabel(label(1000, NEUTRAL_GEAR));
        click(HydroVisualizerForm.BACKWARD);
        awaitLabel(label(1000, "R"));
        click(HydroVisualizerForm.NEUTRAL);
        awaitLabel(label(1000, NEUTRAL_GEAR));
    }

    /** Runs Child in a JVM of its own and returns its output once it has ended with status 0. */
    private static String runChild(String job) throws Exception {
        // Runs the same java binary with the same class path. stderr is merged into stdout, so a
        // stack trace from Child is part of the returned output.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                                           System.getProperty("java.class.path"), Child.class.getName(), job)
                .redirectErrorStream(true).start();
        // Reading to the end of the stream blocks until the child closes its output, normally when
        // it exits.
        String output = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Exit status 2 means Child threw, and 3 means the program did not end within BOUND_MS.
        // The output becomes the failure message.
        assertEquals(output, 0, child.waitFor());
        return output;
    }

    @Test
    public void offInNeutralEndsTheProgramAndIsIgnoredInGear() throws Exception {
        // The line is printed only after the first OFF in gear 1 left the program running, and
        // status 0 then comes from the second OFF in neutral.
        assertTrue(runChild("off").contains("OFF in gear 1 ignored"));
    }

    @Test
    public void closingTheWindowEndsTheProgram() throws Exception {
        // Passes only if closing the window makes the JVM exit with status 0.
        runChild("close");
    }

    /** Starts the program, then switches it off ("off") or closes its window ("close"). */
    public static class Child {
        /**
         * Exits with 2 on any throwable, and with 3 if the program has not ended the JVM after
         * BOUND_MS.
         */
        public static void main(String[] args) {
            try {
                ProgramTest program = new ProgramTest();
                // Called by hand, since outside JUnit no @Before method runs.
                program.start();
                if (args[0].equals("off")) {
                    program.switchOn();
                    program.click(HydroVisualizerForm.FORWARD);
                    program.awaitLabel(label(1000, "1"));
                    // OFF in gear 1 must not end the program. Reaching neutral afterwards proves
                    // it is still running.
                    program.click(HydroVisualizerForm.OFF);
                    program.click(HydroVisualizerForm.NEUTRAL);
                    program.awaitLabel(label(1000, NEUTRAL_GEAR));
                    System.out.println("OFF in gear 1 ignored");
                    program.click(HydroVisualizerForm.OFF);
                } else {
                    // WINDOW_CLOSING is posted on the event dispatch thread, as a click on the
                    // window's close box would be, so the frame's close operation runs.
                    SwingUtilities.invokeLater(() -> program.frame.dispatchEvent(
                            new WindowEvent(program.frame, WindowEvent.WINDOW_CLOSING)));
                }
                Thread.sleep(BOUND_MS);
                System.exit(3);
            } catch (Throwable e) {
                e.printStackTrace();
                System.exit(2);
            }
        }
    }
}
