// Stand-in for the Bukkit server API, which no served package provides: a configuration file that is no valid YAML map.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
