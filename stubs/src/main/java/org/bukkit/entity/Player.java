package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Player: a name, its offline-mode id and the address it joined from. */
public final class Player extends CommandSender {

    private final UUID uniqueId;
    private final InetSocketAddress address;

    public Player(String name, InetSocketAddress address) {
        super(name, false);
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = address;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public InetSocketAddress getAddress() {
        return address;
    }
}
