// Stand-in for Paper's CommandSender: whoever runs a command or is sent a message.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public interface CommandSender {

    void sendMessage(String message);

    /** A component is shown as its text. */
    default void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    boolean hasPermission(String permission);

    String getName();
}
