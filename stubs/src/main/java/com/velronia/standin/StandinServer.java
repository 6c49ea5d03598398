// Stand-in of the Paper server (see README): it loads a plug-in, keeps the players, commands,
// listeners and scheduled tasks, and its console does the host's part, a line at a time.
package com.velronia.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandinServer implements Server, PluginManager {
    /** The server that Bukkit, JavaPlugin and BukkitRunnable speak to: the newest one made. */
    public static StandinServer current;

    public final Receiver console = new Receiver("Console", true);
    public final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<UUID, StandinPlayer> joined = new HashMap<>();
    private final Map<UUID, StandinPlayer> online = new LinkedHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private String loading;
    private long tick;

    public StandinServer() {
        current = this;
    }

    /** Loads the plug-in jar named first, then reads console lines until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer();
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    server.console(line);
                }
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.disable();
    }

    /** Loads the plug-in whose plugin.yml the loader holds: its main class made, its commands mapped, onEnable called. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        loading = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        for (Object name : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(name.toString().toLowerCase(), new PluginCommand());
        }
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /**
     * Only calls onDisable; Bukkit, on disabling a plug-in, also cancels its scheduled tasks and
     * unregisters its listeners, which here keep running and receiving events.
     */
    public void disable() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** One console line: the console's own words, else a command typed at the console. */
    public void console(String line) {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> online.remove(online(words[1]).getUniqueId());
            case "as" -> dispatch(online(words[1]), line.split(" ", 3)[2]);
            case "tab" -> System.out.println(tab(words[1].equals("console") ? console : online(words[1]), line.split(" ", 3)[2]));
            case "die" -> call(new PlayerDeathEvent(online(words[1])));
            case "respawn" -> call(new PlayerRespawnEvent(online(words[1])));
            case "pickup" -> {
                StandinPlayer player = online(words[1]);
                ItemStack stack = new ItemStack(Material.valueOf(words[2].toUpperCase()));
                call(new EntityPickupItemEvent(player, new DroppedItem(stack, player)));
                player.getInventory().addItem(stack);
            }
            case "advancement" -> call(new PlayerAdvancementDoneEvent(online(words[1]), () -> new NamespacedKey("minecraft", words[2])));
            case "rightclick" -> {
                StandinPlayer player = online(words[1]);
                call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.items.isEmpty() ? null : player.items.get(0)));
            }
            case "move" -> {
                StandinPlayer player = online(words[1]);
                player.world = new StandinWorld(words[2]);
                player.location = new Location(player.world,
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
            }
            case "look" -> System.out.println(online(words[1]).look());
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 20);
            default -> dispatch(console, line);
        }
    }

    public StandinPlayer join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandinPlayer player = joined.computeIfAbsent(id, key -> new StandinPlayer(name, op, id, new StandinWorld("world")));
        online.put(id, player);
        return player;
    }

    private StandinPlayer online(String name) {
        StandinPlayer player = player(name);
        if (player == null) {
            throw new IllegalArgumentException("No player online named " + name);
        }
        return player;
    }

    public StandinPlayer player(UUID id) {
        return online.get(id);
    }

    /**
     * Finds only a whole name, ignoring case; Bukkit's getPlayer(String) also falls back to an
     * online player whose name starts with the given text.
     */
    public StandinPlayer player(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer offlinePlayer(UUID id) {
        return joined.get(id);
    }

    public Collection<StandinPlayer> onlinePlayers() {
        return online.values();
    }

    public int broadcast(Component message) {
        online.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size() + 1;
    }

    /** Runs a command line, with or without its leading slash, as the sender typed it. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The completions for a partly typed command line; a trailing space starts an empty argument. */
    public List<String> tab(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Takes only the listener's public methods and ignores priority and ignoreCancelled;
        // Bukkit also registers non-public handlers and runs handlers in priority order.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    /** Hands the event to each registered handler that takes its type. */
    public void call(Event event) {
        // A failing handler leaves as an IllegalStateException and stops the remaining handlers;
        // Bukkit logs the failure and goes on with the rest.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
    }

    public BukkitTask schedule(Runnable run, long delay, long period) {
        Task task = new Task(run, tick + delay, period);
        tasks.add(task);
        return task;
    }

    /** Advances the clock; a task first runs on the tick its delay ends, then every period ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick++;
            tasks.removeIf(task -> task.cancelled);
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.next <= tick) {
                    task.next = tick + task.period;
                    task.run.run();
                }
            }
        }
    }

    /** The logger of the plug-in being loaded: each record goes to the console. */
    public Logger logger() {
        String name = loading;
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                console.receive("log", "[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public record StandinWorld(String name) implements World {
        @Override
        public String toString() {
            return name;
        }
    }

    private static class DroppedItem extends StandinEntity implements Item {
        private final ItemStack stack;

        DroppedItem(ItemStack stack, StandinEntity near) {
            super(stack.getType().name(), false, UUID.randomUUID(), near.world, near.location);
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }
    }

    private static final class Task implements BukkitTask {
        private final Runnable run;
        private final long period;
        private long next;
        private boolean cancelled;

        Task(Runnable run, long next, long period) {
            this.run = run;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
