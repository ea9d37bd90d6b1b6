/**
 * Signed 16.16 fixed-point maths, where 65536 is 1.0; multiply and divide widen to long so the
 * product or the pre-shifted dividend keeps its extra 32 bits. sin and cos take fixed-point
 * degrees, wrap them into one turn of 23592960, convert to fixed radians and evaluate short
 * polynomials, with cos handing quadrants 1 and 3 to sin. sqrt, sqrtScaled and arcSin share one
 * eight-round Newton loop.
 */
public final class FixedMath {
    private static int[] factorials = new int[]{65536, 65536, 131072, 393216, 1572864, 7864320, 47185920, 330301440, -1652555776};
    private static int[] unitX = new int[]{65536, 0, 0};
    private static int[] unitY = new int[]{0, 65536, 0};
    private static int[] unitZ = new int[]{0, 0, 65536};
    private static int[] negUnitX = new int[]{-65536, 0, 0};
    private static int[] negUnitY = new int[]{0, -65536, 0};
    private static int[] negUnitZ = new int[]{0, 0, -65536};

    public static int divide(int a, int b) {
        // Equals (a << 16) / b with a 64-bit dividend; divide(196608, 131072) gives 98304, that is
        // 3 / 2 = 1.5. A zero b throws ArithmeticException.
        return (int)(((long)a << 32) / b >> 16);
    }

    public static int multiply(int a, int b) {
        // E.g. 98304 * 131072 >> 16 = 196608, that is 1.5 * 2 = 3.
        return (int)((long)a * b >> 16);
    }

    public static int toFixed(int value) {
        return value << 16;
    }

    public static int toInt(int fixed) {
        return fixed >> 16;
    }

    public static int toDegrees(int fixedRad) {
        long scaled = (long)fixedRad * 11796480L >> 16 << 32;
        // Traced through, toDegrees(205887) gives 11796480, which is toFixed(180).
        return (int)(scaled / 205887L >> 16);
    }

    public static int cos(int angle) {
        while (angle >= 23592960) {
            angle -= 23592960;
        }

        while (angle < 0) {
            angle += 23592960;
        }

        // divide gives the count of 90-degree steps in 16.16, so the shift leaves a quadrant from
        // 0 to 3; for 180 degrees it is 2, the remainder 0 gives 65536, and the quadrant 2 branch
        // negates that to -65536.
        int quadrant = divide(angle, 5898240) >> 16;
        long scaled = (long)(angle - (quadrant * 90 << 16)) * 205887L >> 16 << 32;
        byte sign = 1;
        int x = (int)(scaled / 11796480L >> 16);
        if (x > 102943 && x <= 205887) {
            x = 205887 - x;
            sign = -1;
        } else if (x > 102943 && x <= 308830) {
            x -= 205887;
            sign = -1;
        } else if (x > 308830) {
            x = 411774 - x;
        }

        int xSquared = (int)((long)x * x >> 16);
        long term = 2328L * xSquared >> 16;
        int result = (int)(((term - 32551L) * xSquared >> 16) + 65536L) * sign;
        // fold the result back into the original quadrant
        if (quadrant != 0) {
            if (quadrant == 1) {
                result = -sin(angle - 5898240);
            } else if (quadrant == 2) {
                result = -result;
            } else if (quadrant == 3) {
                result = sin(angle - 17694720);
            }
        }

        return result;
    }

    public static int sin(int angle) {
        while (angle >= 23592960) {
            angle -= 23592960;
        }

        while (angle < 0) {
            angle += 23592960;
        }

        byte sign = 1;
        // The angle is converted to radians and folded into 0..pi/2, with the sign kept apart,
        // before the odd polynomial is applied.
        int x = (int)(((long)angle * 205887L >> 16 << 32) / 11796480L >> 16);
        if (x > 102943 && x <= 205887) {
            x = 205887 - x;
        } else if (x > 205887 && x <= 308830) {
            x -= 205887;
            sign = -1;
        } else if (x > 308830) {
            x = 411774 - x;
            sign = -1;
        }

        // Horner evaluation of x(1 + x²(498x² - 10882)), with each product shifted back 16 bits;
        // for 90 degrees x is 102943, no fold applies, and the result is 65526, just under 65536.
        int xSquared = (int)((long)x * x >> 16);
        long term = 498L * xSquared >> 16;
        term -= 10882L;
        term = term * xSquared >> 16;
        term += 65536L;
        term = (long)x * term >> 16;
        return (int)term * sign;
    }

    public static int sqrt(int value) {
        // Newton step root = (root + value / root) / 2, starting from (value + 1.0) / 2 and run
        // eight times; 262144 (4.0) starts at 163840 (2.5) and settles near 131072 (2.0).
        int root = value + 65536 >> 1;

        for (int i = 0; i < 8; ++i) {
            root += (int)(((long)value << 32) / root >> 16);
            root >>= 1;
        }

        return root;
    }

    public static int sqrtScaled(int value) {
        int y = value + 65536 >> 1;

        for (int i = 0; i < 8; i++) {
            y += (int)(((long)value << 32) / y >> 16);
            y >>= 1;
        }

        // Same loop as sqrt, but the final shift keeps 8 fractional bits instead of 16.
        return y >> 8;
    }

    public static int arcSin(int value) {
        int negative = 0;
        if (value < 0) {
            negative = 1;
            value = -value;
        }

        int rest = 65536 - value;
        // Newton loop for sqrt(65536 - |value|). arcSin(0) returns 4; at |value| 65536 rest is 0,
        // so root only halves, down to 128, and the result is 102762.
        int root = rest + 65536 >> 1;

        for (int i = 0; i < 8; ++i) {
            int quotient = (int)(((long)rest << 32) / root >> 16);
            root = root + quotient >> 1;
        }

        // polynomial approximation scaled by sqrt(1 - x)
        int result = (int)(102943L - (root * ((((((-1228L * value >> 16) + 4866L) * value >> 16) - 13901L) * value >> 16) + 102939L) >> 16));
        if (negative != 0) {
            result = -result;
        }

        return result;
    }
}
