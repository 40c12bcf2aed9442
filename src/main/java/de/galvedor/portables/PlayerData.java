/*
 * Reads and writes the gzip-compressed NBT format of player files so that an offline player's
 * ender chest items can be extracted. read parses the root compound into nested LinkedHashMaps
 * whose values are boxed numbers, Strings, arrays, TagList records or further maps. slots and
 * equipment pick items out of that tree, and itemBytes turns one item back into standalone NBT
 * through write. The reader and writer are symmetric: typeOf maps each Java value type back to the
 * tag id that value produced, so a read tree can be written again unchanged.
 */
package de.galvedor.portables;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Liest Spielerdateien ({@code <uuid>.dat}, gzip-komprimiertes NBT) für die
 * Offline-Enderchest. Unbekannte Datentypen führen zum Abbruch statt zu
 * geratener Bedeutung.
 */
final class PlayerData {

    private PlayerData() {}

    /** TAG_List: Element-Typ und Werte. */
    record TagList(byte type, List<Object> values) {}

    /** Datei des Spielers unter {@code <welt>/players/data/<uuid>.dat} oder
     * {@code <welt>/playerdata/<uuid>.dat}; null wenn es gar keine gibt. */
    static Path file(Path level, UUID uuid) {
        // The "players/data" folder is checked first, so if both files exist, that one wins.
        for (String folder : new String[] {"players/data", "playerdata"}) {
            Path candidate = level.resolve(folder).resolve(uuid + ".dat");
            if (Files.isRegularFile(candidate)) return candidate;
        }
        return null;
    }

    /** Inhalt der Wurzel-Compound. */
    static Map<String, Object> read(Path file) throws IOException {
        try (InputStream raw = Files.newInputStream(file);
                DataInputStream in = new DataInputStream(new GZIPInputStream(raw))) {
            // Tag id 10 is a compound in NBT, and a player file must start with one; anything else
            // is rejected before further parsing.
            if (in.readByte() != 10) throw new IOException("keine Spielerdatei");
            // readUTF matches NBT's name encoding, a two-byte length followed by modified UTF-8,
            // and the name is not needed.
            in.readUTF(); // Wurzelname wird übergangen
            return compound(in, 0);
        }
    }

    /** Slot-Nummer (als vorzeichenloses Byte) auf Item-Compound der Liste
     * {@code listTag}, z.B. "EnderItems". */
    @SuppressWarnings("unchecked")
    static Map<Integer, Map<String, Object>> slots(Map<String, Object> root, String listTag) {
        Map<Integer, Map<String, Object>> out = new LinkedHashMap<>();
        // A missing tag or one that is not a list yields an empty map rather than an error.
        if (!(root.get(listTag) instanceof TagList items)) return out;
        for (Object element : items.values()) {
            if (element instanceof Map<?, ?> item
                    && item.get("Slot") instanceof Number slot) {
                // Slot is stored as a signed byte, so masking with 0xff maps -1 to 255 and keeps 0
                // to 127 as they are; a later entry with the same slot replaces an earlier one.
                out.put(slot.intValue() & 0xff, (Map<String, Object>) item);
            }
        }
        return out;
    }

    /** Item aus {@code equipment} unter dem Schlüssel {@code slot}, sonst null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> equipment(Map<String, Object> root, String slot) {
        // Returns null when the equipment compound is missing, is not a map, or has no map under
        // that key.
        return root.get("equipment") instanceof Map<?, ?> equipment
                && equipment.get(slot) instanceof Map<?, ?> item
                ? (Map<String, Object>) item : null;
    }

    /** Item-Compound ohne Slot, mit der DataVersion der Spielerdatei, als
     * gzip-NBT für deserializeBytes. */
    static byte[] itemBytes(Map<String, Object> item, Map<String, Object> root) throws IOException {
        // The copy leaves the caller's map untouched while Slot is removed and DataVersion is
        // added.
        Map<String, Object> stack = new LinkedHashMap<>(item);
        stack.remove("Slot");
        // If the root has no DataVersion, null is stored and payload later skips that entry, so it
        // is left out of the output.
        stack.put("DataVersion", root.get("DataVersion"));
        return write(stack);
    }

    /** Kleiner Schreiber, Gegenstück zu {@code read}. */
    static byte[] write(Map<String, Object> root) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(raw))) {
            // Writes the same header that read expects: compound tag id 10 and an empty root name.
            out.writeByte(10);
            out.writeUTF("");
            payload(out, root);
        }
        // The bytes are taken only after try-with-resources has closed the gzip stream, which
        // writes its trailer; reading earlier would give truncated data.
        return raw.toByteArray();
    }

    // ---- Lesen ----

    private static Map<String, Object> compound(DataInput in, int depth) throws IOException {
        Map<String, Object> map = new LinkedHashMap<>();
        // Tag id 0 marks the end of a compound, so the loop reads type, name and value until it
        // meets that byte.
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            map.put(in.readUTF(), value(in, type, depth + 1));
        }
        return map;
    }

    private static int length(DataInput in) throws IOException {
        int len = in.readInt();
        // Rejects negative lengths and lengths above 2,000,000 before an array is allocated, so a
        // corrupt length field cannot request a huge buffer.
        if (len < 0 || len > 2_000_000) throw new IOException("Datei beschaedigt");
        return len;
    }

    private static Object value(DataInput in, byte type, int depth) throws IOException {
        // Nesting deeper than 512 levels aborts the read with an IOException, which bounds the
        // recursion between value and compound.
        if (depth > 512) throw new IOException("Datei zu tief verschachtelt");
        return switch (type) {
            case 1 -> in.readByte();
            case 2 -> in.readShort();
            case 3 -> in.readInt();
            case 4 -> in.readLong();
            case 5 -> in.readFloat();
            case 6 -> in.readDouble();
            case 7 -> { byte[] b = new byte[length(in)]; in.readFully(b); yield b; }
            case 8 -> in.readUTF();
            case 9 -> {
                // A list stores one element type for all entries, so each element is read with
                // elementType and without its own type byte or name.
                byte elementType = in.readByte();
                int length = length(in);
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < length; i++) list.add(value(in, elementType, depth + 1));
                yield new TagList(elementType, list);
            }
            // depth is passed on unchanged because compound itself adds one for each entry it
            // reads.
            case 10 -> compound(in, depth);
            case 11 -> { int[] a = new int[length(in)]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); yield a; }
            case 12 -> { long[] a = new long[length(in)]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); yield a; }
            // Unknown tag ids stop parsing, because the size of their payload cannot be known and
            // the rest of the stream could not be read correctly.
            default -> throw new IOException("unbekannter NBT-Typ " + type);
        };
    }

    // ---- Schreiben ----

    private static byte typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Short) return 2;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof byte[]) return 7;
        if (value instanceof String) return 8;
        if (value instanceof TagList) return 9;
        if (value instanceof Map<?, ?>) return 10;
        if (value instanceof int[]) return 11;
        if (value instanceof long[]) return 12;
        // Any value outside the twelve supported Java types cannot be given a tag id and is
        // refused.
        throw new IllegalArgumentException("kein NBT-Wert: " + value);
    }

    @SuppressWarnings("unchecked")
    private static void payload(DataOutput out, Object value) throws IOException {
        if (value instanceof Byte b) out.writeByte(b);
        else if (value instanceof Short s) out.writeShort(s);
        else if (value instanceof Integer i) out.writeInt(i);
        else if (value instanceof Long l) out.writeLong(l);
        else if (value instanceof Float f) out.writeFloat(f);
        else if (value instanceof Double d) out.writeDouble(d);
        else if (value instanceof byte[] b) { out.writeInt(b.length); out.write(b); }
        else if (value instanceof String s) out.writeUTF(s);
        else if (value instanceof TagList list) {
            // The element type comes from the TagList itself and not from its values, so an empty
            // list keeps the type it was read with.
            out.writeByte(list.type());
            out.writeInt(list.values().size());
            for (Object element : list.values()) payload(out, element);
        } else if (value instanceof Map<?, ?> map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) map).entrySet()) {
                // Null values are skipped entirely, since no tag type could be written for them.
                if (entry.getValue() == null) continue;
                out.writeByte(typeOf(entry.getValue()));
                out.writeUTF(entry.getKey());
                payload(out, entry.getValue());
            }
            // The end byte 0 closes the compound, mirroring the loop in compound.
            out.writeByte(0);
        } else if (value instanceof int[] a) { out.writeInt(a.length); for (int i : a) out.writeInt(i); }
        else if (value instanceof long[] a) { out.writeInt(a.length); for (long l : a) out.writeLong(l); }
    }
}
