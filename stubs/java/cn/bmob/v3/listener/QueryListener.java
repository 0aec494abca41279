// Stand-in for the Bmob cloud SDK's QueryListener (cn.bmob.v3.listener), which is not on Maven Central:
// gets the answer of a cloud query, or the error (then the answer is null).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {
    public abstract void done(T result, BmobException e);
}
