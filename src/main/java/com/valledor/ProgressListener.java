package com.valledor;

public interface ProgressListener {
    void onDone(FloatingText text);
    void onProgress(FloatingText text, int i, int i2);
}
