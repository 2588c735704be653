// Stand-in for a Minecraft server (none can be had here): loads one plug-in, then takes one action
// a line and prints what the plug-in does.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Lines: join NAME [PERMISSION ...], chat NAME TEXT, cmd NAME /COMMAND [ARGS], console COMMAND
 * [ARGS], move NAME X Y Z, wait SECONDS. After each line the tasks that have fallen due run.
 */
public class StandInServer {
    private static final List<String> PLAYER_ACTIONS = List.of("chat", "cmd", "move");
    public final Map<String, Player> online = new LinkedHashMap<>();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final BanList banList = new BanList();
    public final PluginManager pluginManager = new PluginManager();
    public final Logger logger = Logger.getAnonymousLogger();
    final PrintStream out;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    /** Reads plugin.yml through the loader, makes its main class and enables it. */
    @SuppressWarnings("unchecked")
    public StandInServer(File folder, ClassLoader loader, PrintStream out) throws Exception {
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        declared.forEach((name, properties) -> commands.put(name.toLowerCase(),
                new PluginCommand(properties == null ? null : (String) properties.get("usage"))));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + name), logger, commands);
        plugin.onEnable();
        logger.info("Enabled " + name + " " + description.get("version"));
    }

    public void run(String line) throws Exception {
        String[] words = line.trim().split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        Player player = words.length > 1 ? Bukkit.getPlayer(words[1]) : null;
        if (player == null && PLAYER_ACTIONS.contains(words[0])) {
            out.println("[server] " + words[1] + " is not online");
        } else {
            switch (words[0]) {
                case "join" -> join(words[1], rest.isEmpty() ? new String[0] : rest.split(" "));
                case "chat" -> chat(player, rest);
                case "cmd" -> command(player, rest);
                case "move" -> move(player, rest.split(" "));
                case "console" -> {
                    String command = line.trim().substring("console".length()).trim();
                    if (!dispatch(console, command)) {
                        console.sendMessage("Unknown command: " + command);
                    }
                }
                case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                default -> out.println("[server] unknown line: " + line);
            }
        }
        // Due tasks run only here, once per input line, so a task that falls due during a wait
        // runs after the sleep ends rather than on a 50 ms tick as on a real server.
        scheduler.runDueTasks();
    }

    private void join(String name, String[] permissions) throws ReflectiveOperationException {
        // Only the ban list is checked; a real server also fires login events before
        // PlayerJoinEvent.
        String banReason = banList.reasonIfBanned(name);
        if (banReason != null) {
            out.println("[server] " + name + " may not join: " + banReason);
            return;
        }
        Player player = new OnlinePlayer(this, name, Arrays.asList(permissions));
        // A second join under a name already online replaces the earlier player without a quit
        // event, where a real server kicks the earlier one.
        online.put(name.toLowerCase(), player);
        out.println("[server] " + name + " joined");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void chat(Player player, String message) throws ReflectiveOperationException {
        // Both chat events run on this one thread, one after the other; a real server fires
        // AsyncPlayerChatEvent off the main thread.
        AsyncPlayerChatEvent asyncChat = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(asyncChat);
        PlayerChatEvent chat = new PlayerChatEvent(player, asyncChat.getMessage());
        chat.setCancelled(asyncChat.isCancelled());
        pluginManager.callEvent(chat);
        if (!chat.isCancelled()) {
            String text = String.format(asyncChat.getFormat(), player.getDisplayName(), chat.getMessage());
            Bukkit.getOnlinePlayers().forEach(recipient -> recipient.sendMessage(text));
        }
    }

    private void command(Player player, String line) throws ReflectiveOperationException {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && !dispatch(player, event.getMessage().substring(1))) {
            logger.info(player.getName() + " issued server command: " + event.getMessage());
        }
    }

    /** Runs a command that plugin.yml declares; false when none has that name. */
    private boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command != null) {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        return command != null;
    }

    private void move(Player player, String[] xyz) throws ReflectiveOperationException {
        OnlinePlayer mover = (OnlinePlayer) player;
        Location to = new Location(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
        PlayerMoveEvent event = new PlayerMoveEvent(player, mover.location, to);
        pluginManager.callEvent(event);
        mover.location = event.getTo();
        out.println("[server] " + player.getName() + " stands at " + mover.location);
    }

    /** java -jar stand-in-server.jar PLUGIN.jar, in the server's folder; lines come on standard input. */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader());
        StandInServer server = new StandInServer(new File("."), loader, out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    server.run(line);
                }
            } catch (Exception e) {
                out.println("[error] " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }
}
