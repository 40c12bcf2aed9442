// Stand-in for the AWD core's addon context: data folder, config, logger and the registrations on the stand-in server.
package de.galvedor.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;
import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import standin.StandInServer;

public final class AddonContext {
    private final StandInServer server;
    private final Class<?> addon;
    private final File dataFolder;
    private FileConfiguration config;

    AddonContext(StandInServer server, Class<?> addon) {
        this.server = server;
        this.addon = addon;
        dataFolder = server.folder.resolve("addons").resolve(addon.getSimpleName()).toFile();
    }

    public File dataFolder() { return dataFolder; }

    public Logger logger() { return Logger.getLogger(addon.getSimpleName()); }

    /** The addon's config.yml in its data folder, copied from the addon's resource on first start. */
    public FileConfiguration config() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            try (InputStream in = addon.getResourceAsStream("/config.yml")) {
                if (!file.exists() && in != null) {
                    dataFolder.mkdirs();
                    Files.copy(in, file.toPath());
                }
            } catch (IOException e) {
                logger().warning("config.yml nicht kopierbar: " + e);
            }
            config = YamlConfiguration.loadConfiguration(file);
        }
        return config;
    }

    public void runTimer(long delay, long period, Runnable task) { server.runTimer(delay, period, task); }

    public void registerListener(Listener listener) { server.registerListener(listener); }

    /** With {@code everyone} true every sender holds the node, else only ops and players granted it. */
    public void registerPermission(String node, boolean everyone) { server.permissions.put(node, everyone); }

    public void registerCommand(String name, String permission, CommandExecutor executor, String... aliases) {
        server.registerCommand(name, permission, executor, aliases);
    }
}
