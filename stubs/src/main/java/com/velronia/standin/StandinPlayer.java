// Stand-in of the Paper server (see README): a player with a compass target and an inventory.
package com.velronia.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinPlayer extends StandinEntity implements Player {
    private static final int SLOTS = 36;
    public Location compassTarget;
    public final List<ItemStack> items = new ArrayList<>();

    public StandinPlayer(String name, boolean op, UUID id, World world) {
        super(name, op, id, world, new Location(world, 0, 64, 0));
        compassTarget = location;
    }

    @Override
    public PlayerInventory getInventory() {
        return this::addItem;
    }

    /** Each stack takes a free slot; what finds none comes back by its index, as on a server. */
    private HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            // Stacks never merge here; Bukkit first fills matching partial stacks.
            if (items.size() < SLOTS) {
                items.add(stacks[i]);
            } else {
                left.put(i, stacks[i]);
            }
        }
        return left;
    }

    @Override
    public void setCompassTarget(Location target) {
        compassTarget = target;
    }

    public String look() {
        return getName() + " at " + location + ", compass to " + compassTarget + ", inventory " + items;
    }
}
