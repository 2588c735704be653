/*
 * Moderates public chat and private-message commands in a fixed order: timed mutes, then shadow
 * mutes, then a permission bypass, then repeat-message spam checks, a required stored age, link
 * and IP blocking, and blocked-word filtering. Offences feed WarningManager counters.
 * addWarningAndEscalate or handleSpamEscalation then turn the resulting count into a warning, a
 * mute, a kick or a timed name ban. A public message with blocked words is not simply dropped: the
 * event is cancelled, and each online recipient with a stored age gets either the original or a
 * starred copy, depending on their age. Per-player spam state lives in three maps that are cleared
 * when the player quits.
 */
package com.jalvaza.familyFriendly.listener;

import com.jalvaza.familyFriendly.FamilyFriendly;
import com.jalvaza.familyFriendly.command.MuteCommand;
import com.jalvaza.familyFriendly.manager.WarningManager;
import com.jalvaza.familyFriendly.utils.MessageUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatListener implements Listener {
    private final FamilyFriendly plugin;

    // Regex for common URL/IP patterns
    private static final Pattern URL_PATTERN = Pattern.compile(
            "(?i)\\b(?:https?://|www\\.|ftp://|[a-zA-Z0-9-]+\\.[a-zA-Z]{2,})\\S*\\b"
    );
    private static final Pattern IP_PATTERN = Pattern.compile(
            "\\b(?:\\d{1,3}\\.){3}\\d{1,3}(?::\\d{1,5})?\\b" // IPv4 with optional port
    );

    // Map to track last message and repeat count per player. Chat events of different players
    // arrive on different threads, so the maps are concurrent; a player's entries go on quit.
    private final Map<Player, String> lastMessage = new ConcurrentHashMap<>();
    /**
     * Counts consecutive case-insensitive repeats of the stored last message within the time
     * window; 0 means the last message was new.
     */
    private final Map<Player, Integer> repeatCount = new ConcurrentHashMap<>();
    /**
     * Millisecond time of the last message stored as new or as an allowed repeat. Escalated
     * repeats do not update it, so the window keeps counting from that earlier message.
     */
    private final Map<Player, Long> lastMessageTime = new ConcurrentHashMap<>();

    public ChatListener() {
        this.plugin = FamilyFriendly.getInstance();
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // The timed mute is checked before the permission bypass, so holders of familyfriendly.op
        // are held by it too. Entries map a UUID to the millisecond time the mute ends.
        if (MuteCommand.mutedPlayers.containsKey(uuid)) {
            long unmuteAt = MuteCommand.mutedPlayers.get(uuid);
            if (System.currentTimeMillis() < unmuteAt) {
                // Integer division truncates: 89,500 ms left gives 89 seconds, which
                // formatDuration shows as "1m".
                long secondsLeft = (unmuteAt - System.currentTimeMillis()) / 1000;
                String duration = formatDuration(secondsLeft);
                player.sendMessage(MessageUtil.get("mute.message").replace("%duration%", duration));
                event.setCancelled(true);
                return;
            } else {
                // An expired mute is cleared here, on the player's first chat message after it
                // ends.
                MuteCommand.mutedPlayers.remove(uuid);
                player.sendMessage(MessageUtil.get("mute.expired"));
            }
        }
        // --- Shadow mute for threshold offenses ---
        if (WarningManager.isShadowMuted(uuid)) {
            // Cancelling the event and echoing the text to the sender alone makes the message look
            // sent to them while nobody else sees it.
            event.setCancelled(true);
            player.sendMessage(event.getMessage());
            return;
        }
        // --- Shadow mute for spam ---
        if (WarningManager.isShadowMutedSpam(uuid)) {
            event.setCancelled(true);
            player.sendMessage(event.getMessage());
            return;
        }
        // --- OP bypass ---
        if (player.hasPermission("familyfriendly.op")) {
            return;
        }
        FileConfiguration config = plugin.getMainConfig();
        boolean spamEnabled = config.getBoolean("spam_protection.enabled", true);
        int allowedRepeats = config.getInt("spam_protection.allowed_repeats", 1);
        // Elapsed time is truncated to whole seconds before the comparison, so with a window of 10
        // a repeat 10.9 s later still counts.
        int timeWindow = config.getInt("spam_protection.time_window_seconds", 10);
        String message = event.getMessage();
        long now = System.currentTimeMillis();
        if (spamEnabled) {
            String last = lastMessage.get(player);
            long lastTime = lastMessageTime.getOrDefault(player, 0L);
            int count = repeatCount.getOrDefault(player, 0);
            // A repeat is a case-insensitive match of the previously stored message within the
            // window. With the default allowedRepeats of 1, the first repeat already gives count 1
            // and escalates.
            if (last != null && last.equalsIgnoreCase(message)
                && ((now - lastTime) / 1000) <= timeWindow) {
                count++;
                repeatCount.put(player, count);
                // Reaching or passing allowedRepeats escalates and returns before the message and
                // time are stored, so the count keeps climbing on further repeats.
                if (count == allowedRepeats) {
                    handleSpamEscalation(player, event);
                    return;
                } else if (count > allowedRepeats) {
                    handleSpamEscalation(player, event);
                    return;
                }
            } else {
                // A new message, or one outside the window, resets the count and becomes the new
                // reference.
                count = 0;
            }
            lastMessage.put(player, message);
            repeatCount.put(player, count);
            lastMessageTime.put(player, now);
        }
        // Check if player has age set
        if (!hasAgeSet(player)) {
            event.setCancelled(true);
            player.sendMessage(MessageUtil.get("age_prompt.usage"));
            return;
        }
        // --- Link/IP blocking ---
        if (shouldBlockLinks()) {
            if (containsLinks(message)) {
                // Senders with familyfriendly.link may post links. Everyone else has the event
                // cancelled and gets a warning toward escalation.
                if (!player.hasPermission("familyfriendly.link")) {
                    event.setCancelled(true);
                    sendLinkBlockedMessage(player);
                    addWarningAndEscalate(player, "link");
                    return;
                }
            }
        }
        // Check if message contains blocked words; underage recipients get it filtered
        if (containsBlockedWords(message)) {
            event.setCancelled(true);
            sendFilteredMessage(player, message, event.getFormat());
            addWarningAndEscalate(player, "blocked word");
        }
    }

    private boolean hasAgeSet(Player player) {
        FileConfiguration playersConfig = plugin.getPlayersConfig();
        // An age counts as set when the UUID string is a key in the players config, whatever its
        // value.
        return playersConfig.contains(player.getUniqueId().toString());
    }

    private int getPlayerAge(Player player) {
        FileConfiguration playersConfig = plugin.getPlayersConfig();
        // Returns the stored integer for the UUID key; a missing key yields 0, which isUnderage
        // treats as underage.
        return playersConfig.getInt(player.getUniqueId().toString());
    }

    private boolean isUnderage(Player player) {
        FileConfiguration config = plugin.getMainConfig();
        int ageThreshold = config.getInt("age_threshold", 18);
        // With the default threshold of 18, an age of 17 is underage and 18 is not.
        return getPlayerAge(player) < ageThreshold;
    }

    private boolean shouldBlockLinks() {
        FileConfiguration config = plugin.getMainConfig();
        return config.getBoolean("link_blocking.block_links", true);
    }

    private boolean containsLinks(String message) {
        // A match of either pattern anywhere in the message counts as a link.
        return URL_PATTERN.matcher(message).find() || IP_PATTERN.matcher(message).find();
    }

    private void sendLinkBlockedMessage(Player player) {
        FileConfiguration config = plugin.getMainConfig();
        // The default of true selects the link_blocking.custom text over link_blocking.default.
        boolean useCustomMessage = config.getBoolean("link_blocking.custom_message", true);
        if (useCustomMessage) {
            player.sendMessage(MessageUtil.get("link_blocking.custom"));
        } else {
            player.sendMessage(MessageUtil.get("link_blocking.default"));
        }
    }

    private boolean containsBlockedWords(String message) {
        FileConfiguration blockedWordsConfig = plugin.getBlockedWordsConfig();
        List<String> blockedWords = blockedWordsConfig.getStringList("blocked_words");
        String lowerMessage = message.toLowerCase();
        for (String blockedWord : blockedWords) {
            // Plain substring test after lowercasing both sides, so a blocked word also matches
            // inside a longer word.
            if (lowerMessage.contains(blockedWord.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void sendFilteredMessage(Player sender, String originalMessage, String format) {
        FileConfiguration config = plugin.getMainConfig();
        boolean showWarning = config.getBoolean("settings.show_warning", true);
        String warningMessage = MessageUtil.get("blocked_words.warning");
        String filteredMessage = filterMessage(originalMessage);
        // The event format takes the display name as its first argument and the text as its
        // second, so both copies look like normal chat lines.
        String formattedOriginal = String.format(format, sender.getDisplayName(), originalMessage);
        String formattedFiltered = String.format(format, sender.getDisplayName(), filteredMessage);
        
        for (Player recipient : Bukkit.getOnlinePlayers()) {
            // Online players with no stored age receive neither copy.
            if (hasAgeSet(recipient)) {
                if (isUnderage(recipient)) {
                    recipient.sendMessage(formattedFiltered);
                } else {
                    recipient.sendMessage(formattedOriginal);
                }
            }
        }
        // The sender has already received their own copy in the loop, filtered if they are
        // underage. They get the warning only if underage, the filter changed something and
        // warnings are enabled.
        if (isUnderage(sender) && !filteredMessage.equals(originalMessage) && showWarning) {
            sender.sendMessage(warningMessage);
        }
        // The server log always gets the unfiltered line.
        Bukkit.getLogger().info(formattedOriginal);
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        Player sender = event.getPlayer();
        UUID uuid = sender.getUniqueId();
        // As in chat, mutes hold private messages before the permission bypass.
        if (isPrivateMessageCommand(event.getMessage().toLowerCase())) {
            // An expired entry is not removed here; that happens on the player's next chat
            // message.
            Long unmuteAt = MuteCommand.mutedPlayers.get(uuid);
            if (unmuteAt != null && System.currentTimeMillis() < unmuteAt) {
                sender.sendMessage(MessageUtil.get("mute.message").replace("%duration%", formatDuration((unmuteAt - System.currentTimeMillis()) / 1000)));
                event.setCancelled(true);
                return;
            }
            if (WarningManager.isShadowMuted(uuid) || WarningManager.isShadowMutedSpam(uuid)) {
                event.setCancelled(true);
                // As in chat, only the sender sees the message, so it looks sent.
                String[] args = event.getMessage().split(" ", 3);
                if (args.length == 3) {
                    sender.sendMessage(ChatColor.GRAY + "[me -> " + args[1] + "] " + args[2]);
                }
                return;
            }
        }
        
        // Skip filtering if sender has permission
        if (sender.hasPermission("familyfriendly.op")) {
            return;
        }
        String command = event.getMessage().toLowerCase();
        // Check if player has age set
        if (!hasAgeSet(sender)) {
            // Other commands from players without an age pass through unfiltered; only private
            // messages are blocked.
            if (isPrivateMessageCommand(command)) {
                event.setCancelled(true);
                sender.sendMessage(ChatColor.RED + "You can update your age later by using /age <your_age>");
            }
            return;
        }

        // Handle private message commands
        if (isPrivateMessageCommand(command)) {
            // Extract target and message
            String[] args = event.getMessage().split(" ", 3);
            if (args.length < 3) {
                return; // Not a valid private message format
            }

            String targetName = args[1];
            String message = args[2];

            // Get target player
            Player target = Bukkit.getPlayer(targetName);
            if (target == null || !target.isOnline()) {
                return; // Target not found or offline
            }

            // Check if target has age set
            if (!hasAgeSet(target)) {
                return; // Can't filter if target has no age set
            }

            // --- Link/IP blocking for private messages ---
            if (shouldBlockLinks() && containsLinks(message)) {
                if (!sender.hasPermission("familyfriendly.link")) {
                    event.setCancelled(true);
                    sendLinkBlockedMessage(sender);
                    addWarningAndEscalate(sender, "link");
                    return;
                }
            }

            // Check if message contains blocked words
            if (containsBlockedWords(message)) {
                event.setCancelled(true);
                sendPrivateFilteredMessage(sender, target, message);
                // A message to an underage target is already warned for in sendPrivateFilteredMessage.
                if (!isUnderage(target)) {
                    addWarningAndEscalate(sender, "blocked word");
                }
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Keys are Player objects, so entries are dropped on quit rather than kept for a returning
        // player.
        lastMessage.remove(event.getPlayer());
        repeatCount.remove(event.getPlayer());
        lastMessageTime.remove(event.getPlayer());
    }

    private boolean isPrivateMessageCommand(String command) {
        // Each prefix ends in a space, so "/w" on its own or "/warp" do not match.
        String[] msgCommands = {"/msg ", "/tell ", "/whisper ", "/message ", "/pm ", "/w "};
        for (String msgCmd : msgCommands) {
            if (command.startsWith(msgCmd)) {
                return true;
            }
        }
        return false;
    }

    private void sendPrivateFilteredMessage(Player sender, Player target, String originalMessage) {
        FileConfiguration config = plugin.getMainConfig();
        boolean showWarning = config.getBoolean("settings.show_warning", true);
        String warningMessage = MessageUtil.get("blocked_words.warning");
        boolean filtered = false;
        String messageToSend;
        // The caller only gets here after containsBlockedWords matched. An underage target
        // therefore takes this branch, which also adds the warning, and an adult target takes the
        // last one.
        if (isUnderage(target) && containsBlockedWords(originalMessage)) {
            messageToSend = filterMessage(originalMessage);
            filtered = true;
            addWarningAndEscalate(sender, "blocked word (private message to underage)");
        } else if (isUnderage(target)) {
            messageToSend = filterMessage(originalMessage);
        } else {
            messageToSend = originalMessage;
        }
        // The target sees the filtered or original text, while the sender always sees their
        // original text.
        target.sendMessage(ChatColor.GRAY + "[" + sender.getName() + " -> me] " + messageToSend);
        sender.sendMessage(ChatColor.GRAY + "[me -> " + target.getName() + "] " + originalMessage);
        // filtered is only true when the target is underage, so this reduces to filtered &&
        // showWarning.
        if (isUnderage(target) && filtered && showWarning) {
            target.sendMessage(warningMessage);
        }
        if (filtered && showWarning) {
            sender.sendMessage(warningMessage);
        }
        Bukkit.getLogger().info("[PRIVATE] " + sender.getName() + " -> " + target.getName() + ": " + originalMessage);
    }

    private String filterMessage(String message) {
        FileConfiguration config = plugin.getMainConfig();
        FileConfiguration blockedWordsConfig = plugin.getBlockedWordsConfig();
        List<String> blockedWords = blockedWordsConfig.getStringList("blocked_words");
        String replaceWith = config.getString("settings.replace_with", "***");

        String filteredMessage = message;
        for (String blockedWord : blockedWords) {
            if (filteredMessage.toLowerCase().contains(blockedWord.toLowerCase())) {
                String pattern = "(?i)" + Pattern.quote(blockedWord);
                // Each character of the blocked word becomes one copy of replace_with: with "***"
                // and a three-letter word, nine asterisks.
                String replacement = replaceWith.repeat(blockedWord.length());
                // (?i) with a quoted literal replaces every occurrence regardless of case. The
                // words are applied in list order to the already-replaced text.
                filteredMessage = filteredMessage.replaceAll(pattern, replacement);
            }
        }
        return filteredMessage;
    }

    // Helper to format mute duration
    private String formatDuration(long seconds) {
        // Thresholds truncate: 59 gives "59s", 3599 gives "59m", 86399 gives "23h" and 172800
        // gives "2d".
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) return (seconds / 60) + "m";
        if (seconds < 86400) return (seconds / 3600) + "h";
        return (seconds / 86400) + "d";
    }

    private void addWarningAndEscalate(Player player, String reason) {
        FileConfiguration config = plugin.getMainConfig();
        int warnThreshold = config.getInt("warning_system.warn_threshold", 2);
        int muteThreshold = config.getInt("warning_system.mute_threshold", 4);
        int kickThreshold = config.getInt("warning_system.kick_threshold", 6);
        int banThreshold = config.getInt("warning_system.ban_threshold", 8);
        String muteDurationStr = config.getString("warning_system.mute_duration", "10m");
        String banDurationStr = config.getString("warning_system.ban_duration", "1d");
        // Shadow mutes for warnings need both the global switch and the severe switch on.
        boolean shadowMuteEnabled = config.getBoolean("shadow_mute.enabled", true) && config.getBoolean("shadow_mute.severe", true);
        String shadowMuteDurationStr = config.getString("shadow_mute.duration", "10m");

        // The warning is recorded first, so the count used below includes this offence.
        WarningManager.addWarning(player.getUniqueId(), reason);
        int count = WarningManager.getWarnings(player.getUniqueId());

        // With the default thresholds, warning 1 only messages the player, 2 and 3 mute, and 4 and
        // 5 kick. Warnings 6 and 7 ban the player and reset the count, and 8 or more does nothing.
        if (count < warnThreshold) {
            player.sendMessage(MessageUtil.get("warn.message").replace("%reason%", reason));
        } else if (count < muteThreshold) {
            if (shadowMuteEnabled) {
                long muteMs = parseDuration(shadowMuteDurationStr);
                // The shadow mute sends no notice; only the player's own messages echo back to
                // them.
                WarningManager.setShadowMute(player.getUniqueId(), System.currentTimeMillis() + muteMs);
            } else {
                player.sendMessage(MessageUtil.get("warn.escalate_mute"));
                long muteMs = parseDuration(muteDurationStr);
                MuteCommand.mutedPlayers.put(player.getUniqueId(), System.currentTimeMillis() + muteMs);
            }
        } else if (count < kickThreshold) {
            player.sendMessage(MessageUtil.get("warn.escalate_kick"));
            // Kicks and bans are scheduled on the main thread through runTask, since this method
            // can run from the asynchronous chat event.
            Bukkit.getScheduler().runTask(plugin, () -> player.kickPlayer(MessageUtil.get("warn.escalate_kick")));
        } else if (count < banThreshold) {
            player.sendMessage(MessageUtil.get("warn.escalate_ban"));
            Bukkit.getScheduler().runTask(plugin, () -> {
                Bukkit.getBanList(org.bukkit.BanList.Type.NAME)
                        .addBan(player.getName(), MessageUtil.get("warn.escalate_ban"), new java.util.Date(System.currentTimeMillis() + parseDuration(banDurationStr)), null);
                player.kickPlayer(MessageUtil.get("warn.escalate_ban"));
            });
            // The reset happens at once, before the scheduled ban runs, so the next offence after
            // a ban starts again at one warning.
            WarningManager.resetWarnings(player.getUniqueId());
        }
    }

    /**
     * Sums digit runs, each followed by a unit s, m, h or d: "1h30m" gives 3,600,000 + 1,800,000 =
     * 5,400,000 ms. Digits with no trailing unit are dropped, so "10" gives 0. An unknown unit, or
     * a number too large for an int, returns -1.
     */
    private long parseDuration(String input) {
        try {
            long total = 0L;
            String num = "";
            for (char c : input.toCharArray()) {
                if (Character.isDigit(c)) {
                    num += c;
                } else if (!num.isEmpty()) {
                    int n = Integer.parseInt(num);
                    switch (c) {
                        case 's': total += n * 1000L; break;
                        case 'm': total += n * 60_000L; break;
                        case 'h': total += n * 60_000L * 60; break;
                        case 'd': total += n * 60_000L * 60 * 24; break;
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

    /**
     * Spam warnings are counted apart from other warnings. With the defaults, warning 1 warns, 2
     * and 3 mute, and 4 or more kicks and resets the spam count. Every branch cancels the repeated
     * message.
     */
    private void handleSpamEscalation(Player player, AsyncPlayerChatEvent event) {
        FileConfiguration config = plugin.getMainConfig();
        int warnThreshold = config.getInt("spam_escalation.warn_threshold", 2);
        int muteThreshold = config.getInt("spam_escalation.mute_threshold", 4);
        String muteDurationStr = config.getString("spam_escalation.mute_duration", "5m");
        // Spam shadow mutes need both the global switch and the spam switch on, and they share
        // shadow_mute.duration with the severe case.
        boolean shadowMuteEnabled = config.getBoolean("shadow_mute.enabled", true) && config.getBoolean("shadow_mute.spam", true);
        String shadowMuteDurationStr = config.getString("shadow_mute.duration", "10m");

        WarningManager.addSpamWarning(player.getUniqueId());
        int count = WarningManager.getSpamWarnings(player.getUniqueId());

        if (count < warnThreshold) {
            player.sendMessage(MessageUtil.get("spam_escalation.warn"));
            event.setCancelled(true);
        } else if (count < muteThreshold) {
            if (shadowMuteEnabled) {
                long muteMs = parseDuration(shadowMuteDurationStr);
                WarningManager.setShadowMuteSpam(player.getUniqueId(), System.currentTimeMillis() + muteMs);
                event.setCancelled(true);
            } else {
                player.sendMessage(MessageUtil.get("spam_escalation.mute"));
                long muteMs = parseDuration(muteDurationStr);
                MuteCommand.mutedPlayers.put(player.getUniqueId(), System.currentTimeMillis() + muteMs);
                event.setCancelled(true);
            }
        } else {
            player.sendMessage(MessageUtil.get("spam_escalation.kick"));
            Bukkit.getScheduler().runTask(plugin, () -> player.kickPlayer(MessageUtil.get("spam_escalation.kick")));
            WarningManager.resetSpamWarnings(player.getUniqueId());
            event.setCancelled(true);
        }
    }
}
