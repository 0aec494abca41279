/*
 * Mutable pair of strings, where getName returns the key.
 */
package com.valledor;

public final class KeyValue
{
    public String key;
    public String value;

    public String getName() {
        return key;
    }
}
