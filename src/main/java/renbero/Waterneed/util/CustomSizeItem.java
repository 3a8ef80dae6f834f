/*
 * Holds a serving amount and its unit text in final fields for one list row.
 */
package renbero.Waterneed.util;

public class CustomSizeItem {
    public final Number value;
    public final String unit;

    public CustomSizeItem(Number size, String unit) {
        super();
        this.value = size;
        this.unit = unit;
    }
}
