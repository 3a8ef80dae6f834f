// Stand-in for the org.achartengine chart library, written for this project: values in category order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final List<Double> values = new ArrayList<Double>();

	/**
	 * The title is not kept: no legend is drawn.
	 */
	public CategorySeries(String title) {
	}

	public void add(double value) {
		values.add(value);
	}

	public void clear() {
		values.clear();
	}

	/**
	 * The value at index i becomes the point (i + 1, value).
	 */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries();
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
