/*
 * Base for the fitness records, holding the package name of the app that produced the data; it is
 * null when the data set has no source.
 */
package renbero.Waterneed.googlefit;

public abstract class GoogleFitData {
    private final String sourceAppPackageName;

    public GoogleFitData(final String sourceAppPackageName) {
        this.sourceAppPackageName = sourceAppPackageName;
    }

    public String getSourceAppPackageName() {
        return sourceAppPackageName;
    }
}
