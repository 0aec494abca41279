/*
 * Immutable result that carries a status code, a message, a retry count and a success flag, all
 * set once in the constructor.
 */
package com.valledor;

public final class Outcome {
    public final boolean success;
    public final String message;
    public final int retries;
    public final int code;

    public Outcome(int code, String message, int retries, boolean success) {
        this.code = code;
        this.message = message;
        this.retries = retries;
        this.success = success;
    }
}
