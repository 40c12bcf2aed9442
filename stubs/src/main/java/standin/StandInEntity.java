// Stand-in for the Paper server's entities: a place, a velocity given (no physics moves it) and the search around it.
package standin;

import java.util.List;
import java.util.stream.Stream;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public abstract class StandInEntity implements Entity {
    protected final StandInServer server;
    public Location at;
    public Vector velocity;
    public boolean dead;

    protected StandInEntity(StandInServer server, Location at) { this.server = server; this.at = at; }

    @Override public Location getLocation() { return at.clone(); }
    @Override public boolean isDead() { return dead; }
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity; }

    /** Players online and items within the box of half-sizes x, y, z around this entity. */
    @Override public List<Entity> getNearbyEntities(double x, double y, double z) {
        return Stream.<StandInEntity>concat(server.online(), server.items.stream()).filter(e -> e != this
            && Math.abs(e.at.getX() - at.getX()) <= x && Math.abs(e.at.getY() - at.getY()) <= y
            && Math.abs(e.at.getZ() - at.getZ()) <= z).map(Entity.class::cast).toList();
    }
}
