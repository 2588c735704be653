/*
 * Screens chat through Bukkit's asynchronous chat event. Messages from players with no stored age
 * are cancelled, and players whose stored age is below the configured threshold get blocked words
 * masked. The age comes from the plugin's players configuration, while the word list, threshold
 * and masking settings come from its blocked-words configuration. Both are fetched fresh on each
 * message, so a reload applies immediately.
 */
package com.jalvaza.familyFriendly.listener;

import com.jalvaza.familyFriendly.FamilyFriendly;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
    private final FamilyFriendly plugin;

    public ChatListener() {
        this.plugin = FamilyFriendly.getInstance();
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        
        // Until an age exists for this UUID, the whole message is dropped and the player is
        // pointed to /age.
        if (!hasAgeSet(player)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You can update your age later by using /age <your_age>");
            return;
        }

        String message = event.getMessage();
        String filteredMessage = filterMessage(message, player);
        
        // The message is replaced only when something was masked, keeping its case: "Hi BadWord"
        // becomes "Hi *******".
        if (!filteredMessage.equals(message)) {
            event.setMessage(filteredMessage);
        }
    }

    private boolean hasAgeSet(Player player) {
        FileConfiguration playersConfig = plugin.getPlayersConfig();
        return playersConfig.contains(player.getUniqueId().toString());
    }

    private int getPlayerAge(Player player) {
        FileConfiguration playersConfig = plugin.getPlayersConfig();
        // Only reached after hasAgeSet has passed in onPlayerChat, so the key is present here.
        return playersConfig.getInt(player.getUniqueId().toString());
    }

    private boolean isUnderage(Player player) {
        FileConfiguration blockedWordsConfig = plugin.getBlockedWordsConfig();
        // With the default threshold of 18, a player aged 17 is filtered and one aged 18 is not.
        int ageThreshold = blockedWordsConfig.getInt("age_threshold", 18);
        int playerAge = getPlayerAge(player);
        
        return playerAge < ageThreshold;
    }

    private String filterMessage(String message, Player player) {
        // Players at or above the threshold skip every blocked-word lookup, and their message
        // comes back unchanged.
        if (!isUnderage(player)) {
            return message;
        }

        // Get configuration settings
        FileConfiguration blockedWordsConfig = plugin.getBlockedWordsConfig();
        List<String> blockedWords = blockedWordsConfig.getStringList("blocked_words");
        String replaceWith = blockedWordsConfig.getString("settings.replace_with", "***");
        boolean showWarning = blockedWordsConfig.getBoolean("settings.show_warning", true);
        String warningMessage = ChatColor.RED + blockedWordsConfig.getString("settings.warning_message", 
            "This word is not allowed for your age group.");

        // Check if message contains any blocked words
        String lowerMessage = message.toLowerCase();
        boolean hasBlockedWord = false;
        
        // Process the message blocked word by blocked word
        for (String blockedWord : blockedWords) {
            // Detection compares the lowercased message against the word as written in the config.
            // It matches anywhere in the message, including inside longer words.
            if (lowerMessage.contains(blockedWord)) {
                hasBlockedWord = true;
                // Pattern.quote makes any regex characters in the word literal, and (?i) lets the
                // replacement catch any capitalisation, for example "BAD" as well as "bad".
                String pattern = "(?i)" + Pattern.quote(blockedWord);
                String replacement = "";
                
                // One replacement string per character of the blocked word
                for (int i = 0; i < blockedWord.length(); i++) {
                    replacement += replaceWith;
                }
                
                // Replace the word in the message
                message = message.replaceAll(pattern, Matcher.quoteReplacement(replacement));
            }
        }
        
        // Send warning if a blocked word was found and warnings are enabled
        if (hasBlockedWord && showWarning) {
            player.sendMessage(warningMessage);
        }
        
        return message;
    }
}
