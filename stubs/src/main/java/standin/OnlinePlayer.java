// Stand-in for a Minecraft server's player (none can be had here): prints what the player is sent.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

class OnlinePlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final List<String> permissions;
    private boolean online = true;
    Location location = new Location(0, 64, 0);

    OnlinePlayer(StandInServer server, String name, List<String> permissions) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
    }

    /** As an offline-mode server makes it, so the same name keeps its UUID across restarts. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    /**
     * Prints to the server's stream, not to a client.
     */
    public void sendMessage(String message) {
        server.out.println("[to " + name + "] " + message);
    }

    /**
     * Only the permissions given on the join line count; Bukkit also weighs op status and
     * permission defaults.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public boolean isOnline() {
        return online;
    }

    public void kickPlayer(String message) {
        if (online) {
            online = false;
            server.online.remove(name.toLowerCase());
            server.out.println("[server] " + name + " was kicked: " + message);
            try {
                server.pluginManager.callEvent(new PlayerQuitEvent(this));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Always returns true, and duration and amplifier are ignored.
     */
    public boolean addPotionEffect(PotionEffect effect) {
        server.out.println("[effect " + name + "] " + effect.getType() + " added");
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        server.out.println("[effect " + name + "] " + type + " removed");
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.out.println("[title " + name + "] " + title + " / " + subtitle);
    }
}
