// Stand-in for the Bmob cloud SDK's FindListener (cn.bmob.v3.listener), which is not on Maven Central:
// gets the rows a query found, or the error (then the list is null). Its type argument names the table.
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

public abstract class FindListener<T> {
    public abstract void done(List<T> rows, BmobException e);
}
