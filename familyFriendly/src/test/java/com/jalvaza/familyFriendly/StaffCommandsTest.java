/*
 * Tests the staff commands through the test server: mute, unmute, warn, both resets, and the
 * reload and viewwarn subcommands of familyfriendly. mod joins holding permissions and bob serves
 * as a 12-year-old target. Each case scripts commands and checks what mod, bob and bystanders
 * receive, and players.yml where warning counts are kept.
 */
package com.jalvaza.familyFriendly;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvaza.familyFriendly.manager.WarningManager;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StaffCommandsTest extends ServerTestBase {
    /**
     * Space-separated, because join reads permission names after the player name.
     */
    private static final String ALL_PERMISSIONS = "familyfriendly.mute familyfriendly.unmute familyfriendly.warn "
            + "familyfriendly.resetwarnings familyfriendly.resetspamwarnings familyfriendly.viewwarns";

    private void startWithModAndBob() throws Exception {
        start();
        // bob types 12 so that he is past the age prompt before any command runs.
        run("join mod " + ALL_PERMISSIONS, "join bob", "chat bob 12");
    }

    @Test
    void muteHoldsTheTargetsChat() throws Exception {
        startWithModAndBob();
        // Units combine, as in 1h30m. bob's chat notice shows the remaining time only as 1h, and a
        // second mute on a muted player is refused.
        String out = run("cmd mod /mute bob 1h30m", "chat bob hi", "cmd mod /mute bob 5m");
        has(out, "[to mod] §aMuted bob for 1h30m.", "[to bob] §cYou are muted for 1h30m.", "[to bob] §cYou are muted for 1h.",
                "[to mod] §cThat player is already muted.");
        hasNot(out, "<bob> hi");
    }

    @Test
    void unmuteLiftsTheMute() throws Exception {
        startWithModAndBob();
        // Unmute tells both mod and bob, bob's chat then reaches mod, and unmuting again is
        // refused.
        String out = run("cmd mod /mute bob 10m", "cmd mod /unmute bob", "chat bob hi", "cmd mod /unmute bob");
        has(out, "[to mod] §abob is no longer muted.", "[to bob] §abob is no longer muted.", "[to mod] <bob> hi",
                "[to mod] §cThat player is not muted.");
    }

    @Test
    void warnCountsAndTellsStaff() throws Exception {
        startWithModAndBob();
        // dave holds only familyfriendly.warn and is told of each warning; eve holds nothing and
        // hears none.
        run("join dave familyfriendly.warn", "join eve");
        // severe is reported as General, and any type other than general, severe or spam is
        // refused.
        String out = run("cmd mod /warn bob severe bad words", "cmd mod /warn bob spam repeating",
                "cmd mod /familyfriendly viewwarn bob", "cmd mod /warn bob other x");
        has(out, "[to bob] §cYou have been given a General warning: bad words", "[to mod] §aWarned bob (General): bad words",
                "[to dave] §emod warned bob (General): bad words", "[to bob] §cYou have been given a Spam warning: repeating",
                "[to dave] §emod warned bob (Spam): repeating", "[to mod] §eWarnings: 1", "[to mod] §eSpam warnings: 1",
                "[to mod] §cThe type must be general, severe or spam.");
        hasNot(out, "[to eve]");
    }

    @Test
    void resetCommandsClearTheCounts() throws Exception {
        startWithModAndBob();
        run("console warn bob general x", "console warn bob spam x");
        // Each reset tells both mod and bob and removes the count from players.yml.
        String out = run("cmd mod /resetwarnings bob", "cmd mod /resetspamwarnings bob");
        has(out, "[to mod] §aThe warnings of bob have been reset.", "[to bob] §aThe warnings of bob have been reset.",
                "[to mod] §aThe spam warnings of bob have been reset.", "[to bob] §aThe spam warnings of bob have been reset.");
        hasNot(players(), "count:");
    }

    @Test
    void viewwarnShowsCountsAndShadowMutes() throws Exception {
        start();
        run("join mod familyfriendly.viewwarns", "join bob", "chat bob 12");
        // A fresh player shows two zero counts and the No warnings line.
        has(run("cmd mod /familyfriendly viewwarn bob"), "[to mod] §eWarnings of bob:", "[to mod] §eWarnings: 0",
                "[to mod] §eSpam warnings: 0", "[to mod] §aNo warnings.");
        // Two links and a console spam warning give counts of 2 and 1, and the second link
        // shadow-mutes bob.
        run("chat bob www.a.com", "chat bob www.b.com", "console warn bob spam x");
        // mod holds only viewwarns, so the reload is refused.
        String out = run("cmd mod /familyfriendly viewwarn bob", "cmd mod /familyfriendly reload");
        has(out, "[to mod] §eWarnings: 2", "[to mod] §eSpam warnings: 1", "[to mod] §eShadow muted for offences.",
                "[to mod] §cYou don't have permission to use this command.");
        hasNot(out, "No warnings.");
    }

    @Test
    void reloadReadsTheFilesAgain() throws Exception {
        start();
        run("join alice", "chat alice 12");
        // Edits the files on disk behind the plug-in. After reload the new word is masked and
        // carol's stored age spares her the prompt.
        Files.writeString(dataFile("blockedwords.yml").toPath(), "blocked_words:\n  - gosh\n");
        Files.writeString(dataFile("players.yml").toPath(), players() + uuid("carol") + ": 40\n");
        String out = run("console familyfriendly reload", "chat alice oh gosh", "join carol");
        // The four-letter gosh becomes 12 asterisks, three per letter.
        has(out, "[console] §aFamilyFriendly configuration has been reloaded successfully!", "[to alice] <alice> oh ************");
        hasNot(out, "[title carol]");
        // Broken YAML makes reload print the error with the parser's text, followed by the usage
        // line.
        Files.writeString(dataFile("players.yml").toPath(), "broken: [");
        out = run("console familyfriendly reload");
        has(out, "[console] §cAn error occurred while reloading the configuration:", "[console] while parsing",
                "[console] /familyfriendly reload | viewwarn <player>");
    }

    @Test
    void warningManagerReloadReadsPlayersFile() throws Exception {
        startWithModAndBob();
        // Writes a count of 5 straight into players.yml and calls WarningManager.reload directly,
        // skipping the command, to show the manager rereads the file.
        Files.writeString(dataFile("players.yml").toPath(), players() + "warnings:\n  " + uuid("bob") + ":\n    count: 5\n");
        WarningManager.reload();
        has(run("cmd mod /familyfriendly viewwarn bob"), "[to mod] §eWarnings: 5");
    }

    @Test
    void commandsRefuseWithoutPermissionArgumentsOrAnOnlineTarget() throws Exception {
        startWithModAndBob();
        // bob holds no staff permission, so each command answers with its own refusal.
        String out = run("cmd bob /mute mod 5m", "cmd bob /unmute mod", "cmd bob /warn mod general x", "cmd bob /resetwarnings mod",
                "cmd bob /resetspamwarnings mod", "cmd bob /familyfriendly viewwarn mod", "cmd bob /familyfriendly reload");
        has(out, "[to bob] §cYou don't have permission to mute players.", "[to bob] §cYou don't have permission to unmute players.",
                "[to bob] §cYou don't have permission to warn players.", "[to bob] §cYou don't have permission to reset warnings.",
                "[to bob] §cYou don't have permission to reset spam warnings.", "[to bob] §cYou don't have permission to view warnings.",
                "[to bob] §cYou don't have permission to use this command.");
        // Four mute usages: no duration, a bare number, a word and an unknown unit. /warn without
        // a reason also gives its usage.
        out = run("cmd mod /mute bob", "cmd mod /unmute", "cmd mod /warn bob general", "cmd mod /resetwarnings",
                "cmd mod /resetspamwarnings", "cmd mod /mute bob 10", "cmd mod /mute bob abc", "cmd mod /mute bob 5x");
        assertEquals(4, count(out, "[to mod] §cUsage: /mute <player> <duration>"));
        has(out, "[to mod] §cUsage: /unmute <player>", "[to mod] §cUsage: /warn <player>", "[to mod] §cUsage: /resetwarnings <player>",
                "[to mod] §cUsage: /resetspamwarnings <player>");
        // zed never joined, so each of the six commands aimed at him gives Player not found.
        out = run("cmd mod /mute zed 5m", "cmd mod /unmute zed", "cmd mod /warn zed general x", "cmd mod /resetwarnings zed",
                "cmd mod /resetspamwarnings zed", "cmd mod /familyfriendly viewwarn zed");
        assertEquals(6, count(out, "[to mod] §cPlayer not found."));
    }
}
