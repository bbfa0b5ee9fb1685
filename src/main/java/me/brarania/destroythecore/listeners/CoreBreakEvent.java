/*
 * Turns breaking a configured core block into hit points for the breaking player, and ends the
 * core once a player reaches its life. On each break it rebuilds the block's "world, x, y, z"
 * string and compares it and the block type with every core in the cores config. A matching block
 * is never actually removed, because the event is cancelled. Points live in the plugin's shared
 * UUID map, so they add up across the whole run. A win stops the core through CoreUtils, runs the
 * reward commands from the console and adds one to the player's count in the wins file.
 */
package me.brarania.destroythecore.listeners;

import java.util.HashMap;
import java.util.UUID;

import me.brarania.destroythecore.DestroyTheCore;
import me.brarania.destroythecore.utils.ChatUtils;
import me.brarania.destroythecore.utils.CoreUtils;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class CoreBreakEvent implements Listener {

    private DestroyTheCore instance;
    private ChatUtils chat;
    private FileConfiguration coresConfig;
    private HashMap<UUID, Integer> corePoints;
    private CoreUtils coreUtils;

    public CoreBreakEvent(DestroyTheCore instance){
        this.instance = instance;
        this.chat = instance.getChat();
        this.coresConfig = instance.getCoresConfig();
        this.corePoints = instance.getCorePoints();
        this.coreUtils = instance.getCoreUtils();

        // Registers itself when constructed, so creating the object is enough to start receiving
        // block breaks.
        instance.getServer().getPluginManager().registerEvents(this, instance);
    }

    /**
     * LOWEST makes this handler run before the others, and ignoreCancelled skips breaks that
     * another handler has already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event){
        Player p = event.getPlayer();
        Block block = event.getBlock();
        // Must match the format that CoreUtils.addCore stores, e.g. "world, 10, 64, -3"; any
        // difference in spacing means no core matches.
        String location = block.getWorld().getName() + ", " + block.getLocation().getBlockX() + ", " + block.getLocation().getBlockY()
                + ", " + block.getLocation().getBlockZ();

        // Cheap filter first: blocks whose type is not in the plugin's core material list never
        // reach the config lookups.
        if(!instance.getCoreMaterials().contains(event.getBlock().getType().toString())) return;

        if(coresConfig.getConfigurationSection("cores") == null || coresConfig.getConfigurationSection("cores").getKeys(false) == null) return;

        for(String coreName : coresConfig.getConfigurationSection("cores").getKeys(false)){
            if(coresConfig.get("cores." + coreName + ".location") == null || !(coresConfig.get("cores." + coreName + ".location").equals(location)))
                continue;

            if(coresConfig.get("cores." + coreName + ".material") == null || !(coresConfig.get("cores." + coreName + ".material").equals(block.getType().toString())))
                continue;

            // A matching core that is not running keeps its block but gives no point.
            if(!coresConfig.getBoolean("cores." + coreName + ".running")){
                event.setCancelled(true);
                chat.sendMessage(p, chat.getMessage("core-not-running").replace("%CORE%", coreName));
                return;
            }

            corePoints.putIfAbsent(p.getUniqueId(), 0);
            // Cancelled on every counted hit so the core block stays in place for the next hit.
            event.setCancelled(true);
            int maxLife = coresConfig.getInt("cores." + coreName + ".life");

            // The player wins on the hit that finds them already at life minus one, so it takes
            // life breaks in total: with life 100, hits 1 to 99 raise the score to 99 and hit 100
            // wins; with life 1 the first hit wins.
            if (corePoints.get(p.getUniqueId()) < (maxLife - 1)) {
                corePoints.put(p.getUniqueId(), corePoints.get(p.getUniqueId()) + 1);
                // Broadcast only on the first point and on every fifth (1, 5, 10, ...), so chat is
                // not flooded.
                if(corePoints.get(p.getUniqueId()) == 1 || corePoints.get(p.getUniqueId()) % 5 == 0){
                    chat.sendBroadcast(chat.getMessage("prefix") + chat.getMessage("core-block-broken")
                            .replace("%PLAYER%", p.getName())
                            .replace("%CORE%", coreName)
                            .replace("%CURRENT_LIFE%", String.valueOf(corePoints.get(p.getUniqueId())))
                            .replace("%MAX_LIFE%", String.valueOf(maxLife)));
                }
            }else{
                // stopCore also clears every player's points and cancels the scheduled tasks, so
                // the next run starts from zero.
                coreUtils.stopCore(coreName);
                chat.sendBroadcast(chat.getMessage("prefix") + chat.getMessage("core-win-message")
                        .replace("%PLAYER%", p.getName())
                        .replace("%CORE%", coreName));

                for(String msg : coresConfig.getStringList("cores." + coreName + ".rewards")){
                    // Each reward entry is a console command with %PLAYER% replaced by the
                    // winner's name.
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), msg.replace("%PLAYER%", p.getName()));
                }

                if(instance.getTasks().size() != 0){
                    for(Integer task : instance.getTasks()){
                        Bukkit.getScheduler().cancelTask(task);
                    }
                    instance.getTasks().clear();
                }

                FileConfiguration winsConfig = instance.getWinsConfig();
                // Wins are keyed by the UUID string; a first win creates the entry with 1.
                if(winsConfig.contains("wins." + p.getUniqueId()))
                    winsConfig.set("wins." + p.getUniqueId(), (winsConfig.getInt("wins." + p.getUniqueId()) + 1));
                else
                    winsConfig.set("wins." + p.getUniqueId(), 1);

                // Written to disk first and then reloaded, so the in-memory wins config matches
                // the file.
                coreUtils.saveWinsFile();
                coreUtils.reloadWinsFile();
                // Returning ends the loop, so at most one core is won per break.
                return;
            }
        }
    }

}
