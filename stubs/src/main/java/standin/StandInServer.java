// Stand-in for the Paper server: players, items, commands, permissions, listeners and the tick clock, held in memory.
package standin;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class StandInServer implements Server {
    private record Registered(Command command, String permission, CommandExecutor executor) {}
    private record Handler(Object listener, Method method) {}
    private record Task(long first, long period, Runnable run) {}

    public final Path folder;
    public final List<StandInItem> items = new ArrayList<>();
    /** Registered permission nodes, each true when every sender holds it. */
    public final Map<String, Boolean> permissions = new HashMap<>();
    private final PrintStream out;
    private final Map<String, StandInPlayer> known = new LinkedHashMap<>();
    private final Map<String, Registered> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long now;

    /** The server console: holds every permission. */
    public final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { log("[Konsole] " + message); }
        @Override public boolean hasPermission(String node) { return true; }
    };

    public StandInServer(Path folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    void log(String line) { out.println(line); }

    public StandInPlayer join(String name) {
        // No PlayerJoinEvent is fired here, and quit fires no PlayerQuitEvent, unlike Paper.
        StandInPlayer player = known.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new StandInPlayer(this, name));
        player.online = true;
        return player;
    }

    /** The player leaves and stays known offline. */
    public void quit(String name) { getPlayerExact(name).online = false; }

    Stream<StandInPlayer> online() { return known.values().stream().filter(p -> p.online); }

    public StandInItem drop(Location at, ItemStack stack) {
        StandInItem item = new StandInItem(this, at, stack);
        items.add(item);
        return item;
    }

    /** Runs a typed line such as "/ec Steve": the command's permission first, then its executor. */
    public void dispatch(CommandSender sender, String line) {
        // The executor's boolean result is ignored here, while Bukkit sends the command's usage
        // message when it returns false.
        String[] words = line.substring(1).trim().split("\\s+");
        Registered r = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (r == null) sender.sendMessage("Unbekannter Befehl: /" + words[0]);
        else if (!sender.hasPermission(r.permission)) sender.sendMessage("\u00a7cDazu fehlt dir die Berechtigung.");
        else r.executor.onCommand(sender, r.command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Tab completion of a typed line such as "/magnet o"; a trailing space starts an empty argument. */
    public List<String> complete(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        Registered r = commands.get(words[0].toLowerCase(Locale.ROOT));
        // An executor without TabCompleter, or a null result, gives no names here, while Bukkit
        // falls back to online player names.
        if (words.length < 2 || r == null || !sender.hasPermission(r.permission)
                || !(r.executor instanceof TabCompleter completer)) return List.of();
        return completer.onTabComplete(sender, r.command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void registerCommand(String name, String permission, CommandExecutor executor, String... aliases) {
        Registered r = new Registered(new Command(name), permission, executor);
        commands.put(name, r);
        for (String alias : aliases) commands.put(alias, r);
    }

    public void registerListener(Listener listener) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            // Priority and ignoreCancelled of EventHandler are ignored here, while Bukkit orders
            // handlers by priority.
            if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            handlers.add(new Handler(listener, method));
        }
    }

    /** Hands the event to every handler of its type and returns it. */
    public <E> E fire(E event) {
        for (Handler h : handlers) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // A throwing handler stops the remaining handlers here, while Bukkit logs the
                // error and goes on.
                throw new IllegalStateException(e.getCause());
            }
        }
        return event;
    }

    public void runTimer(long delay, long period, Runnable task) { tasks.add(new Task(now + delay, period, task)); }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            now++;
            for (Task task : List.copyOf(tasks)) if (now >= task.first && (now - task.first) % task.period == 0) task.run.run();
        }
    }

    @Override public Path getLevelDirectory() { return folder.resolve("world"); }

    @Override public StandInPlayer getPlayer(UUID id) { return online().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }

    @Override public StandInPlayer getPlayerExact(String name) {
        StandInPlayer player = getOfflinePlayerIfCached(name);
        return player != null && player.online ? player : null;
    }

    @Override public StandInPlayer getOfflinePlayerIfCached(String name) { return known.get(name.toLowerCase(Locale.ROOT)); }

    @Override public OfflinePlayer[] getOfflinePlayers() { return known.values().toArray(new OfflinePlayer[0]); }

    @Override public List<StandInPlayer> getOnlinePlayers() { return online().toList(); }

    @Override public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        // Any size is accepted here, while Paper requires a multiple of 9 up to 54.
        return new StandInInventory(holder, "CHEST", size, title);
    }
}
