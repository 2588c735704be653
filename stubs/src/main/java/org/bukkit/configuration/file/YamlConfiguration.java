// Stand-in for the Bukkit API (no registry serves it).
package org.bukkit.configuration.file;

import java.io.File;

import org.bukkit.Bukkit;

public class YamlConfiguration extends FileConfiguration {
    /** Loads the file; a missing or unreadable one gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) {
                config.load(file);
            }
        } catch (Exception e) {
            Bukkit.getLogger().severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
