/*
 * Handles two subcommands in one executor. viewwarn <player> reports the general and spam warning
 * counts and the two shadow-mute flags kept by WarningManager. reload rereads blockedwords.yml and
 * players.yml from the data folder into the configuration objects the plugin already holds. The
 * viewwarn branch is checked first with its own configurable permission, so it works without the
 * fixed reload permission.
 */
package com.jalvaza.familyFriendly.command;

import com.jalvaza.familyFriendly.FamilyFriendly;
import com.jalvaza.familyFriendly.manager.WarningManager;
import com.jalvaza.familyFriendly.utils.MessageUtil;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class ReloadCommand implements CommandExecutor {
    private final FamilyFriendly plugin = FamilyFriendly.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Needs both the subcommand and a name; a bare "viewwarn" falls through to the reload
        // checks and ends in the reload no-permission or usage message.
        if (args.length >= 2 && args[0].equalsIgnoreCase("viewwarn")) {
            String perm = plugin.getMainConfig().getString("permissions.viewwarns", "familyfriendly.viewwarns");
            if (!sender.hasPermission(perm)) {
                sender.sendMessage(MessageUtil.get("viewwarns.no_permission"));
                return true;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(MessageUtil.get("viewwarns.not_found"));
                return true;
            }
            int warnCount = WarningManager.getWarnings(target.getUniqueId());
            int spamCount = WarningManager.getSpamWarnings(target.getUniqueId());
            sender.sendMessage(MessageUtil.get("viewwarns.header", "%player%", target.getName()));
            sender.sendMessage(MessageUtil.get("viewwarns.count", "%count%", String.valueOf(warnCount)));
            sender.sendMessage(MessageUtil.get("viewwarns.spam_count", "%count%", String.valueOf(spamCount)));
            if (WarningManager.isShadowMuted(target.getUniqueId())) {
                sender.sendMessage(MessageUtil.get("viewwarns.shadow_mute"));
            }
            if (WarningManager.isShadowMutedSpam(target.getUniqueId())) {
                sender.sendMessage(MessageUtil.get("viewwarns.shadow_mute_spam"));
            }
            // The none line appears only when both counts are zero and neither shadow mute is
            // active, i.e. when nothing after the two count lines was printed.
            if (warnCount == 0 && spamCount == 0 && !WarningManager.isShadowMuted(target.getUniqueId()) && !WarningManager.isShadowMutedSpam(target.getUniqueId())) {
                sender.sendMessage(MessageUtil.get("viewwarns.none"));
            }
            return true;
        }
        
        // Unlike the other permissions in these commands, this node is fixed and not read from the
        // main config.
        if (!sender.hasPermission("familyfriendly.reload")) {
            sender.sendMessage(MessageUtil.get("command.reload_no_permission"));
            return true;
        }

        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(MessageUtil.get("command.reload_usage"));
            return true;
        }

        try {
            FileConfiguration blockedWordsConfig = plugin.getBlockedWordsConfig();
            FileConfiguration playersConfig = plugin.getPlayersConfig();

            // Loading into the instances returned by the plugin updates them in place for any code
            // holding them; if blockedwords.yml fails, players.yml is not attempted.
            blockedWordsConfig.load(new File(plugin.getDataFolder(), "blockedwords.yml"));
            playersConfig.load(new File(plugin.getDataFolder(), "players.yml"));

            sender.sendMessage(MessageUtil.get("command.reload_success"));
            return true;
        } catch (Exception e) {
            sender.sendMessage(MessageUtil.get("command.reload_error"));
            sender.sendMessage(MessageUtil.color(e.getMessage()));
            plugin.getLogger().severe("Error reloading configuration: " + e.getMessage());
            // Returning false also makes Bukkit print the command's usage text after the error
            // lines.
            return false;
        }
    }
}
