// Stand-in of the Paper API (see README).
package org.bukkit.event;

public abstract class Event {
}
