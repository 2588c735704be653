/*
 * Issues a staff warning of a given type with a free-text reason. Types general and severe both go
 * to WarningManager.addWarning, spam goes to addSpamWarning, and any other type is refused without
 * recording anything. The target, the sender and every online player holding the warn permission
 * are messaged. The %type%, %reason%, %player% and %staff% placeholders are filled by plain string
 * replacement on MessageUtil templates.
 */
package com.jalvaza.familyFriendly.command;

import com.jalvaza.familyFriendly.FamilyFriendly;
import com.jalvaza.familyFriendly.manager.WarningManager;
import com.jalvaza.familyFriendly.utils.MessageUtil;

import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarnCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String perm = FamilyFriendly.getInstance().getMainConfig().getString("permissions.warn", "familyfriendly.warn");
        if (!sender.hasPermission(perm)) {
            sender.sendMessage(MessageUtil.get("warn_command.no_permission"));
            return true;
        }
        // Needs a player, a type and at least one word of reason.
        if (args.length < 3) {
            sender.sendMessage(MessageUtil.get("warn_command.usage"));
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(MessageUtil.get("warn_command.player_not_found"));
            return true;
        }
        String type = args[1].toLowerCase();
        // Every argument from the third on is joined with single spaces, e.g. ["Bob", "spam",
        // "too", "many", "caps"] gives the reason "too many caps".
        String reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        UUID uuid = target.getUniqueId();
        String staffName = sender.getName();
        // The type is lower-cased first, so "SEVERE" matches too, and severe is recorded and shown
        // exactly like general, labelled General.
        if (type.equals("general") || type.equals("severe")) {
            WarningManager.addWarning(uuid, reason);
            target.sendMessage(MessageUtil.get("warn_command.message_player").replace("%type%", "General").replace("%reason%", reason));
            sender.sendMessage(MessageUtil.get("warn_command.success", "%player%", target.getName())
                .replace("%type%", "General").replace("%reason%", reason));
            String broadcast = MessageUtil.get("warn_command.broadcast")
                .replace("%staff%", staffName)
                .replace("%player%", target.getName())
                .replace("%type%", "General")
                .replace("%reason%", reason);
            // The sender also gets this broadcast, in addition to the success message, if they are
            // an online player with the permission.
            Bukkit.getOnlinePlayers().forEach(p -> {
                if (p.hasPermission(perm)) p.sendMessage(broadcast);
            });
        } else if (type.equals("spam")) {
            // Unlike the general branch, the reason is not passed to WarningManager; it appears
            // only in the messages.
            WarningManager.addSpamWarning(uuid);
            target.sendMessage(MessageUtil.get("warn_command.message_player").replace("%type%", "Spam").replace("%reason%", reason));
            sender.sendMessage(MessageUtil.get("warn_command.success", "%player%", target.getName())
                .replace("%type%", "Spam").replace("%reason%", reason));
            String broadcast = MessageUtil.get("warn_command.broadcast")
                .replace("%staff%", staffName)
                .replace("%player%", target.getName())
                .replace("%type%", "Spam")
                .replace("%reason%", reason);
            Bukkit.getOnlinePlayers().forEach(p -> {
                if (p.hasPermission(perm)) p.sendMessage(broadcast);
            });
        } else {
            // Nothing is recorded or broadcast for an unknown type.
            sender.sendMessage(MessageUtil.get("warn_command.invalid_type"));
            return true;
        }
        return true;
    }
}
