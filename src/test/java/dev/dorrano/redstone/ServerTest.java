package dev.dorrano.redstone;

import dev.dorrano.redstone.config.ConfigManager;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Enables the plug-in on the stand-in server, as the server does, and types lines into it. */
abstract class ServerTest {

    @TempDir Path plugins;
    Server server;
    JavaPlugin plugin;

    /** Writes the default config.yml with the given path/value pairs changed, then enables. */
    void enable(Object... settings) throws Exception {
        writeConfig(settings);
        start();
    }

    /** Enables as enable() does, then builds a ConfigManager over the plug-in's config. */
    ConfigManager config(Object... settings) throws Exception {
        enable(settings);
        return new ConfigManager((RedstoneDorraNo) plugin);
    }

    void start() throws Exception {
        server = new Server();
        plugin = server.enable(getClass().getClassLoader(), plugins.toFile());
    }

    @SuppressWarnings("unchecked")
    void writeConfig(Object... settings) throws Exception {
        Map<String, Object> root;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            root = new Yaml().load(in);
        }
        for (int i = 0; i < settings.length; i += 2) {
            String[] path = ((String) settings[i]).split("\\.");
            Map<String, Object> node = root;
            for (int j = 0; j < path.length - 1; j++) node = (Map<String, Object>) node.get(path[j]);
            node.put(path[path.length - 1], settings[i + 1]);
        }
        Files.createDirectories(plugins.resolve("RedstoneDorraNo"));
        Files.writeString(plugins.resolve("RedstoneDorraNo/config.yml"), new Yaml().dump(root));
    }

    /** Runs the lines and returns what they printed. */
    List<String> run(String... lines) throws Exception {
        int from = server.getOutput().size();
        for (String line : lines) server.run(line);
        return new ArrayList<>(server.getOutput().subList(from, server.getOutput().size()));
    }

    /** With updates-threshold 1: one signal in each chunk [x,0], a window apart, flags them in order. */
    void flag(int... chunkXs) throws Exception {
        for (int x : chunkXs) run("redstone " + x * 16 + " 64 0 0 15", "tick 20");
    }
}
