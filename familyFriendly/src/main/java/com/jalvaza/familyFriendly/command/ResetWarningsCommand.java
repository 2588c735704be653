/*
 * Clears a player's general warnings through WarningManager.resetWarnings. The node is read from
 * permissions.resetwarnings with a fixed default, and the target must be online. Sender and target
 * both get the resetwarnings.success message.
 */
package com.jalvaza.familyFriendly.command;

import com.jalvaza.familyFriendly.FamilyFriendly;
import com.jalvaza.familyFriendly.manager.WarningManager;
import com.jalvaza.familyFriendly.utils.MessageUtil;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ResetWarningsCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String perm = FamilyFriendly.getInstance().getMainConfig().getString("permissions.resetwarnings", "familyfriendly.resetwarnings");
        if (!sender.hasPermission(perm)) {
            sender.sendMessage(MessageUtil.get("resetwarnings.no_permission"));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(MessageUtil.get("resetwarnings.usage"));
            return true;
        }
        // An offline or unknown name yields a hard-coded red message rather than one from
        // MessageUtil.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }
        UUID uuid = target.getUniqueId();
        // Only the general warnings are touched here; spam warnings have their own reset command.
        WarningManager.resetWarnings(uuid);
        sender.sendMessage(MessageUtil.get("resetwarnings.success", "%player%", target.getName()));
        target.sendMessage(MessageUtil.get("resetwarnings.success", "%player%", target.getName()));
        return true;
    }
}
