package com.hp.nis.cli;

/**
 * Strips VT100 terminal control from text read off a device CLI, so that prompt patterns can be
 * matched against the plain text: escape sequences (ESC [ ... final byte, ESC ] ... BEL, ESC ( x,
 * ESC = and the other two-character ones), NUL and BEL characters. Line breaks are kept.
 */
public class Vt100Filter {

    private static final char ESC = 0x1b;

    private static final char BEL = 0x07;

    public Vt100Filter() {
    }

    /**
     * Returns the text without terminal control. An escape sequence cut off at the end of the text
     * is dropped; callers filter the whole text read so far, so it is seen whole on the next pass.
     */
    public String filter(String raw) {
        if (raw == null) {
            return null;
        }
        int n = raw.length();
        StringBuilder sb = new StringBuilder(n);
        int i = 0;
        while (i < n) {
            char c = raw.charAt(i);
            if (c == ESC) {
                // A lone ESC as the last character is dropped; a later pass over the longer text
                // sees it with its sequence.
                if (i + 1 >= n) {
                    break;
                }
                char d = raw.charAt(i + 1);
                if (d == '[') {
                    // CSI: parameter and intermediate bytes, then one final byte.
                    int j = i + 2;
                    // Bytes 0x20 to 0x3f are parameters and intermediates; the first byte outside
                    // that range is the final byte and is skipped too. For ESC [ 2 J, "2" and "J"
                    // both go. A sequence cut off here leaves i past n, which ends the loop.
                    while (j < n && raw.charAt(j) >= 0x20 && raw.charAt(j) <= 0x3f) {
                        j++;
                    }
                    i = j + 1;
                } else if (d == ']') {
                    // OSC: up to BEL or ESC backslash.
                    int j = i + 2;
                    while (j < n && raw.charAt(j) != BEL && raw.charAt(j) != ESC) {
                        j++;
                    }
                    // An ESC here starts the ESC backslash terminator; skipping it and then the
                    // next byte drops both.
                    if (j < n && raw.charAt(j) == ESC) {
                        j++;
                    }
                    i = j + 1;
                } else if (d == '(' || d == ')' || d == '#') {
                    // Character set selection and line size: one more byte.
                    i += 3;
                } else {
                    // ESC =, ESC >, ESC 7, ESC 8, ESC D, ESC E, ESC M, ESC c ...
                    i += 2;
                }
                continue;
            }
            // NUL and BEL are dropped outside sequences as well.
            if (c != 0 && c != BEL) {
                sb.append(c);
            }
            i++;
        }
        return sb.toString();
    }
}
