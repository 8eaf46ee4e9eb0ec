/*
 * Adds a `snowball` console command that turns its words into one call on the SnowballSDK
 * singleton. run strips the subcommand from the raw text, and snowball picks a branch by the first
 * word and the argument count. Calls that take a listener get an Answer, and the command then
 * blocks until the listener prints or 40 seconds pass. Fire-and-forget calls, share and usage
 * errors return before that wait.
 */
package console;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.dranomex.android_sdk.DeeplinkObject;
import com.dranomex.android_sdk.SnowballSDK;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * `snowball ...`: Snowball's public calls as an integrator makes them. Calls with a listener print the
 * server's answer (or the error) as the listener receives it.
 */
public final class SnowballCommands {

    /**
     * Printed for a bare `snowball` and for any words that match no branch of snowball.
     */
    private static final String USAGE = "snowball session|event <name>|revenue <amount> <currency>|account <id>|logout"
            + "|deeplink <title> <channel> <campaign> [<rewardKey,...>]|rewards <k1,k2>|rewards type <t>|rewards all"
            + "|request <key>|claim <key>|locked <key>|locked all|locked unclaimed"
            + "|claimlocked <id>|claimlocked <id1,id2>|claimlocked all|share <text>";

    /** The deep link of the last `snowball deeplink`, which `snowball share` shares. */
    private static DeeplinkObject lastDeeplink;

    /** A plain support-v4 activity to show the share dialog on when the top activity is not one. */
    public static class ShareHostActivity extends FragmentActivity {
    }

    private SnowballCommands() {
    }

    public static void register() {
        Console.register("snowball", new Console.Command() {
            @Override
            public void run(String[] args, String rest) throws Exception {
                if (args.length == 0) {
                    Console.out("ERROR", USAGE);
                    return;
                }
                // When rest begins with the subcommand, this cuts it off: `share hello world`
                // leaves `hello world`, so share gets the text with its spacing as typed.
                snowball(args, rest.substring(args[0].length()).trim());
            }
        });
    }

    private static void snowball(String[] args, String rest) throws Exception {
        SnowballSDK sdk = SnowballSDK.getInstance(RuntimeEnvironment.getApplication());
        String what = args[0];
        String arg = args.length > 1 ? args[1] : null;
        // Made for every command, but only the branches that reach the end await it.
        Answer answer = new Answer(what);
        if (what.equals("session")) {
            sdk.onStartSession(answer);
        } else if (what.equals("event") && arg != null) {
            sdk.recordEvent(arg);
            return;
        } else if (what.equals("revenue") && args.length == 3) {
            sdk.recordRevenue(Float.parseFloat(arg), args[2]);
            return;
        } else if (what.equals("account") && arg != null) {
            sdk.loginWithAccountId(arg, answer);
        } else if (what.equals("logout")) {
            sdk.handleLogout();
            return;
        } else if (what.equals("deeplink") && args.length >= 4) {
            DeeplinkObject link = new DeeplinkObject();
            link.setTitle(args[1]);
            link.setChannel(args[2]);
            link.setCampaign(args[3]);
            // The fifth word, split on commas, gives the reward keys; without it the link carries
            // an empty array.
            link.setRewards(new JSONArray(args.length > 4 ? list(args[4]) : new ArrayList<String>()));
            lastDeeplink = link;
            sdk.createDeepLink(link, answer);
        } else if (what.equals("rewards") && "all".equals(arg)) {
            sdk.getAllRewards(answer);
        } else if (what.equals("rewards") && "type".equals(arg) && args.length == 3) {
            sdk.getRewardsWithType(args[2], answer);
        } else if (what.equals("rewards") && arg != null) {
            sdk.getRewardWithRewardKeys(list(arg), answer);
        } else if (what.equals("request") && arg != null) {
            sdk.requestRewardWithRewardKey(arg, answer);
        } else if (what.equals("claim") && arg != null) {
            sdk.requestAndClaimRewardRewardKey(arg, answer);
        } else if (what.equals("locked") && "all".equals(arg)) {
            sdk.getAllLockedRewards(answer);
        } else if (what.equals("locked") && "unclaimed".equals(arg)) {
            sdk.getUnclaimedLockedRewards(answer);
        } else if (what.equals("locked") && arg != null) {
            sdk.getLockedRewardWithRewardKey(arg, answer);
        } else if (what.equals("claimlocked") && "all".equals(arg)) {
            sdk.claimAllLockedReward(answer);
        } else if (what.equals("claimlocked") && arg != null && arg.contains(",")) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for (String id : list(arg)) {
                ids.add(Integer.parseInt(id));
            }
            sdk.claimLockedRewardBatchWithIds(ids, answer);
        } else if (what.equals("claimlocked") && arg != null) {
            sdk.claimLockedRewardWithId(Integer.parseInt(arg), answer);
        } else if (what.equals("share") && !rest.isEmpty()) {
            share(sdk, rest);
            return;
        } else {
            Console.out("ERROR", USAGE);
            return;
        }
        answer.await();
    }

    /** Shows the custom share dialog on the top activity (a plain support-v4 one when the top is not). */
    private static void share(SnowballSDK sdk, String text) {
        Activity top = Host.get().top();
        // The dialog needs a support-v4 activity, so any other top activity is replaced by a
        // launched ShareHostActivity before the cast below.
        if (!(top instanceof FragmentActivity)) {
            top = Host.get().launch(ShareHostActivity.class, null);
        }
        DeeplinkObject link = lastDeeplink;
        // Without an earlier `snowball deeplink`, a link whose only field is the text as its title
        // is used.
        if (link == null) {
            link = new DeeplinkObject();
            link.setTitle(text);
        }
        sdk.doCustomShare((FragmentActivity) top, text, link);
    }

    /**
     * Splits with no trimming, so `a, b` yields `a` and ` b`; the copy turns the fixed-size
     * Arrays.asList view into a modifiable ArrayList.
     */
    private static ArrayList<String> list(String commaSeparated) {
        return new ArrayList<String>(Arrays.asList(commaSeparated.split(",")));
    }

    /** Prints what the listener receives; the command waits for it so the answer prints before the next one. */
    private static final class Answer implements SnowballSDK.OnServerResponseListener {
        private final String what;
        private final CountDownLatch done = new CountDownLatch(1);

        Answer(String what) {
            this.what = what;
        }

        @Override
        public void onServerResponse(String error, String result) {
            if (error != null) {
                Console.out("CALLBACK", "snowball " + what + " error: " + error);
            } else {
                Console.out("CALLBACK", "snowball " + what + ": " + result.trim());
            }
            done.countDown();
        }

        void await() throws InterruptedException {
            // A false return means the 40 seconds ran out; a listener call that comes later still
            // prints, after the `no answer` line.
            if (!done.await(40, TimeUnit.SECONDS)) {
                Console.out("ERROR", "snowball " + what + ": no answer");
            }
        }
    }
}
