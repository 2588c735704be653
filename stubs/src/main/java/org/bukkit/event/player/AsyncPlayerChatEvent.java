// Stand-in for the Bukkit API (no registry serves it).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerMessageEvent {
    public AsyncPlayerChatEvent(Player player, String message) {
        super(player, message);
    }

    /** Display name first, then the message. */
    public String getFormat() {
        return "<%1$s> %2$s";
    }
}
