/*
 * Pins MagnetLogic's pure math: clampRadius pulls 0.5 and 70.5 into the range 1 to 64, and
 * velocity returns a 0.3 offset unchanged at speed 0.4 but zero for a 0.04 offset.
 */
package de.galvedor.portables;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MagnetLogicTest {
    @Test
    void radiusIsClampedToOneTo64() {
        assertEquals(1, MagnetLogic.clampRadius(0.5));
        assertEquals(64, MagnetLogic.clampRadius(70.5));
    }

    @Test
    void speedIsCappedAtTheDistanceAndZeroAtTheTarget() {
        assertArrayEquals(new double[] {0.3, 0, 0}, MagnetLogic.velocity(0.3, 0, 0, 0.4), 1e-9);
        assertArrayEquals(new double[] {0, 0, 0}, MagnetLogic.velocity(0, 0.04, 0, 0.4), 1e-9);
    }
}
