// Stand-in for the org.achartengine chart library, written for this project: the view a chart draws in.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.BarChart;

/**
 * A view that draws its chart over its own size.
 */
public class GraphicalView extends View {
	private final BarChart chart;
	private final Paint paint = new Paint();

	public GraphicalView(Context context, BarChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.reset();
		chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
	}
}
