/*
 * Offers two sine approximations. One evaluates an odd polynomial after reducing the argument by
 * multiples of pi. The other looks values up in a table and interpolates between them; that table
 * is sized and built once at class load from ModelFileSource settings.
 */
package app.matrix;

import app.camera2.FileNameUtils;

public abstract class FastMath {
    public static final int TABLE_MASK;
    public static final int TABLE_SIZE;
    public static final float STEP;
    public static final float INV_STEP;
    public static float[] SIN_TABLE;

    public static final double SIN_C1 = Double.longBitsToDouble(-4628199217061079959L);
    public static final double SIN_C3 = Double.longBitsToDouble(4575957461383549981L);
    public static final double SIN_C5 = Double.longBitsToDouble(-4671919876307284301L);
    public static final double SIN_C7 = Double.longBitsToDouble(4523617213632129738L);
    public static final double SIN_C9 = Double.longBitsToDouble(-4730215344060517252L);
    public static final double SIN_C11 = Double.longBitsToDouble(4460268259291226124L);
    public static final double SIN_C13 = Double.longBitsToDouble(-4798040743777455072L);


    static {
        // The table spans one full turn in a power-of-two number of steps, so masking by size-1
        // wraps any index. The extra slot lets a lookup read index+1 at the last step. With 10
        // bits, size is 1024, the mask is 1023 and the table has 1025 entries.
        int size = 1 << ModelFileSource.SIN_LOOKUP_BITS;
        TABLE_MASK = size - 1;
        TABLE_SIZE = size + 1;
        STEP = (float) Math.PI * 2f / size;
        INV_STEP = size / ((float) Math.PI * 2f);
        // Create the sine table if we didn't disable it
        if (ModelFileSource.FAST_MATH && ModelFileSource.SIN_LOOKUP) {
            SIN_TABLE = new float[TABLE_SIZE];
            for (int i = 0; i < TABLE_SIZE; i++)
                SIN_TABLE[i] = (float) Math.sin(i * STEP);
        } else {
            SIN_TABLE = null;
        }
        Double.longBitsToDouble(-4628199217061079772L);
        Double.longBitsToDouble(4575957461383582011L);
        Double.longBitsToDouble(-4671919876300759001L);
        Double.longBitsToDouble(4523617214285661942L);
        Double.longBitsToDouble(-4730215272828025532L);
        Double.longBitsToDouble(4460272573143870633L);
        Double.longBitsToDouble(-4797767418267846529L);
        Double.longBitsToDouble(4523227044276562163L);
        Double.longBitsToDouble(-4671934770969572232L);
        Double.longBitsToDouble(4575957211482072852L);
        Double.longBitsToDouble(-4628199223918090387L);
        Double.longBitsToDouble(4607182418589157889L);
    }

	/**
	 * Math.fma rounds once, while the fallback rounds twice, so the two results may differ in the
	 * last bit.
	 */
	public static float multiplyAdd(float a, float b, float c) {
        return ProjectWorkerCompanion.HAS_FMA ? Math.fma(a, b, c) : a * b + c;
    }

    // Reduces the argument by multiples of PI and evaluates an odd polynomial for sine
    public static double sinPoly(double a) {
        // j is the nearest integer to a/pi, which leaves x in about [-pi/2, pi/2]. An odd j flips
        // the sign, because sin(x + j*pi) = (-1)^j sin x. For a = 4: j = 1, x ≈ 0.858, and the
        // result is about -0.757.
        double j = Math.rint(0.3183098861837907 * a);
        double x = a - 3.141592653589793 * j;
        double x2 = x * x;
        double sx = (1 - ((int) j & 1) * 2) * x;
        return x2 * sx * ((((((SIN_C13 * x2  + SIN_C11) * x2  + SIN_C9) * x2 + SIN_C7) * x2 + SIN_C5) * x2 + SIN_C3) * x2 + SIN_C1) + sx;
    }

    /**
     * SIN_TABLE must have been built, because it is null when lookups are disabled. The mask also
     * maps negative indexes into range. The two neighbouring entries and the fractional step are
     * passed to interpolate.
     */
    public static float sinFast(float a) {
        float rad = a * INV_STEP;
        int index = (int) Math.floor(rad);
        int mappedIndex = index & TABLE_MASK;
        float delta = rad - index;
        return FileNameUtils.interpolate(SIN_TABLE[mappedIndex + 1], SIN_TABLE[mappedIndex], delta, SIN_TABLE[mappedIndex]);
    }

}
