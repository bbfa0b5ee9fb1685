/*
 * Drives the DestroyTheCore plug-in end to end: each test starts a Server on a fresh temporary
 * folder, feeds it console lines through run(), then checks the lines in server.log and the YAML
 * files the plug-in writes under plugins/DestroyTheCore. Setup joins alice as an operator and bob
 * without op, puts obsidian at 10, 64, 10 and points alice at it, so alice's create commands
 * target that block and breakTimes hits it. Game time moves only through server.tick, while
 * schedules follow the wall clock in the configured zone. restart() keeps the folder, so saved
 * cores, wins and player names must survive it.
 */
package me.brarania.destroythecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Locale;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the stand-in server loads it: its commands, events and placeholders, and the rules they rest on. */
class DestroyTheCoreTest {
    /**
     * Whole log lines, prefix included, because saw() compares entire entries rather than
     * searching inside them.
     */
    private static final String START = "[broadcast] [DTC] The core alpha has started! Break it to win.";
    private static final String WIN = "[broadcast] [DTC] alice destroyed the core alpha and won!";

    /**
     * JUnit gives each test a new folder, so no test sees another's config or saved data.
     */
    @TempDir
    Path dir;
    private Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir.toFile());
        server.start();
        // Only alice is made operator; bob's lack of permission is what the help and permission
        // test counts on.
        run("join alice", "op alice", "join bob", "setblock 10 64 10 OBSIDIAN", "look alice 10 64 10");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private void run(String... lines) {
        for (String line : lines) server.handle(line);
    }

    /**
     * A message sent as one string holding "\n" is one log entry, which is why the multi-line
     * expectations below embed "\n".
     */
    private boolean saw(String line) {
        return server.log.contains(line);
    }

    private File file(String name) {
        return new File(dir.toFile(), "plugins/DestroyTheCore/" + name);
    }

    /**
     * If from is not in the file, the file stays as it was and the test fails only at its later
     * assertion; the plug-in sees the change only after a reload or restart.
     */
    private void edit(String name, String from, String to) throws Exception {
        Path path = file(name).toPath();
        Files.write(path, new String(Files.readAllBytes(path), "UTF-8").replace(from, to).getBytes("UTF-8"));
    }

    private YamlConfiguration yml(String name) {
        return YamlConfiguration.loadConfiguration(file(name));
    }

    /**
     * Only alice rejoins, yet bob's name stays in usercache.yml, so the plug-in can still name him
     * through an offline player.
     */
    private void restart() throws Exception {
        server.stop();
        server = new Server(dir.toFile());
        server.start();
        run("join alice", "op alice");
    }

    private DestroyTheCore plugin() {
        return (DestroyTheCore) server.getPluginManager().getPlugin("DestroyTheCore");
    }

    private void breakTimes(String player, int times) {
        for (int i = 0; i < times; i++) run("break " + player + " 10 64 10");
    }

    /**
     * For example, at 18:05:40 UTC with 60 this gives "7:05pm"; the seconds are dropped, and the
     * result matches the plug-in only while schedule-timezone stays UTC.
     */
    private static String inUtc(int minutesFromNow) {
        return LocalTime.now(ZoneOffset.UTC).plusMinutes(minutesFromNow).format(DateTimeFormatter.ofPattern("h:mma", Locale.ENGLISH)).toLowerCase();
    }

    // Enable
    @Test
    void enableCopiesTheFilesAndRegistersEverything() {
        for (String name : new String[] {"config.yml", "cores.yml", "wins.yml", "schedule.yml"}) assertTrue(file(name).exists(), name);
        assertTrue(saw("[console] PlaceholderAPI found, placeholders will register."));
        assertTrue(saw("[console] DTC by Halvern has enabled."));
    }

    // Disable
    @Test
    void disableStopsRunningCores() {
        // Stopping the server runs onDisable, which must write running false for the core that was
        // started here.
        run("as alice dtc create alpha 3", "dtc start alpha");
        server.stop();
        assertFalse(yml("cores.yml").getBoolean("cores.alpha.running"));
        assertTrue(saw("[console] DTC by Halvern has disabled"));
    }

    // Help, and permissions
    @Test
    void helpIsForPlayersWithPermission() {
        // The bare "dtc" from alice shows help; all three of bob's commands, including top, are
        // refused, which gives exactly three refusals.
        run("as alice dtc", "as bob dtc help", "as bob dtc start alpha", "as bob dtc top");
        assertTrue(saw("[alice] /dtc create <name> <life> - makes the block you look at a core"));
        assertEquals(3, server.log.stream().filter("[bob] [DTC] You do not have permission to do that."::equals).count());
    }

    // Reload
    @Test
    void reloadReadsTheConfigAndCoresAgain() throws Exception {
        run("as alice dtc create alpha 3");
        // Changing the message text and the core's key on disk proves that reload reads both files
        // again instead of keeping what it held.
        edit("config.yml", "were reloaded", "are fresh");
        edit("cores.yml", "alpha:", "beta:");
        run("dtc reload", "as alice dtc list");
        assertTrue(saw("[console] [DTC] The config and the cores are fresh."));
        assertTrue(saw("[alice] 1. beta - world, 10, 64, 10"));
    }

    // Create
    @Test
    void createSavesTheCoreAtTheBlockLookedAt() {
        run("as alice dtc create alpha 3");
        assertTrue(saw("[alice] [DTC] Created the core alpha at world, 10, 64, 10 with 3 life."));
        YamlConfiguration cores = yml("cores.yml");
        assertEquals("world, 10, 64, 10", cores.getString("cores.alpha.location"));
        assertEquals("OBSIDIAN", cores.getString("cores.alpha.material"));
        assertEquals(3, cores.getInt("cores.alpha.life"));
        assertFalse(cores.getBoolean("cores.alpha.running"));
        // The %PLAYER% token is filled with the winner's name when the reward runs, as the
        // unknown-command line in the win test shows.
        assertEquals("eco give %PLAYER% 50000", cores.getStringList("cores.alpha.rewards").get(0));
    }

    @Test
    void createRefusals() {
        // In order: a missing life, air at 0, 100, 0, a stone block, life 0, life x, a good
        // create, the same name again, and a second name on the same block.
        run("as alice dtc create alpha", "look alice 0 100 0", "as alice dtc create alpha 3",
                "setblock 1 64 1 STONE", "look alice 1 64 1", "as alice dtc create alpha 3",
                "look alice 10 64 10", "as alice dtc create alpha 0", "as alice dtc create alpha x",
                "as alice dtc create alpha 3", "as alice dtc create alpha 3", "as alice dtc create beta 3");
        for (String message : new String[] {"Usage: /dtc create <name> <life>", "Look at a block to make it a core.",
                "STONE cannot be a core.", "A core named alpha already exists.", "There is already a core at that location."}) {
            assertTrue(saw("[alice] [DTC] " + message), message);
        }
        // Both "0" and "x" give this message, so it appears twice.
        assertEquals(2, server.log.stream().filter("[alice] [DTC] The life must be a whole number above 0."::equals).count());
        assertEquals(Collections.singleton("alpha"), yml("cores.yml").getConfigurationSection("cores").getKeys(false));
    }

    // Remove, with the core's schedules
    @Test
    void removeDeletesTheCoreAndItsSchedules() {
        // The second remove finds nothing; no timers left shows that each schedule's timer was
        // cancelled with the core.
        run("as alice dtc create alpha 3", "as alice dtc schedule alpha 7:30pm", "as alice dtc schedule alpha 9:05am",
                "as alice dtc remove alpha", "as alice dtc remove alpha");
        assertNull(yml("cores.yml").get("cores.alpha"));
        assertTrue(yml("schedule.yml").getConfigurationSection("schedule.daily").getKeys(false).isEmpty());
        assertTrue(plugin().getTimers().isEmpty());
        assertTrue(saw("[alice] [DTC] The core alpha does not exist."));
    }

    // List
    @Test
    void listNumbersTheCores() {
        // The first list runs before any core exists.
        run("as alice dtc list", "as alice dtc create alpha 3", "setblock 20 64 20 BEACON", "look alice 20 64 20",
                "as alice dtc create beta 2", "as alice dtc list");
        assertTrue(saw("[alice] [DTC] No cores exist."));
        assertTrue(saw("[alice] 1. alpha - world, 10, 64, 10\n2. beta - world, 20, 64, 20"));
    }

    // Info
    @Test
    void infoShowsTheTopPlayersWhileRunning() {
        // Players are ranked by their own breaks: bob with 2 comes before alice with 1, each shown
        // against the life of 9.
        run("as alice dtc create alpha 9", "dtc start alpha");
        breakTimes("bob", 2);
        breakTimes("alice", 1);
        run("as alice dtc info alpha");
        assertTrue(saw("[alice] Status: ✔ Active"));
        assertTrue(saw("[alice] 1. bob - 2/9\n2. alice - 1/9"));
    }

    // Start, and the stop 20 minutes later
    @Test
    void startRunsTheCoreFor24000Ticks() {
        run("as alice dtc create alpha 3", "dtc start alpha");
        assertTrue(saw(START));
        assertTrue(yml("cores.yml").getBoolean("cores.alpha.running"));
        // 24000 ticks at 20 a second are the 20 minutes; the core still runs after tick 23999 and
        // stops on the 24000th.
        server.tick(23999);
        assertTrue(yml("cores.yml").getBoolean("cores.alpha.running"));
        server.tick(1);
        assertFalse(yml("cores.yml").getBoolean("cores.alpha.running"));
        assertTrue(saw("[broadcast] [DTC] Nobody destroyed the core alpha in time, so it has stopped."));
    }

    @Test
    void startRefusalsAndNoLateStopAfterAWinOrAStop() {
        // With no cores yet, a named start answers "No cores exist." rather than naming the core;
        // the later starts hit an already running alpha and then beta while alpha runs.
        run("dtc start", "dtc start alpha", "as alice dtc create alpha 1", "setblock 20 64 20 BEACON", "look alice 20 64 20",
                "as alice dtc create beta 1", "dtc start alpha", "dtc start alpha", "dtc start beta");
        for (String message : new String[] {"Usage: /dtc start <name>", "No cores exist.", "The core alpha is already running.",
                "Another core is already running."}) {
            assertTrue(saw("[console] [DTC] " + message), message);
        }
        // Alpha has life 1, so this single break wins and stops it.
        run("break alice 10 64 10");
        server.tick(12000);
        run("dtc start beta");
        // The clock is now at 24000 ticks, when alpha's 20 minutes would have ended had the win
        // not ended the run first.
        server.tick(12000);
        run("as alice dtc stop beta", "dtc start beta");
        // The clock reaches 47999: the end due at 36000 from beta's stopped first run falls inside
        // this span, the new run's end at 48000 does not, so beta still running shows the old end
        // did not fire.
        server.tick(23999);
        assertFalse(saw("[broadcast] [DTC] Nobody destroyed the core beta in time, so it has stopped."));
        assertTrue(yml("cores.yml").getBoolean("cores.beta.running"));
    }

    // Stop
    @Test
    void stopStopsARunningCore() {
        // In order: stopping a core that is not running, starting it, stop without a name, an
        // unknown core, and a real stop.
        run("as alice dtc create alpha 3", "as alice dtc stop alpha", "dtc start alpha", "as alice dtc stop", "as alice dtc stop beta",
                "as alice dtc stop alpha");
        assertTrue(saw("[alice] [DTC] The core alpha is not running."));
        assertTrue(saw("[alice] [DTC] Usage: /dtc stop <name>"));
        assertTrue(saw("[alice] [DTC] The core beta does not exist."));
        assertTrue(saw("[broadcast] [DTC] alice stopped the core alpha."));
        assertFalse(yml("cores.yml").getBoolean("cores.alpha.running"));
    }

    // Breaking a core
    @Test
    void breakingTheCoreAsOftenAsItsLifeWins() {
        run("as alice dtc create alpha 3", "dtc start alpha");
        breakTimes("alice", 3);
        assertTrue(saw("[broadcast] [DTC] alice broke the core alpha: 1/3"));
        assertTrue(saw(WIN));
        // The server has no eco command, so this line shows that the reward was dispatched from
        // the console with alice's name in place of %PLAYER%.
        assertTrue(saw("[console] Unknown command: eco give alice 50000"));
        assertFalse(yml("cores.yml").getBoolean("cores.alpha.running"));
        assertEquals(1, yml("wins.yml").getInt("wins." + server.player("alice").getUniqueId()));
        // The core block stays, so a break of the core is cancelled rather than removing it.
        assertEquals("OBSIDIAN", server.player("alice").getTargetBlock(null, 5).getType().name());
    }

    @Test
    void breakRules() {
        // The block at 1, 64, 1 is not a core, so bob's break of it goes through, as the AIR check
        // at the end confirms.
        run("setblock 1 64 1 OBSIDIAN", "break bob 1 64 1", "as alice dtc create alpha 7", "break bob 10 64 10");
        assertTrue(saw("[bob] [DTC] The core alpha is not running."));
        run("dtc start alpha");
        breakTimes("bob", 5);
        assertTrue(saw("[broadcast] [DTC] bob broke the core alpha: 1/7"));
        assertTrue(saw("[broadcast] [DTC] bob broke the core alpha: 5/7"));
        // Of bob's five breaks only the first and the fifth are announced.
        for (int point = 2; point <= 4; point++) assertFalse(saw("[broadcast] [DTC] bob broke the core alpha: " + point + "/7"));
        breakTimes("alice", 1);
        breakTimes("bob", 1);
        // Alice's one break plus bob's six make seven, yet bob has not won: the win goes by a
        // player's own breaks reaching the life.
        assertFalse(saw("[broadcast] [DTC] bob destroyed the core alpha and won!"));
        breakTimes("bob", 1);
        assertTrue(saw("[broadcast] [DTC] bob destroyed the core alpha and won!"));
        // Life can change now because the win stopped the core; with life 1 this next break is
        // bob's second win.
        run("as alice dtc setmaxlife alpha 1", "dtc start alpha", "break bob 10 64 10");
        assertEquals(2, yml("wins.yml").getInt("wins." + server.player("bob").getUniqueId()));
        assertEquals("AIR", server.player("bob").getLocation().getWorld().getBlockAt(1, 64, 1).getType().name());
    }

    // Top
    @Test
    void topListsTheMostWinsAndSurvivesARestart() throws Exception {
        // No wins exist yet when top first runs; life 1 makes bob's single break a win.
        run("as alice dtc top", "as alice dtc create alpha 1", "dtc start alpha", "break bob 10 64 10");
        assertTrue(saw("[alice] [DTC] Nobody has won yet."));
        restart();
        run("as alice dtc top");
        assertTrue(saw("[alice] 1. bob - 1 wins"));
    }

    // Teleport
    @Test
    void tpPutsThePlayerThreeBlocksAboveTheCore() {
        run("as alice dtc create alpha 3", "as alice dtc tp alpha");
        // The core is at y 64, so three above is 67, with x unchanged.
        assertEquals(67, server.player("alice").getLocation().getBlockY());
        assertEquals(10, server.player("alice").getLocation().getBlockX());
        assertTrue(saw("[alice] [DTC] Teleported to the core alpha."));
    }

    // Set max life
    @Test
    void setMaxLifeOfAStoppedCore() {
        // In order: no life, life 0, a valid 5, a start, then 9 while running, so 5 is what stays
        // saved.
        run("as alice dtc create alpha 3", "as alice dtc setmaxlife alpha", "as alice dtc setmaxlife alpha 0",
                "as alice dtc setmaxlife alpha 5", "dtc start alpha", "as alice dtc setmaxlife alpha 9");
        assertTrue(saw("[alice] [DTC] Usage: /dtc setmaxlife <name> <life>"));
        assertTrue(saw("[alice] [DTC] The life must be a whole number above 0."));
        assertTrue(saw("[alice] [DTC] The core alpha is running; stop it first."));
        assertEquals(5, yml("cores.yml").getInt("cores.alpha.life"));
    }

    // Schedule: the start at the time, the next day's start, and the schedules set again on enable
    @Test
    void scheduleStartsTheCoreAtItsTime() throws Exception {
        // a zone whose clock is 58 seconds into a minute, so that its next minute comes in about two seconds
        int offset = Math.floorMod(58 - LocalTime.now(ZoneOffset.UTC).getSecond(), 60);
        // For example, at 20 seconds past the UTC minute the offset is 38, and the zone +00:00:38
        // reads 58 seconds; the edit needs the line to read exactly "schedule-timezone: UTC".
        edit("config.yml", "schedule-timezone: UTC", "schedule-timezone: '+00:00:" + String.format("%02d", offset) + "'");
        // The reload makes the plug-in read the new zone before the schedule is set.
        run("dtc reload", "as alice dtc create alpha 3");
        String nextMinute = LocalTime.now(ZoneOffset.ofTotalSeconds(offset)).plusMinutes(1)
                .format(DateTimeFormatter.ofPattern("h:mma", Locale.ENGLISH)).toLowerCase();
        run("as alice dtc schedule alpha " + nextMinute);
        assertTrue(saw("[alice] [DTC] The core alpha will start every day at " + nextMinute + "."));
        assertEquals("alpha", yml("schedule.yml").getString("schedule.daily." + nextMinute));
        Thread.sleep(3000); // the time comes while the server's clock stands still: the start waits for its main thread
        // The time has passed, but nothing starts until the next server tick runs.
        assertFalse(saw(START));
        server.tick(1);
        assertTrue(saw(START));
        assertTrue(yml("cores.yml").getBoolean("cores.alpha.running"));
        assertEquals(2, plugin().getTimers().size());
        restart();
        // Enable sets the timers again, one for the single schedule, against the two held before
        // the restart.
        assertEquals(1, plugin().getTimers().size());
    }

    @Test
    void scheduleRefusals() {
        // In order: no time, which shows the current time, then two bad formats, a bad hour and a
        // bad minute; none is saved.
        run("as alice dtc create alpha 3", "as alice dtc schedule alpha", "as alice dtc schedule alpha 730pm",
                "as alice dtc schedule alpha 7:30", "as alice dtc schedule alpha 13:00pm", "as alice dtc schedule alpha 7:60pm");
        assertTrue(server.log.stream().anyMatch(line -> line.matches("\\[alice] The time now is \\d{1,2}:\\d\\d[AP]M\\.")));
        assertEquals(2, server.log.stream().filter("[alice] [DTC] Write the time as h:mmam or h:mmpm, like 7:30pm."::equals).count());
        assertTrue(saw("[alice] [DTC] The hour must be from 0 to 12."));
        assertTrue(saw("[alice] [DTC] The minute must be from 00 to 59."));
        assertNull(yml("schedule.yml").getConfigurationSection("schedule"));
    }

    // List schedule
    @Test
    void listScheduleSortsByTime() {
        // Sorted by time of day, so 9:05am comes first although it was added second.
        run("as alice dtc listschedule", "as alice dtc create alpha 3", "as alice dtc schedule alpha 7:30pm",
                "as alice dtc schedule alpha 9:05am", "as alice dtc listschedule");
        assertTrue(saw("[alice] [DTC] No cores are scheduled."));
        assertTrue(saw("[alice] 9:05am - alpha\n7:30pm - alpha"));
    }

    // Next
    @Test
    void nextNamesTheNearestSchedule() {
        // Alpha's time is given in upper case, so the plug-in must accept either case. Beta is
        // nearest, and because inUtc drops seconds, 62 minutes ahead at 18:05:40 is 7:07pm, 1h,
        // 1m, 20s away, and at 18:05:00 it is 1h, 2m, 0s, hence [12]m.
        run("as alice dtc next", "as alice dtc create alpha 3", "as alice dtc next", "setblock 20 64 20 BEACON", "look alice 20 64 20",
                "as alice dtc create beta 3", "as alice dtc schedule alpha " + inUtc(120).toUpperCase(), "as alice dtc schedule beta " + inUtc(62),
                "as alice dtc next");
        assertTrue(saw("[alice] [DTC] No cores exist."));
        assertTrue(saw("[alice] [DTC] No cores are scheduled."));
        assertTrue(server.log.stream().anyMatch(line -> line.matches("\\[alice] \\[DTC] The next core is beta, in 1h, [12]m, \\d+s\\.")));
    }

    // Player-only sub-commands from the console
    @Test
    void playerOnlyCommandsRefuseTheConsole() {
        run("dtc list", "dtc create alpha 3");
        // Both list and create need a player, so the console gets two refusals.
        assertEquals(2, server.log.stream().filter("[console] [DTC] Only a player can do that."::equals).count());
    }

    // Placeholders, and their N/A answers
    @Test
    void placeholdersShowTheRunningAndNextCore() {
        String text = "%dtc_current_name%|%dtc_current_coords%|%dtc_current_players_1%|%dtc_current_players_2%|%dtc_next_name%|%dtc_next_time%";
        // The first parse runs before any core exists, so every placeholder answers N/A.
        run("papi parse alice " + text, "as alice dtc create alpha 3", "as alice dtc schedule alpha " + inUtc(60),
                "dtc start alpha", "break bob 10 64 10", "papi parse alice " + text);
        assertTrue(saw("[console] N/A|N/A|N/A|N/A|N/A|N/A"));
        // Bob is the only breaker, so the second player slot stays N/A; the next start, 60 minutes
        // ahead, shows as minutes with optional seconds.
        assertTrue(server.log.stream().anyMatch(line -> line.matches("\\[console] alpha\\|world, 10, 64, 10\\|1\\. bob - 1/3\\|N/A\\|alpha\\|\\d+m(, \\d+s)?")));
    }
}
