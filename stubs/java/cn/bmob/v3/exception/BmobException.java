// Stand-in for the Bmob cloud SDK's BmobException (cn.bmob.v3.exception), which is not on Maven Central:
// the error a cloud call hands to its listener.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    public BmobException(String message) {
        super(message);
    }
}
