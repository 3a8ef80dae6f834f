// Stand-in for the org.achartengine chart library, written for this project: the look of one series.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
}
