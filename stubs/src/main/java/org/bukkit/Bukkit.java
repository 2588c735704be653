// Stand-in for the Bukkit API (no registry serves it): hands each call on to the stand-in server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    /**
     * Exact, case-blind lookup only; Bukkit also falls back to the closest online name starting
     * with the text.
     */
    public static Player getPlayer(String name) {
        return server.online.get(name.toLowerCase());
    }

    public static Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(server.online.values());
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static BanList getBanList(BanList.Type type) {
        return server.banList;
    }

    public static Logger getLogger() {
        return server.logger;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }
}
