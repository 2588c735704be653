// Stand-in for the Bukkit API (no registry serves it): a line a player typed, which a handler may
// cancel.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public abstract class PlayerMessageEvent extends PlayerEvent {
    private String message;
    private boolean cancelled;

    protected PlayerMessageEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
