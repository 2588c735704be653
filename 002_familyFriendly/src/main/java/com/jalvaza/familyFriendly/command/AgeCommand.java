/*
 * Lets a player record their age with /age. The age is stored in the shared players configuration
 * under the player's UUID and written straight to players.yml in the plugin's data folder. The
 * chat listeners read that same configuration, so a saved entry is what unblocks chat and decides
 * whether this player's messages get filtered.
 */
package com.jalvaza.familyFriendly.command;

import com.jalvaza.familyFriendly.FamilyFriendly;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class AgeCommand implements CommandExecutor {
    private final FamilyFriendly plugin;
    
    public AgeCommand() {
        this.plugin = FamilyFriendly.getInstance();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks have no UUID to store an age under, so only players get past
        // here.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return true;
        }
        
        Player player = (Player) sender;
        
        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + "Usage: /age <your_age>");
            return true;
        }
        
        try {
            int age = Integer.parseInt(args[0]);
            // Accepts 0 through 150 inclusive. "200" or "-1" parse but are rejected here, while
            // "abc" falls through to the NumberFormatException handler.
            if (age < 0 || age > 150) {
                player.sendMessage(ChatColor.RED + "Please enter a valid number.");
                return true;
            }
            
            FileConfiguration playersConfig = plugin.getPlayersConfig();
            // The in-memory value is set before saving, so it stays in effect for this session
            // even if the save below throws.
            playersConfig.set(player.getUniqueId().toString(), age);
            
            try {
                playersConfig.save(new File(plugin.getDataFolder(), "players.yml"));
                player.sendMessage(ChatColor.GREEN + "Your age has been set to " + age + ".");
                player.sendMessage(ChatColor.GREEN + "You can now chat and perform actions.");
                return true;
            } catch (Exception e) {
                player.sendMessage(ChatColor.RED + "An error occurred while saving your age.");
                // Returning false makes Bukkit also show the command's usage text after the error
                // message.
                return false;
            }
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Please enter a valid number for your age.");
            return true;
        }
    }
}
