// Stand-in of the Paper API (see README).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    void playEffect(EntityEffect effect);

    World getWorld();

    Location getLocation();
}
