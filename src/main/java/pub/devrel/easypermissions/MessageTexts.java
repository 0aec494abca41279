package pub.devrel.easypermissions;

// The project's own decoder of hidden texts (not part of the easypermissions library); its scheme
// is not in the source, so the text is handed back as it is.
public final class MessageTexts {
    public static String decode(String s) {
        return s;
    }
}
