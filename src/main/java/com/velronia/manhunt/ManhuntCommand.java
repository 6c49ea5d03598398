/*
 * Handles the /manhunt admin command and its tab completion, turning arguments into calls on the
 * shared GameManager that set the runner and catchers, pick a block or advancement goal, toggle
 * time tracking, and start or stop a game. onCommand checks permission and then branches on the
 * first argument. Each branch validates its own arguments and sends errors to the sender before
 * touching game state. A static table maps advancement display names to their paths, and both the
 * task command and tab completion read it. A reverse table built from it turns a stored path back
 * into a readable name.
 */
package com.velronia.manhunt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ManhuntCommand implements CommandExecutor, TabCompleter {

    /**
     * Game state supplied by the constructor; every subcommand except the help listing acts
     * through it.
     */
    private final GameManager gameManager;

    /**
     * Maps display name to advancement path in a LinkedHashMap, so tab completion lists names in
     * the grouped order below and the task lookup scans them in that order. Keys are the names
     * senders type, matched case-insensitively; values are paths such as "story/mine_stone".
     */
    private static final Map<String, String> ADVANCEMENT_MAP = new LinkedHashMap<>();
    static {
        // ── Story / Overworld ────────────────────────────────────────────────
        ADVANCEMENT_MAP.put("Minecraft",                "story/root");
        ADVANCEMENT_MAP.put("Stone Age",                "story/mine_stone");
        ADVANCEMENT_MAP.put("Getting an Upgrade",       "story/upgrade_tools");
        ADVANCEMENT_MAP.put("Acquire Hardware",         "story/smelt_iron");
        ADVANCEMENT_MAP.put("Suit Up",                  "story/obtain_armor");
        ADVANCEMENT_MAP.put("Hot Stuff",                "story/lava_bucket");
        ADVANCEMENT_MAP.put("Isn't it Iron Pick",       "story/iron_tools");
        ADVANCEMENT_MAP.put("Not Today, Thank You",     "story/deflect_arrow");
        ADVANCEMENT_MAP.put("Ice Bucket Challenge",     "story/form_obsidian");
        ADVANCEMENT_MAP.put("Diamonds!",                "story/mine_diamond");
        ADVANCEMENT_MAP.put("We Need to Go Deeper",     "story/enter_the_nether");
        ADVANCEMENT_MAP.put("Cover Me with Diamonds",   "story/shiny_gear");
        ADVANCEMENT_MAP.put("Enchanter",                "story/enchant_item");
        ADVANCEMENT_MAP.put("Zombie Doctor",            "story/cure_zombie_villager");
        ADVANCEMENT_MAP.put("Eye Spy",                  "story/follow_ender_eye");
        ADVANCEMENT_MAP.put("The End?",                 "story/enter_the_end");
        // ── The Nether ───────────────────────────────────────────────────────
        ADVANCEMENT_MAP.put("Return to Sender",         "nether/return_to_sender");
        ADVANCEMENT_MAP.put("Those Were the Days",      "nether/find_bastion");
        ADVANCEMENT_MAP.put("Hidden in the Depths",     "nether/obtain_ancient_debris");
        ADVANCEMENT_MAP.put("Subspace Bubble",          "nether/fast_travel");
        ADVANCEMENT_MAP.put("A Terrible Fortress",      "nether/find_fortress");
        ADVANCEMENT_MAP.put("Who is Cutting Onions?",   "nether/obtain_crying_obsidian");
        ADVANCEMENT_MAP.put("Oh Shiny",                 "nether/distract_piglin");
        ADVANCEMENT_MAP.put("This Boat Has Legs",       "nether/ride_strider");
        ADVANCEMENT_MAP.put("Uneasy Alliance",          "nether/uneasy_alliance");
        ADVANCEMENT_MAP.put("War Pigs",                 "nether/loot_bastion");
        ADVANCEMENT_MAP.put("Country Lode, Take Me Home", "nether/use_lodestone");
        ADVANCEMENT_MAP.put("Cover me in Debris",       "nether/netherite_armor");
        ADVANCEMENT_MAP.put("Spooky Scary Skeleton",    "nether/get_wither_skull");
        ADVANCEMENT_MAP.put("Into Fire",                "nether/obtain_blaze_rod");
        ADVANCEMENT_MAP.put("Not Quite Nine Lives",     "nether/charge_respawn_anchor");
        ADVANCEMENT_MAP.put("Feels like Home",          "nether/ride_strider_in_overworld_lava");
        ADVANCEMENT_MAP.put("Hot Tourist Destinations", "nether/explore_nether");
        ADVANCEMENT_MAP.put("Withering Heights",        "nether/summon_wither");
        ADVANCEMENT_MAP.put("Local Brewery",            "nether/brew_potion");
        ADVANCEMENT_MAP.put("Bring Home the Beacon",    "nether/create_beacon");
        ADVANCEMENT_MAP.put("A Furious Cocktail",       "nether/all_potions");
        ADVANCEMENT_MAP.put("Beaconator",               "nether/create_full_beacon");
        ADVANCEMENT_MAP.put("How Did We Get Here?",     "nether/all_effects");
        // ── The End ──────────────────────────────────────────────────────────
        ADVANCEMENT_MAP.put("The End",                  "end/root");
        ADVANCEMENT_MAP.put("Free The End",             "end/kill_dragon");
        ADVANCEMENT_MAP.put("The Next Generation",      "end/dragon_egg");
        ADVANCEMENT_MAP.put("Remote Getaway",           "end/enter_end_gateway");
        ADVANCEMENT_MAP.put("The End Again",            "end/respawn_dragon");
        ADVANCEMENT_MAP.put("You Need a Mint",          "end/dragon_breath");
        ADVANCEMENT_MAP.put("The City at the End of the Game", "end/find_end_city");
        ADVANCEMENT_MAP.put("Sky's the Limit",          "end/elytra");
        ADVANCEMENT_MAP.put("Great View From Up Here",  "end/levitate");
    }

    // Reverse lookup: internal key (uppercase) → display name
    // Built from ADVANCEMENT_MAP
    private static final Map<String, String> KEY_TO_DISPLAY = new HashMap<>();
    static {
        // Runs after the block that fills ADVANCEMENT_MAP because static initializers execute in
        // source order; placed earlier, this loop would see an empty map. Keys are uppercased so
        // lookups ignore case: "story/mine_stone" is stored as "STORY/MINE_STONE" mapping to
        // "Stone Age".
        for (Map.Entry<String, String> entry : ADVANCEMENT_MAP.entrySet()) {
            KEY_TO_DISPLAY.put(entry.getValue().toUpperCase(), entry.getKey());
        }
    }

    /** Returns the display name for an internal advancement key, or the raw key if not found. */
    public static String getDisplayName(String internalKey) {
        // Uppercases the argument to match the stored keys, so "Story/Mine_Stone" also yields
        // "Stone Age"; a path not in the table comes back exactly as passed.
        return KEY_TO_DISPLAY.getOrDefault(internalKey.toUpperCase(), internalKey);
    }

    public ManhuntCommand(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Either the manhunt.admin permission or operator status is enough; a denied sender gets a
        // message and the method still returns true.
        if (!sender.hasPermission("manhunt.admin") && !sender.isOp()) {
            sender.sendMessage(Component.text("You don't have permission to use this command.", NamedTextColor.RED));
            return true;
        }

        // A bare /manhunt shows the help listing instead of failing.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Subcommand names are matched case-insensitively; an unrecognised first word falls
        // through to the help listing.
        switch (args[0].toLowerCase()) {
            case "runner":
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /manhunt runner <player>", NamedTextColor.RED));
                    return true;
                }
                // Bukkit.getPlayer looks only among online players and returns null when none
                // matches, so an offline player cannot be made the runner.
                Player runner = Bukkit.getPlayer(args[1]);
                if (runner == null) {
                    sender.sendMessage(Component.text("Player not found online.", NamedTextColor.RED));
                    return true;
                }
                // The runner is handed over by UUID rather than as a Player object or name.
                gameManager.setRunner(runner.getUniqueId());
                sender.sendMessage(Component.text("Runner set to " + runner.getName(), NamedTextColor.GREEN));
                break;

            case "catcher":
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /manhunt catcher add <player> OR /manhunt catcher clear", NamedTextColor.RED));
                    return true;
                }
                // The second word picks the action, ignoring case; clear needs nothing more, while
                // add needs a player name as the third word.
                if (args[1].equalsIgnoreCase("clear")) {
                    gameManager.clearCatchers();
                    sender.sendMessage(Component.text("Cleared all catchers.", NamedTextColor.GREEN));
                } else if (args[1].equalsIgnoreCase("add")) {
                    if (args.length < 3) {
                        sender.sendMessage(Component.text("Usage: /manhunt catcher add <player>", NamedTextColor.RED));
                        return true;
                    }
                    // Same online-only lookup as for the runner; the catcher is also passed on by
                    // UUID.
                    Player catcher = Bukkit.getPlayer(args[2]);
                    if (catcher == null) {
                        sender.sendMessage(Component.text("Player not found online.", NamedTextColor.RED));
                        return true;
                    }
                    gameManager.addCatcher(catcher.getUniqueId());
                    sender.sendMessage(Component.text("Added catcher: " + catcher.getName(), NamedTextColor.GREEN));
                } else {
                    sender.sendMessage(Component.text("Usage: /manhunt catcher add <player> OR /manhunt catcher clear", NamedTextColor.RED));
                }
                break;

            case "task":
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /manhunt task block <block> OR /manhunt task advancement <name>", NamedTextColor.RED));
                    return true;
                }
                // Lowercased so "BLOCK" or "Advancement" choose the same branches.
                String taskType = args[1].toLowerCase();
                if (taskType.equals("block")) {
                    if (args.length < 3) {
                        sender.sendMessage(Component.text("Usage: /manhunt task block <block>", NamedTextColor.RED));
                        return true;
                    }
                    // Material enum names are uppercase, so "diamond_block" becomes DIAMOND_BLOCK
                    // before lookup; the uppercased name, not the typed text, is what becomes the
                    // task.
                    String blockName = args[2].toUpperCase();
                    Material mat = Material.getMaterial(blockName);
                    // Rejects both unknown names and materials that exist but are not placeable
                    // blocks, such as DIAMOND.
                    if (mat == null || !mat.isBlock()) {
                        sender.sendMessage(Component.text("'" + args[2] + "' is not a valid block!", NamedTextColor.RED));
                        return true;
                    }
                    gameManager.setTask(blockName, GameManager.TaskType.BLOCK);
                    sender.sendMessage(Component.text("Task set to block: " + blockName, NamedTextColor.GREEN));
                } else if (taskType.equals("advancement")) {
                    if (args.length < 3) {
                        sender.sendMessage(Component.text("Usage: /manhunt task advancement <advancement name>", NamedTextColor.RED));
                        return true;
                    }
                    // Join remaining args in case the name has spaces
                    String displayName = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                    // Linear case-insensitive scan by display name: args "ice", "bucket",
                    // "challenge" join to "ice bucket challenge", which matches "Ice Bucket
                    // Challenge" and yields "story/form_obsidian".
                    String internalKey = null;
                    for (Map.Entry<String, String> entry : ADVANCEMENT_MAP.entrySet()) {
                        if (entry.getKey().equalsIgnoreCase(displayName)) {
                            internalKey = entry.getValue();
                            break;
                        }
                    }
                    if (internalKey == null) {
                        sender.sendMessage(Component.text("'" + displayName + "' is not a valid manhunt advancement!", NamedTextColor.RED));
                        sender.sendMessage(Component.text("Use Tab to see the list of advancements.", NamedTextColor.YELLOW));
                        return true;
                    }
                    // The stored task is the advancement path, while the confirmation echoes the
                    // name as the sender typed it.
                    gameManager.setTask(internalKey, GameManager.TaskType.ADVANCEMENT);
                    sender.sendMessage(Component.text("Task set to advancement: " + displayName, NamedTextColor.GREEN));
                } else {
                    // Reached for any second word other than block or advancement, after the
                    // length check has passed.
                    sender.sendMessage(Component.text("Unknown task type '" + args[1] + "'. Use 'block' or 'advancement'.", NamedTextColor.RED));
                }
                break;

            case "time":
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /manhunt time <true/false>", NamedTextColor.RED));
                    return true;
                }
                // Boolean.parseBoolean yields true only for "true" in any case; any other word,
                // such as "yes" or "on", turns time tracking off rather than being rejected.
                boolean enabled = Boolean.parseBoolean(args[1]);
                gameManager.setTimeEnabled(enabled);
                sender.sendMessage(Component.text("Time tracking set to " + enabled, NamedTextColor.GREEN));
                break;

            case "start":
                // The command sends no confirmation of its own for start.
                gameManager.start();
                break;

            case "stop":
                // Stop is forwarded only while a game is running; otherwise the sender just gets
                // an error. Plugin shutdown passes the same false argument.
                if (gameManager.isRunning()) {
                    gameManager.stop(false);
                    sender.sendMessage(Component.text("Manhunt stopped manually.", NamedTextColor.GREEN));
                } else {
                    sender.sendMessage(Component.text("Manhunt is not running.", NamedTextColor.RED));
                }
                break;

            default:
                sendHelp(sender);
                break;
        }

        // Every path returns true, so Bukkit never prints the command's usage text; problems are
        // reported through the messages above instead.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Filled by the block and advancement branches; returned empty when nothing applies, which
        // offers no suggestions.
        List<String> completions = new ArrayList<>();

        // First word: subcommand names filtered by what has been typed so far.
        if (args.length == 1) {
            return filter(Arrays.asList("runner", "catcher", "task", "time", "start", "stop"), args[0]);
        }

        switch (args[0].toLowerCase()) {
            case "runner":
                if (args.length == 2) {
                    // Second word of runner: names of online players.
                    return getOnlinePlayers(args[1]);
                }
                break;
            case "catcher":
                if (args.length == 2) {
                    return filter(Arrays.asList("add", "clear"), args[1]);
                }
                // A player name is suggested only after add; clear takes no further argument.
                if (args.length == 3 && args[1].equalsIgnoreCase("add")) {
                    return getOnlinePlayers(args[2]);
                }
                break;
            case "task":
                if (args.length == 2) {
                    // Suggest task types
                    return filter(Arrays.asList("block", "advancement"), args[1]);
                }
                if (args.length == 3) {
                    String taskType = args[1].toLowerCase();
                    if (taskType.equals("block")) {
                        // Suggest block materials
                        String prefix = args[2].toUpperCase();
                        // Scans every Material, skipping non-blocks and air variants, against the
                        // uppercased prefix. Suggestions are lowercase, which the command accepts
                        // because it uppercases before lookup.
                        for (Material mat : Material.values()) {
                            if (mat.isBlock() && !mat.isAir() && mat.name().startsWith(prefix)) {
                                completions.add(mat.name().toLowerCase());
                            }
                        }
                        return completions;
                    } else if (taskType.equals("advancement")) {
                        // Suggest advancement display names (single-word prefix)
                        String prefix = args[2].toLowerCase();
                        // At the first word of the name, whole display names are offered, spaces
                        // included: "we" gives "We Need to Go Deeper".
                        for (String displayName : ADVANCEMENT_MAP.keySet()) {
                            if (displayName.toLowerCase().startsWith(prefix)) {
                                completions.add(displayName);
                            }
                        }
                        return completions;
                    }
                }
                // For advancement multi-word names, join remaining args for the full prefix; a
                // suggestion replaces only the last word, so it starts at that word.
                if (args.length >= 4 && args[1].equalsIgnoreCase("advancement")) {
                    String soFar = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                    String soFarLower = soFar.toLowerCase();
                    // lastWordStart is where the final word begins in the joined text. For "We
                    // Need", 7 minus 4 gives 3, so the match "We Need to Go Deeper" is offered as
                    // "Need to Go Deeper". Matching uses the whole text typed so far, lowercased.
                    int lastWordStart = soFar.length() - args[args.length - 1].length();
                    for (String displayName : ADVANCEMENT_MAP.keySet()) {
                        if (displayName.toLowerCase().startsWith(soFarLower)) {
                            completions.add(displayName.substring(lastWordStart));
                        }
                    }
                    return completions;
                }
                break;
            case "time":
                if (args.length == 2) {
                    // Second word of time: only the two words the command treats as meaningful.
                    return filter(Arrays.asList("true", "false"), args[1]);
                }
                break;
        }

        // Reached for later words of runner, catcher and time, for unknown subcommands, and for
        // task types other than block or advancement; the list is empty in each case.
        return completions;
    }

    /**
     * Case-insensitive prefix filter that keeps the list's order and spelling; an empty prefix
     * keeps every entry.
     */
    private List<String> filter(List<String> list, String prefix) {
        String lowerPrefix = prefix.toLowerCase();
        return list.stream().filter(s -> s.toLowerCase().startsWith(lowerPrefix)).collect(Collectors.toList());
    }

    /**
     * Same prefix rule over the names of players online when completion is asked for.
     */
    private List<String> getOnlinePlayers(String prefix) {
        String lowerPrefix = prefix.toLowerCase();
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(lowerPrefix))
                .collect(Collectors.toList());
    }

    /**
     * Sent for a bare /manhunt and for any unknown first word.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Component.text("=== Manhunt Commands ===", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("/manhunt runner <player> - Sets the runner", NamedTextColor.AQUA));
        sender.sendMessage(Component.text("/manhunt catcher add <player> - Adds a catcher", NamedTextColor.AQUA));
        sender.sendMessage(Component.text("/manhunt catcher clear - Clears all catchers", NamedTextColor.AQUA));
        sender.sendMessage(Component.text("/manhunt task block <block> - Sets block win condition", NamedTextColor.AQUA));
        sender.sendMessage(Component.text("/manhunt task advancement <name> - Sets advancement win condition", NamedTextColor.AQUA));
        sender.sendMessage(Component.text("/manhunt time <true/false> - Toggles time display", NamedTextColor.AQUA));
        sender.sendMessage(Component.text("/manhunt start - Starts the game", NamedTextColor.AQUA));
        sender.sendMessage(Component.text("/manhunt stop - Stops the game", NamedTextColor.AQUA));
    }
}
