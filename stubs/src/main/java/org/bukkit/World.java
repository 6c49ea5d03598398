// Stand-in of the Paper API (see README).
package org.bukkit;

public interface World {
}
