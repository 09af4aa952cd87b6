/*
 * Wires the anti-lag plug-in together on enable and stops its timed work on disable. One
 * ConfigManager and one RedstoneManager are shared by every manager, listener and subcommand, so a
 * toggle, block or freeze made through any of them is seen by all. Managers are built in
 * dependency order and their tasks are started. Then the three listeners and the /ras dispatcher
 * are registered, and onDisable stops the three tasks in the reverse of their start order.
 */
package dev.dorrano.redstone;

import dev.dorrano.redstone.command.RasCommand;
import dev.dorrano.redstone.command.sub.ReloadCommand;
import dev.dorrano.redstone.command.sub.StatusCommand;
import dev.dorrano.redstone.command.sub.SuspiciousBlockCommand;
import dev.dorrano.redstone.command.sub.SuspiciousIgnoreCommand;
import dev.dorrano.redstone.command.sub.SuspiciousListCommand;
import dev.dorrano.redstone.command.sub.SuspiciousTeleportCommand;
import dev.dorrano.redstone.command.sub.SuspiciousUnblockCommand;
import dev.dorrano.redstone.command.sub.SuspiciousUnignoreCommand;
import dev.dorrano.redstone.command.sub.ToggleCommand;
import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.listener.EntityListener;
import dev.dorrano.redstone.listener.PistonListener;
import dev.dorrano.redstone.listener.RedstoneListener;
import dev.dorrano.redstone.manager.ChunkLimitManager;
import dev.dorrano.redstone.manager.RedstoneManager;
import dev.dorrano.redstone.manager.SuspiciousManager;
import dev.dorrano.redstone.manager.TPSMonitor;

import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plug-in entry point: builds the managers, starts their tasks, registers the listeners and hands
 * {@code /ras} to the dispatcher.
 */
public final class RedstoneDorraNo extends JavaPlugin {

    /**
     * Kept as fields because onDisable must reach the same instances to stop their tasks; the
     * config and redstone manager are only needed while wiring.
     */
    private ChunkLimitManager chunkLimitManager;
    private SuspiciousManager suspiciousManager;
    private TPSMonitor        tpsMonitor;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet, so the ConfigManager built next
        // always has a file to read.
        saveDefaultConfig();

        ConfigManager   config          = new ConfigManager(this);
        RedstoneManager redstoneManager = new RedstoneManager(config);
        suspiciousManager = new SuspiciousManager(this, config, redstoneManager);
        // SuspiciousManager is built first because the chunk limiter takes it as a dependency.
        chunkLimitManager = new ChunkLimitManager(this, config, redstoneManager, suspiciousManager);
        tpsMonitor        = new TPSMonitor(this, config, redstoneManager);

        // Each start here is paired with a stop in onDisable on the same instance.
        suspiciousManager.start();
        chunkLimitManager.start();
        tpsMonitor.start();

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new RedstoneListener(config, redstoneManager, chunkLimitManager), this);
        pm.registerEvents(new PistonListener(config, redstoneManager, chunkLimitManager), this);
        pm.registerEvents(new EntityListener(config, redstoneManager), this);

        // Subcommands are matched in this list order and the first whose name or alias fits wins;
        // the executor is attached to the command declared as "ras" in the plug-in's descriptor.
        getCommand("ras").setExecutor(new RasCommand(config, List.of(
                new ReloadCommand(this, config, redstoneManager, chunkLimitManager, suspiciousManager, tpsMonitor),
                new StatusCommand(config, redstoneManager, chunkLimitManager, tpsMonitor),
                new ToggleCommand(config, redstoneManager),
                new SuspiciousListCommand(config, suspiciousManager),
                new SuspiciousTeleportCommand(this, config, suspiciousManager),
                new SuspiciousBlockCommand(config, suspiciousManager),
                new SuspiciousIgnoreCommand(config, suspiciousManager),
                new SuspiciousUnblockCommand(config, redstoneManager, suspiciousManager),
                new SuspiciousUnignoreCommand(config, redstoneManager, suspiciousManager))));
    }

    @Override
    public void onDisable() {
        // Stops run in the reverse of the start order above.
        tpsMonitor.stop();
        chunkLimitManager.stop();
        suspiciousManager.stop();
    }
}
