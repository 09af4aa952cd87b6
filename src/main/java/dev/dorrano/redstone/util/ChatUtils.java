package dev.dorrano.redstone.util;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Colours, fills and sends chat text. Colour codes are written with {@code &} in the config and
 * sent with the section sign.
 */
public final class ChatUtils {

    private ChatUtils() {}

    public static String colorize(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }

    /**
     * Placeholders come as token/value pairs, for example "{count}", 51, "{max}", 50.
     */
    public static String replace(String text, Object... placeholders) {
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace(String.valueOf(placeholders[i]), String.valueOf(placeholders[i + 1]));
        }
        return text;
    }

    public static void send(CommandSender sender, String message) {
        sender.sendMessage(colorize(message));
    }

    /** Sends to every online player and to the console. */
    public static void broadcast(String message) {
        for (Player p : Bukkit.getOnlinePlayers()) send(p, message);
        send(Bukkit.getConsoleSender(), message);
    }
}
