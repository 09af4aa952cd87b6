/*
 * Periodically samples the server's one-minute TPS and turns redstone off globally through
 * RedstoneManager when it falls below the configured threshold, then back on once it climbs to the
 * restore threshold. The autoDisableActive flag tracks whether this monitor is currently holding
 * redstone off, so each transition logs and notifies players only once. Notices go to all players
 * when broadcast is configured, otherwise only to holders of the admin permission. Nothing runs
 * unless start is called while auto mode is enabled in config.
 */
package dev.dorrano.redstone.manager;

import dev.dorrano.redstone.RedstoneDorraNo;
import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.util.ChatUtils;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Monitors server TPS and automatically disables redstone simulation when
 * the tick rate falls below the configured threshold.
 */
public final class TPSMonitor {

    private final RedstoneDorraNo plugin;
    private final ConfigManager   config;
    private final RedstoneManager redstoneManager;

    private BukkitTask task;
    /**
     * Not volatile, since it is read and written only from the scheduler's main-thread task and
     * from restart.
     */
    private boolean    autoDisableActive = false;

    public TPSMonitor(RedstoneDorraNo plugin, ConfigManager config,
                      RedstoneManager redstoneManager) {
        this.plugin          = plugin;
        this.config          = config;
        this.redstoneManager = redstoneManager;
    }

    // Lifecycle

    public void start() {
        if (!config.isTpsAutoEnabled()) return;
        // Interval is in server ticks and serves as both the initial delay and the repeat period.
        int interval = config.getTpsCheckInterval();
        task = Bukkit.getScheduler().runTaskTimer(plugin,
                this::checkTPS, interval, interval);
        plugin.getLogger().info("TPS monitor started (interval=" + interval + " ticks).");
    }

    public void stop() {
        // A monitor that was never started, because auto mode was off, has a null task here and
        // stopping does nothing.
        if (task != null && !task.isCancelled()) {
            task.cancel();
            task = null;
        }
    }

    public void restart() {
        stop();
        autoDisableActive = false;
        start();
    }

    // Check

    private void checkTPS() {
        double tps = getCurrentTPS();

        config.debug("TPS check: " + String.format("%.2f", tps)
                + " | autoDisableActive=" + autoDisableActive
                + " | threshold=" + config.getTpsThreshold()
                + " | restore=" + config.getTpsRestoreThreshold());

        // Two thresholds give hysteresis: with a threshold of 15 and a restore of 18, TPS 14
        // disables, 16 keeps redstone disabled, and 18 re-enables it.
        if (!autoDisableActive && tps < config.getTpsThreshold()) {
            // TPS dropped — disable redstone
            autoDisableActive = true;
            redstoneManager.setGlobalRedstoneDisabled(true);

            String formattedTPS = String.format("%.1f", tps);
            plugin.getLogger().warning("TPS dropped to " + formattedTPS + " - auto-disabling redstone.");

            if (config.isTpsBroadcast()) {
                ChatUtils.broadcast(config.rawMsg("tps-broadcast-disabled", "{tps}", formattedTPS));
            } else {
                Bukkit.getOnlinePlayers().stream()
                        .filter(p -> p.hasPermission("redstonelag.admin"))
                        .forEach(p -> ChatUtils.send(p, config.msg("tps-auto-disabled", "{tps}", formattedTPS)));
            }

        } else if (autoDisableActive && tps >= config.getTpsRestoreThreshold()) {
            // TPS recovered — re-enable redstone
            autoDisableActive = false;
            redstoneManager.setGlobalRedstoneDisabled(false);

            String formattedTPS = String.format("%.1f", tps);
            plugin.getLogger().info("TPS recovered to " + formattedTPS + " - re-enabling redstone.");

            if (config.isTpsBroadcast()) {
                ChatUtils.broadcast(config.rawMsg("tps-broadcast-enabled", "{tps}", formattedTPS));
            } else {
                Bukkit.getOnlinePlayers().stream()
                        .filter(p -> p.hasPermission("redstonelag.admin"))
                        .forEach(p -> ChatUtils.send(p, config.msg("tps-auto-enabled", "{tps}", formattedTPS)));
            }
        }
    }

    // Accessors

    /** Returns the 1-minute TPS from the server. */
    public double getCurrentTPS() {
        double[] tps = Bukkit.getTPS();
        // An empty reading counts as a full-speed 20.0, so it can never trigger an auto-disable.
        return tps.length > 0 ? tps[0] : 20.0;
    }

    public boolean isAutoDisableActive() { return autoDisableActive; }
}
