// Stand-in of the Paper API (see README).
package org.bukkit;

public enum Material {
    /**
     * Eight materials only; getMaterial gives null for every other Bukkit name.
     */
    AIR(true), CAVE_AIR(true), STONE(true), DIRT(true), DIAMOND_BLOCK(true), DIAMOND_ORE(true), DIAMOND(false), COMPASS(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR;
    }
}
