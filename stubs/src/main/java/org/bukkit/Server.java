// Stand-in for a Minecraft server running Bukkit, which no served package provides. It does the host's part for
// the plug-in and no more: loads it from plugin.yml with the data folder plugins/<name>, counts PlaceholderAPI as
// installed, runs scheduled tasks at 20 ticks a second, and reads console lines (see README.md). Each message is
// printed as "[to whom] text", without colour codes. Tests drive it through handle(line) and tick(ticks).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    /** Every line printed, in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final File folder;
    private final World world = new World("world");
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** The names of all players who ever joined, kept over restarts as a server does. */
    private final File userCacheFile;
    private final YamlConfiguration userCache;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console", message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
        this.userCacheFile = new File(folder, "usercache.yml");
        this.userCache = YamlConfiguration.loadConfiguration(userCacheFile);
    }

    /** Loads the plug-in that plugin.yml names, registers its commands and enables it. */
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Bukkit.setServer(this);
        PlaceholderAPI.unregisterAll();
        pluginManager.addPlugin(() -> "PlaceholderAPI");
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand(name));
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        pluginManager.addPlugin(plugin);
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    public void print(String to, String message) {
        String line = "[" + to + "] " + message.replaceAll(ChatColor.COLOR_CHAR + "[0-9a-fk-orx]", "");
        log.add(line);
        System.out.println(line);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        return () -> userCache.getString(id.toString());
    }

    public void broadcastMessage(String message) {
        print("broadcast", message);
    }

    /** Runs a command line (without the slash) as the sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            // Bukkit's default reply names no command; this stub echoes the whole line.
            sender.sendMessage("Unknown command: " + commandLine);
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public Player player(String name) {
        for (Player player : players.values()) {
            if (player.getName().equals(name)) return player;
        }
        throw new IllegalArgumentException("no player " + name + " has joined");
    }

    /** Joins a player in world "world", with the offline-mode UUID of the name. */
    public void join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        players.put(id, new Player(this, name, id, new Location(world, 0, 64, 0)));
        userCache.set(id.toString(), name);
        try {
            userCache.save(userCacheFile);
        } catch (IOException e) {
            System.err.println("Could not save " + userCacheFile + ": " + e.getMessage());
        }
        print("server", name + " joined the game");
    }

    /** The player breaks the block: the listeners get the event and, unless it is cancelled, the block is gone. */
    public void breakBlock(Player player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) block.setType(Material.AIR);
    }

    /**
     * Unlike a real server, this clock never runs on its own: scheduled tasks wait until a test
     * calls tick.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    private Block block(String[] words, int from) {
        return world.getBlockAt(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** Handles one console line; false once it was "stop". */
    public boolean handle(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "":
                break;
            case "join":
                join(words[1]);
                break;
            case "op":
                player(words[1]).setOp(true);
                break;
            case "setblock":
                block(words, 1).setType(Material.valueOf(words[4].toUpperCase()));
                break;
            case "look":
                player(words[1]).lookAt(block(words, 2));
                break;
            case "break":
                breakBlock(player(words[1]), block(words, 2));
                break;
            case "as":
                dispatchCommand(player(words[1]), line.trim().split(" +", 3)[2].replaceFirst("^/", ""));
                break;
            case "papi":
                print("console", ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player(words[2]), line.trim().split(" +", 4)[3])));
                break;
            case "stop":
                stop();
                return false;
            default:
                dispatchCommand(console, line);
        }
        return true;
    }

    /** The console: lines from standard input, between the ticks of the clock, on one thread. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // the end of the input
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.currentTimeMillis() + 50;
        while (true) {
            long wait = nextTick - System.currentTimeMillis();
            if (wait <= 0) {
                server.tick(1);
                nextTick += 50;
                continue;
            }
            String line = lines.poll(wait, TimeUnit.MILLISECONDS);
            if (line == null) continue;
            try {
                if (!server.handle(line)) return;
            } catch (RuntimeException e) {
                server.print("console", "Error in \"" + line + "\": " + e);
            }
        }
    }
}
