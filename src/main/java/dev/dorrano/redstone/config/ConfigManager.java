/*
 * Loads the plugin's configuration into typed fields and builds chat messages from its `messages`
 * section. The constructor calls `load()`, so every getter has a value as soon as the object
 * exists, and `msg`/`rawMsg` have a configuration to read. `load()` asks the plugin to reload its
 * config, keeps the resulting `FileConfiguration`, and reads each key with a hard-coded fallback
 * for when the key is missing. Apart from `setGlobalRedstoneDisabled`, the cached values change
 * only when `load()` runs again.
 */
package dev.dorrano.redstone.config;

import dev.dorrano.redstone.RedstoneDorraNo;
import dev.dorrano.redstone.util.ChatUtils;

import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigManager {

    /**
     * Supplies both the configuration read in `load()` and the logger that `debug()` writes to.
     */
    private final RedstoneDorraNo plugin;

    private String prefix;
    private boolean debugMode;

    private boolean globalRedstoneDisabled;
    private boolean broadcastOnToggle;

    private boolean tpsAutoEnabled;
    private double tpsThreshold;
    private double tpsRestoreThreshold;
    private boolean tpsBroadcast;
    private int tpsCheckInterval;

    private boolean pistonLimitEnabled;
    private int maxPistonsPerChunk;

    private boolean signalLimitEnabled;
    private int maxUpdatesPerSecond;
    private int freezeDuration;

    private boolean entityLimitsEnabled;
    private int maxArmorStands;
    private int maxMinecarts;

    private long chunkBlockDefaultDuration;

    private boolean suspiciousEnabled;
    private int suspiciousUpdatesThreshold;
    private int suspiciousPistonThreshold;
    private String suspiciousNotificationMode;
    private long suspiciousNotificationInterval;
    private long suspiciousAutoExpire;
    private long suspiciousAutoIgnoreDuration;
    private long suspiciousDefaultIgnoreDuration;
    private long suspiciousDefaultBlockDuration;

    private boolean statusEnabled;
    private boolean statusShowTps;
    private boolean statusShowGlobalState;
    private boolean statusShowAutoDisable;
    private boolean statusShowChunkCoords;
    private boolean statusShowChunkState;
    private boolean statusShowPistonCount;
    private boolean statusShowSignalCount;
    private boolean statusShowArmorStands;
    private boolean statusShowMinecarts;
    private boolean statusShowPistonBlocks;
    private boolean statusShowStickyPistonBlocks;

    /**
     * The `FileConfiguration` from the last `load()`. `msg` and `rawMsg` look up message text here
     * on every call instead of caching strings, so edited messages take effect after the next
     * reload.
     */
    private FileConfiguration config;

    public ConfigManager(RedstoneDorraNo plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Calls `reloadConfig()` before `getConfig()` so the fields reflect the file's current
     * contents rather than the previously loaded copy. Each getter default below applies only when
     * the key is absent. Running this again also discards any runtime change made through
     * `setGlobalRedstoneDisabled`.
     */
    public void load() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();

        // Used only by `msg()`, which puts it in front of every message it returns.
        prefix = config.getString("prefix", "&8[&cRedstoneAntiLag&8]&r");
        debugMode = config.getBoolean("debug", false);

        globalRedstoneDisabled = config.getBoolean("global-redstone.disabled", false);
        broadcastOnToggle = config.getBoolean("global-redstone.broadcast-on-toggle", true);

        tpsAutoEnabled = config.getBoolean("tps-auto-disable.enabled", false);
        // The threshold (default 15.0) and the restore threshold (default 18.0) are read
        // independently. Nothing here checks that one is above the other.
        tpsThreshold = config.getDouble("tps-auto-disable.threshold", 15.0);
        tpsRestoreThreshold = config.getDouble("tps-auto-disable.restore-threshold", 18.0);
        tpsBroadcast = config.getBoolean("tps-auto-disable.broadcast", true);
        // Stored exactly as read; no lower or upper bound is applied here.
        tpsCheckInterval = config.getInt("tps-auto-disable.check-interval", 100);

        pistonLimitEnabled = config.getBoolean("piston-limit.enabled", false);
        maxPistonsPerChunk = config.getInt("piston-limit.max-per-chunk", 20);

        signalLimitEnabled = config.getBoolean("signal-limit.enabled", false);
        maxUpdatesPerSecond = config.getInt("signal-limit.max-updates-per-second", 100);
        freezeDuration = config.getInt("signal-limit.freeze-duration", 10);

        entityLimitsEnabled = config.getBoolean("entity-limits.enabled", false);
        maxArmorStands = config.getInt("entity-limits.max-armor-stands", 50);
        maxMinecarts = config.getInt("entity-limits.max-minecarts", 30);

        // Falls back to `0L` when the key is missing.
        chunkBlockDefaultDuration = config.getLong("chunk-block.default-duration", 0L);

        suspiciousEnabled = config.getBoolean("suspicious-detection.enabled", false);
        suspiciousUpdatesThreshold = config.getInt("suspicious-detection.updates-threshold", 200);
        suspiciousPistonThreshold = config.getInt("suspicious-detection.piston-threshold", 50);
        // Kept as a free-form string with no check against a list of allowed modes, so any value
        // in the file is passed on unchanged.
        suspiciousNotificationMode = config.getString("suspicious-detection.notification-mode", "interval");
        suspiciousNotificationInterval = config.getLong("suspicious-detection.notification-interval", 800L);
        suspiciousAutoExpire = config.getLong("suspicious-detection.auto-expire", 3600L);
        suspiciousAutoIgnoreDuration = config.getLong("suspicious-detection.auto-ignore-duration", 3600L);
        suspiciousDefaultIgnoreDuration = config.getLong("suspicious-detection.default-ignore-duration", 7200L);
        suspiciousDefaultBlockDuration = config.getLong("suspicious-detection.default-block-duration", 3600L);

        // Every status flag defaults to `true`, so a file without a `status` section shows every
        // field.
        statusEnabled = config.getBoolean("status.enabled", true);
        statusShowTps = config.getBoolean("status.show-tps", true);
        statusShowGlobalState = config.getBoolean("status.show-global-state", true);
        statusShowAutoDisable = config.getBoolean("status.show-auto-disable", true);
        statusShowChunkCoords = config.getBoolean("status.show-chunk-coords", true);
        statusShowChunkState = config.getBoolean("status.show-chunk-state", true);
        statusShowPistonCount = config.getBoolean("status.show-piston-count", true);
        statusShowSignalCount = config.getBoolean("status.show-signal-count", true);
        statusShowArmorStands = config.getBoolean("status.show-armor-stands", true);
        statusShowMinecarts = config.getBoolean("status.show-minecarts", true);
        statusShowPistonBlocks = config.getBoolean("status.show-piston-blocks", true);
        statusShowStickyPistonBlocks = config.getBoolean("status.show-sticky-piston-blocks", true);
    }

    /**
     * Looks up `messages.<key>`. A missing key yields a visible "Message not found" text naming
     * the key instead of `null`. The prefix and one space are joined first, and placeholders are
     * then applied to the whole string. For example, `EntityListener` passes `"minecart-limit"`
     * with the pairs `"{count}"`, 31 and `"{max}"`, 30.
     */
    public String msg(String key, Object... placeholders) {
        String raw = config.getString("messages." + key, "&cMessage not found: " + key);
        return ChatUtils.replace(prefix + " " + raw, placeholders);
    }

    /**
     * Same lookup and missing-key fallback as `msg()`, but the text is returned without the prefix
     * and space.
     */
    public String rawMsg(String key, Object... placeholders) {
        String raw = config.getString("messages." + key, "&cMessage not found: " + key);
        return ChatUtils.replace(raw, placeholders);
    }

    /**
     * Writes only while the debug flag from the last `load()` is `true`. Callers still build the
     * message string even when nothing is logged.
     */
    public void debug(String message) {
        if (debugMode) {
            plugin.getLogger().info("[DEBUG] " + message);
        }
    }

    public String getPrefix() { return prefix; }
    public boolean isDebugMode() { return debugMode; }
    public boolean isGlobalRedstoneDisabled() { return globalRedstoneDisabled; }
    /**
     * Changes only the in-memory flag and does not write it back to the file, so the next `load()`
     * replaces it with the file's value.
     */
    public void setGlobalRedstoneDisabled(boolean v) { globalRedstoneDisabled = v; }
    public boolean isBroadcastOnToggle() { return broadcastOnToggle; }

    public boolean isTpsAutoEnabled() { return tpsAutoEnabled; }
    public double getTpsThreshold() { return tpsThreshold; }
    public double getTpsRestoreThreshold() { return tpsRestoreThreshold; }
    public boolean isTpsBroadcast() { return tpsBroadcast; }
    public int getTpsCheckInterval() { return tpsCheckInterval; }

    public boolean isPistonLimitEnabled() { return pistonLimitEnabled; }
    public int getMaxPistonsPerChunk() { return maxPistonsPerChunk; }

    public boolean isSignalLimitEnabled() { return signalLimitEnabled; }
    public int getMaxUpdatesPerSecond() { return maxUpdatesPerSecond; }
    public int getFreezeDuration() { return freezeDuration; }

    public boolean isEntityLimitsEnabled() { return entityLimitsEnabled; }
    public int getMaxArmorStands() { return maxArmorStands; }
    public int getMaxMinecarts() { return maxMinecarts; }

    public long getChunkBlockDefaultDuration() { return chunkBlockDefaultDuration; }

    public boolean isSuspiciousEnabled() { return suspiciousEnabled; }
    public int getSuspiciousUpdatesThreshold() { return suspiciousUpdatesThreshold; }
    public int getSuspiciousPistonThreshold() { return suspiciousPistonThreshold; }
    public String getSuspiciousNotificationMode() { return suspiciousNotificationMode; }
    public long getSuspiciousNotificationInterval() { return suspiciousNotificationInterval; }
    public long getSuspiciousAutoExpire() { return suspiciousAutoExpire; }
    public long getSuspiciousAutoIgnoreDuration() { return suspiciousAutoIgnoreDuration; }
    public long getSuspiciousDefaultIgnoreDuration() { return suspiciousDefaultIgnoreDuration; }
    public long getSuspiciousDefaultBlockDuration() { return suspiciousDefaultBlockDuration; }

    public boolean isStatusEnabled() { return statusEnabled; }
    public boolean isStatusShowTps() { return statusShowTps; }
    public boolean isStatusShowGlobalState() { return statusShowGlobalState; }
    public boolean isStatusShowAutoDisable() { return statusShowAutoDisable; }
    public boolean isStatusShowChunkCoords() { return statusShowChunkCoords; }
    public boolean isStatusShowChunkState() { return statusShowChunkState; }
    public boolean isStatusShowPistonCount() { return statusShowPistonCount; }
    public boolean isStatusShowSignalCount() { return statusShowSignalCount; }
    public boolean isStatusShowArmorStands() { return statusShowArmorStands; }
    public boolean isStatusShowMinecarts() { return statusShowMinecarts; }
    public boolean isStatusShowPistonBlocks() { return statusShowPistonBlocks; }
    public boolean isStatusShowStickyPistonBlocks() { return statusShowStickyPistonBlocks; }
}
