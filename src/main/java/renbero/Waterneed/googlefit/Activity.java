/*
 * One activity segment from the fitness history: the activity type string from the client, the
 * segment's start and end instants, and the source app package kept by the base class.
 */
package renbero.Waterneed.googlefit;

import java.util.Date;

public class Activity extends GoogleFitData{
    private final String type;
    private final Date from;
    private final Date till;
    public Activity(final String sourceAppPackageName, final String type, final Date from, final Date till) {
        super(sourceAppPackageName);
        this.type = type;
        this.from = from;
        this.till = till;
    }

    public Date getFrom() {
        return from;
    }

    public Date getTill() {
        return till;
    }

    public String getType() {
        return type;
    }
}
