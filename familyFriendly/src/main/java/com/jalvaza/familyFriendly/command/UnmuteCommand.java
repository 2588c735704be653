/*
 * Lifts a mute early by removing the named online player's entry from MuteCommand.mutedPlayers,
 * after checking a permission node read from the main config. Both the sender and the target are
 * told.
 */
package com.jalvaza.familyFriendly.command;

import com.jalvaza.familyFriendly.FamilyFriendly;
import com.jalvaza.familyFriendly.utils.MessageUtil;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnmuteCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String unmutePerm = FamilyFriendly.getInstance().getMainConfig().getString("permissions.unmute", "familyfriendly.unmute");
        if (!sender.hasPermission(unmutePerm)) {
            sender.sendMessage(MessageUtil.get("unmute.no_permission"));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(MessageUtil.get("unmute.usage"));
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }
        UUID uuid = target.getUniqueId();
        // Only the presence of the key is checked, not its end time, so a player whose mute has
        // already expired but still has an entry is reported as unmuted rather than not muted.
        if (!MuteCommand.mutedPlayers.containsKey(uuid)) {
            sender.sendMessage(MessageUtil.get("unmute.not_muted"));
            return true;
        }
        // MuteCommand's already-muted check reads only this map, so after removal a new mute can
        // be applied at once.
        MuteCommand.mutedPlayers.remove(uuid);
        sender.sendMessage(MessageUtil.get("unmute.success", "%player%", target.getName()));
        target.sendMessage(MessageUtil.get("unmute.success", "%player%", target.getName()));
        return true;
    }
}
