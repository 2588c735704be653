// Stand-in for the Bukkit API (no registry serves it).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChatEvent extends PlayerMessageEvent {
    public PlayerChatEvent(Player player, String message) {
        super(player, message);
    }
}
