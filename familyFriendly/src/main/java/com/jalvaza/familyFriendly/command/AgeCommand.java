/*
 * Lets a player record their own age. The first argument is parsed as an integer and checked to
 * lie in 0 to 150. It is then stored under the player's UUID string in the players configuration
 * held by the plugin, and written straight to players.yml in the data folder. Console senders and
 * bad input get a message from MessageUtil and nothing is stored.
 */
package com.jalvaza.familyFriendly.command;

import com.jalvaza.familyFriendly.FamilyFriendly;
import com.jalvaza.familyFriendly.utils.MessageUtil;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class AgeCommand implements CommandExecutor {
    private final FamilyFriendly plugin = FamilyFriendly.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageUtil.get("chat.not_player"));
            return true;
        }

        Player player = (Player) sender;

        if (args.length == 0) {
            player.sendMessage(MessageUtil.get("chat.usage"));
            return true;
        }

        try {
            int age = Integer.parseInt(args[0]);
            
            // Both bounds are inclusive, so 0 and 150 are accepted while -1 or 151 get the
            // invalid-number message, the same one a non-numeric argument gets.
            if (age < 0 || age > 150) {
                player.sendMessage(MessageUtil.get("chat.invalid_number"));
                return true;
            }

            FileConfiguration config = plugin.getPlayersConfig();
            // Running the command again overwrites the earlier age for the same UUID.
            config.set(player.getUniqueId().toString(), age);
            
            try {
                config.save(new File(plugin.getDataFolder(), "players.yml"));
                player.sendMessage(MessageUtil.get("chat.set", "%age%", String.valueOf(age)));
                player.sendMessage(MessageUtil.get("chat.can_chat"));
                
                return true;
            } catch (Exception e) {
                player.sendMessage(MessageUtil.get("chat.error"));
                // Returning false also makes Bukkit print the command's usage text, and the new
                // age stays set in memory even though the file was not written.
                return false;
            }
        } catch (NumberFormatException e) {
            player.sendMessage(MessageUtil.get("chat.invalid_number"));
            return true;
        }
    }
}
