// Stand-in for the Bukkit API (no registry serves it): a player online on the server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Player extends CommandSender {
    UUID getUniqueId();

    String getDisplayName();

    boolean isOnline();

    void kickPlayer(String message);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
}
