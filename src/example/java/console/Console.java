/*
 * Runs an interactive session as a single JUnit test: main hands the class to JUnitCore, and the
 * Robolectric runner then calls session, where the Android environment exists. The session starts
 * the stub server and fills the static COMMANDS map with its own commands and those of the other
 * command classes. It then settles the host and reads standard input, dispatching each line by its
 * one- or two-word command name. After each command the host is settled, so queued work and its
 * reports appear before the next line is read. All output goes to one stream as tagged lines, and
 * each echoed command is prefixed by "> ".
 */
package console;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import standin.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the program under Robolectric with the server stand-in, reads commands from standard input, one
 * a line, until the end or `quit`, and prints what happens, one tagged line each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class Console {

    /**
     * Sorted by name, so the list of known names printed for an unknown command comes out in
     * alphabetical order. Registering a name again replaces the earlier command. It is filled
     * inside session, so it is empty before the runner starts.
     */
    private static final Map<String, Command> COMMANDS = new TreeMap<>();
    private static PrintStream out = System.out;

    public interface Command {
        /**
         * args holds the words after the command name, possibly none. rest is the text after the
         * name, trimmed but with its inner spacing kept, for commands that take free text.
         */
        void run(String[] args, String rest) throws Exception;
    }

    public static void main(String[] args) {
        // Set before runClasses builds the Robolectric runner, which reads this property when it
        // loads the Android classes.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        out = System.out;
        Result result = JUnitCore.runClasses(Console.class);
        for (Failure failure : result.getFailures()) {
            out.println("ERROR " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static void register(String command, Command c) {
        COMMANDS.put(command, c);
    }

    /**
     * Each line is the tag, one space and the text, flushed at once so a process reading the pipe
     * sees it without delay.
     */
    public static synchronized void out(String tag, String text) {
        out.println(tag + " " + text);
        out.flush();
    }

    @Test
    public void session() throws Exception {
        StubServer.start();
        StubServer.logSink = new StubServer.LogSink() {
            @Override
            public void log(String line) {
                out("SERVER", line);
            }
        };
        // Registered here and not statically, because the command classes touch Robolectric state
        // (Host.get, the log shadow) that exists only inside the test.
        registerCommands();
        final Host host = Host.get();
        host.settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without an echo, so a script can
            // carry comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            out.println("> " + line);
            try {
                run(line);
                // Skipped when the command throws, so that command's pending work is settled after
                // the next command instead.
                host.settle();
            } catch (Throwable e) {
                // Catching Throwable keeps the session going after any failure; a missing
                // argument, for instance, is printed as ArrayIndexOutOfBoundsException with its
                // message.
                out("ERROR", e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
        StubServer.logSink = null;
    }

    private static void run(String line) throws Exception {
        String[] words = line.split("\\s+");
        // Two-word names are tried first, so for "tap float user" the name "tap float" matches
        // before "tap"; a one-word line only tries n = 1.
        for (int n = Math.min(2, words.length); n >= 1; n--) {
            String name = String.join(" ", Arrays.copyOfRange(words, 0, n));
            Command command = COMMANDS.get(name);
            if (command != null) {
                // For "type email a  b" the name "type" leaves rest "email a  b", keeping the
                // double space; a line that is only the name gives an empty rest.
                String rest = line.length() > name.length() ? line.substring(name.length()).trim() : "";
                command.run(Arrays.copyOfRange(words, n, words.length), rest);
                return;
            }
        }
        out("ERROR", "unknown command: " + words[0] + "; known: " + COMMANDS.keySet());
    }

    private static void registerCommands() {
        final Host host = Host.get();
        register("screen", new Command() {
            @Override
            public void run(String[] args, String rest) {
                for (View window : host.windows()) {
                    out("SCREEN", "window " + Host.describeWindow(window)
                            + (host.top() != null && window == host.top().getWindow().getDecorView()
                            ? " (" + host.top().getClass().getSimpleName() + ")" : ""));
                    list(window, "  ");
                }
            }
        });
        register("tap", new Command() {
            @Override
            public void run(String[] args, String rest) {
                host.tap(args[0]);
            }
        });
        register("type", new Command() {
            @Override
            public void run(String[] args, String rest) {
                // rest starts with the id name, so cutting off its length leaves the text with its
                // inner spaces: "type email a b" types "a b" into email.
                host.type(args[0], rest.substring(args[0].length()).trim());
            }
        });
        register("item", new Command() {
            @Override
            public void run(String[] args, String rest) {
                host.item(args[0], Integer.parseInt(args[1]));
            }
        });
        register("back", new Command() {
            @Override
            public void run(String[] args, String rest) {
                host.back();
            }
        });
        register("wait", new Command() {
            @Override
            public void run(String[] args, String rest) {
                host.waitSeconds(Double.parseDouble(args[0]));
            }
        });
        register("server", new Command() {
            @Override
            public void run(String[] args, String rest) {
                out("SERVER", StubServer.get().applySetting(args[0], Arrays.copyOfRange(args, 1, args.length)));
            }
        });
        register("shot", new Command() {
            @Override
            public void run(String[] args, String rest) throws Exception {
                View window = host.windows().get(0);
                // Math.max keeps each side at least 1, because createBitmap rejects a zero size,
                // as it would get for a window not yet laid out.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                        Bitmap.Config.ARGB_8888);
                window.draw(new Canvas(bitmap));
                OutputStream file = new FileOutputStream(args[0]);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                file.close();
                out("SCREEN", "shot " + args[0] + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        });
        register("js", new Command() {
            @Override
            public void run(String[] args, String rest) throws Exception {
                // Only the first web view found is asked for its sdkCtrl interface, with windows
                // searched topmost first; if that view has none, the error below is printed.
                Object bridge = null;
                for (View window : host.windows()) {
                    WebView web = findWebView(window);
                    if (web != null) {
                        bridge = shadowOf(web).getJavascriptInterface("sdkCtrl");
                        break;
                    }
                }
                if (bridge == null) {
                    out("ERROR", "no web page with the sdkCtrl bridge on screen");
                    return;
                }
                String[] values = Arrays.copyOfRange(args, 1, args.length);
                for (Method method : bridge.getClass().getMethods()) {
                    // Matched on name and argument count only, and every argument is a string; a
                    // method with other parameter types makes invoke throw, which the session
                    // prints.
                    if (method.getName().equals(args[0]) && method.getParameterTypes().length == values.length) {
                        shadowOf(Looper.getMainLooper()).idle();
                        // Needed when the bridge class itself is not public, as with an inner or
                        // anonymous class; without it invoke refuses the call.
                        method.setAccessible(true);
                        method.invoke(bridge, (Object[]) values);
                        return;
                    }
                }
                out("ERROR", "the bridge has no " + args[0] + " with " + values.length + " arguments");
            }
        });
        SnowballCommands.register();
        GameCommands.register();
        FloatCommands.register();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Each shown view: id name, class, text, checked, selected, enabled. */
    private static void list(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder(indent);
        if (view.getId() != View.NO_ID) {
            try {
                line.append(view.getResources().getResourceEntryName(view.getId())).append(' ');
            } catch (android.content.res.Resources.NotFoundException e) {
                line.append('#').append(view.getId()).append(' ');
            }
        }
        line.append(view.getClass().getSimpleName());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(String.valueOf(((TextView) view).getText()).replace('\n', ' ')).append('"');
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            line.append(" checked");
        }
        if (view.isSelected()) {
            line.append(" selected");
        }
        if (!view.isEnabled()) {
            line.append(" disabled");
        }
        // Layout groups with no id and no text are left out, but the recursion below still visits
        // their children one level deeper, so indentation keeps the true nesting depth.
        if (view.getId() != View.NO_ID || view instanceof TextView || !(view instanceof ViewGroup)) {
            out("SCREEN", line.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
