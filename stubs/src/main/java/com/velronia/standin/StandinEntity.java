// Stand-in of the Paper server (see README): an entity in a world.
package com.velronia.standin;

import java.util.UUID;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public class StandinEntity extends Receiver implements Entity {
    private final UUID id;
    public World world;
    public Location location;

    public StandinEntity(String name, boolean op, UUID id, World world, Location location) {
        super(name, op);
        this.id = id;
        this.world = world;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public void playEffect(EntityEffect effect) {
        // Only records the effect's name; Paper shows the effect to players nearby.
        receive("effect", effect.name());
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return location;
    }
}
