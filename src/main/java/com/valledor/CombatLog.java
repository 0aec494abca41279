/*
 * Collects lines in one buffer; getText copies it out and clear empties it for reuse.
 */
package com.valledor;

/** The libGDX map's combat log: the lines the fight reports, shown as the HUD's hint text. */
public final class CombatLog {
    private final StringBuilder text = new StringBuilder();

    public void addLine(String line) {
        // Separator only between lines: "a" then "b" gives "a\nb".
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }

    public String getText() {
        return text.toString();
    }

    public void clear() {
        text.setLength(0);
    }
}
