// Stand-in for the Bmob cloud SDK's UpdateListener (cn.bmob.v3.listener), which is not on Maven Central:
// told that an update was written (e is null) or of its error.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
