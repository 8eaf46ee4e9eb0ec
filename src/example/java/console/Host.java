/*
 * Keeps one host per Robolectric application, holding the app's activities as a stack of screens,
 * bottom first, whose last entry is the resumed one. Each step runs the main looper, turns
 * activity starts the app queued into new screens, or INTENT lines when they leave the app, and
 * closes screens whose activity is finishing, handing results to the screen below. settle repeats
 * steps until six in a row are idle or ten seconds pass. report then prints what is new, using the
 * seen sets and counter so each toast, dialog, bar, window and page URL prints once. The actions
 * find views through windows(), topmost first, and settle afterwards.
 */
package console;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of Android's activity manager and window system for the program under Robolectric: starts the
 * activities the app starts, finishes them, hands results back, and reports what the app shows (screens, dialogs,
 * toasts, web pages, intents to outside the app). The console and the tests drive the program through it.
 */
public final class Host {

    private static Host instance;

    /**
     * Bottom first; only the last screen's activity is resumed, and the ones below are paused or
     * stopped.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Identity sets, so each dialog or view object counts once, whatever its equals does.
     */
    private final Set<Dialog> dialogsSeen = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());
    /** Windows, and bars laid over an activity's content (the SnackBar), already reported. */
    private final Set<View> windowsSeen = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
    private final Map<WebView, String> pagesSeen = new IdentityHashMap<>();
    /**
     * How many entries of the shown-toast list have already been printed; report advances it.
     */
    private int toastsSeen;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    public static synchronized Host get() {
        // When the stack is empty, application() is the current app, so the existing host is kept.
        if (instance == null || instance.application() != RuntimeEnvironment.getApplication()) {
            StubServer.start();
            instance = new Host();
        }
        return instance;
    }

    private Application application() {
        return stack.isEmpty() ? RuntimeEnvironment.getApplication() : stack.get(0).activity().getApplication();
    }

    public Activity launch(Class<? extends Activity> cls, Intent intent) {
        Intent start = intent == null ? new Intent() : intent;
        start.setClass(RuntimeEnvironment.getApplication(), cls);
        show(start, -1);
        settle();
        // After settling, this may be a different activity from cls if the new one started or
        // finished screens.
        return top();
    }

    /** The resumed top activity, or null when none runs. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Screen s : stack) {
            list.add(s.activity());
        }
        return list;
    }

    /** Runs the main looper and lets background work and server calls end (ten seconds at most). */
    public void settle() {
        long end = System.currentTimeMillis() + 10000;
        // Counts consecutive idle steps; six are needed, which is at least 300 ms of quiet with 50
        // ms steps.
        int quiet = 0;
        int requests = StubServer.get().requests().size();
        while (quiet < 6 && System.currentTimeMillis() < end) {
            boolean busy = step(50);
            int now = StubServer.get().requests().size();
            // A step is busy if the looper had work, a screen started or closed, the server's
            // request count changed, or an AsyncTask is running or waiting.
            busy |= now != requests || backgroundTasks();
            requests = now;
            // Any busy step restarts the count: if step 3 is busy, steps 4 to 9 must all be idle
            // before the loop ends.
            quiet = busy ? 0 : quiet + 1;
        }
        report();
    }

    /** Whether an AsyncTask runs or waits (they run one at a time, as on a device). */
    private static boolean backgroundTasks() {
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** Lets real time pass while the main looper runs, its clock kept with real time. */
    public void waitSeconds(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            step(100);
            report();
        }
        settle();
    }

    private boolean step(long millis) {
        // Read before idle(), which empties the queue and would make it look idle.
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        // Starts are handled before finishes, so an activity that starts another and finishes in
        // the same step is covered by the new screen first, then closed from below it without the
        // screen under it being resumed.
        busy |= startActivities();
        busy |= finishActivities();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // After the real sleep, the looper clock advances by the same amount and runs the delayed
        // posts now due, so it keeps pace with real time.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        return busy;
    }

    private boolean startActivities() {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started = true;
            int requestCode = -1;
            if (top() != null) {
                // The request code comes from the top activity's next start-for-result, if it made
                // one; otherwise it stays -1 and no result is handed back.
                ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
                if (forResult != null) {
                    requestCode = forResult.requestCode;
                }
            }
            ComponentName component = intent.getComponent();
            // Activities in the app's own package become screens; any other intent, including one
            // with no component, is only printed.
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                show(intent, requestCode);
            } else {
                Console.out("INTENT", describe(intent));
            }
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            Console.out("ERROR", "no activity " + intent.getComponent().getClassName());
            return;
        }
        Activity below = top();
        if (below != null) {
            // The old top is paused before the new activity is created and stopped after it
            // resumes, in the platform's order.
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Screen(controller, intent, requestCode));
        controller.setup();
        // An activity that finished during the new one's start-up is not stopped here;
        // finishActivities closes it.
        if (below != null && !below.isFinishing()) {
            stack.get(stack.indexOf(find(below))).controller.stop();
        }
        Console.out("SCREEN", cls.getSimpleName());
    }

    private Screen find(Activity activity) {
        for (Screen s : stack) {
            if (s.activity() == activity) {
                return s;
            }
        }
        return null;
    }

    private boolean finishActivities() {
        boolean finished = false;
        // Walks from the top down, so removing index i leaves the indexes still to visit
        // unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.activity();
            if (!activity.isFinishing()) {
                continue;
            }
            finished = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) {
                screen.controller.pause();
            }
            screen.controller.stop().destroy();
            Console.out("SCREEN", activity.getClass().getSimpleName() + " closed");
            Activity caller = i > 0 ? stack.get(i - 1).activity() : null;
            if (caller != null && screen.requestCode >= 0) {
                ShadowActivity shadow = Shadow.extract(activity);
                // The result code and data the finished activity set are handed to the caller
                // together with the intent that started the finished screen.
                shadowOf(caller).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && caller != null && !caller.isFinishing()) {
                // The caller comes back to resumed only when the closed screen was on top: closing
                // B over A restarts, starts and resumes A.
                stack.get(i - 1).controller.restart().start().resume();
            }
        }
        return finished;
    }

    /** The windows on screen, the topmost first: popups, dialogs, the float button, then the activity's. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object view : (List<?>) views.get(instance)) {
                View root = (View) view;
                if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                    // The platform keeps roots in the order windows were added; inserting each at
                    // the front reverses that, so the last window added, the topmost, comes first.
                    roots.add(0, root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** A shown view with the given id name, searched from the topmost window down. */
    public View find(String idName) {
        // The app's own ids are tried before the platform's, so an app id hides an android id with
        // the same name.
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) {
            id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        // A view in a dialog or popup wins over a view with the same id in the activity below it.
        for (View root : windows()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on screen");
    }

    public void tap(String idName) {
        View view = find(idName);
        if (!view.performClick()) {
            view.callOnClick();
        }
        settle();
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    public void item(String listOrGridIdName, int position) {
        AdapterView<?> list = (AdapterView<?>) find(listOrGridIdName);
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        if (child == null) {
            child = list.getAdapter().getView(position, null, list);
        }
        // Without an item-click listener, the tap goes to the first clickable view in the cell;
        // with a listener, or when the cell has no clickable view, the list's item click runs.
        View target = list.getOnItemClickListener() == null ? clickable(child) : null;
        if (target != null) {
            target.performClick();
        } else {
            list.performItemClick(child, position, list.getAdapter().getItemId(position));
        }
        settle();
    }

    /** The view a tap on a cell reaches when the list itself takes no item clicks: its first clickable view. */
    private static View clickable(View view) {
        if (view.isClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The back key, to the topmost window: a dialog or popup when one shows, else the top activity. */
    public void back() {
        List<View> windows = windows();
        Activity top = top();
        View topWindow = windows.isEmpty() ? null : windows.get(0);
        // With no window, or with the activity's own window on top, the activity handles back;
        // otherwise the top window gets a key down and a key up.
        if (top != null && (topWindow == null || topWindow == top.getWindow().getDecorView())) {
            top.onBackPressed();
        } else if (topWindow != null) {
            topWindow.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                    android.view.KeyEvent.KEYCODE_BACK));
            topWindow.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
                    android.view.KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** Prints what the app has shown since the last report. */
    void report() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // The shown-toast list only grows, so advancing the counter prints each new toast once, in
        // order.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Console.out("TOAST", toastText(toasts.get(toastsSeen)));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialogsSeen.add(dialog)) {
                Console.out("DIALOG", dialog.getClass().getSimpleName() + texts(dialog.getWindow().getDecorView()));
            }
        }
        for (Screen screen : stack) {
            ViewGroup content = (ViewGroup) screen.activity().findViewById(android.R.id.content);
            // Index 0 is the activity's own layout; later children of the content view are bars
            // laid over it, and those that are TextViews print once.
            for (int i = 1; content != null && i < content.getChildCount(); i++) {
                View bar = content.getChildAt(i);
                if (bar instanceof TextView && windowsSeen.add(bar)) {
                    Console.out("TOAST", "bar: " + ((TextView) bar).getText());
                }
            }
        }
        for (View root : windows()) {
            // Every root is marked as seen, but activity and dialog windows print nothing, since
            // SCREEN and DIALOG lines already cover them.
            if (windowsSeen.add(root) && !isActivityOrDialog(root)) {
                Console.out("SCREEN", "window " + describeWindow(root));
            }
            collectPages(root);
        }
    }

    private void collectPages(View view) {
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            // A URL prints when it differs from the last one printed for this view, so reloading
            // the same page prints nothing.
            if (url != null && !url.equals(pagesSeen.get(view))) {
                pagesSeen.put((WebView) view, url);
                Console.out("WEB", url);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectPages(group.getChildAt(i));
            }
        }
    }

    private boolean isActivityOrDialog(View root) {
        for (Screen s : stack) {
            if (s.activity().getWindow().getDecorView() == root) {
                return true;
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().getDecorView() == root) {
                return true;
            }
        }
        return false;
    }

    static String describeWindow(View root) {
        View shown = root;
        // Skips single-child wrappers whose class is in the android package and names the first
        // view that is not: a FrameLayout holding one app view gives that view's name.
        while (shown instanceof ViewGroup && ((ViewGroup) shown).getChildCount() == 1
                && shown.getClass().getName().startsWith("android.")) {
            shown = ((ViewGroup) shown).getChildAt(0);
        }
        return shown.getClass().getSimpleName();
    }

    private static String toastText(Toast toast) {
        try {
            Object shadow = Shadow.extract(toast);
            Field text = shadow.getClass().getDeclaredField("text");
            text.setAccessible(true);
            if (text.get(shadow) != null) {
                return String.valueOf(text.get(shadow));
            }
        } catch (ReflectiveOperationException e) {
            // fall back to the toast's own view
        }
        return toast.getView() == null ? "" : texts(toast.getView()).trim();
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Each shown, non-empty TextView, taken depth-first, adds " | " and its text, so a title
        // and a message give " | title | message".
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            out.append(" type=").append(intent.getType());
        }
        // A nested intent, as in a chooser, is described recursively inside brackets.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            out.append(" [").append(describe(inner)).append(']');
        }
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            out.append(" text=").append(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        return out.toString();
    }
}
