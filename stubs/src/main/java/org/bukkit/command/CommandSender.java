// Stand-in of the Paper API (see README).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    boolean hasPermission(String name);

    boolean isOp();
}
