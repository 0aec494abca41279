/*
 * Callback that receives progress counts for a FloatingText, then a completion notice.
 */
package com.valledor;

public interface ProgressListener {
    void onDone(FloatingText text);
    void onProgress(FloatingText text, int progress, int total);
}
