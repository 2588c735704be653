/*
 * Checks that a first start writes the four default YAML files into the plug-in's data folder, and
 * that each of the seven commands sent bare from the console answers with its usage or, for age,
 * the players-only refusal.
 */
package com.jalvaza.familyFriendly;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PluginStartTest extends ServerTestBase {
    @Test
    void startWritesTheFourFilesAndEveryCommandAnswers() throws Exception {
        start();
        for (String name : new String[] {"config.yml", "messages.yml", "blockedwords.yml", "players.yml"}) {
            assertTrue(dataFile(name).isFile(), name);
        }
        String out = run("console familyfriendly", "console age", "console mute", "console unmute", "console warn",
                "console resetwarnings", "console resetspamwarnings");
        has(out, "[console] §cUsage: /familyfriendly reload", "[console] §cThis command can only be used by players.",
                "[console] §cUsage: /mute <player>", "[console] §cUsage: /unmute <player>", "[console] §cUsage: /warn <player>",
                "[console] §cUsage: /resetwarnings <player>", "[console] §cUsage: /resetspamwarnings <player>");
    }
}
