// Stand-in for the Paper server's item entity: a stack lying in the world.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Items here never merge, despawn or get picked up, unlike on Paper.
 */
public final class StandInItem extends StandInEntity implements Item {
    public final ItemStack stack;
    public int pickupDelay;
    public UUID thrower, owner;

    StandInItem(StandInServer server, Location at, ItemStack stack) { super(server, at); this.stack = stack; }

    @Override public int getPickupDelay() { return pickupDelay; }
    @Override public UUID getThrower() { return thrower; }
    @Override public UUID getOwner() { return owner; }
    @Override public ItemStack getItemStack() { return stack; }

    @Override public String toString() { return "Item " + stack + " bei " + at; }
}
