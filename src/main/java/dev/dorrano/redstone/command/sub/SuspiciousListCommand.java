/*
 * Prints the pending suspicious-chunk entries from SuspiciousManager between a header and a
 * footer. Each entry gets one line with its id, world, chunk coordinates, update rate and
 * detection time. Players get each line as an Adventure component with clickable buttons that run
 * the tp, block and ignore subcommands for that id. Other senders get the same text with those
 * commands appended in brackets. An empty list prints a configured message and then the footer.
 */
package dev.dorrano.redstone.command.sub;

import dev.dorrano.redstone.command.SubCommand;
import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.manager.SuspiciousManager;
import dev.dorrano.redstone.model.SuspiciousEntry;
import dev.dorrano.redstone.util.ChatUtils;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /ras suspicious} — list all pending suspicious chunks.
 *
 * <p>Aliases: {@code sus}, {@code detections}
 * <p>Required permission: {@code redstonelag.suspicious.list}
 */
public final class SuspiciousListCommand implements SubCommand {

    private final ConfigManager     config;
    private final SuspiciousManager suspiciousManager;

    public SuspiciousListCommand(ConfigManager config, SuspiciousManager suspiciousManager) {
        this.config             = config;
        this.suspiciousManager  = suspiciousManager;
    }

    @Override public String getName()                { return "suspicious"; }
    @Override public List<String> getAliases()       { return List.of("sus", "detections"); }
    @Override public String getPermission()          { return "redstonelag.suspicious.list"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Entries are printed in the order getPendingEntries returns them.
        List<SuspiciousEntry> entries = suspiciousManager.getPendingEntries();

        send(sender, "&8===== &cSuspicious Chunks &8=====");

        if (entries.isEmpty()) {
            send(sender, config.rawMsg("suspicious-list-empty"));
            send(sender, "&8==============================");
            return;
        }

        // Build clickable lines for players
        for (SuspiciousEntry entry : entries) {
            // The line is built once with & colour codes and then rendered one of two ways below,
            // depending on the sender.
            String line = "&e#" + entry.getId()
                + " &7| &fWorld: &e" + entry.getKey().getWorld()
                + " &7| &fChunk: &e[" + entry.getKey().getX() + "," + entry.getKey().getZ() + "]"
                + " &7| &fUpdates/s: &c" + entry.getUpdatesPerSecond()
                + " &7| &fDetected: &7" + entry.getFormattedTimestamp();

            // Only a Player can receive click and hover events, so this branch chooses between
            // components and plain text.
            if (sender instanceof Player player) {
                // legacyAmpersand turns the &-codes into component styling; the same serializer
                // renders the buttons and their hover text.
                Component lineComp = LegacyComponentSerializer.legacyAmpersand().deserialize(line);

                // Clickable TP button
                Component tpButton = LegacyComponentSerializer.legacyAmpersand()
                        .deserialize(" &8[&a&lTP&8]")
                        .clickEvent(ClickEvent.runCommand("/ras tp " + entry.getId()))
                        .hoverEvent(HoverEvent.showText(LegacyComponentSerializer.legacyAmpersand().deserialize("&aTeleport to chunk")));
                
                // Clickable Block button
                Component blockButton = LegacyComponentSerializer.legacyAmpersand()
                        .deserialize(" &8[&c&lBLOCK&8]")
                        .clickEvent(ClickEvent.runCommand("/ras block " + entry.getId()))
                        .hoverEvent(HoverEvent.showText(LegacyComponentSerializer.legacyAmpersand().deserialize("&cBlock redstone in this chunk")));
                
                // Clickable Ignore button
                Component ignoreButton = LegacyComponentSerializer.legacyAmpersand()
                        .deserialize(" &8[&e&lIGNORE&8]")
                        .clickEvent(ClickEvent.runCommand("/ras ignore " + entry.getId()))
                        .hoverEvent(HoverEvent.showText(LegacyComponentSerializer.legacyAmpersand().deserialize("&eIgnore this detection")));
                
                // Appending keeps each button's own click and hover actions while the text part
                // has none. Clicking TP on entry 7, for example, runs "/ras tp 7" as though the
                // player had typed it.
                player.sendMessage(lineComp.append(tpButton).append(blockButton).append(ignoreButton));
            } else {
                // Console — plain text
                sender.sendMessage(ChatUtils.colorize(line + " [/ras tp " + entry.getId() + "]"
                    + " [/ras block " + entry.getId() + "]"
                    + " [/ras ignore " + entry.getId() + "]"));
            }
        }

        // The footer is sent for the non-empty case too, matching the early-return path above.
        send(sender, "&8==============================");
    }
}
