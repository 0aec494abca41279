/*
 * Pairs a record name with the NamedNumber parsed from it, parsing lazily on the first load call.
 */
package com.valledor;

/**
 * A record name with the name/value pair it stands for, parsed when first needed.
 */
public final class ConstEntry {
    public final String name;
    private NamedNumber parsed;

    public ConstEntry(String name) {
        this.name = name;
    }

    /** Parses the name into its name/value pair once and returns it. */
    public NamedNumber load() {
        // A null result is not kept, so the name is parsed again on the next call.
        if (parsed == null) {
            parsed = NamedNumber.parse(name);
        }
        return parsed;
    }
}
