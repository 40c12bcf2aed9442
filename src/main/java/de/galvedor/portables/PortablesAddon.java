/*
 * Provides portable crafting stations, an ender chest, a disposal inventory and an item magnet as
 * player commands, all opened straight in the player's view. onEnable loads the set of magnet
 * users from magnet.yml, starts the pull timer and registers each command that the config enables.
 * onCommand opens the matching inventory or toggles the magnet; for an ender chest of an offline
 * player it reads the player file through PlayerData and shows a read-only copy. pullItems runs on
 * the timer and uses MagnetLogic to steer nearby items toward each player who has the magnet
 * switched on.
 */
package de.galvedor.portables;

import de.galvedor.api.AddonContext;
import de.galvedor.api.AwdAddon;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/**
 * Tragbare Arbeitsplätze, Enderchest, Mülleimer und Item-Magnet als Befehle,
 * alles reiner Inventaraufruf ohne Zustand in der Welt. Gespeichert wird nur,
 * wer den Magneten eingeschaltet hat.
 */
public final class PortablesAddon extends AwdAddon implements CommandExecutor, TabCompleter {

    /** Befehlsname und seine Aliase. */
    private record Def(String name, String[] aliases) {}

    /**
     * Each name is used both as the config switch "commands.<name>" and as the suffix of its
     * permission "awd.portables.<name>"; onCommand switches on these same names, so aliases reach
     * the same branch.
     */
    private static final Def[] DEFS = {
        new Def("enderchest", new String[] {"ec", "echest"}),
        new Def("workbench", new String[] {"wb", "craft"}),
        new Def("anvil", new String[] {}),
        new Def("grindstone", new String[] {}),
        new Def("loom", new String[] {}),
        new Def("smithingtable", new String[] {"smith"}),
        new Def("stonecutter", new String[] {}),
        new Def("cartographytable", new String[] {"cartography"}),
        new Def("enchantingtable", new String[] {"etable"}),
        new Def("disposal", new String[] {"trash", "bin"}),
        new Def("magnet", new String[] {"itemmagnet"})
    };

    /**
     * UUIDs of players with the magnet switched on; the set is saved in full to magnet.yml under
     * the key "on" after every change and read back in onEnable.
     */
    private final Set<UUID> magnets = new HashSet<>();

    private File magnetFile() { return new File(ctx().dataFolder(), "magnet.yml"); }

    private void saveMagnets() {
        YamlConfiguration cfg = new YamlConfiguration();
        // The whole set is written on each save, so the file always matches memory; a failed save
        // only logs a warning and the in-memory state stays in place.
        cfg.set("on", magnets.stream().map(UUID::toString).toList());
        try { cfg.save(magnetFile()); }
        catch (IOException e) { ctx().logger().warning("magnet.yml nicht speicherbar: " + e.getMessage()); }
    }

    /** Sog-Tick: alle aktiven Spieler ziehen Items in ihrer Nähe an. */
    private void pullItems() {
        // The config is read again on every tick, so changes to the radius, speed or limits apply
        // without a restart.
        FileConfiguration c = ctx().config();
        double radius = MagnetLogic.clampRadius(c.getDouble("magnet.radius", 16));
        // Speed is clamped to the range 0.05 to 2.0 blocks per tick; a configured 5 becomes 2.0
        // and 0.01 becomes 0.05.
        double maxSpeed = Math.max(0.05, Math.min(2.0, c.getDouble("magnet.speed", 0.4)));
        int maxItems = Math.max(1, c.getInt("magnet.max-items", 64));
        boolean skipOwnDrops = c.getBoolean("magnet.skip-own-drops", true);
        for (UUID uuid : magnets) {
            Player player = Bukkit.getPlayer(uuid);
            // Players who are offline, dead, in spectator mode or lacking the permission stay in
            // the set but are skipped.
            if (player == null || player.isDead() || player.getGameMode() == GameMode.SPECTATOR
                    || !player.hasPermission("awd.portables.magnet")) continue;
            // Items are aimed half a block above the player's feet rather than at the location
            // itself.
            Location target = player.getLocation().add(0, 0.5, 0);
            int pulled = 0;
            // getNearbyEntities searches a box, so the corners of that box are filtered out later
            // by the distance check.
            for (Entity entity : player.getNearbyEntities(radius, radius, radius)) {
                // Items still under a pickup delay are not moved.
                if (!(entity instanceof Item item) || item.isDead() || item.getPickupDelay() > 0) continue;
                // Eigene Wurfitems liegen lassen: Sonst saugt der Sog
                // das Item zurück, das der Spieler gerade weggeworfen hat.
                if (skipOwnDrops && player.getUniqueId().equals(item.getThrower())) continue;
                // Items that carry an owner are pulled only toward that owner.
                if (item.getOwner() != null && !item.getOwner().equals(player.getUniqueId())) continue;
                // Items the inventory has no room for are left where they are.
                if (!canHold(player, item.getItemStack())) continue;
                // Comparing squared distances turns the box into a sphere without a square root;
                // with radius 16, an item 20 blocks away in a corner of the box is skipped.
                if (item.getLocation().distanceSquared(player.getLocation()) > radius * radius) continue;
                Location from = item.getLocation();
                double[] v = MagnetLogic.velocity(target.getX() - from.getX(),
                    target.getY() - from.getY(), target.getZ() - from.getZ(), maxSpeed);
                item.setVelocity(new Vector(v[0], v[1], v[2]));
                // Limits how many items one player moves per tick; the count is reset for each
                // player.
                if (++pulled >= maxItems) break;
            }
        }
    }

    /** Ob das Inventar noch Platz für den Stack hat. */
    private static boolean canHold(Player player, ItemStack stack) {
        PlayerInventory inv = player.getInventory();
        // A free slot accepts any stack; otherwise a partly filled stack of the same kind must
        // still have room.
        if (inv.firstEmpty() != -1) return true;
        // Only storage slots are checked, so armor and offhand slots are not counted as space.
        for (ItemStack slot : inv.getStorageContents()) {
            if (slot != null && slot.isSimilar(stack) && slot.getAmount() < slot.getMaxStackSize()) return true;
        }
        return false;
    }

    @Override
    public void onEnable() {
        AddonContext ctx = ctx();
        File file = magnetFile();
        if (file.isFile()) {
            for (String id : YamlConfiguration.loadConfiguration(file).getStringList("on")) {
                // Entries that are not valid UUIDs are ignored, so a damaged line does not stop
                // the rest from loading.
                try { magnets.add(UUID.fromString(id)); } catch (IllegalArgumentException ignored) {}
            }
        }
        if (ctx.config().getBoolean("commands.magnet", true)) {
            // The timer starts after 20 ticks and repeats at the configured interval, with a
            // minimum of 1 tick; it runs only if the magnet command is enabled at startup.
            ctx.runTimer(20L, Math.max(1, ctx.config().getInt("magnet.interval-ticks", 4)), this::pullItems);
        }
        ctx.registerListener(new ReadOnlyView.Guard());
        ctx.registerPermission("awd.portables.enderchest.others", false);
        for (Def def : DEFS) {
            // A command turned off in the config gets neither its permission nor its command
            // registered.
            if (!ctx.config().getBoolean("commands." + def.name(), true)) continue;
            ctx.registerPermission("awd.portables." + def.name(), false);
            ctx.registerCommand(def.name(), "awd.portables." + def.name(), this, def.aliases());
        }
    }

    @Override
    public void onDisable() { ReadOnlyView.closeAll(); }

    /** Öffnet die Enderchest eines Offline-Spielers schreibgeschützt aus seiner
     * Spielerdatei; false, wenn der Spieler unbekannt ist. */
    private boolean openOffline(Player player, String input) {
        // If the cached lookup fails or finds someone who never played, every known offline player
        // is searched for a case-insensitive name match, and the first match is used.
        OfflinePlayer owner = Bukkit.getOfflinePlayerIfCached(input);
        if (owner == null || !owner.hasPlayedBefore()) {
            owner = null;
            for (OfflinePlayer candidate : Bukkit.getOfflinePlayers()) {
                if (input.equalsIgnoreCase(candidate.getName())) { owner = candidate; break; }
            }
        }
        if (owner == null) return false;
        // getName can be null for an OfflinePlayer, so the typed name is used in messages instead.
        String name = owner.getName() != null ? owner.getName() : input;
        Path data = PlayerData.file(Bukkit.getServer().getLevelDirectory(), owner.getUniqueId());
        // Returns true even when no file exists, because the player is known and a message has
        // already been sent.
        if (data == null) { say(player, "offline-no-data", name); return true; }
        try {
            Map<String, Object> root = PlayerData.read(data);
            Inventory view = ReadOnlyView.create(27, "Enderchest von " + name + " (offline)");
            int skipped = 0;
            for (Map.Entry<Integer, Map<String, Object>> entry
                    : PlayerData.slots(root, "EnderItems").entrySet()) {
                // The view has 27 slots, so items with higher slot numbers are left out.
                if (entry.getKey() >= 27) continue;
                try {
                    // Each item is converted on its own into the standalone NBT that itemBytes
                    // builds, so deserializeBytes receives one item at a time.
                    view.setItem(entry.getKey()
                        , ItemStack.deserializeBytes(PlayerData.itemBytes(entry.getValue(), root)));
                } catch (IOException | RuntimeException e) {
                    ctx().logger().warning("Item nicht lesbar (" + entry.getValue().get("id")
                        + "): " + e.getMessage());
                    skipped++;
                }
            }
            player.openInventory(view);
            say(player, "offline-view", name);
            // The player is told about missing items only when at least one failed to load.
            if (skipped > 0) say(player, "offline-skipped", name);
        } catch (IOException e) {
            ctx().logger().warning("Spielerdatei von " + name + " nicht lesbar: " + e.getMessage());
            say(player, "offline-no-data", name);
        }
        return true;
    }

    private void say(CommandSender to, String key, String arg) {
        // The text comes from messages.<key> in the config, and {prefix} and {name} are replaced
        // before & color codes are translated; a missing or empty text sends nothing.
        String line = ctx().config().getString("messages." + key, "")
            .replace("{prefix}", ctx().config().getString("messages.prefix", ""))
            .replace("{name}", arg);
        if (!line.isEmpty()) to.sendMessage(ChatColor.translateAlternateColorCodes('&', line));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every command opens a player inventory, so the console and other senders only receive a
        // message.
        if (!(sender instanceof Player player)) { say(sender, "only-players", ""); return true; }
        switch (command.getName()) {
            case "enderchest" -> {
                Player owner = player;
                // Without the others permission, any argument is ignored and the sender's own
                // ender chest opens.
                if (args.length > 0 && player.hasPermission("awd.portables.enderchest.others")) {
                    owner = Bukkit.getPlayerExact(args[0]);
                    // Nicht online: Truhe aus der Spielerdatei lesen.
                    if (owner == null) {
                        if (!openOffline(player, args[0])) say(player, "no-player", args[0]);
                        return true;
                    }
                }
                // The online player's own ender chest inventory is opened, so changes made in it
                // apply to that player.
                player.openInventory(owner.getEnderChest());
            }
            case "workbench" -> player.openWorkbench(null, true);
            case "anvil" -> player.openAnvil(null, true);
            case "grindstone" -> player.openGrindstone(null, true);
            case "loom" -> player.openLoom(null, true);
            case "smithingtable" -> player.openSmithingTable(null, true);
            case "stonecutter" -> player.openStonecutter(null, true);
            case "cartographytable" -> player.openCartographyTable(null, true);
            case "enchantingtable" -> player.openEnchanting(null, true);
            // A fresh 54-slot inventory with no holder is created on every call and kept nowhere
            // by this class, so items placed in it are not stored here.
            case "disposal" -> player.openInventory(Bukkit.createInventory(null,
                54, Component.text(ctx().config().getString("disposal-title", "Mülleimer"))));
            case "magnet" -> {
                // With no argument the magnet toggles; any word not listed below also falls to the
                // default branch and toggles, so "/magnet xyz" toggles too.
                String arg = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "toggle";
                boolean nowOn = switch (arg) {
                    case "on", "an", "ein" -> true;
                    case "off", "aus" -> false;
                    default -> !magnets.contains(player.getUniqueId());
                };
                if (nowOn) magnets.add(player.getUniqueId());
                else magnets.remove(player.getUniqueId());
                // The file is saved even when the state did not change, for example "on" while
                // already on.
                saveMagnets();
                // The radius is shown as a whole number after clamping; a configured 70.5 becomes
                // 64 and 12.9 becomes "12".
                say(player, nowOn ? "magnet-on" : "magnet-off",
                    String.valueOf((int) MagnetLogic.clampRadius(ctx().config().getDouble("magnet.radius", 16))));
            }
            default -> { }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1 && command.getName().equals("magnet")) {
            return List.of("toggle", "on", "off").stream()
                .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT))).toList();
        }
        // Name suggestions appear only for senders who may open other players' chests, and they
        // list only online players.
        if (args.length == 1 && command.getName().equals("enderchest")
                && sender.hasPermission("awd.portables.enderchest.others")) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(prefix)).toList();
        }
        return List.of();
    }
}
