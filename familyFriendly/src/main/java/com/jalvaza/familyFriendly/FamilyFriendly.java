/*
 * On enable, keeps itself in a static field, loads config.yml, messages.yml, blockedwords.yml and
 * players.yml into memory, ties seven command names to their executors and registers the chat and
 * join listeners. Other classes reach the loaded configurations through getInstance and the four
 * getters, so they see whatever was last loaded into these fields.
 */
package com.jalvaza.familyFriendly;

import com.jalvaza.familyFriendly.command.AgeCommand;
import com.jalvaza.familyFriendly.command.MuteCommand;
import com.jalvaza.familyFriendly.command.ReloadCommand;
import com.jalvaza.familyFriendly.command.ResetSpamWarningsCommand;
import com.jalvaza.familyFriendly.command.ResetWarningsCommand;
import com.jalvaza.familyFriendly.command.UnmuteCommand;
import com.jalvaza.familyFriendly.command.WarnCommand;
import com.jalvaza.familyFriendly.listener.ChatListener;
import com.jalvaza.familyFriendly.listener.PlayerJoinListener;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads the four YAML files from the data folder, writing the defaults where one is absent, and
 * joins the commands and listeners to the server.
 */
public class FamilyFriendly extends JavaPlugin {
    /**
     * Null until onEnable runs, so getInstance is only useful once the server has enabled the
     * plug-in.
     */
    private static FamilyFriendly instance;
    private FileConfiguration mainConfig;
    private FileConfiguration messagesConfig;
    private FileConfiguration blockedWordsConfig;
    private FileConfiguration playersConfig;

    @Override
    public void onEnable() {
        // Set before anything else so that code run after this line can already reach the plug-in
        // through getInstance.
        instance = this;
        mainConfig = loadFile("config.yml");
        messagesConfig = loadFile("messages.yml");
        blockedWordsConfig = loadFile("blockedwords.yml");
        // Each file is read once here and held in memory, so edits made on disk later stay unseen
        // until something loads it again.
        playersConfig = loadFile("players.yml");

        // getCommand gives null for a name that plugin.yml does not declare, so each of these
        // seven names must be declared there or enabling fails with a NullPointerException.
        getCommand("age").setExecutor(new AgeCommand());
        getCommand("mute").setExecutor(new MuteCommand());
        getCommand("unmute").setExecutor(new UnmuteCommand());
        getCommand("warn").setExecutor(new WarnCommand());
        getCommand("resetwarnings").setExecutor(new ResetWarningsCommand());
        getCommand("resetspamwarnings").setExecutor(new ResetSpamWarningsCommand());
        getCommand("familyfriendly").setExecutor(new ReloadCommand());

        Bukkit.getPluginManager().registerEvents(new ChatListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(), this);
    }

    /**
     * Copies the bundled default only when no file exists, which keeps a server owner's edits. In
     * Bukkit, loadConfiguration logs a file it cannot parse and returns an empty configuration
     * rather than throwing.
     */
    private FileConfiguration loadFile(String name) {
        File file = new File(getDataFolder(), name);
        if (!file.exists()) {
            saveResource(name, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    public static FamilyFriendly getInstance() {
        return instance;
    }

    public FileConfiguration getMainConfig() {
        return mainConfig;
    }

    public FileConfiguration getMessagesConfig() {
        return messagesConfig;
    }

    public FileConfiguration getBlockedWordsConfig() {
        return blockedWordsConfig;
    }

    public FileConfiguration getPlayersConfig() {
        return playersConfig;
    }
}
