// Stand-in of the Paper API (see README).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private Component displayName;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy of the stack's meta, as on a server: changes count once they are set back. */
    public ItemMeta getItemMeta() {
        // Unlike Paper, air still gets meta here.
        Meta meta = type == Material.COMPASS ? new Compass() : new Meta();
        meta.displayName = displayName;
        return meta;
    }

    /**
     * Always true, keeping only the display name; Paper returns false for meta that cannot apply.
     */
    public boolean setItemMeta(ItemMeta meta) {
        displayName = ((Meta) meta).displayName;
        return true;
    }

    @Override
    public String toString() {
        return displayName == null ? type.name()
                : type + " \"" + PlainTextComponentSerializer.plainText().serialize(displayName) + "\"";
    }

    private static class Meta implements ItemMeta {
        private Component displayName;

        @Override
        public void displayName(Component displayName) {
            this.displayName = displayName;
        }
    }

    private static class Compass extends Meta implements CompassMeta {
    }
}
