// Stand-in of the Paper API (see README).
package org.bukkit.plugin;

public interface Plugin {
}
