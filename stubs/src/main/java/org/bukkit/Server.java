// Stand-in for the Paper server: not Paper, a plain host for RedstoneDorraNo. It has one world,
// loads the plug-in jars in plugins/ by their plugin.yml, and takes typed lines (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPistonEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final World world = new World("world");
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new ConsoleCommandSender();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private double[] tps = {20.0, 20.0, 20.0};

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        File pluginsDir = new File("plugins");
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()), pluginsDir);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.run(line.trim());
            } catch (RuntimeException e) {
                server.print("Error: " + e);
            }
        }
        server.disable();
    }

    public Server() { Bukkit.setServer(this); }

    /** Loads the plug-in whose plugin.yml the loader holds, and enables it. */
    public JavaPlugin enable(ClassLoader loader, File pluginsDir) throws ReflectiveOperationException {
        JavaPlugin plugin = JavaPlugin.load(this, loader, pluginsDir);
        plugins.add(plugin);
        print("[INFO] Enabling " + plugin.getName());
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        for (JavaPlugin plugin : plugins) plugin.onDisable();
        plugins.clear();
    }

    /** Prints a line, colour codes stripped, and keeps it in the output. */
    public void print(String line) {
        String plain = line.replaceAll("[§&][0-9a-fk-orA-FK-OR]", "");
        output.add(plain);
        System.out.println(plain);
    }

    public List<String> getOutput() { return output; }

    /** Runs one typed line. */
    public void run(String line) throws InterruptedException {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "" -> { }
            case "ras", "/ras" -> dispatchCommand(console, line);
            case "player" -> world.getEntities().add(new Player(w[1], at(w, 2),
                    new HashSet<>(Arrays.asList(w).subList(5, w.length))));
            case "as" -> dispatchCommand(player(w[1]), String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
            case "setblock" -> world.setType(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                    Material.valueOf(w[4].toUpperCase()));
            case "spawn" -> {
                Entity entity = w[1].equalsIgnoreCase("minecart") ? new Minecart(at(w, 2)) : new ArmorStand(at(w, 2));
                EntitySpawnEvent event = new EntitySpawnEvent(entity);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) world.getEntities().add(entity);
                print("spawn " + w[1].toUpperCase() + (event.isCancelled() ? " cancelled" : " added"));
            }
            case "redstone" -> {
                BlockRedstoneEvent event = new BlockRedstoneEvent(block(w), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
                pluginManager.callEvent(event);
                print("redstone current " + event.getNewCurrent());
            }
            case "piston" -> {
                BlockPistonEvent event = w[4].equals("retract")
                        ? new BlockPistonRetractEvent(block(w)) : new BlockPistonExtendEvent(block(w));
                pluginManager.callEvent(event);
                print("piston " + w[4] + (event.isCancelled() ? " cancelled" : " done"));
            }
            case "tick" -> {
                // Ticks advance only through this line; a Paper server ticks by itself about
                // twenty times a second.
                for (int i = Integer.parseInt(w[1]); i > 0; i--) scheduler.tick();
            }
            // Paper measures these averages itself; here they change only through this line.
            case "tps" -> Arrays.fill(tps, Double.parseDouble(w[1]));
            case "sleep" -> Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
            default -> print("Unknown line: " + line);
        }
    }

    private Location at(String[] w, int from) {
        return new Location(world, Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    private Block block(String[] w) {
        return world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    private Player player(String name) {
        return world.getPlayers().stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    /** Runs a command line such as "/ras toggle" as the sender. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split("\\s+");
        // Only command names from plugin.yml are found; Bukkit also resolves aliases and the
        // plugin-name prefix.
        Command command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        // The command's permission is not tested and the executor's result is ignored; Bukkit
        // tests the permission first, and on false sends the usage text from plugin.yml.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void registerCommand(Command command) { commands.put(command.getName(), command); }
    public Command getCommand(String name) { return commands.get(name); }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public World getWorld(UUID uid) { return world.getUID().equals(uid) ? world : null; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public CommandSender getConsoleSender() { return console; }
    public Collection<Player> getOnlinePlayers() { return world.getPlayers(); }
    public double[] getTPS() { return tps; }
}
