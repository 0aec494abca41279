// Stand-in for the Bmob cloud SDK's BmobException (cn.bmob.v3.exception), which is not on Maven Central:
// the error a cloud call hands to its listener, with the cloud's error code.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
