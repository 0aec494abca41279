/*
 * Single-method callback, invoked through onFinish with no arguments or result.
 */
package com.valledor;

public interface OnFinishListener {
    
    void onFinish();
}
