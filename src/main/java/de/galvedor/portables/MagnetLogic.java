/*
 * Pure vector math for the item magnet: it clamps the configured pull radius to 1 to 64 blocks and
 * turns the offset from an item to its target into a velocity capped by a maximum speed.
 */
package de.galvedor.portables;

/** Logik außerhalb der Spielwelt, ohne Minecraft-API. Die Geschwindigkeit
 * steigt mit der Entfernung bis zum gewählten Maximum. */
final class MagnetLogic {

    private MagnetLogic() {}

    /** Grenzt den Radius auf den nutzbaren Bereich ein. */
    static double clampRadius(double radius) {
        return Math.max(1.0, Math.min(64.0, radius));
    }

    /**
     * Geschwindigkeit in Richtung Ziel, höchstens {@code maxSpeed} und nie mehr
     * als der Abstand selbst; nahe am Ziel (&lt; 0.05 Blöcke) ist sie null.
     */
    static double[] velocity(double dx, double dy, double dz, double maxSpeed) {
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance < 0.05) return new double[] {0.0, 0.0, 0.0};
        // Capping at the distance keeps the step from passing the target; offset (3,4,0) with
        // maxSpeed 0.4 gives distance 5, speed 0.4 and velocity (0.24,0.32,0), while a distance of
        // 0.3 gives speed 0.3.
        double speed = Math.min(maxSpeed, distance);
        return new double[] {dx / distance * speed, dy / distance * speed, dz / distance * speed};
    }
}
