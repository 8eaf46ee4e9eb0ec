// Stand-in for the Facebook platform behind the Android SDK: the one stand-in user, their friends
// (some already in the game, some invitable), the tokens issued at login and the posts and game
// requests made through the dialogs. The other stand-in classes answer from this data.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class StandInFacebook {

    /** A person on the stand-in platform. */
    public static final class Person {
        public final String id;
        public final String name;
        public final boolean inGame;

        Person(String id, String name, boolean inGame) {
            this.id = id;
            this.name = name;
            this.inGame = inGame;
        }

        /** The opaque token me/invitable_friends hands out for this person instead of the id. */
        public String inviteToken() {
            return "AVinv" + Integer.toHexString((USER.id + "/" + id).hashCode() & 0x7fffffff) + id.length();
        }

        /** token_for_business: one per person for the business, whatever the app. */
        public String businessToken() {
            return "tfb" + Long.toHexString(((long) ("business:" + id).hashCode()) & 0xffffffffL);
        }

        /** Where the profile picture is served (by the server stand-in). */
        public String pictureUrl() {
            return "https://" + PICTURE_HOST + PICTURE_PATH + "?asid=" + id + "&type=large";
        }
    }

    public static final String PICTURE_HOST = "graph.facebook.com";
    public static final String PICTURE_PATH = "/profilepic";

    public static final Person USER = new Person("100001", "Mia Chen", true);
    private static final List<Person> FRIENDS = Collections.synchronizedList(new ArrayList<Person>());
    private static final AtomicLong SEQUENCE = new AtomicLong();

    static {
        FRIENDS.add(new Person("100002", "Leo Park", true));
        FRIENDS.add(new Person("100003", "Ana Silva", true));
        FRIENDS.add(new Person("100004", "Sam Ortiz", true));
        FRIENDS.add(new Person("100011", "Kim Lee", false));
        FRIENDS.add(new Person("100012", "Tom Berg", false));
        FRIENDS.add(new Person("100013", "Eva Rossi", false));
        FRIENDS.add(new Person("100014", "Raj Nair", false));
        FRIENDS.add(new Person("100015", "Zoe Novak", false));
    }

    private StandInFacebook() {
    }

    /** Signs the stand-in user in: a new current access token with these permissions. */
    public static AccessToken signIn(Set<String> permissions) {
        return AccessToken.issue(USER.id, permissions);
    }

    /** Signs out on this device: there is no current token any more. */
    public static void signOut() {
        AccessToken.clearCurrent();
    }

    /** Adds a friend of the stand-in user (for tests that need a long friend list). */
    public static Person addFriend(String id, String name, boolean inGame) {
        Person person = new Person(id, name, inGame);
        FRIENDS.add(person);
        return person;
    }

    /** The user's friends, those in the game or those not in it. */
    public static List<Person> friends(boolean inGame) {
        List<Person> result = new ArrayList<Person>();
        synchronized (FRIENDS) {
            for (Person person : FRIENDS) {
                if (person.inGame == inGame) {
                    result.add(person);
                }
            }
        }
        return result;
    }

    /** The user or a friend by id; null when unknown. */
    public static Person person(String id) {
        if (USER.id.equals(id)) {
            return USER;
        }
        synchronized (FRIENDS) {
            for (Person person : FRIENDS) {
                if (person.id.equals(id)) {
                    return person;
                }
            }
        }
        return null;
    }

    /** The invitable friend an invite token was handed out for; null when unknown. */
    public static Person personForInviteToken(String token) {
        for (Person person : friends(false)) {
            if (person.inviteToken().equals(token)) {
                return person;
            }
        }
        return null;
    }

    /** A new numeric object id (posts, requests), growing like the platform's ids do. */
    public static String nextObjectId() {
        return String.valueOf(System.currentTimeMillis() * 1000 + SEQUENCE.incrementAndGet() % 1000);
    }
}
