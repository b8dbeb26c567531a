package org.bukkit.command;

import org.bukkit.StandInServer;

/** Stand-in for Bukkit's CommandSender: the console, or a player; an op has every permission. */
public class CommandSender {

    private final String name;
    private boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * Any permission is granted exactly to ops here, whatever its default; in Bukkit a permission
     * that defaults to true reaches every player, and one that defaults to false is not given even
     * to ops.
     */
    public boolean hasPermission(String permission) {
        return op;
    }

    /** Printed with the receiver's name. */
    public void sendMessage(String message) {
        StandInServer.out.accept(name + ": " + message);
    }
}
