// Stand-in for the Bukkit server API, which no served package provides: the block types the plug-in and its config.yml name.
package org.bukkit;

public enum Material {
    AIR, STONE, OBSIDIAN, BEACON
}
