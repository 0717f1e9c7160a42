package com.sonyericsson.tvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sonyericsson.tvm.ui.item.Channel;
import com.sonyericsson.tvm.ui.item.ChannelHost;
import com.sonyericsson.tvm.ui.textbox.MessageDialog;
import com.sonyericsson.tvm.ui.textbox.ReminderBox;
import com.sonyericsson.tvm.ui.textbox.SelectionDialog;
import com.sonyericsson.tvm.update.UpdateManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import stubserver.StubServer;

/**
 * Runs the program as the start script joins it: MobileTVMIDlet in MicroEmulator's Headless mode
 * with the JAD's settings, the stand-in server on a free loopback port and the http proxy pointing
 * at it. One MIDlet per JVM: surefire forks a JVM for each test class.
 */
public final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static StubServer server;

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** Starts with a stand-in server that bills unpaid and has no newer version. */
    public static MobileTVMIDlet start() throws Exception {
        return start(new StubServer(0, "6590000001", "1.0.0", StubServer.UNPAID));
    }

    static MobileTVMIDlet start(StubServer stubServer) throws Exception {
        server = stubServer;
        return start(server.getPort());
    }

    /** Starts the MIDlet with the JAD's servers and the http proxy at this port. */
    public static MobileTVMIDlet start(int port) throws Exception {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                write(new byte[] { (byte) b }, 0, 1);
            }

            public void write(byte[] b, int off, int len) {
                synchronized (printed) {
                    printed.write(b, off, len);
                }
                console.write(b, off, len);
            }
        }, true));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        File jad = File.createTempFile("MobileTV", ".jad");
        jad.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("MobileTV.jad")), StandardCharsets.UTF_8);
        Files.write(jad.toPath(), text.replace("127.0.0.1:8123", "127.0.0.1:" + port).getBytes(StandardCharsets.UTF_8));
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(),
                MobileTVMIDlet.class.getName() });
        waitUntil("the MIDlet is started", () -> MIDletBridge.getCurrentMIDlet() instanceof MobileTVMIDlet);
        return midlet();
    }

    /**
     * Starts the MIDlet anew from the same record store. A new VM would load the singletons anew,
     * so they are dropped first.
     */
    static MobileTVMIDlet restart() throws Exception {
        MobileTVMIDlet old = midlet();
        setStatic(ChannelHost.class, "instance", null);
        setStatic(UpdateManager.class, "instance", new UpdateManager());
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitUntil("a new MIDlet is started", () -> MIDletBridge.getCurrentMIDlet() != old);
        return midlet();
    }

    static MobileTVMIDlet midlet() {
        return (MobileTVMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static <T> T waitFor(Class<T> type) throws Exception {
        waitUntil(type.getSimpleName() + " on screen", () -> type.isInstance(current()));
        return type.cast(current());
    }

    static void waitForMessage(String text) throws Exception {
        waitUntil("message " + text, () -> current() instanceof MessageDialog && text.equals(get(current(), "message")));
    }

    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 25000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; on screen: " + current());
            }
            Thread.sleep(50);
        }
    }

    /** Gives the command with this label on the screen shown to its listener, as the soft keys do. */
    static void command(String label) throws Exception {
        Displayable shown = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Command[] found = new Command[1];
        // The program may show a screen a moment before it gives it its commands and listener.
        waitUntil("command " + label + " on " + shown, () -> {
            for (Object c : ((Vector<?>) commands.invoke(shown)).toArray()) {
                if (label.equals(((Command) c).getLabel())) {
                    found[0] = (Command) c;
                }
            }
            return found[0] != null && listener.invoke(shown) != null;
        });
        display().commandAction(found[0], shown);
    }

    static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** Answers the data-charges reminder with "Remind next time". */
    static void remindNextTime() throws Exception {
        waitFor(ReminderBox.class);
        select(0);
    }

    /** Moves a two-choice dialog's choice down to this one and selects it. */
    static void select(int choice) throws Exception {
        SelectionDialog dialog = waitFor(SelectionDialog.class);
        for (int i = 0; i < choice; i++) {
            key(DOWN);
        }
        waitUntil("choice " + choice, () -> get(dialog, "menuIdx").equals(choice));
        command("Select");
    }

    /** Presses the homescreen key 2 once the carousel is on screen. */
    static FocusView focus() throws Exception {
        FocusView view = waitFor(FocusView.class);
        midlet().keyPressed(2);
        return view;
    }

    /** Focuses the carousel and refreshes the channel list from the stand-in server. */
    static void focusAndRefresh() throws Exception {
        focus();
        command("Refresh");
        remindNextTime();
        waitForMessage("Refresh successful.");
        command("OK");
        waitFor(FocusView.class);
    }

    /** Presses RIGHT until the channel with this title is in the centre. */
    static void browseTo(String title) throws Exception {
        FocusView view = waitFor(FocusView.class);
        while (!title.equals(view.host.getChannel(0).title)) {
            Channel before = view.host.getChannel(0);
            key(RIGHT);
            waitUntil("a slide", () -> view.host.getChannel(0) != before);
        }
    }

    static void waitForPrinted(String text) throws Exception {
        waitUntil(text, () -> printed().contains(text));
    }

    static String printed() {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static void assertMode(int mode) throws Exception {
        waitUntil("mode " + mode, () -> midlet().mode == mode);
        assertEquals(mode, midlet().mode);
    }

    /** A field of the program's own that no member shows. */
    static Object get(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private Phone() {
    }
}
