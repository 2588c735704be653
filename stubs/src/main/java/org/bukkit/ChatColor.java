// Stand-in for the Bukkit API (no registry serves it): the colours the plug-in uses.
package org.bukkit;

public enum ChatColor {
    RED('c'), GREEN('a'), YELLOW('e'), GRAY('7');

    private static final char SECTION = '\u00A7';
    private static final String CODES = "0123456789abcdefklmnorx";

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + SECTION + code;
    }

    /** Turns each altChar followed by a colour or format code into the section sign. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i + 1 < chars.length; i++) {
            if (chars[i] == altChar && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = SECTION;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
