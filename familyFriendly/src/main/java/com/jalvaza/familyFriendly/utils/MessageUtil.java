/*
 * Looks up message text from the plugin's messages config and turns '&' color codes into chat
 * colors. The config reference is taken once at class initialization, so the plugin instance must
 * exist before first use.
 */
package com.jalvaza.familyFriendly.utils;

import com.jalvaza.familyFriendly.FamilyFriendly;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

public class MessageUtil {
    private static final FileConfiguration messages = FamilyFriendly.getInstance().getMessagesConfig();
    public static String get(String path) {
        // A missing path yields "", which color returns unchanged.
        String msg = messages.getString(path, "");
        return color(msg);
    }
    public static String get(String path, String placeholder, String value) {
        String msg = messages.getString(path, "");
        if (msg != null) {
            // Replaces every occurrence, e.g. "Hi %p" with "%p" and "Steve" becomes "Hi Steve".
            msg = msg.replace(placeholder, value);
        }
        return color(msg);
    }
    public static String color(String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }
}
