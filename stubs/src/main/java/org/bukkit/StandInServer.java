package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Minecraft server, not a game: it loads one plug-in jar, then runs each line read
 * from standard input on its one main thread. A plain line runs as the console. Besides:
 * "join NAME IP", "op NAME", "as NAME LINE", "tab NAME LINE" (NAME may be console), "quit NAME"
 * and "stop". Commands that the plug-in does not declare are the game's and are only printed.
 */
public final class StandInServer {

    /** The main thread: every line and every scheduled task runs on it. */
    public static final ExecutorService MAIN = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Server thread");
        thread.setDaemon(true);
        return thread;
    });
    static final Map<String, Player> PLAYERS = new ConcurrentHashMap<>();
    static final CommandSender CONSOLE = new CommandSender("console", true);
    /** Where messages and the game's commands are printed. */
    public static volatile Consumer<String> out = System.out::println;
    private static JavaPlugin plugin;

    private StandInServer() {}

    /** Usage: java -jar bukkit-stand-in.jar PLUGIN.jar; the data folder lies in ./plugins. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        URL jar = new File(args[0]).toURI().toURL();
        start(new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader()), new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            type(line);
        }
        stop();
    }

    /** Loads the plug-in whose plugin.yml the loader holds and enables it. */
    public static void start(ClassLoader loader, File pluginsFolder) {
        PLAYERS.clear();
        onMain(() -> {
            plugin = JavaPlugin.load(loader, pluginsFolder);
            plugin.setEnabled(true);
            return null;
        });
    }

    public static void stop() {
        onMain(() -> {
            plugin.setEnabled(false);
            return null;
        });
    }

    /** Runs a line typed at the console and waits for it. */
    public static void type(String line) {
        onMain(() -> {
            String[] words = line.split(" ", 3);
            switch (words[0]) {
                case "join" -> PLAYERS.put(words[1],
                        new Player(words[1], new InetSocketAddress(InetAddress.getByName(words[2]), 25565)));
                case "op" -> sender(words[1]).setOp(true);
                case "quit" -> PLAYERS.remove(words[1]);
                case "as" -> dispatch(sender(words[1]), words[2]);
                case "tab" -> out.accept(words[1] + " tab: " + complete(sender(words[1]), words[2]));
                default -> dispatch(CONSOLE, line);
            }
            return null;
        });
    }

    static boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = command(words[0]);
        if (command == null) {
            out.accept(sender.getName() + " ran: " + commandLine);
            return true;
        }
        // No permission from plugin.yml is checked here, and a false result prints no usage text;
        // Bukkit's PluginCommand does both, before and after its executor runs.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private static List<String> complete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = command(words[0]);
        return command == null || words.length < 2 ? List.of()
                : command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The enabled plug-in's command of that name, or null. */
    private static PluginCommand command(String label) {
        return plugin.isEnabled() ? plugin.getCommand(label) : null;
    }

    private static CommandSender sender(String name) {
        return name.equals("console") ? CONSOLE : PLAYERS.get(name);
    }

    private static void onMain(Callable<Void> work) {
        try {
            MAIN.submit(work).get();
        } catch (ExecutionException e) {
            out.accept("error: " + e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
