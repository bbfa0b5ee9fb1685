// Stand-in for the Bukkit server API, which no served package provides: a configuration that is loaded from and saved to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {
    private final Options options = new Options();

    public Options options() {
        return options;
    }

    /** Reads the file again into this same configuration. */
    public abstract void load(File file) throws IOException, InvalidConfigurationException;

    public abstract void save(File file) throws IOException;

    public static class Options {
        /** Nothing to do here: this stand-in looks defaults up on every read and never writes them into the file. */
        public Options copyDefaults(boolean value) {
            return this;
        }
    }
}
