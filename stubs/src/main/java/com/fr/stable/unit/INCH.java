// Stands in for the reporting platform: a length given in inches.
package com.fr.stable.unit;

public class INCH extends UNIT {
    public INCH(float inch) {
        super(Math.round((double) inch * FU_PER_INCH));
    }
}
