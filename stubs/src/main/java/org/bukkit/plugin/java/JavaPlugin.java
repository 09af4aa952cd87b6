// Stand-in for Paper's JavaPlugin: loaded from its plugin.yml, with a data folder
// plugins/<name>/ that holds its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /**
     * Reads plugin.yml through the loader, creates its main class and registers its commands, as
     * the server does for a jar in plugins/.
     */
    public static JavaPlugin load(Server server, ClassLoader loader, File pluginsDir) throws ReflectiveOperationException {
        Map<?, ?> description = readYaml(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = Class.forName((String) description.get("main"), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.name = (String) description.get("name");
        plugin.dataFolder = new File(pluginsDir, plugin.name);
        plugin.logger = Logger.getAnonymousLogger();
        plugin.logger.setUseParentHandlers(false);
        plugin.logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                server.print("[" + r.getLevel() + "] [" + plugin.name + "] " + r.getMessage());
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        if (description.get("commands") instanceof Map<?, ?> commands) {
            for (Object command : commands.keySet()) server.registerCommand(new Command(command.toString()));
        }
        return plugin;
    }

    private static Map<?, ?> readYaml(InputStream in) {
        try (in) {
            return new Yaml().load(in) instanceof Map<?, ?> map ? map : Map.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {}
    public void onDisable() {}

    public String getName() { return name; }
    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    /**
     * Any registered command is returned; Bukkit's getCommand gives null for a command that
     * another plug-in owns.
     */
    public Command getCommand(String name) { return server.getCommand(name); }

    /** Copies the jar's config.yml into the data folder when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads config.yml from disk again. */
    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        try {
            // Only the file on disk is read; Bukkit's reloadConfig also loads the jar's config.yml
            // as defaults for missing keys.
            config = new FileConfiguration(readYaml(file.exists()
                    ? Files.newInputStream(file.toPath()) : InputStream.nullInputStream()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
}
