/*
 * Holds players with no stored age until they type one: on join they are blinded, shown a title,
 * frozen in place and scheduled for a kick after a configured timeout. While a player is in
 * awaitingAge, each chat line is cancelled and parsed as the age. A valid value is written to
 * players.yml, which ends the wait, lifts the blindness and cancels the pending kick through its
 * task id in kickTasks.
 */
package com.jalvaza.familyFriendly.listener;

import com.jalvaza.familyFriendly.FamilyFriendly;
import com.jalvaza.familyFriendly.utils.MessageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PlayerJoinListener implements Listener {
    private final FamilyFriendly plugin;
    /**
     * True only for players who joined without an age and have not yet given one; the move, chat
     * and kick code all check it.
     */
    private final Map<Player, Boolean> awaitingAge = new HashMap<>();
    private final Map<Player, Integer> kickTasks = new HashMap<>();

    public PlayerJoinListener() {
        this.plugin = FamilyFriendly.getInstance();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Check if player has age set
        if (!hasAgeSet(player)) {
            awaitingAge.put(player, true);
            FileConfiguration config = plugin.getMainConfig();
            // Seconds, converted to ticks at 20 per second: the default of 30 gives a 600-tick
            // title and kick delay.
            int timeout = config.getInt("age_prompt.timeout_seconds", 30);
            String title = MessageUtil.get("age_prompt.title");
            String subtitle = MessageUtil.get("age_prompt.subtitle");
            String kickMsg = MessageUtil.get("age_prompt.kick");

            // Apply blindness effect while waiting for the age
            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false, false));
            // Show title for the length of the timeout
            player.sendTitle(title, subtitle, 10, timeout * 20, 10);

            // Schedule kick if not set in time
            int taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                // The kick only happens if the player is still waiting when the task runs.
                if (awaitingAge.getOrDefault(player, false)) {
                    player.kickPlayer(kickMsg);
                    awaitingAge.remove(player);
                    kickTasks.remove(player);
                }
            }, timeout * 20L);
            // The stored id lets onPlayerChat cancel the kick once an age is saved.
            kickTasks.put(player, taskId);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (awaitingAge.getOrDefault(player, false)) {
            // Prevent movement by setting the player back to original position
            if (event.getFrom().getX() != event.getTo().getX() ||
                event.getFrom().getY() != event.getTo().getY() ||
                event.getFrom().getZ() != event.getTo().getZ()) {
                // Only position is compared, so looking around is still allowed; any move is
                // undone by resetting the destination to the start point.
                event.setTo(event.getFrom());
            }
        }
    }

    @EventHandler
    public void onPlayerChat(PlayerChatEvent event) {
        Player player = event.getPlayer();
        if (awaitingAge.getOrDefault(player, false)) {
            event.setCancelled(true); // Prevent chat until age is set
            try {
                // The whole message must be an integer: "abc" or "12 years" go to the
                // NumberFormatException branch.
                int age = Integer.parseInt(event.getMessage());
                if (age < 0 || age > 150) {
                    player.sendMessage(MessageUtil.get("age_prompt.invalid"));
                    return;
                }
                // Save the age
                FileConfiguration playersConfig = plugin.getPlayersConfig();
                playersConfig.set(player.getUniqueId().toString(), age);
                // If the save throws, the age is already set in memory, but the player stays in
                // awaitingAge and is prompted again.
                playersConfig.save(new File(plugin.getDataFolder(), "players.yml"));
                awaitingAge.remove(player);
                player.removePotionEffect(PotionEffectType.BLINDNESS);
                if (kickTasks.containsKey(player)) {
                    Bukkit.getScheduler().cancelTask(kickTasks.get(player));
                    kickTasks.remove(player);
                }
                player.sendMessage(MessageUtil.get("age_prompt.set", "%age%", String.valueOf(age)));
                player.sendMessage(MessageUtil.get("age_prompt.can_chat"));
            } catch (NumberFormatException e) {
                player.sendMessage(MessageUtil.get("age_prompt.invalid_number"));
            } catch (Exception e) {
                player.sendMessage(MessageUtil.get("age_prompt.error"));
            }
        }
    }

    private boolean hasAgeSet(Player player) {
        FileConfiguration playersConfig = plugin.getPlayersConfig();
        return playersConfig.contains(player.getUniqueId().toString());
    }
}
