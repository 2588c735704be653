// Stand-in for the Bukkit API (no registry serves it): the server's list of banned names.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanList {
    public enum Type { NAME }

    private record Ban(String reason, Date expires) {
    }

    private final Map<String, Ban> bans = new HashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        bans.put(target.toLowerCase(), new Ban(reason, expires));
        Bukkit.getLogger().info("Banned " + target + " until " + expires + ": " + reason);
    }

    /** The reason the name is banned now, or null; a ban with no expiry lasts for ever. */
    public String reasonIfBanned(String name) {
        Ban ban = bans.get(name.toLowerCase());
        boolean inForce = ban != null && (ban.expires() == null || ban.expires().after(new Date()));
        return inForce ? ban.reason() : null;
    }
}
