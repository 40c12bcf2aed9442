/*
 * Exercises PlayerData's NBT reading and writing without a server. A tree holding every tag type
 * must survive a write and a read byte for byte, and slot bytes must read as unsigned. The player
 * file is looked up under two folders, and three damaged gzip payloads must each end in an
 * IOException.
 */
package de.galvedor.portables;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerDataTest {
    @TempDir Path dir;

    /**
     * Lets a lambda write a raw payload; a plain Consumer couldn't throw IOException.
     */
    interface Body { void write(DataOutputStream out) throws IOException; }

    @Test
    void writtenTreeReadsBackTheSame() throws IOException {
        // Map.of takes at most ten pairs, so the last three entries are added with put on a
        // mutable copy.
        Map<String, Object> tree = new LinkedHashMap<>(Map.of("b", (byte) -1, "s", (short) 2, "i", 3, "l", 4L, "f", 5f,
            "d", 6d, "ba", new byte[] {1}, "str", "Äpfel", "c", Map.of("x", 1), "ia", new int[] {7}));
        tree.put("la", new long[] {8});
        tree.put("list", new PlayerData.TagList((byte) 8, List.of("a", "b")));
        tree.put("empty", new PlayerData.TagList((byte) 10, List.of()));
        byte[] bytes = PlayerData.write(tree);
        Map<String, Object> read = PlayerData.read(Files.write(dir.resolve("p.dat"), bytes));
        assertEquals("Äpfel", read.get("str"));
        // The test compares bytes because arrays inside maps compare by identity. Equal bytes also
        // prove that read kept each value's tag type and the key order.
        assertArrayEquals(bytes, PlayerData.write(read));
    }

    @Test
    void slotsMapSignedBytesAndIgnoreAMissingList() {
        Map<String, Object> root = Map.of("EnderItems", new PlayerData.TagList((byte) 10, List.of(Map.of("Slot", (byte) -1))));
        // The slot byte -1 reads back as 255, that is -1 & 0xFF.
        assertEquals(Set.of(255), PlayerData.slots(root, "EnderItems").keySet());
        // An absent list gives an empty map rather than an error.
        assertTrue(PlayerData.slots(root, "Inventory").isEmpty());
    }

    @Test
    void filePrefersPlayersData() throws IOException {
        UUID id = UUID.randomUUID();
        assertNull(PlayerData.file(dir, id));
        for (String folder : List.of("playerdata", "players/data")) {
            Path file = Files.createFile(Files.createDirectories(dir.resolve(folder)).resolve(id + ".dat"));
            // In the second pass both files exist and the one under players/data is returned.
            assertEquals(file, PlayerData.file(dir, id));
        }
    }

    @Test
    void damagedFilesAreRefused() throws IOException {
        // Each case is damaged in its own way: a child of tag type 13, which NBT doesn't define; a
        // byte array claiming length -1; a string tag as the root instead of a compound.
        refused(out -> { out.writeByte(10); out.writeUTF(""); out.writeByte(13); out.writeUTF("x"); });
        refused(out -> { out.writeByte(10); out.writeUTF(""); out.writeByte(7); out.writeUTF("x"); out.writeInt(-1); });
        refused(out -> { out.writeByte(8); out.writeUTF(""); out.writeUTF("x"); });
    }

    void refused(Body body) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // The payload is gzipped because read expects that, and each call overwrites the same
        // file.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(raw))) { body.write(out); }
        Path file = Files.write(dir.resolve("bad.dat"), raw.toByteArray());
        assertThrows(IOException.class, () -> PlayerData.read(file));
    }
}
