/*
 * Holds one reward's icon, title, number and description; the adapter shows this icon only when
 * number is empty, else its lock drawable.
 */
package renbero.Waterneed.util;

import android.graphics.drawable.Drawable;

public class RewardItem {
    public final Drawable icon;
    public final String title;
    public final String number;
    public final String description;

    public RewardItem(Drawable icon, String title, String number, String description) {
        super();
        this.icon = icon;
        this.title = title;
        this.number = number;
        this.description = description;
    }
}
