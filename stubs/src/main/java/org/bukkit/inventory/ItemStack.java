// Stand-in for Paper's ItemStack: an item id and an amount; deserializeBytes reads gzip NBT through adventure-nbt.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;

public class ItemStack {
    private final String type;
    private final int amount;

    public ItemStack(String type, int amount) { this.type = type; this.amount = amount; }

    public static ItemStack deserializeBytes(byte[] bytes) {
        try {
            CompoundBinaryTag tag = BinaryTagIO.reader().read(new ByteArrayInputStream(bytes), BinaryTagIO.Compression.GZIP);
            if (tag.getString("id").isEmpty()) throw new IllegalArgumentException("Item ohne id");
            return new ItemStack(tag.getString("id"), tag.getInt("count", 1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Compares only the id, while Bukkit also compares the item meta.
     */
    public boolean isSimilar(ItemStack other) { return other != null && type.equals(other.type); }
    public int getAmount() { return amount; }
    /**
     * Always 64 here; in Bukkit the limit depends on the item.
     */
    public int getMaxStackSize() { return 64; }

    @Override
    public String toString() { return type + " x" + amount; }
}
