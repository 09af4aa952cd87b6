package dev.dorrano.redstone.command.sub;

import dev.dorrano.redstone.command.SubCommand;
import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.manager.SuspiciousManager;
import dev.dorrano.redstone.model.SuspiciousEntry;

import org.bukkit.command.CommandSender;

/**
 * {@code /ras ignore <id> [duration]} — allow this suspicious chunk for a period.
 *
 * <p>Removes the suspicious warning and grants temporary immunity.
 * Optional duration in seconds (default from config).
 *
 * <p>Required permission: {@code redstonelag.suspicious.ignore}
 */
public final class SuspiciousIgnoreCommand implements SubCommand {

    private final ConfigManager     config;
    private final SuspiciousManager suspiciousManager;

    public SuspiciousIgnoreCommand(ConfigManager config, SuspiciousManager suspiciousManager) {
        this.config             = config;
        this.suspiciousManager  = suspiciousManager;
    }

    @Override public String getName()       { return "ignore"; }
    @Override public String getPermission() { return "redstonelag.suspicious.ignore"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // args[0] = "ignore", args[1] = id, args[2] = optional duration
        if (args.length < 2) {
            send(sender, config.msg("invalid-args"));
            return;
        }

        int id;
        try {
            // A non-numeric id gets the same invalid-args reply as a missing one.
            id = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            send(sender, config.msg("invalid-args"));
            return;
        }

        // Parse optional duration argument
        long durationOverride = 0L;  // 0 = use default
        // Without a third argument the override stays 0, so the configured default applies.
        if (args.length >= 3) {
            try {
                durationOverride = Long.parseLong(args[2]);
            } catch (NumberFormatException e) {
                send(sender, config.msg("invalid-args"));
                return;
            }
        }

        // A null result means no suspicious entry has this id.
        SuspiciousEntry entry = suspiciousManager.ignoreEntry(id, durationOverride);
        if (entry == null) {
            send(sender, config.msg("suspicious-not-found", "{id}", id));
            return;
        }

        // Calculate actual duration for display (what was used)
        long actualDuration = durationOverride > 0 
            ? durationOverride 
            : (durationOverride == -1 ? -1 : config.getSuspiciousDefaultIgnoreDuration());
        
        // The shown duration is the override if positive, "permanent" for -1 (the ignore never
        // ends), and otherwise the config default, as in SuspiciousBlockCommand.
        send(sender, config.msg("suspicious-ignored", "{id}", entry.getId(),
            "{duration}", actualDuration == -1 ? "permanent" : actualDuration + "s"));
    }
}
