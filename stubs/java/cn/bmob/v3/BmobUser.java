// Stand-in for the Bmob cloud SDK's BmobUser (cn.bmob.v3), which is not on Maven Central: a user of the
// in-memory user table (BmobWrapper). login finds the user who signed up with that name and password
// and makes it the current user; isLogin and logOut work on the current user.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

public class BmobUser {
    private static BmobUser current;

    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** A user is logged in. */
    public static boolean isLogin() {
        return current != null;
    }

    public static void logOut() {
        current = null;
    }

    /** Logs in as the user of the table with this name and password; the listener gets it, or the error. */
    public void login(final SaveListener<BmobUser> listener) {
        BmobUser found = null;
        BmobWrapper cloud = BmobWrapper.getInstance();
        for (Object row : cloud.table(BmobUser.class)) {
            BmobUser user = (BmobUser) row;
            if (username != null && username.equals(user.username) && password != null && password.equals(user.password)) {
                found = user;
                break;
            }
        }
        final BmobUser user = found;
        if (user != null) {
            current = user;
        }
        cloud.post(new Runnable() {
            public void run() {
                if (user != null) {
                    listener.done(user, null);
                } else {
                    listener.done(null, new BmobException("username or password incorrect"));
                }
            }
        });
    }
}
