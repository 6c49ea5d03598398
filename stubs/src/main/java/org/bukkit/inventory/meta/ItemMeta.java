// Stand-in of the Paper API (see README).
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public interface ItemMeta {
    void displayName(Component displayName);
}
