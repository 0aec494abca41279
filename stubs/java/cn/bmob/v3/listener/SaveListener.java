// Stand-in for the Bmob cloud SDK's SaveListener (cn.bmob.v3.listener), which is not on Maven Central:
// gets the result of a cloud call, or the error (then the result is null).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T result, BmobException e);
}
