package com.valledor;

/**
 * A record name with the name/value pair it stands for, parsed when first needed.
 */
public final class ConstEntry {
    public final String name;
    private ConstantsH parsed;

    public ConstEntry(String name) {
        this.name = name;
    }

    /** Parses the name into its name/value pair once and returns it. */
    public ConstantsH load() {
        if (parsed == null) {
            parsed = ConstantsH.parse(name);
        }
        return parsed;
    }
}
