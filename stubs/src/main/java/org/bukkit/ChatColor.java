// Stand-in for the Bukkit server API, which no served package provides: colour codes of chat messages.
package org.bukkit;

public final class ChatColor {
    public static final char COLOR_CHAR = '\u00a7';

    private ChatColor() {
    }

    /** Turns each altColorChar that stands before a colour or format code into the colour character. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && "0123456789abcdefklmnorx".indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
