/*
 * Plugin entry point: creates one GameManager and shares it between the /manhunt command and the
 * event listener, then ends any running game on disable.
 */
package com.velronia.manhunt;

import org.bukkit.plugin.java.JavaPlugin;

public class ManhuntPlugin extends JavaPlugin {

    private GameManager gameManager;

    @Override
    public void onEnable() {
        // Initialize Managers
        gameManager = new GameManager(this);

        // Initialize Commands
        ManhuntCommand commandExecutor = new ManhuntCommand(gameManager);
        getCommand("manhunt").setExecutor(commandExecutor);
        getCommand("manhunt").setTabCompleter(commandExecutor);

        // Register Listeners
        getServer().getPluginManager().registerEvents(new GameListener(gameManager), this);

        getLogger().info("Manhunt plugin enabled!");
    }

    @Override
    public void onDisable() {
        // The null check covers an onEnable that failed before creating the manager.
        if (gameManager != null && gameManager.isRunning()) {
            gameManager.stop(false);
        }
        getLogger().info("Manhunt plugin disabled!");
    }
}
