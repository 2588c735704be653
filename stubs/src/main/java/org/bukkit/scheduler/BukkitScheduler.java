// Stand-in for the Bukkit API (no registry serves it): tasks run on the server's one thread once
// their time has come, at 50 ms a tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(long dueAt, Runnable runnable) {
    }

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextId = 1;

    public void runTask(JavaPlugin plugin, Runnable task) {
        scheduleSyncDelayedTask(plugin, task, 0);
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long ticks) {
        tasks.put(nextId, new Task(System.currentTimeMillis() + ticks * 50, task));
        return nextId++;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    /** Runs every task that has fallen due, in the order they were scheduled. */
    public void runDueTasks() {
        long now = System.currentTimeMillis();
        for (Integer id : new ArrayList<>(tasks.keySet())) {
            Task task = tasks.get(id);
            if (task != null && task.dueAt() <= now) {
                tasks.remove(id);
                task.runnable().run();
            }
        }
    }
}
