/*
 * Clears a player's spam warnings. After a permission check whose node comes from the main config,
 * the named online player's UUID is passed to WarningManager.resetSpamWarnings. The sender and the
 * target then get the same success message.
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

public class ResetSpamWarningsCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The default node is used only when permissions.resetspamwarnings is missing from the
        // main config.
        String perm = FamilyFriendly.getInstance().getMainConfig().getString("permissions.resetspamwarnings", "familyfriendly.resetspamwarnings");
        if (!sender.hasPermission(perm)) {
            sender.sendMessage(MessageUtil.get("resetspamwarnings.no_permission"));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(MessageUtil.get("resetspamwarnings.usage"));
            return true;
        }
        // Bukkit.getPlayer searches online players only, so an offline player's spam warnings
        // cannot be reset this way.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }
        UUID uuid = target.getUniqueId();
        WarningManager.resetSpamWarnings(uuid);
        sender.sendMessage(MessageUtil.get("resetspamwarnings.success", "%player%", target.getName()));
        // The target receives the same staff-facing text with their own name filled in, not a
        // separate message key.
        target.sendMessage(MessageUtil.get("resetspamwarnings.success", "%player%", target.getName()));
        return true;
    }
}
