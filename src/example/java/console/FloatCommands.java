package console;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qualevel.gm99.crop.floatview.view.FloatView;
import com.qualevel.gm99.crop.floatview.view.MenuView;
import com.qualevel.gm99.crop.utils.ScreenUtils;

/**
 * `tap float [item]` and `drag float <x> <y>`: the player's finger on the float button. A plain tap
 * opens the menu (or closes it through its logo, when it is open); `tap float user|ac|fb|service|setting`
 * taps that item of the open menu. A drag takes the button's centre to x, y (window coordinates,
 * below the status bar) through a touch-down, moves and a touch-up.
 */
public final class FloatCommands {

    private FloatCommands() {
    }

    public static void register() {
        Console.register("tap float", new Console.Command() {
            @Override
            public void run(String[] args, String rest) {
                // With an argument the open menu's item is tapped, otherwise the button itself.
                // Either way, the resulting state is reported.
                if (args.length > 0) {
                    tapItem(args[0]);
                } else {
                    tap();
                }
                report();
            }
        });
        Console.register("drag float", new Console.Command() {
            @Override
            public void run(String[] args, String rest) {
                drag(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
                report();
            }
        });
    }

    /** The shown window of the given type, or null. */
    public static <T extends View> T window(Class<T> type) {
        for (View root : Host.get().windows()) {
            if (type.isInstance(root)) {
                return type.cast(root);
            }
        }
        return null;
    }

    /** A tap on the float button, or on the menu's logo while the menu stands in for it. */
    public static void tap() {
        FloatView button = window(FloatView.class);
        if (button == null) {
            // When there is no button but a menu is open, the menu's logo item takes the tap.
            MenuView menu = window(MenuView.class);
            if (menu == null) {
                throw new IllegalStateException("no float button on screen");
            }
            tapItem("logo");
            return;
        }
        // The window's x and y place it below the status bar, so the screen point is the window
        // origin plus the status bar plus the view centre. For example, a window at 100,200 with a
        // 60x60 button and a 24 px bar gives 130,254.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        int statusBar = ScreenUtils.getStatusHeight(button.getContext());
        touch(button, MotionEvent.ACTION_DOWN, params.x + x, params.y + statusBar + y);
        touch(button, MotionEvent.ACTION_UP, params.x + x, params.y + statusBar + y);
        Host.get().settle();
    }

    /** A tap on the item of the open menu with the given tag. */
    public static void tapItem(String tag) {
        MenuView menu = window(MenuView.class);
        // Items are found by tag within the menu's item row.
        View item = menu == null ? null : menu.getSuspendMenuLayout().findViewWithTag(tag);
        if (item == null) {
            throw new IllegalStateException("no float menu item " + tag + " on screen");
        }
        item.performClick();
        Host.get().settle();
    }

    /** Drags the button's centre to x, y in steps, then lets go. */
    public static void drag(int toX, int toY) {
        FloatView button = window(FloatView.class);
        if (button == null) {
            throw new IllegalStateException("no float button on screen");
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int statusBar = ScreenUtils.getStatusHeight(button.getContext());
        float fromX = params.x + button.getWidth() / 2f;
        float fromY = params.y + statusBar + button.getHeight() / 2f;
        float endX = toX;
        // toY is measured below the status bar, like the window position, so the bar's height is
        // added to get a screen point.
        float endY = toY + statusBar;
        touch(button, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Eight moves, each an equal fraction of the way. From 130 to 300 in x, the first move
        // lands at 151.25.
        int steps = 8;
        for (int i = 1; i <= steps; i++) {
            touch(button, MotionEvent.ACTION_MOVE, fromX + (endX - fromX) * i / steps,
                    fromY + (endY - fromY) * i / steps);
        }
        touch(button, MotionEvent.ACTION_UP, endX, endY);
        Host.get().settle();
    }

    /** One touch event at a screen point, with the view's own coordinates as its window places it. */
    private static void touch(View button, int action, float rawX, float rawY) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int statusBar = ScreenUtils.getStatusHeight(button.getContext());
        long now = SystemClock.uptimeMillis();
        // The event is created at the screen point, then moved into view coordinates by
        // subtracting what tap and drag added. For example, 130,254 becomes 30,30.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        event.setLocation(rawX - params.x, rawY - statusBar - params.y);
        button.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and must not be used again.
        event.recycle();
    }

    private static void report() {
        FloatView button = window(FloatView.class);
        MenuView menu = window(MenuView.class);
        // An open menu is reported in preference to the button.
        if (menu != null) {
            StringBuilder items = new StringBuilder();
            ViewGroup row = menu.getSuspendMenuLayout();
            for (int i = 0; i < row.getChildCount(); i++) {
                items.append(' ').append(row.getChildAt(i).getTag());
            }
            Console.out("SCREEN", "float menu open:" + items);
        } else if (button != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
            Console.out("SCREEN", "float button at " + params.x + "," + params.y);
        } else {
            Console.out("SCREEN", "no float button");
        }
    }
}
