/*
 * Checks FixedMath's 16.16 arithmetic against double values within 0.01, and its sine, cosine and
 * arcsine against java.lang.Math.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The 16.16 fixed-point arithmetic that the fighters' movement and facing use. */
public class FixedMathTest {
    private static final int ONE = 65536;

    private static void near(double expected, int fixed) {
        assertEquals(expected, fixed / (double) ONE, 0.01);
    }

    @Test
    public void multiplyDivideAndRootsKeepSixteenFractionBits() {
        // toFixed(3)/2 is 1.5 and toFixed(5)/2 is 2.5, so the product must be 3.75.
        near(3.75, FixedMath.multiply(FixedMath.toFixed(3) / 2, FixedMath.toFixed(5) / 2));
        near(-0.4, FixedMath.divide(FixedMath.toFixed(-2), FixedMath.toFixed(5)));
        near(3.0, FixedMath.sqrt(FixedMath.toFixed(9)));
        // 7.5 converts back to 7, so toInt drops the fraction rather than rounding it up.
        assertEquals(7, FixedMath.toInt(FixedMath.toFixed(7) + ONE / 2));
    }

    @Test
    public void sineAndCosineFollowEveryQuadrantAndWrap() {
        // Steps of 15 degrees from -360 to 720 cover negative angles and angles beyond one full
        // turn.
        for (int degrees = -360; degrees <= 720; degrees += 15) {
            double radians = Math.toRadians(degrees);
            near(Math.sin(radians), FixedMath.sin(FixedMath.toFixed(degrees)));
            near(Math.cos(radians), FixedMath.cos(FixedMath.toFixed(degrees)));
        }
    }

    @Test
    public void theArcOfASineComesBackInDegreesWithItsSign() {
        for (int degrees = -80; degrees <= 80; degrees += 10) {
            int sine = FixedMath.sin(FixedMath.toFixed(degrees));
            // arcSin's result goes through toDegrees before the 0.2-degree check.
            assertEquals(degrees, FixedMath.toDegrees(FixedMath.arcSin(sine)) / (double) ONE, 0.2);
        }
    }
}
