// Stand-in for the Bukkit API (no registry serves it): a command line, slash first, before it runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerMessageEvent {
    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player, message);
    }
}
