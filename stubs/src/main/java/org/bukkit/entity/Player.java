// Stand-in for the Bukkit server API, which no served package provides: an online player, who has every permission when op.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private Location location;
    private Block target;
    private boolean op;

    public Player(Server server, String name, UUID uniqueId, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // The permission name is ignored and only op counts, unlike Bukkit, which also checks
        // granted and default permissions.
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Stand-in for where the player's eyes point: the block a console "look" names. */
    public void lookAt(Block block) {
        target = block;
    }

    /** The block looked at, or the (air) block at the player's feet where none is. */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        return target != null ? target : location.getBlock();
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Location to) {
        location = to;
        return true;
    }
}
