/*
 * A weight record holding one reading in kilograms, taken from the weight field, with its source
 * app package.
 */
package renbero.Waterneed.googlefit;

public class Weight extends GoogleFitData {
    private final float valueInKg;
    public Weight(final String sourceAppPackageName, final float valueInKg) {
        super(sourceAppPackageName);
        this.valueInKg = valueInKg;
    }

    public float getValueInKg() {
        return valueInKg;
    }
}
