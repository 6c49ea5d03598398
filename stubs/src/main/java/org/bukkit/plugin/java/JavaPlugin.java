// Stand-in of the Paper API (see README).
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import com.velronia.standin.StandinServer;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    // Made while the server loads the plug-in, as a real server hands them in.
    private final StandinServer server = StandinServer.current;
    private final Logger logger = server.logger();

    public void onEnable() {
    }

    public void onDisable() {
    }

    public PluginCommand getCommand(String name) {
        return server.commands.get(name.toLowerCase());
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }
}
