// Stand-in for the Bukkit server API, which no served package provides: whoever can type a command and be sent a message.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
