// Stand-in for the org.achartengine chart library, written for this project: a series of x, y points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();

	public void add(double x, double y) {
		xs.add(x);
		ys.add(y);
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}

	/**
	 * The renderer holds a single y range, so every series is drawn on scale 0.
	 */
	public int getScaleNumber() {
		return 0;
	}
}
