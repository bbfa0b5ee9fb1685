// Stand-in for PlaceholderAPI, which no served package provides: a set of placeholders that a plug-in registers under its identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public boolean canRegister() {
        return true;
    }

    public boolean register() {
        if (!canRegister()) return false;
        PlaceholderAPI.register(this);
        return true;
    }

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** The value of one placeholder's params, or null to leave it as it is. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
