// Stand-in for the org.achartengine chart library, written for this project: what a chart is drawn with.
package org.achartengine.renderer;

import android.graphics.Color;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Axis ranges, margins {top, left, bottom, right}, bar spacing (relative to the bar width),
 * colours, label settings and the renderer of each series.
 */
public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private int[] margins = {20, 30, 10, 20};
	private double xAxisMin, xAxisMax = 1, yAxisMin, yAxisMax = 1, barSpacing;
	private float labelsTextSize = 10;
	private int marginsColor = Color.TRANSPARENT, axesColor = Color.LTGRAY;
	private int xLabels = 5, yLabels = 5;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public String getXTextLabel(Double x) {
		return xTextLabels.get(x);
	}

	/** The x values that have a text label, in ascending order. */
	public Double[] getXTextLabelLocations() {
		return xTextLabels.keySet().toArray(new Double[0]);
	}

	public void clearXTextLabels() {
		xTextLabels.clear();
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	/** Number of evenly spaced numeric x labels. */
	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	/** Number of evenly spaced numeric y labels. */
	public int getYLabels() {
		return yLabels;
	}

	/** No label format is set in this project, so labels are plain numbers. */
	public NumberFormat getLabelFormat() {
		return null;
	}

	public float getXLabelsAngle() {
		return 0;
	}

	public float getYLabelsAngle() {
		return 0;
	}

	public float getYLabelsVerticalPadding() {
		return 0;
	}

	// The chart view takes no touch and draws no legend, so these settings change nothing.
	public void setShowLegend(boolean show) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}
}
