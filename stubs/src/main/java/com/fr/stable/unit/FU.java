// Stands in for the reporting platform: a length given directly in FU.
package com.fr.stable.unit;

public class FU extends UNIT {
    private FU(long fu) {
        super(fu);
    }

    public static FU getInstance(long fu) {
        return new FU(fu);
    }

    /** A length of the given pixels at the given resolution. */
    public static FU valueOfPix(int pix, int dpi) {
        return new FU(Math.round((double) pix * FU_PER_INCH / dpi));
    }
}
