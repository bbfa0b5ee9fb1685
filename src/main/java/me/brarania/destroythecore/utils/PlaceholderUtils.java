/*
 * Exposes the running core and the next scheduled core to PlaceholderAPI under the "dtc"
 * identifier, e.g. %dtc_current_name%. Each request matches its parameter case-insensitively and
 * reads fresh data from CoreUtils or SchedulerUtils. It answers "N/A" whenever that data is
 * missing.
 */
package me.brarania.destroythecore.utils;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.brarania.destroythecore.DestroyTheCore;

import org.bukkit.entity.Player;

public class PlaceholderUtils extends PlaceholderExpansion {

    private CoreUtils coreUtils;
    private SchedulerUtils schedulerUtils;

    public PlaceholderUtils(DestroyTheCore instance){
        this.coreUtils = instance.getCoreUtils();
        this.schedulerUtils = instance.getSchedulerUtils();
    }

    @Override
    public boolean canRegister(){
        // Always allowed to register; no condition is checked first.
        return true;
    }

    public String getIdentifier() {
        return "dtc";
    }

    public String getAuthor() {
        return "ExampleDev";
    }

    public String getVersion() {
        return "0.0.2";
    }

    /**
     * A null player gets null, and any parameter not matched below also falls through to null.
     */
    public String onPlaceholderRequest(Player p, String params) {
        if(p == null)
            return null;

        if(params.equalsIgnoreCase("current_name")){
            if(coreUtils.getRunningCoreName() == null) return "N/A";
            return coreUtils.getRunningCoreName();
        }

        if(params.equalsIgnoreCase("current_coords")){
            if(coreUtils.getRunningCoreCoords() == null) return "N/A";
            return coreUtils.getRunningCoreCoords();
        }

        if(params.equalsIgnoreCase("current_players_1")){
            // The three player placeholders map to ranking positions 0, 1 and 2, so
            // current_players_1 shows the leader.
            if(coreUtils.getRunningCorePlayers() == null || coreUtils.getRunningCorePlayers().isEmpty()) return "N/A";
            if(coreUtils.getRunningCoreName() == null) return "N/A";
            String coreName = coreUtils.getRunningCoreName();
            // getCoreTopPoints returns null when fewer players have points than the slot asks for,
            // which shows as N/A.
            if(coreUtils.getCoreTopPoints(coreName, 0) == null) return "N/A";
            return coreUtils.getCoreTopPoints(coreName, 0);
        }

        if(params.equalsIgnoreCase("current_players_2")){
            if(coreUtils.getRunningCorePlayers() == null || coreUtils.getRunningCorePlayers().isEmpty()) return "N/A";
            if(coreUtils.getRunningCoreName() == null) return "N/A";
            String coreName = coreUtils.getRunningCoreName();
            if(coreUtils.getCoreTopPoints(coreName, 1) == null) return "N/A";
            return coreUtils.getCoreTopPoints(coreName, 1);
        }

        if(params.equalsIgnoreCase("current_players_3")){
            if(coreUtils.getRunningCorePlayers() == null || coreUtils.getRunningCorePlayers().isEmpty()) return "N/A";
            if(coreUtils.getRunningCoreName() == null) return "N/A";
            String coreName = coreUtils.getRunningCoreName();
            if(coreUtils.getCoreTopPoints(coreName, 2) == null) return "N/A";
            return coreUtils.getCoreTopPoints(coreName, 2);
        }

        if(params.equalsIgnoreCase("next_name")){
            // The value of the closest scheduled entry is used as the next core's name.
            if(schedulerUtils.getClosestCoreDate() == null || schedulerUtils.getClosestCoreDate().getValue() == null) return "N/A";
            return schedulerUtils.getClosestCoreDate().getValue();
        }

        if(params.equalsIgnoreCase("next_time")){
            // N/A unless both a next entry and a time until it are available.
            if(schedulerUtils.getClosestCoreDate() == null || schedulerUtils.getClosestCoreDate().getValue() == null || schedulerUtils.getTimeUntilNextCore() == null) return "N/A";
            return schedulerUtils.getTimeUntilNextCore();
        }
        return null;
    }

}
