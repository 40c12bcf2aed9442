/*
 * Runs PortablesAddon end to end on the StandInServer. start builds a server over a temp folder,
 * joins Steve as an op and loads the addon by class name, which enables it at once. Each test then
 * dispatches commands, fires inventory events or advances ticks. It reads the outcome from open
 * inventories, chat messages, the captured console log and files in the addon's data folder.
 * Offline ender chests come from player files written with PlayerData.write, so test and addon
 * share one NBT format.
 */
package de.galvedor.portables;

import static org.junit.jupiter.api.Assertions.*;

import de.galvedor.api.AwdAddon;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.GameMode;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInItem;
import standin.StandInPlayer;
import standin.StandInServer;

/** Die Jobs des Addons, so wie der AWD-Stand-in es lädt und der Server-Stand-in Befehle, Klicks und Ticks liefert. */
class PortablesAddonTest {
    @TempDir Path dir;
    /**
     * Collects everything the server prints, so console replies can be searched in it.
     */
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    StandInServer server;
    StandInPlayer steve;
    AwdAddon addon;

    @BeforeEach
    void start() throws Exception { start(dir); }

    void start(Path folder) throws Exception {
        server = new StandInServer(folder, new PrintStream(log, true, StandardCharsets.UTF_8));
        steve = server.join("Steve");
        // As an op Steve holds every registered node; other players hold only what is put into
        // granted.
        steve.op = true;
        addon = AwdAddon.load(PortablesAddon.class.getName(), server);
    }

    /**
     * Fails with an index error if the player got no message yet.
     */
    static String last(StandInPlayer player) { return player.messages.get(player.messages.size() - 1); }

    static String title(StandInPlayer player) { return ((TextComponent) player.open.title).content(); }

    /**
     * Places one item half a block up and dx, dz blocks off Steve; the offset (3, 4), for example,
     * is 5 blocks away horizontally.
     */
    StandInItem drop(double dx, double dz, String id) {
        return server.drop(steve.getLocation().add(dx, 0.5, dz), new ItemStack(id, 1));
    }

    static Map<String, Object> item(int slot, String id) { return Map.of("Slot", (byte) slot, "id", id, "count", 3); }

    @SafeVarargs
    static void write(Path file, Map<String, Object>... items) throws Exception {
        Files.write(file, PlayerData.write(Map.of("DataVersion", 3955, "EnderItems", new PlayerData.TagList((byte) 10, List.of(items)))));
    }

    @Test
    void enderChestOpensOwnOrOnlinePlayersWithOthersPermission() {
        StandInPlayer alex = server.join("Alex");
        alex.granted.add("awd.portables.enderchest");
        server.dispatch(steve, "/ec");
        assertSame(steve.enderChest, steve.open);
        server.dispatch(steve, "/echest alex");
        assertSame(alex.enderChest, steve.open);
        // Without the permission for others the name is ignored, and Alex sees his own chest.
        server.dispatch(alex, "/enderchest Steve");
        assertSame(alex.enderChest, alex.open);
    }

    @Test
    void offlineEnderChestIsReadOnlyCopyOfThePlayerFile() throws Exception {
        UUID alex = server.join("Alex").getUniqueId();
        server.quit("Alex");
        Path file = Files.createDirectories(server.getLevelDirectory().resolve("playerdata")).resolve(alex + ".dat");
        // Slot 30 lies past the 27 slots of the view, so only two items are expected.
        write(file, item(0, "minecraft:diamond"), item(5, "minecraft:stone"), item(30, "minecraft:dirt"));
        server.dispatch(steve, "/ec Alex");
        assertInstanceOf(ReadOnlyView.class, steve.open.holder);
        assertEquals("Enderchest von Alex (offline)", title(steve));
        assertEquals(27, steve.open.items.length);
        assertEquals("minecraft:diamond x3", String.valueOf(steve.open.items[0]));
        assertEquals("minecraft:stone x3", String.valueOf(steve.open.items[5]));
        assertEquals(2, Arrays.stream(steve.open.items).filter(Objects::nonNull).count());
        assertEquals(List.of("§8[§bPortables§8] §7Enderchest von §eAlex §7(offline, nur lesen)."), steve.messages);
        // Guard cancels the click, so the diamond stays.
        steve.click(0);
        assertNotNull(steve.open.items[0]);
        assertTrue(server.fire(new InventoryDragEvent(steve.open)).isCancelled());
        // onDisable closes the read-only view, and Steve is back on his own inventory.
        addon.onDisable();
        assertSame(steve.inventory, steve.open);

        steve.enderChest.setItem(0, new ItemStack("minecraft:dirt", 1));
        server.dispatch(steve, "/ec");
        // Steve's real chest has no guard, so the same click empties slot 0.
        steve.click(0);
        assertNull(steve.enderChest.items[0]);

        server.dispatch(steve, "/ec Nobody");
        assertTrue(last(steve).contains("§eNobody §7ist kein bekannter Spieler"));
        server.join("Carl");
        server.quit("Carl");
        server.dispatch(steve, "/ec carl");
        assertTrue(last(steve).contains("Zu §eCarl §7gibt es keine lesbare Spielerdatei"));
        // A file that isn't gzip NBT gets the same single answer as a missing file.
        Files.writeString(file, "kein NBT");
        steve.messages.clear();
        server.dispatch(steve, "/ec Alex");
        assertEquals(List.of("§8[§bPortables§8] §7Zu §eAlex §7gibt es keine lesbare Spielerdatei."), steve.messages);
        // An entry with a slot but no id can't become an item. The other entries still show, and
        // the player is told that something wasn't readable.
        write(file, Map.of("Slot", (byte) 7), item(8, "minecraft:dirt"));
        server.dispatch(steve, "/ec Alex");
        assertEquals("minecraft:dirt x3", String.valueOf(steve.open.items[8]));
        assertTrue(last(steve).contains("nicht lesbar"));
    }

    @Test
    void stationsOpenByNameOrAlias() {
        Map.of("/craft", "WORKBENCH", "/anvil", "ANVIL", "/grindstone", "GRINDSTONE", "/loom", "LOOM", "/smith", "SMITHING",
                "/stonecutter", "STONECUTTER", "/cartography", "CARTOGRAPHY", "/etable", "ENCHANTING")
            .forEach((line, type) -> {
                server.dispatch(steve, line);
                assertEquals(type, steve.open.type, line);
            });
    }

    @Test
    void disposalOpensAFreshEmpty54SlotInventory() {
        // /trash and its alias /bin each build a new inventory, so the dirt put into the first is
        // absent from the second.
        server.dispatch(steve, "/trash");
        steve.open.setItem(0, new ItemStack("minecraft:dirt", 1));
        server.dispatch(steve, "/bin");
        assertEquals(0, steve.open.firstEmpty());
        assertEquals(54, steve.open.items.length);
        assertEquals("Mülleimer", title(steve));
    }

    @Test
    void shippedConfigAnswersPlayersAndTheConsole() {
        assertTrue(Files.isRegularFile(addon.ctx().dataFolder().toPath().resolve("config.yml")));
        server.dispatch(steve, "/magnet on");
        // The radius of 16 comes from the config.yml shipped with the addon and copied into the
        // data folder.
        assertEquals("§8[§bPortables§8] §7Magnet §aan§7, Radius §e16 §7Blöcke.", last(steve));
        server.dispatch(server.console, "/wb");
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("[Konsole] §8[§bPortables§8] §7Dieser Befehl ist nur für Spieler."));
    }

    @Test
    void magnetSwitchesAndIsReadBackOnNextStart() throws Exception {
        // These are the expected states after each line, read from magnet.yml right away, so every
        // switch is saved at once. off, aus, on, an and ein set the state, and a bare /magnet
        // turns off into on.
        String[] lines = {"/magnet off", "/magnet aus", "/magnet", "/magnet on", "/magnet an", "/magnet ein", "/magnet xyz", "/itemmagnet"};
        boolean[] on = {false, false, true, true, true, true, false, true};
        for (int i = 0; i < lines.length; i++) {
            server.dispatch(steve, lines[i]);
            List<String> saved = YamlConfiguration.loadConfiguration(new java.io.File(addon.ctx().dataFolder(), "magnet.yml")).getStringList("on");
            assertEquals(on[i], saved.contains(steve.getUniqueId().toString()), lines[i]);
        }
        // A new server and addon start over the same folder. The bare /magnet answering aus only
        // fits if the saved on state was read back and flipped.
        start(dir);
        server.dispatch(steve, "/magnet");
        assertEquals("§8[§bPortables§8] §7Magnet §caus§7.", last(steve));
    }

    @Test
    void magnetPullsItemsInTheSphereOnTheTimer() {
        server.dispatch(steve, "/magnet on");
        StandInItem pulled = drop(3, 4, "minecraft:stone"), delayed = drop(1, 0, "minecraft:stone"),
            own = drop(1, 0, "minecraft:stone"), owned = drop(1, 0, "minecraft:stone"), corner = drop(15, 15, "minecraft:stone");
        delayed.pickupDelay = 10;
        own.thrower = steve.getUniqueId();
        owned.owner = UUID.randomUUID();
        // The timer first runs at tick 20.
        server.tick(19);
        assertNull(pulled.velocity);
        server.tick(1);
        // The item sits at offset (3, 4). Toward Steve that is (-3, -4) over 5 blocks, and scaled
        // to length 0.4 it gives (-0.24, -0.32), with no vertical part.
        assertArrayEquals(new double[] {-0.24, 0, -0.32},
            new double[] {pulled.velocity.getX(), pulled.velocity.getY(), pulled.velocity.getZ()}, 1e-9);
        // These items are skipped for a pickup delay, a throw by Steve himself, another owner, and
        // distance. The corner item is about 21.2 blocks away (15² + 15² = 450), outside the
        // 16-block sphere.
        for (StandInItem item : List.of(delayed, own, owned, corner)) assertNull(item.velocity);
        // The velocity is cleared so the next run shows. Ticks 21 to 23 move nothing and tick 24
        // does, so the timer repeats every 4 ticks.
        pulled.velocity = null;
        server.tick(3);
        assertNull(pulled.velocity);
        server.tick(1);
        assertNotNull(pulled.velocity);
    }

    @Test
    void magnetLeavesWhatDoesNotFitAndPullsAtMostMaxItems() {
        // Slot 0 holds 10 dirt and slots 1 to 35 hold full stacks of 64 stone, so only dirt still
        // fits.
        for (int i = 0; i < 36; i++) steve.inventory.setItem(i, new ItemStack(i == 0 ? "minecraft:dirt" : "minecraft:stone", i == 0 ? 10 : 64));
        addon.ctx().config().set("magnet.max-items", 1);
        server.dispatch(steve, "/magnet on");
        StandInItem stone = drop(1, 0, "minecraft:stone"), dirt = drop(2, 0, "minecraft:dirt"), more = drop(3, 0, "minecraft:dirt");
        server.tick(20);
        // The stone doesn't fit; one dirt moves, and max-items 1 leaves the second dirt where it
        // is.
        assertNull(stone.velocity);
        assertNotNull(dirt.velocity);
        assertNull(more.velocity);
    }

    @Test
    void magnetSkipsSpectatorsAndPlayersWithoutPermission() {
        StandInPlayer alex = server.join("Alex");
        alex.granted.add("awd.portables.magnet");
        server.dispatch(alex, "/magnet on");
        server.dispatch(steve, "/magnet on");
        alex.granted.clear();
        steve.gameMode = GameMode.SPECTATOR;
        StandInItem item = drop(1, 0, "minecraft:stone");
        server.tick(20);
        assertNull(item.velocity);
    }

    @Test
    void tabCompletesMagnetWordsAndNamesOnlyForOthersPermission() {
        StandInPlayer alex = server.join("Alex");
        alex.granted.add("awd.portables.enderchest");
        // Magnet words match by prefix regardless of case, so O offers both on and off.
        assertEquals(List.of("on", "off"), server.complete(steve, "/magnet O"));
        assertEquals(List.of("Alex"), server.complete(steve, "/ec a"));
        // Alex may not open others' chests, so even an empty prefix offers no names.
        assertEquals(List.of(), server.complete(alex, "/ec "));
    }

    @Test
    void disabledCommandIsNotRegisteredAndHostRefusesWithoutPermission() throws Exception {
        // This config already exists, so the shipped one isn't copied over it, and anvil stays
        // switched off.
        Path data = Files.createDirectories(dir.resolve("other/addons/PortablesAddon"));
        Files.writeString(data.resolve("config.yml"), "commands:\n  anvil: false\n");
        start(dir.resolve("other"));
        server.dispatch(steve, "/anvil");
        // The disabled command is never registered, so it gets the unknown-command reply and its
        // node is missing.
        assertEquals("Unbekannter Befehl: /anvil", last(steve));
        assertFalse(server.permissions.containsKey("awd.portables.anvil"));
        StandInPlayer alex = server.join("Alex");
        server.dispatch(alex, "/wb");
        // The host refuses Alex without a node for /wb, and no workbench opens.
        assertSame(alex.inventory, alex.open);
        assertEquals("§cDazu fehlt dir die Berechtigung.", last(alex));
    }
}
