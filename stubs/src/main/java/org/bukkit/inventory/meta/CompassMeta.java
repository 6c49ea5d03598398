// Stand-in of the Paper API (see README).
package org.bukkit.inventory.meta;

public interface CompassMeta extends ItemMeta {
}
