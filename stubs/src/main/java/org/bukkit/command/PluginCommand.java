// Stand-in for the Bukkit API (no registry serves it): a command that plugin.yml declares.
package org.bukkit.command;

public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor; a false result sends the usage from plugin.yml. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean done = executor.onCommand(sender, this, label, args);
        if (!done && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return done;
    }
}
