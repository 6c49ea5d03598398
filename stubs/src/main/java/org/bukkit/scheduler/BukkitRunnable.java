// Stand-in of the Paper API (see README).
package org.bukkit.scheduler;

import com.velronia.standin.StandinServer;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    /**
     * The plugin is ignored, unlike Paper, which rejects a disabled plugin or a second scheduling.
     */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return StandinServer.current.schedule(this, delay, period);
    }
}
