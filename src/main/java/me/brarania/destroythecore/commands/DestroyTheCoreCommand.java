package me.brarania.destroythecore.commands;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import me.brarania.destroythecore.DestroyTheCore;
import me.brarania.destroythecore.utils.ChatUtils;
import me.brarania.destroythecore.utils.CoreUtils;
import me.brarania.destroythecore.utils.SchedulerUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles the dtc command and its subcommands. help, reload and start work from any sender; every
 * other subcommand is refused unless the sender is a player.
 */
public class DestroyTheCoreCommand implements CommandExecutor {
    private DestroyTheCore instance;

    private ChatUtils chat;

    private CoreUtils coreUtils;

    private SchedulerUtils schedulerUtils;

    private FileConfiguration coresConfig;

    /**
     * References are copied from the plugin once, so the plugin must have created its utility
     * objects before this constructor runs. If the plugin later replaces its cores configuration
     * object, this class keeps using the one held here.
     */
    public DestroyTheCoreCommand(DestroyTheCore instance) {
        this.instance = instance;
        this.chat = instance.getChat();
        this.coreUtils = instance.getCoreUtils();
        this.schedulerUtils = instance.getSchedulerUtils();
        this.coresConfig = instance.getCoresConfig();
    }

    /**
     * The empty-argument case is handled first, so every branch below can read args[0]. Returning
     * false also makes Bukkit show the usage text declared for the command, on top of any message
     * sent here.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        //Shows help information
        if (args.length == 0 || (args.length == 1 && args[0].equalsIgnoreCase("help"))) {
            //Check user has permission
            if (!sender.hasPermission("dtc.help")) {
                chat.sendMessage(sender, chat.getMessage("no-permission"));
                return false;
            }
            //Sends list of available commands to sender
            chat.sendList(sender, instance.getConfig().getStringList("help"));
            return true;
        }

        //Reloads the plugin config files
        if (args[0].equalsIgnoreCase("reload")) {
            //Check user has permission
            if (!sender.hasPermission("dtc.reload")) {
                chat.sendMessage(sender, chat.getMessage("no-permission"));
                return false;
            }
            //Reloads the cores file
            coreUtils.reloadCoresFile();
            //Saves the config file
            instance.saveDefaultConfig();
            //Reloads the config file
            instance.reloadConfig();
            //Sends the success message
            chat.sendMessage(sender, chat.getMessage("reload"));
            return true;
        }

        //Starts an admin specified core
        if (args[0].equalsIgnoreCase("start")) {
            //Check user has permission
            if (!sender.hasPermission("dtc.start")) {
                chat.sendMessage(sender, chat.getMessage("no-permission"));
                return false;
            }
            //Checks if the size is not 2
            if (args.length != 2) {
                chat.sendMessage(sender, chat.getMessage("start-usage"));
                return false;
            }
            // The name is lower-cased before lookup, so start only finds a core whose key is
            // stored in lower case.
            String coreName = args[1].toLowerCase();
            //Checks if the core exists
            if (coreUtils.isCore(sender, coreName)) {
                //checks if the core is already running
                if (coresConfig.getBoolean("cores." + coreName + ".running")) {
                    chat.sendMessage(sender, chat.getMessage("core-already-running").replace("%CORE%", coreName));
                    return false; //Return if the core is already running
                }
                //checks if another core is running
                //gets the core section of the cores config file
                ConfigurationSection cores = coresConfig.getConfigurationSection("cores");
                //checks all the keys in the core section to see if a core is currently running
                for (String core : cores.getKeys(false)) {
                    //if the core key is set to true, return
                    if (coresConfig.get("cores." + core + ".running").equals(true)) {
                        // Only one core may run at a time, so any other core marked running blocks
                        // the start. Every core entry needs a running key, because the stored
                        // value is dereferenced.
                        chat.sendMessage(sender, chat.getMessage("core-another-running"));
                        return false; //Return if another core is running
                    }
                }
                //Sets the specified core to running
                coreUtils.startCore(coreName);

                //Broadcasts a start message
                for (String startSuccess : instance.getConfig().getStringList("start-success")) {
                    // Each configured line is broadcast separately, with %CORE% replaced in each.
                    chat.sendBroadcast(startSuccess.replace("%CORE%", coreName));
                }


                //Sets the core to inactive after a set time
                BukkitTask task = new BukkitRunnable() {
                    // Runs once, 24000 ticks after the start, which at 20 ticks per second is 1200
                    // seconds, or 20 minutes. The running flag is checked again because the core
                    // may already have been stopped or destroyed by then.
                    @Override
                    public void run() {

                        //Checks if the core is still running
                        if(coresConfig.getBoolean("cores." + coreName + ".running")) {

                            //stops the core
                            coreUtils.stopCore(coreName);

                            //Gets the prefix message
                            String prefix = instance.getConfig().getString("prefix");

                            //Broadcasts a core inactive stop message
                            chat.sendBroadcast(prefix + instance.getConfig().getString("core-inactive-stop").replace("%CORE%", coreName));
                        }
                    }
                }.runTaskLater(instance, 24000L); //The time before the core is deactivated, in ticks
                //Adds the bukkit task id to the task hashset
                instance.getTasks().add(task.getTaskId());
            }
            //Returns so the code doesnt run below
            return true;
        }

        // Every subcommand below needs a player. The later info and top branches test sender, but
        // by then it is always a player.
        if (!(sender instanceof Player)) {
            chat.sendMessage(sender, chat.getMessage("must-be-player"));
            return false;
        }

        //Converts the command sender into a player
        Player p = (Player) sender;

        //Creates a new core
        if (args[0].equalsIgnoreCase("create")) {
            //Check user has permission
            if (!p.hasPermission("dtc.create")) {
                chat.sendMessage(p, chat.getMessage("no-permission"));
                return false;
            }
            //if the size doesn't equal 3 as the args take up 3 spaces.
            if (args.length != 3) {
                chat.sendMessage(p, chat.getMessage("create-usage"));
                return false;
            }
            //Gets the block the player is targeting
            Block targetBlock = p.getTargetBlock((Set<Material>) null, 20);

            //Checks if the targeted block exists
            if (targetBlock == null || targetBlock.getType() == Material.AIR) {
                // A null transparent set makes only air see-through, and 20 is the reach in
                // blocks. With nothing solid in range the returned block is air, which is rejected
                // here.
                chat.sendMessage(p, chat.getMessage("create-block-doesnt-exist"));
                return false; //Returns as the block doesn't exist
            }

            //sets the second argument to the core name
            String coreName = args[1];

            //Checks if the cores config is not empty and getCores is not null and if the core name is in the getCores section.
            if (!coresConfig.getKeys(false).isEmpty() && coreUtils.getCores() != null && coreUtils.getCores().contains(coreName)) {
                // Core names must be unique; the check is skipped when the cores file has no keys
                // at all.
                chat.sendMessage(p, chat.getMessage("create-core-exists").replace("%CORE%", coreName));
                return false; //Returns as the core name already exists
            }

            //Checks if the list of core materials contains the target block type
            if (!instance.getCoreMaterials().contains(targetBlock.getType().toString())) {
                // Only materials listed under materials in the config can become cores.
                chat.sendMessage(p, chat.getMessage("create-invalid-material").replace("%MATERIAL%", targetBlock.getType().toString()));
                return false; //Returns if the material at the location isn't valid
            }

            //Sets the location string in the format "world, x, y, z"
            String location = targetBlock.getWorld().getName() + ", " + targetBlock.getLocation().getBlockX() + ", " + targetBlock.getLocation().getBlockY() + ", " + targetBlock.getLocation().getBlockZ();

            //gets the core section of the cores config file
            ConfigurationSection cores = coresConfig.getConfigurationSection("cores");

            //Checks if the cores section is not null
            if (cores != null) {

                //checks all the keys in the core section
                for (String core : cores.getKeys(false)) {
                    //Checks if the location string is the same as the location input, this stops you getting the same location
                    if (coresConfig.get("cores." + core + ".location").equals(location)) {
                        // Two cores cannot share a block. The stored string has the form "world,
                        // x, y, z", for example "world, 10, 64, -5". The tp subcommand splits it
                        // on ", " and lands 3 blocks above, here at (10.0, 67.0, -5.0), so both
                        // sides must keep this format. Every existing core needs a location key,
                        // since its value is dereferenced.
                        chat.sendMessage(p, chat.getMessage("create-location-exists"));
                        return false; //returns to prevent the code running below
                    }
                }
            }

            //Checks if the life arg is not a valid number or is 0
            if (!args[2].matches("\\d+") || args[2].equals("0")) {
                // Digits only, so signs and decimals are refused. A value above 2147483647 still
                // matches the pattern and makes parseInt throw a NumberFormatException.
                chat.sendMessage(p, chat.getMessage("create-invalid-life"));
                return false; //Returns if the life is not a number or 0
            }

            //parses the life argument
            int life = Integer.parseInt(args[2]);

            //adds the core to the cores config
            coreUtils.addCore(coreName, p, life);

            //sends the create command success message to the player
            chat.sendMessage(p, chat.getMessage("create-success").replace("%CORE%", coreName).replace("%LOCATION%", location).replace("%LIFE%", String.valueOf(life)));
            return true; //Returns as the code to create the core has ran
        }

        //Removes an admin specified core
        if (args[0].equalsIgnoreCase("remove")) {
            //Check user has permission
            if (!p.hasPermission("dtc.remove")) {
                chat.sendMessage(p, chat.getMessage("no-permission"));
                return false;
            }
            //if the size doesn't equal 2 as the args take up 2 spaces.
            if (args.length != 2) {
                chat.sendMessage(p, chat.getMessage("remove-usage"));
                return false;
            }

            //sets the second argument to the core name
            String coreName = args[1];

            //checks if the core exists
            if (coresConfig.get("cores." + coreName) == null) {
                // Existence is checked on the raw config path here, not through isCore. The
                // removal below also drops the core's schedule entry through schedulerUtils.
                chat.sendMessage(p, chat.getMessage("core-doesnt-exist").replace("%CORE%", coreName));
                return false; //Returns if the core doesnt exist
            }
            //Removes the core using the core utils method
            coreUtils.removeCore(coreName);
            //Removes the scheduled core (if there is one)
            schedulerUtils.removeScheduledCore(coreName);
            //sends the remove command success message to the player
            chat.sendMessage(p, chat.getMessage("remove-success").replace("%CORE%", coreName));
            return true; //Return as the code has ran
        }

        //Lists all the cores
        if (args[0].equalsIgnoreCase("list")) {
            //Check user has permission
            if (!p.hasPermission("dtc.list")) {
                chat.sendMessage(p, chat.getMessage("no-permission"));
                return false;
            }

            //Gets the core section
            ConfigurationSection cores = coresConfig.getConfigurationSection("cores");

            //Checks if there are no cores
            if (cores == null || cores.getKeys(false).size() == 0) {
                chat.sendMessage(p, chat.getMessage("core-none-exist"));
                return false; //Return as there are no cores to list
            }
            //Gets the list of cores
            List<String> coresMessage = coreUtils.getCoresMessage();

            // The cores section can have keys while the built message list is still null, so this
            // second check is needed.
            if (coresMessage == null) {
                chat.sendMessage(p, chat.getMessage("core-none-exist"));
                return false; //Return as there are no cores to list
            }
            //Adds the list of cores to the message
            for (String line : instance.getConfig().getStringList("list-success")) {
                // %VALUES% becomes the entries joined by newlines, so one configured line can
                // expand into several chat lines.
                chat.sendMessageWithoutPrefix(p, line.replace("%VALUES%", String.join("\n", coresMessage)));
            }
            return true; //Return as the code has successfully ran
        }

        //Displays the info of a specified core, including who has the most points
        if (args[0].equalsIgnoreCase("info")) {
            //Check user has permission
            if (!sender.hasPermission("dtc.info")) {
                chat.sendMessage(p, chat.getMessage("no-permission"));
                return false;
            }
            //if the size doesn't equal 2 as the args take up 2 spaces.
            if (args.length != 2) {
                chat.sendMessage(p, chat.getMessage("info-usage"));
                return false;
            }
            String coreName = args[1];
            //checks the core exists
            if (coreUtils.isCore(p, coreName)) {

                // Top points are fetched only while the core runs. If the top list is empty, N/A
                // replaces it whether or not the core is running.
                String statusString = "";
                List<String> playerNames;

                //Checks if the core is running
                if (coresConfig.getBoolean("cores." + coreName + ".running")) {
                    //displays ✔ for active
                    statusString = "&a✔ Active";
                    //gets the top players
                    playerNames = coreUtils.getCoreTopPoints(coreName);
                } else {
                    //Shows ✘ for inactive if the core isn't running
                    statusString = "&c✘ InActive";
                    //Shows N/A as the core isn't running
                    playerNames = Collections.singletonList("&7N/A");
                }
                //Checks if there are no top players
                if (coreUtils.getCoreTopPoints(coreName).isEmpty()) {
                    //sets the player names to be N/A
                    playerNames = Collections.singletonList("&7N/A");
                }
                //gets the core life
                int maxLife = coresConfig.getInt("cores." + coreName + ".life");

                //Sends the core info message
                for (String infoSuccess : instance.getConfig().getStringList("info-success")) {
                    // %LIFE% is the configured maximum life, not the life remaining, and
                    // %LOCATION% is the stored "world, x, y, z" string.
                    chat.sendMessageWithoutPrefix(p, infoSuccess.replace("%CORE%", coreName).replace("%STATUS%", statusString)
                            .replace("%LOCATION%", coresConfig.getString("cores." + coreName + ".location"))
                            .replace("%VALUES%", String.join("\n", playerNames))
                            .replace("%LIFE%", String.valueOf(maxLife)));
                }
            }
            return true; //Return as the code has successfully ran
        }

        //Stops a core from running
        if (args[0].equalsIgnoreCase("stop")) {
            //Check user has permission
            if (!p.hasPermission("dtc.stop")) {
                chat.sendMessage(p, chat.getMessage("no-permission"));
                return false;
            }
            //gets the core section
            ConfigurationSection cores = coresConfig.getConfigurationSection("cores");
            //Checks if there are no cores
            if (cores == null || cores.getKeys(false).size() == 0) {
                // The empty check runs before the argument count, so with no cores the usage
                // message is never reached.
                chat.sendMessage(p, chat.getMessage("core-none-exist"));
                return false; //Return as there are no cores
            }
            //Checks if the args size is not equal to 2
            if (args.length != 2) {
                chat.sendMessage(p, chat.getMessage("stop-usage"));
                return false; //Returns as the args size isn't 2
            }
            String coreName = args[1];

            //Checks if the core exists
            if (coreUtils.isCore(p, coreName)) {
                //Checks the active boolean in the config
                if (!coresConfig.getBoolean("cores." + coreName + ".running")) {
                    chat.sendMessage(p, chat.getMessage("core-not-running").replace("%CORE%", coreName));
                    return false; //return as the core isn't running
                }

                // Stops the core, then broadcasts with the prefix message prepended and %PLAYER%
                // set to whoever stopped it.
                coreUtils.stopCore(coreName);

                //Sends a core stopped message
                chat.sendBroadcast(chat.getMessage("prefix") + chat.getMessage("stop-success").replace("%PLAYER%", p.getName()).replace("%CORE%", coreName));
            }
            return true; //Return as the code has successfully ran
        }

        //Gets the cores win results
        if (args[0].equalsIgnoreCase("top")) {
            //Checks if the user has permission
            if (!sender.hasPermission("dtc.top")) {
                chat.sendMessage(p, chat.getMessage("no-permission"));
                return false; //Return as the user doesnt have permission
            }

            //Gets the wins file
            FileConfiguration winsConfig = instance.getWinsConfig();
            //Gets the wins section
            ConfigurationSection wins = winsConfig.getConfigurationSection("wins");
            //Checks if the wins are null
            if (wins == null) {
                // Only a missing wins section ends here; an empty section goes on to the results
                // list.
                chat.sendMessage(sender, instance.getConfig().getString("top.no-results"));
                return false; //Return as the wins are null
            }
            //Gets the list of win results
            List<String> totalWinsMessage = coreUtils.getCoreWinResults();

            //Sends the win results to the user
            for (String result : instance.getConfig().getStringList("top.results")) {
                // Sent colourised without the chat prefix; %VALUES% expands to one line per
                // result.
                sender.sendMessage(chat.colorize(result.replace("%VALUES%", String.join("\n", totalWinsMessage))));
            }
            return true; //Return as the code has successfully ran
        }

        //Teleports a player to the specified core location
        if (args[0].equalsIgnoreCase("tp")) {
            //Check user has permission
            if (!p.hasPermission("dtc.tp")) {
                chat.sendMessage(p, chat.getMessage("no-permission"));
                return false;
            }
            //if the size doesn't equal 2 as the args take up 2 spaces.
            if (args.length != 2) {
                chat.sendMessage(p, chat.getMessage("tp-usage"));
                return false;
            }
            //Gets the core name
            String coreName = args[1];

            //checks the core exists
            if (coreUtils.isCore(p, coreName)) {
                //splits the location string to get an array of the location
                String[] location = coresConfig.getString("cores." + coreName + ".location").split(", ");
                //creates a new location
                Location coreLocation = new Location(Bukkit.getWorld(location[0]), Double.parseDouble(location[1]), Double.parseDouble(location[2]) + 3, Double.parseDouble(location[3]));
                //teleports the player
                p.teleport(coreLocation);
                //Sends the player a success msg
                chat.sendMessage(p, chat.getMessage("tp-success").replace("%CORE%", coreName));
            }
            return true; //return as the code has successfully ran
        }

        //Sets the max core life for a core
        if (args[0].equalsIgnoreCase("setmaxlife")) {
            //Check user has permission
            if (!p.hasPermission("dtc.setmaxlife")) {
                chat.sendMessage(p, chat.getMessage("no-permission"));
                return false;
            }
            //if the size doesn't equal 3 as the args take up 3 spaces.
            if (args.length != 3) {
                chat.sendMessage(p, chat.getMessage("set-max-life-usage"));
                return false;
            }
            //gets the core name
            String coreName = args[1];

            //checks the core exists
            if (coreUtils.isCore(p, coreName)) {
                //Checks if the life arg is not a valid number or is 0
                if (!args[2].matches("\\d+") || args[2].equals("0")) {
                    // Same rule as create: digits only and not "0".
                    chat.sendMessage(p, chat.getMessage("set-max-life-invalid-life"));
                    return false; //Returns if the life is not a number or 0
                }
                //Checks if the core is active so that the max life cant be changed while its running
                if(coresConfig.getBoolean("cores." + coreName + ".running")) {
                    // The maximum life can only change while the core is stopped.
                    chat.sendMessage(p, chat.getMessage("set-max-life-core-is-active").replace("%CORE%", coreName));
                    return false; //Return as the core is running
                }

                //Parses the life value
                int life = Integer.parseInt(args[2]);
                //Sets the maxLife
                coresConfig.set("cores." + coreName + ".life", life);

                //Saves the cores file
                coreUtils.saveCoresFile();
                //Sends a message to the player
                chat.sendMessage(p, chat.getMessage("set-max-life-success").replace("%CORE%", coreName).replace("%LIFE%", String.valueOf(life)));
            }
            return true; //return as the code has successfully ran
        }

        //Adds a new core schedule
        if (args[0].equalsIgnoreCase("schedule")) {
            //Check user has permission
            if (!p.hasPermission("dtc.schedule")) {
                chat.sendMessage(p, chat.getMessage("no-permission"));
                return false;
            }
            //if the size doesn't equal 3 as the args take up 3 spaces.
            if (args.length != 3) {
                //Gets the time zone for the config
                ZoneId timeZone = ZoneId.of(instance.getConfig().getString("schedule-timezone"));
                //Gets the current time zone date / time
                ZonedDateTime timeZoneNow = ZonedDateTime.ofInstant(Instant.now(), timeZone);
                //Formats the current time zone date / time
                String currentTime = timeZoneNow.format(DateTimeFormatter.ofPattern("h:mma"));

                //Sends the schedule usage message
                for (String scheduleUsage : instance.getConfig().getStringList("schedule-usage")) {
                    // The usage text shows the current time in the configured zone, using pattern
                    // h:mma, for example "3:07PM". ZoneId.of throws if schedule-timezone is not a
                    // valid zone id.
                    chat.sendMessageWithoutPrefix(p, scheduleUsage.replace("%CURRENT_TIME%", currentTime));
                }
                return false; //Return as the arg length is not 3
            }

            //Gets the core name
            String coreName = args[1];

            //Checks if the core exists
            if (coreUtils.isCore(p, coreName)) {
                //Checks if the args[2] doesnt contain a :
                if (!args[2].contains(":")) {
                    // The time must look like "7:30pm": a colon plus am or pm in any letter case.
                    chat.sendMessage(p, chat.getMessage("schedule-invalid-time"));
                    return false; //Return as the time is invalid
                }
                //Checks if the args dont contain am or pm
                if (!args[2].toLowerCase().contains("am") && !args[2].toLowerCase().contains("pm")) {
                    chat.sendMessage(p, chat.getMessage("schedule-invalid-time"));
                    return false; //return as the time is invalid
                }

                //Splits the time
                String[] time = args[2].split(":");

                //Checks if the time has more than 2 parts
                if (time.length > 2) {
                    //sends the invalid time message
                    chat.sendMessage(p, chat.getMessage("schedule-invalid-time"));
                    //returns as its invalid
                    return false;
                }

                //Gets the hour time
                String hour = time[0];
                //Gets the minute time, replaces am and pm so we can check if it is a valid number without am or pm
                String minute = time[1].toLowerCase().replace("pm", "").replace("am", "");
                //Gets the day or night time value
                String dayOrNight = time[1].substring(2);

                //Checks if the hour or minute are not numbers
                if (!hour.matches("\\d+") || !minute.matches("\\d+")) {
                    //Sends the invalid time message
                    chat.sendMessage(p, chat.getMessage("schedule-invalid-time"));
                    //Returns as its invalid
                    return false;
                }

                //Checks if the hour > 12 or hour < 0
                if (Integer.parseInt(hour) > 12 || Integer.parseInt(hour) < 0) {
                    // Hour and minute are digit strings at this point. "7:30pm" gives hour "7",
                    // minute "30" and suffix "pm". The suffix is everything after the first two
                    // characters of the minute part, so it comes out right only with two-digit
                    // minutes. Hours 0 to 12 are accepted.
                    chat.sendMessage(p, chat.getMessage("schedule-invalid-hour"));
                    return false; //return as its invalid
                }

                //Checks if the minute > 59 or minute is less than 0
                if (Double.parseDouble(minute) > 59 || Double.parseDouble(minute) < 0) {
                    // Minutes 0 to 59 are accepted.
                    chat.sendMessage(p, chat.getMessage("schedule-invalid-minute"));
                    return false; //return as its invalid
                }

                // The time is passed exactly as typed, suffix included, for example "7:30pm". The
                // schedule file is then saved and reloaded.
                schedulerUtils.scheduleCore(coreName, args[2]);

                //Saves the schedule file
                schedulerUtils.saveScheduleFile();
                //Reloads the schedule file
                schedulerUtils.reloadScheduleFile();

                //Sends the user a success message
                chat.sendMessage(p, chat.getMessage("schedule-success").replace("%CORE%", coreName).replace("%TIME%", hour + ":" + minute + dayOrNight));
            }
            return true; //return as the code has successfully ran
        }

        //Gets a list of core schedules
        if (args[0].equalsIgnoreCase("listschedule")) {
            //Check user has permission
            if (!p.hasPermission("dtc.listschedule")) {
                chat.sendMessage(p, chat.getMessage("no-permission"));
                return false;
            }

            //Gets the list of scheduled cores
            List<String> scheduledCoreTime = schedulerUtils.getScheduleCoreMessage();
            //Checks if scheduledCoreTime is null or empty
            if (scheduledCoreTime == null || scheduledCoreTime.size() == 0) {
                // A null list and an empty list both mean nothing is scheduled.
                chat.sendMessage(p, chat.getMessage("list-schedule-none"));
                return false; //return as there aren't any scheduled cores
            }

            //Gets the time zone for the config
            ZoneId timeZone = ZoneId.of(instance.getConfig().getString("schedule-timezone"));
            //Gets the current time zone date / time
            ZonedDateTime timeZoneNow = ZonedDateTime.ofInstant(Instant.now(), timeZone);
            //Formats the current time zone date / time
            String currentTime = timeZoneNow.format(DateTimeFormatter.ofPattern("h:mma"));
            //Loops through the list of scheduled cores and sends them to the user
            for (String scheduleListSuccess : instance.getConfig().getStringList("list-schedule-success")) {
                //Gets the list of core times
                String list = String.join("\n", scheduledCoreTime);
                // The list is rebuilt for every configured line. %CURRENT_TIME% uses the
                // configured zone in h:mma form.
                sender.sendMessage(chat.colorize(scheduleListSuccess.replace("%VALUES%", list).replace("%CURRENT_TIME%", currentTime)));
            }
            return true; //return as the code has successfully ran
        }

        //Displays the time until the next core
        if (args[0].equalsIgnoreCase("next")) {
            //Check user has permission
            if (!p.hasPermission("dtc.next")) {
                chat.sendMessage(p, chat.getMessage("no-permission"));
                return false;
            }

            //Gets the core section
            ConfigurationSection cores = coresConfig.getConfigurationSection("cores");
            //Checks if cores are null or no cores exist
            if (cores == null || cores.getKeys(false).size() == 0) {
                //Sends a core none exist message to the user
                chat.sendMessage(p, chat.getMessage("core-none-exist"));
                //return as there are no cores
                return false;
            }

            if ((schedulerUtils.getClosestCoreDate() == null) || schedulerUtils.getClosestCoreDate().getValue() == null) {
                // A missing closest entry, or one with no value, means nothing is scheduled.
                // Otherwise the value supplies the core name for %CORE%.
                chat.sendMessage(p, chat.getMessage("list-schedule-none"));
                return false;
            }

            //Sends the closest scheduled core and the time until it starts
            chat.sendMessage(p, chat.getMessage("next-success").replace("%CORE%", schedulerUtils.getClosestCoreDate().getValue()).replace("%TIME%", schedulerUtils.getTimeUntilNextCore()));
            return true; //return as the code has successfully ran
        }
        // An unknown subcommand ends here and returns true without sending any message.
        return true;
    }
}
