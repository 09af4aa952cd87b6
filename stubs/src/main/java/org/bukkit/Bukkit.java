// Stand-in for the Paper server's Bukkit facade: not Paper, only the members RedstoneDorraNo calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    /**
     * Replaces any server already set; Bukkit's own setServer throws once a server is set.
     */
    public static void setServer(Server running) { server = running; }
    public static Server getServer() { return server; }

    public static World getWorld(UUID uid) { return server.getWorld(uid); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static CommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static double[] getTPS() { return server.getTPS(); }
}
