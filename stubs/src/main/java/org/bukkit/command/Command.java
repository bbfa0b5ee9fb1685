// Stand-in for the Bukkit server API, which no served package provides: a command that a plug-in declares.
package org.bukkit.command;

public class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
