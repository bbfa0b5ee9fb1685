package me.brarania.destroythecore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.UUID;

import me.brarania.destroythecore.commands.DestroyTheCoreCommand;
import me.brarania.destroythecore.listeners.CoreBreakEvent;
import me.brarania.destroythecore.utils.ChatUtils;
import me.brarania.destroythecore.utils.CoreUtils;
import me.brarania.destroythecore.utils.PlaceholderUtils;
import me.brarania.destroythecore.utils.SchedulerUtils;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. Holds the state shared by the command, listener and utility classes: loaded
 * data files, per-player core points, accepted materials, delayed task ids and scheduler timers.
 */
public class DestroyTheCore extends JavaPlugin implements Listener {

    /**
     * Built at field initialisation with this plugin, so it can be used before onEnable runs.
     */
    private ChatUtils chat = new ChatUtils(this);

    private HashMap<UUID, Integer> corePoints = new HashMap<>();

    private ArrayList<String> coreMaterials = new ArrayList<>();

    private File coresFile, winsFile, scheduleFile;

    private FileConfiguration coresConfig, winsConfig, scheduleConfig;

    private HashSet<Integer> tasks = new HashSet<>();

    private HashMap<String, Timer> timers = new HashMap<>();

    private CoreUtils coreUtils;

    private SchedulerUtils schedulerUtils;

    /**
     * Order matters: the config is loaded before the materials read from it, and both utility
     * objects exist before the command executor is built, because its constructor copies them.
     */
    @Override
    public void onEnable() {
        //Loads the config and the data files
        loadConfig();
        //Loads a list of accepted core type materials from the config
        loadCoreMaterials();
        //initialises the core utils class
        coreUtils = new CoreUtils(this);
        //initialises the scheduler utils class
        schedulerUtils = new SchedulerUtils(this);
        //Attempts to load any scheduled core using the SchedulerUtils class
        schedulerUtils.loadScheduledCores();
        //Registers the core break event
        new CoreBreakEvent(this);
        //Loads any placeholders if PlaceholderAPI is found
        loadPlaceholders();
        //Registers the command class
        getCommand("dtc").setExecutor(new DestroyTheCoreCommand(this));
        //Logs a startup message to the console
        chat.sendConsoleMessage("&aDTC by Halvern has enabled.");
    }

    /**
     * Cores are stopped before the cores file is saved, so whatever stopAllCores changes in
     * coresConfig is written to disk.
     */
    @Override
    public void onDisable() {
        //Stops all the running cores
        coreUtils.stopAllCores();
        //Saves the cores file
        coreUtils.saveCoresFile();
        //Reloads the cores file
        coreUtils.reloadCoresFile();
        //Stops the scheduler timers
        schedulerUtils.stopAllTimers();
        //Logs a shutdown message to the console
        chat.sendConsoleMessage("&cDTC by Halvern has disabled");
    }

    /**
     * Each data file is copied from the plugin jar only when absent, so existing data is kept. The
     * loaded configurations live in memory and reach disk only through an explicit save.
     */
    public void loadConfig() {
        //Copies the default config
        getConfig().options().copyDefaults(true);
        //Saves the default config
        saveDefaultConfig();

        //Creates and loads the cores file
        coresFile = new File(getDataFolder(), "cores.yml");
        if (!coresFile.exists()) {
            saveResource("cores.yml", false);
        }
        coresConfig = YamlConfiguration.loadConfiguration(coresFile);

        //Creates and loads the wins file
        winsFile = new File(getDataFolder(), "wins.yml");
        if (!winsFile.exists()) {
            saveResource("wins.yml", false);
        }
        winsConfig = YamlConfiguration.loadConfiguration(winsFile);

        //Creates and loads the schedule file
        scheduleFile = new File(getDataFolder(), "schedule.yml");
        if (!scheduleFile.exists()) {
            saveResource("schedule.yml", false);
        }
        scheduleConfig = YamlConfiguration.loadConfiguration(scheduleFile);
    }

    /**
     * Placeholders are registered, and the console command is dispatched, only when PlaceholderAPI
     * is loaded.
     */
    public void loadPlaceholders() {
        PluginManager plugins = this.getServer().getPluginManager();
        if (plugins.getPlugin("PlaceholderAPI") == null) {
            chat.sendConsoleMessage("&cPlaceholderAPI not found, placeholders will not register.");
        }else {
            new PlaceholderUtils(this).register();
            chat.sendConsoleMessage("&aPlaceholderAPI found, placeholders will register.");
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "hd reload");
        }
    }

    /**
     * Appends without clearing. The entries are compared as text against Material names in the
     * create command.
     */
    public void loadCoreMaterials() {
        //Adds all the materials in the config to the list
        coreMaterials.addAll(getConfig().getStringList("materials"));
    }

    public ChatUtils getChat() {
        return chat;
    }

    /**
     * Returns the live map rather than a copy, so callers change points through it.
     */
    public HashMap<UUID, Integer> getCorePoints() { return corePoints; }

    public CoreUtils getCoreUtils() {
        return coreUtils;
    }

    public SchedulerUtils getSchedulerUtils() {
        return schedulerUtils;
    }

    public File getCoresFile() {
        return coresFile;
    }

    public FileConfiguration getCoresConfig() {
        return coresConfig;
    }

    public File getWinsFile() {
        return winsFile;
    }

    public FileConfiguration getWinsConfig() {
        return winsConfig;
    }

    public File getScheduleFile() {
        return scheduleFile;
    }

    public FileConfiguration getScheduleConfig() {
        return scheduleConfig;
    }

    public ArrayList<String> getCoreMaterials() {
        return coreMaterials;
    }

    /**
     * Ids of delayed Bukkit tasks, such as the automatic stop that the start command schedules.
     */
    public HashSet<Integer> getTasks() {
        return tasks;
    }

    public HashMap<String, Timer> getTimers() {
        return timers;
    }
}
