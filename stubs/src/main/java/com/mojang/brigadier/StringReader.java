/*
 * Stand-in for Brigadier's StringReader: a cursor over the typed line, read one space-separated
 * word at a time.
 */
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    /**
     * Returns the text up to the next space, or the end, and steps over that space.
     */
    public String readWord() {
        int start = cursor;
        while (canRead() && string.charAt(cursor) != ' ') {
            cursor++;
        }
        String word = string.substring(start, cursor);
        if (canRead()) {
            cursor++;
        }
        return word;
    }
}
