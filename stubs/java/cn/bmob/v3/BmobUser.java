// Stand-in for the Bmob cloud SDK's BmobUser (cn.bmob.v3), which is not on Maven Central: a user of the
// in-memory user table (BmobWrapper). signUp adds a user whose name is free; login finds the user who signed
// up with that name and password and makes it the current user; isLogin and logOut work on the current user.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {
    /**
     * The logged-in user lives only in this static field and is gone when the process ends; the
     * real SDK keeps it on the device between launches.
     */
    private static BmobUser current;

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The logged-in user, or null. */
    public static BmobUser getCurrentUser() {
        return current;
    }

    /** A user is logged in. */
    public static boolean isLogin() {
        return current != null;
    }

    public static void logOut() {
        current = null;
    }

    private static BmobUser find(String username) {
        for (Object row : BmobWrapper.getInstance().table(BmobUser.class)) {
            BmobUser user = (BmobUser) row;
            if (username != null && username.equals(user.username)) {
                return user;
            }
        }
        return null;
    }

    /** Adds this user to the user table unless the name is taken; the listener gets the user, or the error. */
    public void signUp(final SaveListener<BmobUser> listener) {
        BmobWrapper cloud = BmobWrapper.getInstance();
        final BmobException error;
        synchronized (cloud) {
            if (username == null || username.isEmpty() || find(username) != null) {
                error = new BmobException(202, "username '" + username + "' already taken or empty");
            } else {
                error = null;
                setObjectId(Integer.toHexString(cloud.table(BmobUser.class).size() + 1));
                cloud.table(BmobUser.class).add(this);
            }
        }
        final BmobUser user = this;
        cloud.post(new Runnable() {
            public void run() {
                listener.done(error == null ? user : null, error);
            }
        });
    }

    /** Logs in as the user of the table with this name and password; the listener gets it, or the error. */
    public void login(final SaveListener<BmobUser> listener) {
        BmobWrapper cloud = BmobWrapper.getInstance();
        final BmobUser user;
        synchronized (cloud) {
            BmobUser found = find(username);
            user = found != null && password != null && password.equals(found.password) ? found : null;
        }
        if (user != null) {
            current = user;
        }
        cloud.post(new Runnable() {
            public void run() {
                if (user != null) {
                    listener.done(user, null);
                } else {
                    listener.done(null, new BmobException(101, "username or password incorrect"));
                }
            }
        });
    }
}
