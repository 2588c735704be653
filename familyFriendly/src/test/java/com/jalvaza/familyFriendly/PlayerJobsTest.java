/*
 * Drives the player-facing features end to end through the test server of ServerTestBase. Each
 * test calls start, optionally replacing text in the default config.yml, then runs script lines
 * (join, chat, cmd, console, move, wait) and checks the printed output and players.yml.
 */
package com.jalvaza.familyFriendly;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlayerJobsTest extends ServerTestBase {
    /**
     * Sent to an underage player who types a blocked word, and also to an adult who sends one
     * privately to an underage player.
     */
    private static final String WARNING = "§cThis word is not allowed for your age group.";

    @Test
    void newPlayerIsHeldUntilAnAgeIsTypedOrKicked() throws Exception {
        // Cuts the age timeout from 30 seconds to 1, so the later wait of 1.2 seconds outlasts it.
        start("timeout_seconds: 30", "timeout_seconds: 1");
        // Before alice gives an age her move is undone and she stays at 0 64 0. Neither the word
        // abc nor the out-of-range 200 sets an age, and each gets a refusal.
        String out = run("join alice", "join bob", "move alice 5 64 5", "chat alice abc", "chat alice 200");
        has(out, "[effect alice] BLINDNESS added", "[title alice] §eWelcome! Please enter your age to continue. / §eType your age.",
                "[server] alice stands at 0.0 64.0 0.0", "[to alice] §cPlease type a valid number for your age.",
                "[to alice] §cPlease enter your age in chat.");
        // Typing 12 frees alice: the blindness goes and her move now holds. bob never answers, so
        // he is kicked once the 1 s timeout passes, and his later chat finds him offline.
        out = run("chat alice 12", "move alice 5 64 5", "wait 1.2", "chat bob 12");
        has(out, "[effect alice] BLINDNESS removed", "[to alice] §aYour age has been set to 12.",
                "[to alice] §aYou can now chat and perform actions.", "[server] alice stands at 5.0 64.0 5.0",
                "[server] bob was kicked: §cYou did not enter your age in time.", "[server] bob is not online");
        hasNot(out, "alice was kicked");
        // Ages are saved in players.yml, keyed by the UUID that an offline-mode server derives
        // from the name.
        has(players(), uuid("alice") + ": 12");

        // Starting again on the same folder keeps players.yml, so alice gets no age title and may
        // chat at once.
        start();
        out = run("join alice", "chat alice hello");
        hasNot(out, "[title alice]");
        has(out, "[to alice] <alice> hello");
    }

    @Test
    void ageCommandStoresTheAge() throws Exception {
        start();
        // A bare /age gives the usage, abc and 151 each give the valid-number message (hence the
        // count of 2), and the console is refused.
        String out = run("join alice", "chat alice 12", "cmd alice /age 20", "cmd alice /age", "cmd alice /age abc",
                "cmd alice /age 151", "console age 20");
        has(out, "[to alice] §aYour age has been set to 20.", "[to alice] §aYou can now chat and perform actions.",
                "[to alice] §cUsage: /age <your_age>", "[console] §cThis command can only be used by players.");
        assertEquals(2, count(out, "[to alice] §cPlease enter a valid number for your age."));
        has(players(), uuid("alice") + ": 20");
    }

    @Test
    void blockedWordIsFilteredForTheYoungAndCountsAWarning() throws Exception {
        start();
        // carol joins but gives no age, so she is not yet verified and receives no chat.
        run("join alice", "chat alice 12", "join dave", "chat dave 30", "join carol");
        String out = run("chat alice you Idiot");
        // Matching ignores case. For underage alice the five-letter word becomes 15 asterisks,
        // three per letter, while adult dave sees it as typed, and alice is warned.
        has(out, "[to alice] <alice> you ***************", "[to dave] <alice> you Idiot", "[to alice] " + WARNING,
                "[to alice] §cYou have been warned: blocked word.");
        hasNot(out, "[to carol]");
        out = run("chat carol hi");
        has(out, "[to carol] §cYou can update your age later by using /age <your_age>");
        hasNot(out, "<carol> hi");
        // Masking depends on the reader: dave's own message reaches alice masked and dave
        // unmasked.
        has(run("chat dave you idiot"), "[to alice] <dave> you ***************", "[to dave] <dave> you idiot");
    }

    @Test
    void muteHoldsChatUntilItEnds() throws Exception {
        start();
        run("join bob", "chat bob 12");
        // A 2s mute stops both chat and /msg. The 3 notices are the mute announcement plus one per
        // attempt, and the /msg is never logged as a command.
        String out = run("console mute bob 2s", "chat bob hi", "cmd bob /msg bob hi");
        assertEquals(3, count(out, "[to bob] §cYou are muted for "));
        hasNot(out, "<bob> hi");
        hasNot(out, "issued server command");
        // Once the 2 seconds pass, bob is told the mute ended and his chat flows again.
        out = run("wait 2", "chat bob hi");
        has(out, "[to bob] §aYour mute has ended.", "[to bob] <bob> hi");
    }

    @Test
    void warningLadderShadowMutesKicksThenBans() throws Exception {
        // Shrinks the indented duration from 10m to 1s and the ban from 1d to 2s, so the ladder
        // can be walked with short waits.
        start("  duration: 10m", "  duration: 1s", "ban_duration: 1d", "ban_duration: 2s");
        run("join bob", "chat bob 12", "join dave", "chat dave 30");
        has(run("chat bob www.a.com"), "[to bob] §cLinks and IP addresses are not allowed in chat.",
                "[to bob] §cYou have been warned: link.");
        // The second link shadow-mutes bob. His chat and his /msg echo only to him, nothing is
        // logged as a command, and no warning notice is sent.
        String out = run("chat bob www.b.com", "chat bob hello", "cmd bob /msg dave hey");
        has(out, "[to bob] hello", "[to bob] §7[me -> dave] hey");
        hasNot(out, "issued server command");
        hasNot(out, "<bob> hello");
        hasNot(out, "warned");
        // After the 1 s shadow mute, a console warning and a third link bring the kick.
        out = run("wait 1.1", "console warn bob general x", "chat bob www.c.com");
        has(out, "[to bob] §cYou have been kicked for repeated offences.", "[server] bob was kicked");
        // After rejoining, two more warnings bring the ban. The second join is refused while the
        // ban lasts, and the counts are gone from players.yml.
        out = run("join bob", "console warn bob general x", "chat bob www.d.com", "join bob");
        has(out, "[to bob] §cYou have been banned for repeated offences.", "Banned bob until", "[server] bob was kicked",
                "[server] bob may not join");
        hasNot(players(), "count:");
        // The 2 s ban has expired, so bob may join again.
        has(run("wait 2", "join bob"), "[server] bob joined");
    }

    @Test
    void spamLadderWarnsShadowMutesThenKicks() throws Exception {
        start("  duration: 10m", "  duration: 1s");
        run("join bob", "chat bob 12", "join dave", "chat dave 30");
        // The repeat is held back from dave and draws the repeat notice.
        String out = run("chat bob hi", "chat bob hi");
        assertEquals(1, count(out, "[to dave] <bob> hi"));
        has(out, "[to bob] §cPlease don't repeat the same message.");
        // Two more repeats shadow-mute bob, so his message echoes only to him.
        out = run("chat bob hi", "chat bob hi");
        has(out, "[to bob] hi");
        hasNot(out, "<bob> hi");
        // After the 1 s shadow mute, a console spam warning and one more repeat kick him and clear
        // his spam count.
        out = run("wait 1.1", "console warn bob spam x", "chat bob hi");
        has(out, "[to bob] §cYou have been kicked for spamming.", "[server] bob was kicked");
        hasNot(players(), "count:");
    }

    @Test
    void withShadowMutesOffBothLaddersMute() throws Exception {
        // Turns both shadow-mute switches off, so each ladder mutes at that step instead.
        start("severe: true", "severe: false", "spam: true", "spam: false");
        run("join bob", "chat bob 12", "join dave", "chat dave 30");
        String out = run("chat bob www.a.com", "chat bob www.b.com", "chat bob hello");
        has(out, "[to bob] §cYou have been muted for repeated offences.", "[to bob] §cYou are muted for ");
        hasNot(out, "<bob> hello");
        // Of dave's four identical messages only the first is delivered, and the repeats end in a
        // spam mute.
        out = run("chat dave yo", "chat dave yo", "chat dave yo", "chat dave yo");
        has(out, "[to dave] §cYou have been muted for spamming.", "[to dave] §cYou are muted for ");
        assertEquals(1, count(out, "[to dave] <dave> yo"));
    }

    @Test
    void repeatOutsideTheTimeWindowIsNoSpam() throws Exception {
        // With a 0 s window, the same text sent 1.1 s apart is not a repeat, so both copies are
        // delivered.
        start("time_window_seconds: 10", "time_window_seconds: 0");
        run("join bob", "chat bob 12");
        assertEquals(2, count(run("chat bob hi", "wait 1.1", "chat bob hi"), "[to bob] <bob> hi"));
    }

    @Test
    void linksAndIpAddressesAreBlockedUnlessAllowed() throws Exception {
        // With custom_message off, a blocked link gets the plain blocked notice.
        start("custom_message: true", "custom_message: false");
        // Words after a name in join are permissions: linker holds familyfriendly.link and staff
        // holds familyfriendly.op.
        run("join bob", "chat bob 12", "join linker familyfriendly.link", "chat linker 12", "join staff familyfriendly.op",
                "chat staff 30");
        // A URL, a www host, a bare domain and an IP with a port are each blocked. Resetting after
        // each one keeps bob low on the warning ladder.
        for (String link : new String[] {"see http://a.b/c", "www.example.org", "on play.example.net now", "1.2.3.4:25565"}) {
            String out = run("chat bob " + link, "console resetwarnings bob");
            has(out, "[to bob] §cYour message was blocked.");
            hasNot(out, "<bob>");
        }
        // A decimal number and an ellipsis are not taken for addresses.
        for (String text : new String[] {"I scored 3.5 points", "wait... ok"}) {
            has(run("chat bob " + text), "[to bob] <bob> " + text);
        }
        has(run("chat linker www.example.org"), "[to bob] <linker> www.example.org");
        // The op permission skips both the link check and the word mask, even for underage bob as
        // reader.
        has(run("chat staff you idiot at www.example.org"), "[to bob] <staff> you idiot at www.example.org");
    }

    @Test
    void privateMessagesAreGatedFilteredAndDelivered() throws Exception {
        start();
        run("join alice", "chat alice 12", "join dave", "chat dave 30", "join carol");
        // carol has no age yet, so her private message is stopped with the age reminder, while an
        // unrelated command like /spawn still runs.
        String out = run("cmd carol /msg alice hi", "cmd carol /spawn");
        has(out, "[to carol] §cYou can update your age later by using /age <your_age>",
                "[INFO] carol issued server command: /spawn");
        hasNot(out, "/msg alice hi");
        // A /w to an underage reader is masked for alice and plain for dave, both see the warning
        // text, and dave is warned.
        out = run("cmd dave /w alice you idiot");
        has(out, "[to alice] §7[dave -> me] you ***************", "[to dave] §7[me -> alice] you idiot", "[to alice] " + WARNING,
                "[to dave] " + WARNING, "[to dave] §cYou have been warned: blocked word (private message to underage).");
        hasNot(players(), "count: 2");
        // Underage alice messaging an adult: plain text runs as a normal command, a blocked word
        // is shown unmasked to both, and a link is refused.
        out = run("cmd alice /msg dave hello", "cmd alice /tell dave you idiot", "cmd alice /pm dave www.x.com");
        has(out, "[INFO] alice issued server command: /msg dave hello", "[to dave] §7[alice -> me] you idiot",
                "[to alice] §7[me -> dave] you idiot", "[to alice] §cLinks and IP addresses are not allowed in chat.");
    }
}
