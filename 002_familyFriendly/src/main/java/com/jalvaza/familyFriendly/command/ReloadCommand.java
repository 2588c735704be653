/*
 * Handles /familyfriendly reload for senders holding the familyfriendly.reload permission. It
 * re-reads blockedwords.yml and players.yml from disk into the configuration objects the plugin
 * hands out. The listeners fetch these objects from the plugin on every event, so reloaded values
 * apply to the next chat message without a restart.
 */
package com.jalvaza.familyFriendly.command;

import com.jalvaza.familyFriendly.FamilyFriendly;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class ReloadCommand implements CommandExecutor {
    private final FamilyFriendly plugin;
    
    public ReloadCommand() {
        this.plugin = FamilyFriendly.getInstance();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before arguments, so a sender without permission never sees the
        // usage text.
        if (!sender.hasPermission("familyfriendly.reload")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        
        // The subcommand word is matched case-insensitively, so "RELOAD" also works.
        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(ChatColor.RED + "Usage: /familyfriendly reload");
            return true;
        }
        
        try {
            // Reload the config files
            FileConfiguration blockedWordsConfig = plugin.getBlockedWordsConfig();
            FileConfiguration playersConfig = plugin.getPlayersConfig();
            
            // Reload from files
            blockedWordsConfig.load(new File(plugin.getDataFolder(), "blockedwords.yml"));
            // blockedwords.yml is loaded first, so if it throws, players.yml is not reloaded at
            // all.
            playersConfig.load(new File(plugin.getDataFolder(), "players.yml"));
            
            sender.sendMessage(ChatColor.GREEN + "FamilyFriendly configuration has been reloaded successfully!");
            
            return true;
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "An error occurred while reloading the configuration:");
            sender.sendMessage(ChatColor.RED + e.getMessage());
            plugin.getLogger().severe("Error reloading configuration: " + e.getMessage());
            // Returning false lets Bukkit show the usage text alongside the error that was already
            // sent and logged.
            return false;
        }
    }
}
