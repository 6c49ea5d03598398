// Stand-in of the Paper API (see README).
package org.bukkit.event;

public interface Listener {
}
