/*
 * Keeps per-player moderation records in the plugin's shared players config, keyed by player UUID
 * under four sections: general warnings, spam warnings, a shadow mute and a spam shadow mute.
 * Every add, reset or set call changes the in-memory config and then calls save at once, so the
 * file on disk follows each change. Counts and mute end times read back as 0 when absent. A mute
 * counts as active only while its stored end time lies after the current clock. reload refreshes
 * the in-memory values from the file.
 */
package com.jalvaza.familyFriendly.manager;

import com.jalvaza.familyFriendly.FamilyFriendly;

import java.io.File;
import java.time.Instant;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;

public class WarningManager {

    // === Key Sections ===
    private static final String WARNINGS_KEY = "warnings";
    private static final String SPAM_WARNINGS_KEY = "spam_warnings";
    private static final String SHADOW_MUTE_KEY = "shadow_mute";
    private static final String SHADOW_MUTE_SPAM_KEY = "shadow_mute_spam";

    /**
     * Returns the players.yml config.
     */
    private static FileConfiguration getConfig() {
        return FamilyFriendly.getInstance().getPlayersConfig();
    }

    // === Warnings ===

    public static int getWarnings(UUID uuid) {
        return getConfig().getInt(WARNINGS_KEY + "." + uuid + ".count", 0);
    }

    /**
     * Reads the current count and adds one, so a first warning stores 1; the reason and an
     * ISO-8601 timestamp of this call overwrite the previous ones rather than accumulating.
     */
    public static void addWarning(UUID uuid, String reason) {
        FileConfiguration config = getConfig();
        int count = getWarnings(uuid) + 1;

        config.set(WARNINGS_KEY + "." + uuid + ".count", count);
        config.set(WARNINGS_KEY + "." + uuid + ".last_reason", reason);
        config.set(WARNINGS_KEY + "." + uuid + ".last_update", Instant.now().toString());

        save();
    }

    public static void resetWarnings(UUID uuid) {
        FileConfiguration config = getConfig();
        // Setting the player's whole section to null removes count, reason and timestamp together,
        // so getWarnings falls back to 0.
        config.set(WARNINGS_KEY + "." + uuid, null);
        save();
    }

    // === Spam Warnings ===

    public static int getSpamWarnings(UUID uuid) {
        return getConfig().getInt(SPAM_WARNINGS_KEY + "." + uuid + ".count", 0);
    }

    /**
     * Counts the same way as addWarning but keeps no reason; only count and last_update are
     * stored.
     */
    public static void addSpamWarning(UUID uuid) {
        FileConfiguration config = getConfig();
        int count = getSpamWarnings(uuid) + 1;

        config.set(SPAM_WARNINGS_KEY + "." + uuid + ".count", count);
        config.set(SPAM_WARNINGS_KEY + "." + uuid + ".last_update", Instant.now().toString());

        save();
    }

    public static void resetSpamWarnings(UUID uuid) {
        FileConfiguration config = getConfig();
        config.set(SPAM_WARNINGS_KEY + "." + uuid, null);
        save();
    }

    // === Shadow Mute ===

    public static void setShadowMute(UUID uuid, long until) {
        FileConfiguration config = getConfig();
        // until is compared against System.currentTimeMillis, so it must be epoch milliseconds; 0
        // or a past value leaves the player unmuted, and a new call overwrites rather than
        // extends.
        config.set(SHADOW_MUTE_KEY + "." + uuid + ".until", until);
        save();
    }

    public static boolean isShadowMuted(UUID uuid) {
        // Expired entries are never removed; they stay in the file and simply compare as not
        // muted, e.g. until 1000 with clock 2000 returns false.
        long until = getConfig().getLong(SHADOW_MUTE_KEY + "." + uuid + ".until", 0);
        return until > System.currentTimeMillis();
    }

    public static long getShadowMuteUntil(UUID uuid) {
        return getConfig().getLong(SHADOW_MUTE_KEY + "." + uuid + ".until", 0);
    }

    // === Spam Shadow Mute ===

    public static void setShadowMuteSpam(UUID uuid, long until) {
        FileConfiguration config = getConfig();
        // Stored apart from the general shadow mute, so a player can hold either, both or neither.
        config.set(SHADOW_MUTE_SPAM_KEY + "." + uuid + ".until", until);
        save();
    }

    public static boolean isShadowMutedSpam(UUID uuid) {
        long until = getConfig().getLong(SHADOW_MUTE_SPAM_KEY + "." + uuid + ".until", 0);
        return until > System.currentTimeMillis();
    }

    public static long getShadowMuteSpamUntil(UUID uuid) {
        return getConfig().getLong(SHADOW_MUTE_SPAM_KEY + "." + uuid + ".until", 0);
    }

    // === Save All Player Data ===

    public static void save() {
        try {
            // Errors are printed and swallowed, so callers get no signal of a failed write while
            // the in-memory change remains.
            FamilyFriendly.getInstance().getPlayersConfig().save(FamilyFriendly.getInstance().getDataFolder() + "/players.yml");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reload() {
        try {
            // Loads into the config object the plugin already holds, so later reads see the file.
            FamilyFriendly.getInstance().getPlayersConfig().load(new File(FamilyFriendly.getInstance().getDataFolder(), "players.yml"));
        } catch (Exception e) {
            // A failed load is only printed, leaving the config with whatever it held.
            e.printStackTrace();
        }
    }
}
