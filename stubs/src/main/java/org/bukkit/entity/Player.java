// Stand-in of the Paper API (see README).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, OfflinePlayer {
    @Override
    String getName();

    PlayerInventory getInventory();

    void setCompassTarget(Location location);
}
