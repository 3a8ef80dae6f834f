/*
 * A step-count record that keeps only the start time of its data point and the source app package.
 */
package renbero.Waterneed.googlefit;

import java.util.Date;

public class Steps extends GoogleFitData {
    private final Date from;
    public Steps(final String sourceAppPackageName, final Date from) {
        super(sourceAppPackageName);
        this.from = from;
    }

    public Date getFrom() {
        return from;
    }
}
