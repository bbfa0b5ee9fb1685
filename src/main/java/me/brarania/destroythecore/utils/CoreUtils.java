/*
 * Keeps the cores and wins YAML data and builds the text shown about them. Each core lives under
 * "cores.<name>" with a location string, block material, life, running flag and reward commands.
 * Adding, removing, starting and stopping a core change these values and write the file at once.
 * Running state is read back by scanning for the first core whose flag is true. The ranking
 * methods sort the plugin's shared points map or the wins section and fill config templates for
 * the top three.
 */
package me.brarania.destroythecore.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.brarania.destroythecore.DestroyTheCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CoreUtils {

    private DestroyTheCore instance;
    private ChatUtils chat;
    private File coresFile, winsFile;
    private FileConfiguration coresConfig, winsConfig;

    public CoreUtils(DestroyTheCore instance){
        this.instance = instance;
        this.chat = instance.getChat();
        this.coresFile = instance.getCoresFile();
        this.coresConfig = instance.getCoresConfig();
        this.winsFile = instance.getWinsFile();
        this.winsConfig = instance.getWinsConfig();
    }

    //test to see if core exists
    public boolean isCore(CommandSender p, String coreName){
        // Sends "core-none-exist" when no cores exist and "core-doesnt-exist" for an unknown name;
        // the name check is case-sensitive.
        ConfigurationSection section = coresConfig.getConfigurationSection("cores");
        if(section == null || section.getKeys(false).size() == 0){
            chat.sendMessage(p, chat.getMessage("core-none-exist"));
            return false;
        }
        if(getCores() != null && !(getCores().contains(coreName))){
            chat.sendMessage(p, chat.getMessage("core-doesnt-exist")
                    .replace("%CORE%", coreName));
            return false;
        }
        return true;
    }

    //add new core at the block the player is looking at
    public void addCore(String name, Player player, int life){
        // Passing null for the transparent set makes only air see-through; the block the player
        // looks at within 5 blocks becomes the core.
        Location targetBlock = player.getTargetBlock((Set<Material>) null, 5).getLocation();
        Location location = new Location(targetBlock.getWorld(), targetBlock.getBlockX(), targetBlock.getBlockY(), targetBlock.getBlockZ());
        coresConfig.set("cores." + name + ".name", name.toLowerCase());
        // Same "world, x, y, z" format that the break listener rebuilds, so the two must change
        // together.
        coresConfig.set("cores." + name + ".location", targetBlock.getWorld().getName() + ", " + targetBlock.getBlockX() + ", " + targetBlock.getBlockY()
                + ", " + targetBlock.getBlockZ());
        // Records the block's current type; later breaks count only while the block still has this
        // type.
        coresConfig.set("cores." + name + ".material", location.getBlock().getType().toString());
        coresConfig.set("cores." + name + ".life", life);
        // New cores start stopped, and breaks score only after startCore.
        coresConfig.set("cores." + name + ".running", false);
        List<String> rewards = new ArrayList<>();
        // Default single reward command; %PLAYER% is replaced with the winner's name when it runs.
        rewards.add("eco give %PLAYER% 50000");
        coresConfig.set("cores." + name + ".rewards", rewards);
        saveCoresFile();
    }

    public void removeCore(String name){
        // Setting the path to null deletes the whole core section.
        coresConfig.set("cores." + name, null);
        saveCoresFile();
    }

    public void startCore(String name){
        coresConfig.set("cores." + name + ".running", true);
        saveCoresFile();
    }

    public void stopCore(String name){
        coresConfig.set("cores." + name + ".running", false);
        // Points are one map shared by all players and cores, so stopping any core resets every
        // score.
        instance.getCorePoints().clear();
        //Cancels the inactive stop task, so that it can't stop a later run early
        for (Integer task : instance.getTasks()) Bukkit.getScheduler().cancelTask(task);
        instance.getTasks().clear();
        saveCoresFile();
    }

    public void stopAllCores(){
        ConfigurationSection section = coresConfig.getConfigurationSection("cores");
        if(section == null || section.getKeys(false).size() == 0) return;
        for(String coreName : section.getKeys(false)){
            if(coresConfig.getBoolean("cores." + coreName + ".running")){
                // Each stopCore saves on its own, and the file is saved once more after the loop.
                stopCore(coreName);
            }
        }
        saveCoresFile();
    }

    public void reloadWinsFile() {
        try {
            // Loads the file into the existing config object, replacing its contents; errors are
            // printed and not rethrown.
            winsConfig.load(winsFile);
        }catch (IOException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

    public void saveWinsFile() {
        try {
            // Any failure is printed and swallowed, so callers cannot tell whether the write
            // happened.
            winsConfig.save(winsFile);
            YamlConfiguration.loadConfiguration(winsFile);
        }catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void reloadCoresFile() {
        try {
            coresConfig.load(coresFile);
        }catch (IOException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

    public void saveCoresFile() {
        try {
            instance.getCoresConfig().save(coresFile);
            YamlConfiguration.loadConfiguration(coresFile);
        }catch (Exception error) {
            error.printStackTrace();
        }
    }

    public List<String> getCores(){
        ConfigurationSection section = coresConfig.getConfigurationSection("cores");
        // Returns null rather than an empty list when there are no cores, so callers must check
        // for null.
        if(section == null || section.getKeys(false).size() == 0) return null;
        return new ArrayList<>(section.getKeys(false));
    }

    public List<String> getCoresMessage(){
        ConfigurationSection section = coresConfig.getConfigurationSection("cores");
        if(section == null || section.getKeys(false).size() == 0) return null;
        List<String> cores = new ArrayList<>();

        // Numbers entries from 1 in the section's key order, filling the "list-values" template.
        int x = 0;
        for(String coreName : section.getKeys(false)){
            x++;
            cores.add(instance.getConfig().getString("list-values")
                    .replace("%NUMBER%", String.valueOf(x))
                    .replace("%NAME%", coreName)
                    .replace("%LOCATION%", (CharSequence) coresConfig.get("cores." + coreName + ".location")));
        }

        return cores;
    }

    public List<String> getCoreWinResults() {
        ConfigurationSection section = winsConfig.getConfigurationSection("wins");
        if (section == null) return null;

        HashMap<String, Integer> coreWins = new HashMap<>();
        for (String player : section.getKeys(false)) {
            // Keys are player UUID strings; they are turned into names, so the ranking is keyed by
            // name.
            coreWins.put(Bukkit.getOfflinePlayer(UUID.fromString(player)).getName(), section.getInt(player));
        }
        List<String> sortedWins = new ArrayList<>();
        // A one-element array because the lambda needs an effectively final holder; the counter
        // gives positions 1, 2, 3.
        int[] i = {1};
        // Sorted by wins, highest first, and cut to three: wins A=5, B=9, C=2, D=7 give B at 1, D
        // at 2 and A at 3.
        coreWins.entrySet().stream().sorted((a1, a2) -> -a1.getValue().compareTo(a2.getValue())).limit(3).forEach((players) -> {
            sortedWins.add(instance.getConfig().getString("top.values")
                    .replace("%POSITION%", String.valueOf(i[0]++))
                    .replace("%PLAYER_NAME%", players.getKey())
                    .replace("%WINS%", String.valueOf(players.getValue())));
        });
        return sortedWins;
    }

    public String getCoreWinTop(int position) {
        List<String> sortedWins = getCoreWinResults();
        if (sortedWins == null) return null;
        // Position is zero-based: 0 is first place, and any position at or past the list size
        // gives null.
        if ((position + 1) > sortedWins.size()) return null;
        if (sortedWins.get(position) == null) return null;
        return sortedWins.get(position);
    }

    public List<String> getCoreTopPoints(String coreName){
        HashMap<UUID, Integer> corePoints = instance.getCorePoints();
        List<String> sortedPoints = new ArrayList<>();
        // Life is only shown next to the points in the "info-values" template.
        int maxLife = coresConfig.getInt("cores." + coreName + ".life");
        int[] i = {1};

        // Same top-three ranking as the wins list, but over current points, with UUIDs resolved
        // through Bukkit.getPlayer.
        corePoints.entrySet().stream().sorted((a1, a2) -> -a1.getValue().compareTo(a2.getValue())).limit(3).forEach((players) -> {
            sortedPoints.add(instance.getConfig().getString("info-values")
                    .replace("%POSITION%", String.valueOf(i[0]++))
                    .replace("%PLAYER_NAME%", Bukkit.getPlayer(players.getKey()).getName())
                    .replace("%POINTS%", String.valueOf(players.getValue()))
                    .replace("%LIFE%", String.valueOf(maxLife)));
        });
        return sortedPoints;
    }

    /**
     * Zero-based like getCoreWinTop; returns null past the end of the top three.
     */
    public String getCoreTopPoints(String coreName, int position){
        List<String> sortedPlayers = getCoreTopPoints(coreName);
        if(sortedPlayers == null) return null;
        if((position + 1) > sortedPlayers.size()) return null;
        if(sortedPlayers.get(position) == null) return null;
        return sortedPlayers.get(position);
    }

    public String getRunningCoreName(){
        if (coresConfig.getConfigurationSection("cores") == null) return null;
        // Returns the first running core in key order; if several are running, the others are not
        // reported.
        for (String coreName : coresConfig.getConfigurationSection("cores").getKeys(false)) {
            if (coresConfig.getBoolean("cores." + coreName + ".running"))
                return coreName;
        }
        return null;
    }

    public String getRunningCoreCoords(){
        if (coresConfig.getConfigurationSection("cores") == null) return null;
        for (String coreName : coresConfig.getConfigurationSection("cores").getKeys(false)) {
            if (coresConfig.getBoolean("cores." + coreName + ".running"))
                return coresConfig.getString("cores." + coreName + ".location");
        }
        return null;
    }

    public List<String> getRunningCorePlayers(){
        if (coresConfig.getConfigurationSection("cores") == null) return null;
        for (String coreName : coresConfig.getConfigurationSection("cores").getKeys(false)) {
            if (coresConfig.getBoolean("cores." + coreName + ".running"))
                return getCoreTopPoints(coreName);
        }
        return null;
    }

}
