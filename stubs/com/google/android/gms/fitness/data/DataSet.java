// Stand-in for Fit's DataSet (and its DataSource): data points, recorded by the source app of the first one.
package com.google.android.gms.fitness.data;

import java.util.List;

public class DataSet {
    private final List<DataPoint> dataPoints;

    public DataSet(List<DataPoint> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public DataSource getDataSource() {
        if (dataPoints.isEmpty() || dataPoints.get(0).appPackage == null)
            return null;
        return new DataSource(dataPoints.get(0).appPackage);
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public static class DataSource {
        private final String appPackageName;

        DataSource(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public String getAppPackageName() {
            return appPackageName;
        }
    }
}
