// Stand-in for the Bukkit API (no registry serves it).
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS
}
