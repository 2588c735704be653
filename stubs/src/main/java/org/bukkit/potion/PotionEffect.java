// Stand-in for the Bukkit API (no registry serves it): an effect put on a player.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
    }

    public PotionEffectType getType() {
        return type;
    }
}
