/*
 * Handles the reload subcommand by halting the work of three managers, rereading the configuration
 * from disk, and starting that work again. The stop, load, restart order keeps the restarted tasks
 * from starting until the new config is in place. Between load and restart, the global redstone
 * flag in RedstoneManager is overwritten with the value from the reloaded config. Any toggle made
 * at runtime is therefore replaced by whatever the config file says.
 */
package dev.dorrano.redstone.command.sub;

import dev.dorrano.redstone.RedstoneDorraNo;
import dev.dorrano.redstone.command.SubCommand;
import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.manager.ChunkLimitManager;
import dev.dorrano.redstone.manager.RedstoneManager;
import dev.dorrano.redstone.manager.SuspiciousManager;
import dev.dorrano.redstone.manager.TPSMonitor;

import org.bukkit.command.CommandSender;

/**
 * {@code /ras reload} — reloads config and restarts managers.
 *
 * <p>Required permission: {@code redstonelag.reload}
 */
public final class ReloadCommand implements SubCommand {

    private final RedstoneDorraNo    plugin;
    private final ConfigManager      config;
    private final RedstoneManager    redstoneManager;
    private final ChunkLimitManager  chunkLimitManager;
    private final SuspiciousManager  suspiciousManager;
    private final TPSMonitor         tpsMonitor;

    public ReloadCommand(RedstoneDorraNo plugin,
                         ConfigManager config,
                         RedstoneManager redstoneManager,
                         ChunkLimitManager chunkLimitManager,
                         SuspiciousManager suspiciousManager,
                         TPSMonitor tpsMonitor) {
        this.plugin             = plugin;
        this.config             = config;
        this.redstoneManager    = redstoneManager;
        this.chunkLimitManager  = chunkLimitManager;
        this.suspiciousManager  = suspiciousManager;
        this.tpsMonitor         = tpsMonitor;
    }

    @Override public String getName()       { return "reload"; }
    @Override public String getPermission() { return "redstonelag.reload"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The start message goes out before any manager is stopped, so the sender sees it even if
        // a later step throws.
        send(sender, config.msg("reload-start"));

        // ── Stop running tasks ────────────────────────────────────────────────
        tpsMonitor.stop();
        chunkLimitManager.stop();
        suspiciousManager.stop();

        // ── Reload config from disk ───────────────────────────────────────────
        config.load();

        // ── Restore global toggle from reloaded config ────────────────────────
        redstoneManager.setGlobalRedstoneDisabled(config.isGlobalRedstoneDisabled());

        // ── Restart tasks with new config values ──────────────────────────────
        tpsMonitor.restart();
        // Restarting only after config.load() and the global flag update is what lets the
        // restarted tasks see the reloaded values.
        chunkLimitManager.restart();
        suspiciousManager.restart();

        // The sender's name is logged so reloads can be traced in the server log; for the console
        // this is the console sender's name.
        plugin.getLogger().info("Configuration reloaded by " + sender.getName());
        send(sender, config.msg("reloaded"));
    }
}
