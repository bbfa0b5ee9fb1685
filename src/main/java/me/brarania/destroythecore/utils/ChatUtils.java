/*
 * Formats and sends the plugin's chat text, translating '&' colour codes in every outgoing string,
 * and reads message texts and the shared prefix from the main plugin config by key. The plain
 * player senders put the config prefix in front; broadcasts and the prefix-free and list senders
 * do not.
 */
package me.brarania.destroythecore.utils;

import java.util.List;

import me.brarania.destroythecore.DestroyTheCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ChatUtils {

    private DestroyTheCore instance;

    public ChatUtils(DestroyTheCore instance){
        this.instance = instance;
    }

    public String colorize(String string){
        return ChatColor.translateAlternateColorCodes('&', string);
    }

    /**
     * Takes a config key, not text, and the result carries no prefix.
     */
    public String getMessage(String msg){
        return colorize(instance.getConfig().getString(msg));
    }

    //Console send message
    public void sendConsoleMessage(String msg){
        Bukkit.getConsoleSender().sendMessage(colorize(msg));
    }

    //Send player a message from plugin
    public void sendMessage(CommandSender p, String msg){
        // Prefix and message are joined before colouring, so codes in either are translated.
        String prefix = instance.getConfig().getString("prefix");
        p.sendMessage(colorize(prefix + msg));
    }

    //Send player a message from the config
    public void sendConfigMessage(CommandSender p, String msg){
        String prefix = instance.getConfig().getString("prefix");
        // From here msg is a config key; an unset or empty value sends nothing.
        msg = instance.getConfig().getString(msg);
        if(msg == null || msg.isEmpty()) return;
        p.sendMessage(colorize(prefix + msg));
    }

    public void sendMessageWithoutPrefix(CommandSender p, String msg){
        p.sendMessage(colorize(msg));
    }

    public void sendList(CommandSender p, List<String> list) {
        for(String msg: list) {
            p.sendMessage(colorize(msg));
        }
    }

    //Send to all players a message
    public void sendBroadcast(String msg) {
        Bukkit.broadcastMessage(colorize(msg));
    }

}
