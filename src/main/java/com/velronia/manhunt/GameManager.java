/*
 * Holds one manhunt's state (runner, catcher set, task and task type) and runs its lifecycle.
 * start() checks that runner and task are set, records the start time, gives compasses to online
 * catchers and launches two repeating tasks, an action-bar timer and a compass retargeter. stop()
 * clears the running flag, cancels both tasks, announces the winner and reports the elapsed time.
 * GameListener reads the same fields through the getters to decide when stop() is called.
 */
package com.velronia.manhunt;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class GameManager {

    private final Plugin plugin;
    private UUID runner;

    public enum TaskType {
        BLOCK, ADVANCEMENT
    }

    /**
     * getCatchers returns this live set. Duplicate adds collapse, and stop does not clear it, so
     * the same team carries into the next start.
     */
    private final Set<UUID> catchers = new HashSet<>();
    private String task;
    private TaskType taskType;
    /**
     * Only hides the action-bar display; the timer task keeps firing and stop still reports the
     * total time.
     */
    private boolean timeEnabled = true;
    /**
     * Set true only in start and false only in stop; it gates every listener handler and both
     * repeating tasks.
     */
    private boolean isRunning = false;
    private long startTime;
    private BukkitTask timerTask;
    private BukkitTask compassTask;

    public GameManager(Plugin plugin) {
        this.plugin = plugin;
    }

    public void setRunner(UUID runner) {
        this.runner = runner;
    }

    public UUID getRunner() {
        return runner;
    }

    public void addCatcher(UUID catcher) {
        catchers.add(catcher);
    }

    public void clearCatchers() {
        catchers.clear();
    }

    public Set<UUID> getCatchers() {
        return catchers;
    }

    public void setTask(String task, TaskType type) {
        // Both listener comparisons rely on this uppercasing; a null task throws
        // NullPointerException here.
        this.task = task.toUpperCase();
        this.taskType = type;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public String getTask() {
        return task;
    }

    public void setTimeEnabled(boolean enabled) {
        this.timeEnabled = enabled;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void start() {
        // Returning here changes no state, so a refused start leaves isRunning false.
        if (runner == null || task == null) {
            Bukkit.broadcast(Component.text("Cannot start manhunt. Runner or Task not set!", NamedTextColor.RED));
            return;
        }

        isRunning = true;
        startTime = System.currentTimeMillis();

        // Advancement tasks are shown through ManhuntCommand.getDisplayName; block tasks show the
        // stored uppercase material name.
        String taskDisplay = (taskType == TaskType.ADVANCEMENT)
                ? ManhuntCommand.getDisplayName(task)
                : task;

        Bukkit.broadcast(Component.text("Manhunt has started! Runner: ", NamedTextColor.GREEN)
                .append(Component.text(Bukkit.getOfflinePlayer(runner).getName(), NamedTextColor.YELLOW))
                .append(Component.text(" | Task: ", NamedTextColor.GREEN))
                .append(Component.text(taskDisplay, NamedTextColor.AQUA)));

        // Give compasses to catchers
        for (UUID catcherId : catchers) {
            // Catchers who are offline at start get no compass here; they receive one only on a
            // respawn during the game.
            Player catcher = Bukkit.getPlayer(catcherId);
            if (catcher == null)
                continue;

            giveCompass(catcher);
        }

        // Both runnables read isRunning and startTime, which are already set at this point.
        startTimer();
        startCompassUpdater();
    }

    public void stop(boolean runnerWon) {
        // Cleared first so the listener and both runnables stop acting; stop has no running check
        // of its own.
        isRunning = false;
        if (timerTask != null)
            timerTask.cancel();
        if (compassTask != null)
            compassTask.cancel();

        Player runnerPlayer = Bukkit.getPlayer(runner);
        // An offline runner is named generically, and the win effects below are skipped for them.
        String runnerName = runnerPlayer != null ? runnerPlayer.getName() : "The Runner";
        String taskDisplay = (taskType == TaskType.ADVANCEMENT) ? ManhuntCommand.getDisplayName(task) : task;

        if (runnerWon) {
            Bukkit.broadcast(Component.text("Manhunt Over! ", NamedTextColor.GOLD)
                    .append(Component.text(runnerName + " completed the task (" + taskDisplay + ") and WON!",
                            NamedTextColor.GREEN)));

            if (runnerPlayer != null) {
                runnerPlayer.playEffect(EntityEffect.TOTEM_RESURRECT);
                runnerPlayer.showTitle(Title.title(
                        Component.text("YOU WON!").color(NamedTextColor.GREEN),
                        Component.text("You completed the task!").color(NamedTextColor.GOLD)));
            }
        } else {
            // Catchers won (Runner death is the win condition for catchers)
            Bukkit.broadcast(Component.text("Manhunt Over! ", NamedTextColor.GOLD)
                    .append(Component.text(runnerName + " died! The Catchers WON!", NamedTextColor.RED)));

            // Trigger effects for catchers
            for (UUID catcherId : catchers) {
                Player catcher = Bukkit.getPlayer(catcherId);
                if (catcher != null) {
                    catcher.playEffect(EntityEffect.TOTEM_RESURRECT);
                    catcher.showTitle(Title.title(
                            Component.text("CATCHERS WON!").color(NamedTextColor.GREEN),
                            Component.text("The runner died!").color(NamedTextColor.GOLD)));
                }
            }
        }

        // Final time count
        long timeTaken = System.currentTimeMillis() - startTime;
        // Worked example: 3,725,000 ms gives 3725 % 60 = 5 seconds, 62 % 60 = 2 minutes and 1
        // hour, printed 01:02:05; hours wrap at 24, so 25 hours prints 01.
        long seconds = (timeTaken / 1000) % 60;
        long minutes = (timeTaken / (1000 * 60)) % 60;
        long hours = (timeTaken / (1000 * 60 * 60)) % 24;
        Bukkit.broadcast(Component.text(String.format("Total Time: %02d:%02d:%02d", hours, minutes, seconds),
                NamedTextColor.AQUA));
    }

    public void giveCompass(Player player) {
        ItemStack compass = new ItemStack(Material.COMPASS);
        CompassMeta meta = (CompassMeta) compass.getItemMeta();

        if (meta != null) {
            // Only the name is set; with no lodestone the needle follows the player's compass
            // target, which the updater sets each second.
            meta.displayName(Component.text("Runner Tracker", NamedTextColor.GOLD));
            compass.setItemMeta(meta);
        }
        player.getInventory().addItem(compass);
    }

    private void startTimer() {
        // Cancelling the earlier task keeps a restart from running two timers; the cancelled
        // handle is kept, not nulled.
        if (timerTask != null)
            timerTask.cancel();

        timerTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The task keeps firing while the display is off or the game has ended, but draws
                // nothing.
                if (!timeEnabled || !isRunning) {
                    return;
                }

                long timeTaken = System.currentTimeMillis() - startTime;
                long seconds = (timeTaken / 1000) % 60;
                long minutes = (timeTaken / (1000 * 60)) % 60;
                long hours = (timeTaken / (1000 * 60 * 60)) % 24;
                String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);

                // Every online player sees the time, not only the runner and catchers.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.sendActionBar(Component.text("Run Time: " + timeString, NamedTextColor.GOLD));
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void startCompassUpdater() {
        if (compassTask != null)
            compassTask.cancel();

        compassTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!isRunning || runner == null)
                    return;

                Player runnerPlayer = Bukkit.getPlayer(runner);
                if (runnerPlayer == null)
                    return;

                for (UUID catcherId : catchers) {
                    Player catcher = Bukkit.getPlayer(catcherId);
                    // Only catchers in the runner's world are retargeted; the others keep their
                    // last target.
                    if (catcher != null && catcher.getWorld().equals(runnerPlayer.getWorld())) {
                        catcher.setCompassTarget(runnerPlayer.getLocation());
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }
}
