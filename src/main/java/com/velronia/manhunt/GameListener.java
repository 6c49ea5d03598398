/*
 * Turns server events into manhunt outcomes through the shared GameManager, and each handler does
 * nothing unless a game is running. The runner's death ends the game with stop(false). A runner
 * pickup or advancement that matches the current task ends it with stop(true). Catchers get a
 * compass on respawn and a status message when they right-click one.
 */
package com.velronia.manhunt;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class GameListener implements Listener {

    private final GameManager gameManager;

    public GameListener(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!gameManager.isRunning())
            return;

        Player player = event.getEntity();
        // Only the runner's death counts; a catcher dying falls through and the game continues.
        if (player.getUniqueId().equals(gameManager.getRunner())) {
            gameManager.stop(false); // Runner died -> Catchers Win
        }
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        if (!gameManager.isRunning())
            return;

        Player player = event.getPlayer();
        // A new compass is added on every catcher respawn, whatever the inventory already holds.
        if (gameManager.getCatchers().contains(player.getUniqueId())) {
            gameManager.giveCompass(player);
        }
    }

    @EventHandler
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        if (!gameManager.isRunning())
            return;

        if (gameManager.getTaskType() != GameManager.TaskType.BLOCK)
            return;

        // Pickup events fire for any entity, so mobs are filtered out before the cast below.
        if (!(event.getEntity() instanceof Player))
            return;

        Player player = (Player) event.getEntity();
        if (!player.getUniqueId().equals(gameManager.getRunner()))
            return;

        ItemStack item = event.getItem().getItemStack();
        String task = gameManager.getTask();
        // setTask stores the task uppercased and material names are uppercase, so a task "diamond"
        // stored as "DIAMOND" matches Material.DIAMOND.
        if (item.getType().name().equalsIgnoreCase(task)) {
            gameManager.stop(true);
        }
    }

    @EventHandler
    public void onPlayerAdvancementDone(PlayerAdvancementDoneEvent event) {
        if (!gameManager.isRunning())
            return;

        if (gameManager.getTaskType() != GameManager.TaskType.ADVANCEMENT)
            return;

        Player player = event.getPlayer();
        if (!player.getUniqueId().equals(gameManager.getRunner()))
            return;

        Advancement advancement = event.getAdvancement();
        // Only the key part is compared (e.g. "story/obtain_bit"), the namespace is ignored
        String advKey = advancement.getKey().getKey().toLowerCase();

        // Both sides are lowercased because setTask uppercases the task; "story/mine_stone" is
        // stored as "STORY/MINE_STONE" and still matches this key.
        if (advKey.equals(gameManager.getTask().toLowerCase())) {
            gameManager.stop(true);
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!gameManager.isRunning())
            return;

        Player player = event.getPlayer();

        // Only care if the player is a Catcher
        if (!gameManager.getCatchers().contains(player.getUniqueId()))
            return;

        if (event.getAction().isRightClick()) {
            ItemStack item = event.getItem();
            if (item != null && item.getType() == Material.COMPASS) {
                // Bukkit.getPlayer returns null only when the runner is not online, and that is
                // the only case that reaches the red message.
                Player runner = Bukkit.getPlayer(gameManager.getRunner());
                if (runner != null) {
                    player.sendMessage(
                            Component.text("Compass pointing to " + runner.getName(), NamedTextColor.GREEN));
                } else {
                    player.sendMessage(
                            Component.text("Runner is currently offline or in another dimension.",
                                    NamedTextColor.RED));
                }
            }
        }
    }
}
