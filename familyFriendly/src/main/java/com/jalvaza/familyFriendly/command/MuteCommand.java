/*
 * Applies a timed chat mute. After a permission check whose node is read from the main config, the
 * duration string for the named online player, such as 1h30m, is turned into an absolute unmute
 * time in milliseconds. That time is stored in the static mutedPlayers map, keyed by UUID. This
 * class never removes an entry; it only compares the stored time with the clock before muting
 * again, and the unmute command clears entries from the same map.
 */
package com.jalvaza.familyFriendly.command;

import com.jalvaza.familyFriendly.FamilyFriendly;
import com.jalvaza.familyFriendly.utils.MessageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MuteCommand implements CommandExecutor {
    private final FamilyFriendly plugin = FamilyFriendly.getInstance();
    /**
     * Each value is the epoch-millisecond time at which the mute ends, so a mute counts as active
     * while that value is greater than System.currentTimeMillis().
     */
    public static final Map<UUID, Long> mutedPlayers = new HashMap<>();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String mutePerm = plugin.getMainConfig().getString("permissions.mute", "familyfriendly.mute");
        if (!sender.hasPermission(mutePerm)) {
            sender.sendMessage(MessageUtil.get("mute.no_permission"));
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(MessageUtil.get("mute.usage"));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }
        
        // An existing entry blocks a new mute only while its end time is still in the future; an
        // expired one is simply overwritten by the put below.
        if (mutedPlayers.containsKey(target.getUniqueId()) && 
            mutedPlayers.get(target.getUniqueId()) > System.currentTimeMillis()) {
            sender.sendMessage(MessageUtil.get("mute.already_muted"));
            return true;
        }

        long duration = parseDuration(args[1]);
        
        // parseDuration gives -1 for bad input and 0 when no unit letter follows a number, so both
        // fall back to the usage message.
        if (duration <= 0) {
            sender.sendMessage(MessageUtil.get("mute.usage"));
            return true;
        }

        long unmuteAt = System.currentTimeMillis() + duration;
        mutedPlayers.put(target.getUniqueId(), unmuteAt);

        // The raw argument, not the parsed millisecond value, is shown to both sender and target.
        String durationStr = args[1];
        
        sender.sendMessage(MessageUtil.get("mute.success", "%player%", target.getName())
            .replace("%duration%", durationStr));
            
        target.sendMessage(MessageUtil.get("mute.message")
            .replace("%duration%", durationStr));
        
        return true;
    }

    /**
     * Reads runs of digits each followed by a unit letter s, m, h or d and sums them in
     * milliseconds, e.g. "1h30m" gives 3600000 + 30 * 60000 = 5400000. Letters with no digits
     * before them are skipped, trailing digits with no unit are ignored, and an unknown unit or a
     * number too large for int (parseInt throws) yields -1.
     */
    private long parseDuration(String input) {
        try {
            long total = 0;
            String num = "";
            for (char c : input.toCharArray()) {
                if (Character.isDigit(c)) num += c;
                else if (!num.isEmpty()) {
                    int n = Integer.parseInt(num);
                    switch (c) {
                        case 's': total += n * 1000L; break;
                        case 'm': total += n * 60000L; break;
                        case 'h': total += n * 3600000L; break;
                        case 'd': total += n * 86400000L; break;
                        default: return -1;
                    }
                    num = "";
                }
            }
            return total;
        } catch (Exception e) {
            return -1;
        }
    }
}
