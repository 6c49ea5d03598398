// Stand-in of the Paper API (see README).
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import com.velronia.standin.StandinServer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public final class Bukkit {
    private Bukkit() {
    }

    public static Player getPlayer(UUID id) {
        return StandinServer.current.player(id);
    }

    public static Player getPlayer(String name) {
        return StandinServer.current.player(name);
    }

    /**
     * Null for a UUID never joined here; Bukkit always returns an OfflinePlayer.
     */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return StandinServer.current.offlinePlayer(id);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return StandinServer.current.onlinePlayers();
    }

    public static int broadcast(Component message) {
        return StandinServer.current.broadcast(message);
    }
}
