/*
 * Keeps a daily schedule of core starts as time-to-core-name entries under "schedule.daily" in a
 * YAML config and runs them with java.util.Timer objects. scheduleCore records an entry if it is
 * absent, works out the next occurrence in the configured time zone and arms a timer. When that
 * timer fires, its task moves to the server main thread, starts the core, broadcasts, and
 * schedules the same core again. Timers live in the plugin's shared map under "<coreName>
 * <random>" keys, which removeScheduledCore matches by prefix. The query methods sort times as
 * "hh:mma" and compute the nearest upcoming start and a countdown.
 */
package me.brarania.destroythecore.utils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import me.brarania.destroythecore.DestroyTheCore;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class SchedulerUtils {
    private DestroyTheCore instance;

    private File scheduleFile;
    private FileConfiguration scheduleConfig;

    public SchedulerUtils(DestroyTheCore instance) {
        this.instance = instance;

        this.scheduleFile = instance.getScheduleFile();
        this.scheduleConfig = instance.getScheduleConfig();
    }

    /**
     * Returns before cancelling any timer when no daily entries exist; otherwise it cancels the
     * core's timers and deletes every entry whose value is this name, saving and reloading after
     * each deletion.
     */
    public void removeScheduledCore(String coreName) {
        ConfigurationSection section = scheduleConfig.getConfigurationSection("schedule.daily");

        if (section == null || section.getKeys(false).size() == 0) return;

        // Keys are gathered first so the map is not changed while its key set is being iterated,
        // which would throw ConcurrentModificationException.
        ArrayList<String> toRemove = new ArrayList<>();

        // Timer keys are "<coreName> <random>"
        for (String core : instance.getTimers().keySet())
            if (core.startsWith(coreName + " ")) toRemove.add(core);

        if (toRemove.size() != 0) {
            for (String s : toRemove) {
                instance.getTimers().get(s).cancel();
                instance.getTimers().remove(s);
            }
        }

        for (String key : section.getKeys(false)) {
            if (section.getString(key).equals(coreName)) {
                section.set(key, null);
                saveScheduleFile();
                reloadScheduleFile();
            }
        }
    }

    /**
     * Arms one timer per stored entry; scheduleCore leaves these entries as they are because they
     * are already set.
     */
    public void loadScheduledCores() {
        ConfigurationSection schedule = scheduleConfig.getConfigurationSection("schedule.daily");

        if (schedule == null || schedule.getKeys(false).size() == 0) return;

        for (String time : schedule.getKeys(false))
            scheduleCore(schedule.getString(time), time);
    }

    /**
     * The time is "h:mm" with an am/pm suffix on the minute part: "9:30pm" splits into "9" and
     * "30pm", becomes hour 21 and minute 30; "12:15am" becomes hour 0; "12:00pm" stays 12.
     */
    public void scheduleCore(String coreName, String time) {
        // Only fills a missing key, so re-arming from the timer task or from loadScheduledCores
        // never overwrites a name; this changes scheduleConfig in memory only.
        if (scheduleConfig.get("schedule.daily." + time) == null)
            scheduleConfig.set("schedule.daily." + time, coreName);

        Timer timer = new Timer();

        String[] coreTime = time.split(":");

        String hour = coreTime[0], minute = coreTime[1];

        if (minute.toLowerCase().contains("pm") && !hour.equals("12"))
            hour = String.valueOf(Integer.parseInt(hour) + 12);

        if (minute.toLowerCase().contains("am") && hour.equals("12"))
            hour = String.valueOf(0);

        int minuteOfHour = Integer.parseInt(minute.toLowerCase().replace("am", "").replace("pm", ""));

        // "schedule-timezone" must be a valid zone ID, or ZoneId.of throws and no timer is armed.
        ZoneId timeZone = ZoneId.of(instance.getConfig().getString("schedule-timezone"));
        ZonedDateTime timeZoneNow = ZonedDateTime.ofInstant(Instant.now(), timeZone);

        LocalDateTime coreStart = LocalDateTime.of(timeZoneNow.toLocalDate(),
                LocalTime.of(Integer.parseInt(hour), minuteOfHour));

        ZonedDateTime timeZoneDate = ZonedDateTime.of(coreStart, timeZone);

        Date date = Date.from(timeZoneDate.toInstant());

        // A start already past today moves forward 24 hours: at 22:00, an entry for 21:30 fires at
        // 21:30 tomorrow.
        if (timeZoneDate.isBefore(timeZoneNow)
                && timeZoneDate.getDayOfMonth() == timeZoneNow.getDayOfMonth())
            date = Date.from(timeZoneDate.toInstant().plusSeconds(86400));


        // Timer.schedule runs a task whose date is already past right away.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer's own thread only hands the start to the server's main thread
                Bukkit.getScheduler().runTask(instance, () -> {
                    instance.getCoreUtils().startCore(coreName);

                    for (String str : instance.getConfig().getStringList("start-success")) instance.getChat().sendBroadcast(str.replace("%CORE%", coreName));

                    // By now the start minute has passed, so the recomputed date falls on the next
                    // day; each firing adds a new timer and map entry.
                    scheduleCore(coreName, time);
                });
            }
        }, date);

        // The random suffix keeps keys distinct, so one core can hold several timers.
        instance.getTimers().put(coreName + " " + Math.random(), timer);
    }

    /**
     * Cancels the timers but leaves their entries in the map.
     */
    public void stopAllTimers() {
        HashMap<String, Timer> timers = instance.getTimers();
        for (Timer timer : timers.values()) timer.cancel();
    }

    /**
     * Returns the time keys in clock order, or null when there are none; a pair that fails to
     * parse compares as equal and keeps its relative order.
     */
    public List<String> getScheduledCores() {

        ConfigurationSection section = scheduleConfig.getConfigurationSection("schedule.daily");

        if (section == null || section.getKeys(false).size() == 0) return null;

        List<String> cores = new ArrayList<>(section.getKeys(false));

        cores.sort((o1, o2) -> {
            try {
                return new SimpleDateFormat("hh:mma").parse(o1).compareTo(new SimpleDateFormat("hh:mma").parse(o2));
            } catch (ParseException e) {
                return 0;
            }
        });

        return cores;
    }

    /**
     * Names follow the sorted order of getScheduledCores, so index i pairs with the i-th time;
     * null when there are no entries.
     */
    public List<String> getScheduleCoreName() {
        ConfigurationSection section = scheduleConfig.getConfigurationSection("schedule.daily");

        if (section == null || section.getKeys(false).size() == 0) return null;

        List<String> coreNames = new ArrayList<>();

        for (String time : getScheduledCores()) coreNames.add(section.getString(time));

        return coreNames;
    }

    /**
     * Fills the "list-schedule-values" template with %TIME% and %CORE% for each index of the two
     * sorted lists.
     */
    public List<String> getScheduleCoreMessage() {
        ConfigurationSection section = scheduleConfig.getConfigurationSection("schedule.daily");

        if (section == null || section.getKeys(false).size() == 0) return null;

        List<String> coreTimes = new ArrayList<>();

        for (int i = 0; i < getScheduledCores().size(); i++)
            coreTimes.add(instance.getConfig().getString("list-schedule-values")
                    .replace("%TIME%", getScheduledCores().get(i))
                    .replace("%CORE%", getScheduleCoreName().get(i)));

        return coreTimes;
    }

    /**
     * Maps each entry to its next start date; the TreeMap sorts by date, so firstEntry is the
     * soonest. At 10:00, "9:00am" maps to tomorrow and "6:00pm" to today, so the "6:00pm" core is
     * returned. Two entries with the same date keep the name visited last.
     */
    public Map.Entry<Date, String> getClosestCoreDate() {
        ConfigurationSection section = scheduleConfig.getConfigurationSection("schedule.daily");

        if (section == null || section.getKeys(false).size() == 0) return null;

        TreeMap<Date, String> sortedDates = new TreeMap<>();

        for (String time : section.getKeys(false)) {
            String[] coreTime = time.split(":");

            String hour = coreTime[0], minute = coreTime[1];

            if (minute.toLowerCase().contains("pm") && !hour.equals("12"))
                hour = String.valueOf(Integer.parseInt(hour) + 12);

            if (minute.toLowerCase().contains("am") && hour.equals("12"))
                hour = String.valueOf(0);

            int minuteOfHour = Integer.parseInt(minute.toLowerCase().replace("am", "").replace("pm", ""));

            ZoneId timeZone = ZoneId.of(instance.getConfig().getString("schedule-timezone"));
            ZonedDateTime timeZoneNow = ZonedDateTime.ofInstant(Instant.now(), timeZone);

            LocalDateTime coreStart = LocalDateTime.of(timeZoneNow.toLocalDate(),
                    LocalTime.of(Integer.parseInt(hour), minuteOfHour));

            ZonedDateTime timeZoneDate = ZonedDateTime.of(coreStart, timeZone);

            Date date = Date.from(timeZoneDate.toInstant());

            // Unlike scheduleCore, there is no day-of-month check here.
            if (timeZoneDate.isBefore(timeZoneNow)) date = Date.from(timeZoneDate.toInstant().plusSeconds(86400));

            sortedDates.put(date, section.getString(time));
        }

        return sortedDates.firstEntry();
    }

    /**
     * Each getClosestCoreDate call recomputes dates from the current time. Hours are whole hours,
     * and minutes and seconds are taken modulo 60.
     */
    public String getTimeUntilNextCore() {
        if (getClosestCoreDate() == null || getClosestCoreDate().getKey() == null) return null;
        Date now = new Date();
        Date closestCore = getClosestCoreDate().getKey();

        long hours = ChronoUnit.HOURS.between(now.toInstant(), closestCore.toInstant());

        long minutes = ChronoUnit.MINUTES.between(now.toInstant(), closestCore.toInstant()) % 60;

        long seconds = ChronoUnit.SECONDS.between(now.toInstant(), closestCore.toInstant()) % 60;

        String time = hours + "h, " + minutes + "m, " + seconds + "s";

        if (hours == 1) time = hours + "h, " + minutes + "m, " + seconds + "s";

        // Zero parts are dropped: 0h 5m 0s gives "5m", 0h 0m 42s gives "42s", and 1h 5m 0s stays
        // "1h, 5m, 0s".
        if (hours == 0) time = minutes + "m, " + seconds + "s";

        if (hours == 0 && seconds == 0) time = minutes + "m";

        if (hours == 0 && minutes == 0) time = seconds + "s";

        return time;
    }

    /**
     * Replaces the in-memory values with the file's contents; a read or parse error is only
     * printed.
     */
    public void reloadScheduleFile() {
        try {
            scheduleConfig.load(scheduleFile);
        } catch (IOException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

    public void saveScheduleFile() {
        try {
            // Writes the in-memory config to disk; any exception is printed, not rethrown.
            scheduleConfig.save(scheduleFile);
            YamlConfiguration.loadConfiguration(scheduleFile);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
