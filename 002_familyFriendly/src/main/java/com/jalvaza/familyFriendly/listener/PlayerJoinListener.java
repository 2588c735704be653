/*
 * Collects an age from newly joined players who have none stored. Joining flags them in an
 * in-memory map, and while they are flagged every chat line they send is cancelled and read as an
 * age attempt. A valid number is stored under the player's UUID in the shared players
 * configuration and saved to players.yml, just as /age does, after which the flag is cleared.
 */
package com.jalvaza.familyFriendly.listener;

import com.jalvaza.familyFriendly.FamilyFriendly;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerJoinListener implements Listener {
    private final FamilyFriendly plugin;
    /**
     * Entries are removed once a valid age is saved or the player quits.
     */
    private final Map<Player, Boolean> awaitingAge;

    public PlayerJoinListener() {
        this.plugin = FamilyFriendly.getInstance();
        this.awaitingAge = new HashMap<>();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Players who already have a stored age are never added, so their chat passes through this
        // listener untouched.
        if (!hasAgeSet(player)) {
            awaitingAge.put(player, true);
            player.sendMessage(ChatColor.YELLOW + "Welcome! Please enter your age to continue.");
            player.sendMessage(ChatColor.YELLOW + "Type your age.");
        }
    }
    
    @EventHandler
    public void onPlayerChat(PlayerChatEvent event) {
        Player player = event.getPlayer();
        
        // Check if player is awaiting age input
        if (awaitingAge.getOrDefault(player, false)) {
            // The message is cancelled whether or not the input is valid, so an age attempt never
            // reaches other players.
            event.setCancelled(true);
            
            try {
                int age = Integer.parseInt(event.getMessage());
                // Uses the same 0 to 150 inclusive range as the /age command.
                if (age >= 0 && age <= 150) {
                    FileConfiguration playersConfig = plugin.getPlayersConfig();
                    playersConfig.set(player.getUniqueId().toString(), age);
                    // If this save throws, the flag is not removed and the player's next message
                    // is again taken as an age attempt, even though the value was already set in
                    // memory.
                    playersConfig.save(new File(plugin.getDataFolder(), "players.yml"));
                    
                    awaitingAge.remove(player);
                    player.sendMessage(ChatColor.GREEN + "Your age has been set to " + age + ".");
                    player.sendMessage(ChatColor.GREEN + "You can now chat and perform actions.");
                } else {
                    player.sendMessage(ChatColor.RED + "Please enter your age in chat.");
                }
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Please type a valid number for your age.");
            } catch (Exception e) {
                player.sendMessage(ChatColor.RED + "An error occurred while saving your age.");
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Dropping the entry on quit means a player who rejoins without an age is flagged afresh
        // by onPlayerJoin.
        awaitingAge.remove(event.getPlayer());
    }
    
    private boolean hasAgeSet(Player player) {
        FileConfiguration playersConfig = plugin.getPlayersConfig();
        return playersConfig.contains(player.getUniqueId().toString());
    }
}
