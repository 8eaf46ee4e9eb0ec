/*
 * Adds the game's commands to the console's map and installs a log stream as they are registered,
 * before any of them runs. Apart from launch, each command looks up the running game activity
 * through Host and calls either the user system it holds or the SDK instance kept by the helper
 * singleton, so launch must come first or game() throws. Answers come back by two paths: the
 * callbacks passed to sdk calls print CALLBACK lines directly, while the bridge's answers are read
 * back from the Android log by BridgeLog.
 */
package console;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.gm99.jyqz.AppActivity;
import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.callback.FAQCallback;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.callback.NoticeCallback;
import com.qualevel.gamesdk.callback.ShareCallback;
import com.veltevio.jni.usersystem.ProductInfo;
import com.veltevio.jni.usersystem.implement.AtlasSDKHelper;

import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's commands: start the game, and what the game calls on its user system; `sdk` for the
 * facade calls the bridge doesn't make. What the bridge logs of the SDK's answers (its only way to
 * tell them) is printed as CALLBACK lines.
 */
public final class GameCommands {

    /** A log line as Robolectric writes it: level/tag: message. */
    private static final Pattern LOG_LINE = Pattern.compile("[VDIWEA]/([^:]+): (.*)");

    private GameCommands() {
    }

    public static void register() {
        // Replaces Robolectric's log stream for the session; from here on, only log lines with the
        // two tags handled in BridgeLog reach the console.
        ShadowLog.stream = new PrintStream(new BridgeLog(), true);
        Console.register("launch", new Console.Command() {
            @Override
            public void run(String[] args, String rest) {
                // With an argument, the game starts from an ACTION_VIEW intent for that URI, as it
                // would from a link; without one, Host builds a plain intent.
                Host.get().launch(AppActivity.class, args.length > 0
                        ? new Intent(Intent.ACTION_VIEW, Uri.parse(args[0])) : null);
            }
        });
        Console.register("login", new Console.Command() {
            @Override
            public void run(String[] args, String rest) {
                game().getUserSystem().login();
            }
        });
        Console.register("logout", new Console.Command() {
            @Override
            public void run(String[] args, String rest) {
                game().getUserSystem().logout();
            }
        });
        Console.register("purchase", new Console.Command() {
            @Override
            public void run(String[] args, String rest) {
                // Exactly six words are required, and because arguments are split on whitespace,
                // no value can contain a space.
                if (args.length != 6) {
                    Console.out("ERROR", "usage: purchase <roleId> <roleName> <roleLevel> <zoneId> <productName> <orderId>");
                    return;
                }
                ProductInfo product = new ProductInfo();
                product.roleInfo.roleID = args[0];
                product.roleInfo.roleName = args[1];
                product.roleInfo.roleLevel = args[2];
                product.roleInfo.zoneID = args[3];
                product.itemInfo.productName = args[4];
                product.itemInfo.orderID = args[5];
                game().getUserSystem().purchase(product, null);
            }
        });
        Console.register("extra", new Console.Command() {
            @Override
            public void run(String[] args, String rest) {
                // The first word is the integer code, and the text after it is passed with its
                // spacing kept: "extra 3 a b" calls with 3 and "a b".
                game().getUserSystem().extraAPI(Integer.parseInt(args[0]), rest.substring(args[0].length()).trim());
            }
        });
        Console.register("update", new Console.Command() {
            @Override
            public void run(String[] args, String rest) {
                game().getUserSystem().update(rest);
            }
        });
        Console.register("sdk", new Console.Command() {
            @Override
            public void run(String[] args, String rest) {
                sdk(args);
            }
        });
    }

    private static void sdk(String[] args) {
        Activity game = game();
        // Taken from the helper singleton, so these calls go to the SDK directly and not through
        // the user system.
        AtlasGameSDKApi sdk = AtlasSDKHelper.getInstance().getAtlasSDK();
        String call = args.length > 0 ? args[0] : "";
        if (call.equals("guest")) {
            sdk.sqSDKGuestLogin(game, loginCallback("guest login"));
        } else if (call.equals("facebook")) {
            sdk.sqSDKFacebookLogin(game, loginCallback("facebook login"));
        } else if (call.equals("notice")) {
            sdk.sqSDKPresentNoticeView(game, new NoticeCallback() {
                @Override
                public void onViewShow() {
                    Console.out("CALLBACK", "notice onViewShow");
                }

                @Override
                public void onViewDismiss() {
                    Console.out("CALLBACK", "notice onViewDismiss");
                }
            });
        } else if (call.equals("faq")) {
            sdk.sqSDKPresentFAQView(game, new FAQCallback() {
                @Override
                public void onViewDismiss() {
                    Console.out("CALLBACK", "faq onViewDismiss");
                }
            });
        } else if (call.equals("sharelink") && args.length == 5) {
            // Reached only when sharelink has exactly four values after it; with any other count,
            // the usage line is printed.
            sdk.sqSDKReportfacebookShareCodeWithTitle(game, args[1], args[2], args[3], args[4], new ShareCallback() {
                @Override
                public void onResult(int stateCode, Map<String, String> params) {
                    Console.out("CALLBACK", "share link " + stateCode + " " + params);
                }
            });
        } else if (call.equals("haslogin")) {
            Console.out("CALLBACK", "hasLogin " + sdk.sqSDKhasLogin());
        } else {
            Console.out("ERROR", "usage: sdk guest|facebook|notice|faq|haslogin"
                    + "|sharelink <title> <description> <imageUrl> <shareUrl>");
        }
    }

    private static LoginCallback loginCallback(final String what) {
        return new LoginCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> params) {
                Console.out("CALLBACK", what + " " + stateCode + " " + params);
            }
        };
    }

    /** The running game's activity. */
    private static AppActivity game() {
        // Searches the stack from the bottom and returns the first game activity it finds.
        for (Activity activity : Host.get().activities()) {
            if (activity instanceof AppActivity) {
                return (AppActivity) activity;
            }
        }
        throw new IllegalStateException("the game is not running: launch it first");
    }

    /** Takes the Android log and prints the user-system bridge's lines as CALLBACK lines. */
    private static final class BridgeLog extends OutputStream {
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        /**
         * Synchronized because log calls made on different threads share the one line buffer.
         */
        @Override
        public synchronized void write(int b) {
            // Bytes gather until a newline arrives; a last line without one stays in the buffer.
            if (b != '\n') {
                line.write(b);
                return;
            }
            // The whole line is decoded at once, so a UTF-8 character written as several bytes is
            // not split.
            Matcher m = LOG_LINE.matcher(new String(line.toByteArray(), StandardCharsets.UTF_8));
            line.reset();
            // find lets the match start anywhere in the line; the tag runs up to the first colon,
            // so "I/tag: text" gives tag "tag" and message "text".
            if (m.find()) {
                String tag = m.group(1);
                // Tags starting with the bridge's prefix print their message as it stands, and the
                // init tag's messages get "init " in front; all other lines are dropped.
                if (tag.startsWith("Flamingo US")) {
                    Console.out("CALLBACK", m.group(2));
                } else if (tag.equals("usersystem initAtlasSDK")) {
                    Console.out("CALLBACK", "init " + m.group(2));
                }
            }
        }
    }
}
