package com.jalvaza.familyFriendly;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvaza.familyFriendly.command.MuteCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the plug-in in the stand-in server as the server loads it, and reads what it prints. */
abstract class ServerTestBase {
    @TempDir
    File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    /** Starts a server on the test's folder; each pair of texts edits the default config.yml first. */
    void start(String... configEdits) throws Exception {
        if (configEdits.length > 0) {
            String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
            for (int i = 0; i < configEdits.length; i += 2) {
                config = config.replace(configEdits[i], configEdits[i + 1]);
            }
            dataFile("config.yml").getParentFile().mkdirs();
            Files.writeString(dataFile("config.yml").toPath(), config);
        }
        // Mutes are held in memory alone, so a server starts with none.
        MuteCommand.mutedPlayers.clear();
        server = new StandInServer(folder, getClass().getClassLoader(), new PrintStream(output, true, UTF_8));
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) throws Exception {
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(UTF_8);
    }

    File dataFile(String name) {
        return new File(folder, "plugins/FamilyFriendly/" + name);
    }

    String players() throws Exception {
        return Files.readString(dataFile("players.yml").toPath());
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    static void has(String output, String... expected) {
        for (String text : expected) {
            assertTrue(output.contains(text), () -> "missing " + text + " in\n" + output);
        }
    }

    static void hasNot(String output, String unexpected) {
        assertFalse(output.contains(unexpected), () -> "unexpected " + unexpected + " in\n" + output);
    }

    static int count(String output, String text) {
        return output.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }
}
