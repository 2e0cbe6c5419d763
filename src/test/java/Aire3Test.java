/*
 * Drives the Aire3 program end to end in this JVM: each test starts it through Aire3.main, sets
 * the Aire3Gui text fields, presses its buttons on the event thread and then checks fields,
 * written files or captured standard output. A button that opens a modal dialog blocks the press,
 * so answer() starts a helper thread before the press that waits for the dialog and acts in it.
 * Exit status is checked in a child JVM whose entry point is this class's main, so that
 * System.exit does not end the test runner.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** One test a job of Aire3, through Aire3.main as the program starts; needs a display (xvfb-run). */
public class Aire3Test {
    /**
     * Each test gets a fresh folder, so file counts and names start from empty.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A dialog that nobody answers would block the press forever; this fails the test after 60 s
     * instead.
     */
    @Rule public Timeout timeout = Timeout.seconds(60);
    Aire3Gui gui;

    /**
     * Disposing makes the frame non-displayable, so start() in a later test skips it and finds
     * only the new frame.
     */
    @After public void close() { if (gui != null) gui.dispose(); }

    /**
     * Looks for the frame after main returns and takes the first displayable Aire3Gui.
     */
    static Aire3Gui start(String... args) {
        Aire3.main(args);
        for (Frame f : Frame.getFrames())
            if (f instanceof Aire3Gui && f.isDisplayable()) return (Aire3Gui) f;
        throw new AssertionError("no Aire3Gui frame");
    }

    /** Clicks a button: its action event reaches action() through the AWT 1.0 path. */
    static void press(Button b) throws Exception {
        // invokeAndWait runs the handler on the event thread and waits for it; an exception from
        // the handler comes back wrapped in InvocationTargetException.
        EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    }

    /** From another thread, does what a user does in the first window of that type to show. */
    static <W extends Window> void answer(Class<W> type, Consumer<W> user) {
        // Polls every 50 ms and acts only once, on the first matching window, so each dialog needs
        // its own answer() call made before the press.
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    for (Window w : Window.getWindows())
                        if (type.isInstance(w) && w.isShowing()) { Thread.sleep(300); user.accept(type.cast(w)); return; }
                    Thread.sleep(50);
                }
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        // Daemon, so a thread still waiting for a dialog that never came does not keep the JVM
        // alive.
        t.setDaemon(true);
        t.start();
    }

    void saveAs(String name) {
        // hide() closes the modal FileDialog and lets the blocked press go on; a null name leaves
        // no file chosen, as a cancel does.
        answer(FileDialog.class, d -> { d.setDirectory(tmp.getRoot().getPath()); d.setFile(name); d.hide(); });
    }

    void confirm(boolean accept) {
        answer(Aire3DialegConfirmar.class, d -> {
            // Consumer cannot throw checked exceptions, so they are rethrown unchecked.
            try { press(accept ? d.acceptButton : d.cancelButton); } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    /**
     * Expected output lines: one Double.toString value per line and a blank line after each row,
     * e.g. {{1,2}} gives "1.0", "2.0", "".
     */
    static List<String> grid(double[][] s) {
        List<String> lines = new ArrayList<>();
        for (double[] row : s) {
            for (double v : row) lines.add(Double.toString(v));
            lines.add("");
        }
        return lines;
    }

    /** Computes a 2 x 2 grid. */
    void calculate() throws Exception {
        gui.mallaTF.setText("2");
        press(gui.calcularButton);
    }

    @Test public void startShowsDefaultsAndFlags() {
        gui = start("-p", "--eps");
        assertEquals("Aire3", gui.getTitle());
        assertEquals(Arrays.asList("20", "1000.0", "100.0", "1.0", "10.0"), Arrays.asList(gui.mallaTF.getText(),
                gui.separationTF.getText(), gui.heightTF.getText(), gui.windSpeedTF.getText(), gui.sourceTF.getText()));
        assertTrue(gui.plot && gui.eps);
        assertFalse(gui.guardarButton.isEnabled());
    }

    @Test public void calcularGivesThePlumeAndKeepsTheLastGoodResult() throws Exception {
        gui = start();
        gui.mallaTF.setText("6");
        gui.separationTF.setText("100");
        gui.heightTF.setText("50");
        gui.windSpeedTF.setText("2");
        gui.sourceTF.setText("3");
        press(gui.calcularButton);
        // Kept so a failed recalculation can be checked to leave this very array in place.
        double[][] s = gui.calcul.solution;
        assertEquals(6, s.length);
        assertEquals(6, s[5].length);
        // Row i is y = (i+1) L crosswind, column j is x = (j+1) L downwind; ground level, reflected plume, in ug/m3.
        double x = 500, y = 200, sy = 100 * Math.pow(x / 1000, 0.9), sz = 60 * Math.pow(x / 1000, 0.9);
        double c = 3 / (Math.PI * 2 * sy * sz) * Math.exp(-y * y / (2 * sy * sy) - 50 * 50 / (2 * sz * sz)) * 1e9;
        // Using 3.14 for pi changes the result by about 5e-4 relatively, inside the 1e-3
        // tolerance.
        assertEquals(c, s[1][4], c * 1e-3); // the code takes pi as 3.14
        assertTrue(gui.guardarButton.isEnabled());

        gui.heightTF.setText("70");
        gui.mallaTF.setText("deu"); // parsed last: nothing may be stored before it
        try {
            press(gui.calcularButton);
            fail("no exception");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
        // The failed run must leave the solution, grid size and height as they were.
        assertSame(s, gui.calcul.solution);
        assertEquals(6, gui.malla);
        assertEquals(50, gui.height, 0);
    }

    @Test public void gnuplotFlagPrintsInlineData() throws Exception {
        gui = start("-p");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush, so everything printed is in the buffer before System.out is restored.
        System.setOut(new PrintStream(buf, true));
        try { calculate(); } finally { System.setOut(out); }
        List<String> expected = new ArrayList<>(Arrays.asList("splot '-' with lines"));
        expected.addAll(grid(gui.calcul.solution));
        expected.add("e");
        // The -1 limit keeps trailing empty strings so the blank row separators are compared;
        // subList ignores anything printed after the data.
        assertEquals(expected, Arrays.asList(buf.toString().split("\\R", -1)).subList(0, expected.size()));
    }

    @Test public void guardarWritesTheGridAndCancelWritesNothing() throws Exception {
        gui = start();
        calculate();
        saveAs("a.dat");
        press(gui.guardarButton);
        assertEquals(grid(gui.calcul.solution), Files.readAllLines(new File(tmp.getRoot(), "a.dat").toPath()));

        // A cancelled dialog: the name falls back to sensenom.dat and the folder still holds only
        // a.dat.
        saveAs(null);
        press(gui.guardarButton);
        assertEquals("sensenom.dat", gui.nom);
        assertEquals(1, tmp.getRoot().list().length);

        tmp.newFolder("d"); // a write that fails is shown, and the next good save clears it
        // The folder d exists, so the overwrite question appears; accepting it leads to a write
        // that fails.
        saveAs("d");
        confirm(true);
        press(gui.guardarButton);
        assertEquals("No s'ha pogut guardar", gui.messageLabel.getText());
        saveAs("a.dat");
        confirm(true);
        press(gui.guardarButton);
        assertEquals("", gui.messageLabel.getText());
    }

    @Test public void overwriteAsksFirst() throws Exception {
        gui = start();
        calculate();
        // The file already exists, so the confirm dialog opens; refusing must leave "old"
        // untouched.
        File f = tmp.newFile("a.dat");
        Files.write(f.toPath(), Arrays.asList("old"));
        saveAs("a.dat");
        confirm(false);
        press(gui.guardarButton);
        assertEquals(Arrays.asList("old"), Files.readAllLines(f.toPath()));

        saveAs("a.dat");
        confirm(true);
        press(gui.guardarButton);
        assertEquals(grid(gui.calcul.solution), Files.readAllLines(f.toPath()));
    }

    @Test public void epsFlagSavesAGnuplotScript() throws Exception {
        gui = start("-e");
        calculate();
        saveAs("b.dat");
        press(gui.guardarButton);
        List<String> expected = new ArrayList<>(Arrays.asList("set terminal postscript eps color",
                "set output 'b.dat.eps'", "splot '-' with lines"));
        expected.addAll(grid(gui.calcul.solution));
        expected.add("e");
        List<String> lines = new ArrayList<>();
        // Lines are trimmed before comparing, so leading or trailing spaces in the saved script do
        // not count.
        for (String l : Files.readAllLines(new File(tmp.getRoot(), "b.dat").toPath())) lines.add(l.trim());
        assertEquals(expected, lines);
    }

    /** Runs the program in a child JVM, does what 'how' says and returns the exit status. */
    static int exitStatus(String how) throws Exception {
        // Same JDK and class path, so the child can load both Aire3Test and the program.
        String java = System.getProperty("java.home") + "/bin/java";
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "Aire3Test", how)
                .inheritIO().start().waitFor();
    }

    @Test public void sortirEndsWithStatus0() throws Exception {
        assertEquals(0, exitStatus("Sortir"));
    }

    @Test public void closingTheWindowEndsWithStatus0() throws Exception {
        assertEquals(0, exitStatus("close"));
    }

    /** The child JVM: presses Sortir, or closes the window with a text field focused as its close button does. */
    public static void main(String[] args) throws Exception {
        Aire3Gui gui = start();
        if (args[0].equals("Sortir")) press(gui.sortirButton);
        KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Waits up to 100 × 50 ms = 5 s for a TextField to take focus.
        for (int i = 0; i < 100 && !(focus.getFocusOwner() instanceof TextField); i++) Thread.sleep(50);
        // Queues WINDOW_CLOSING just as a window close button would.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
        // If the program has not exited within 20 s, status 1 makes the test fail.
        Thread.sleep(20000);
        System.exit(1);
    }
}
