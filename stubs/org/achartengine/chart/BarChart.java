// Stand-in for the org.achartengine chart library, written for this project: a bar chart drawn on a canvas.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each series as vertical bars in the area left inside the renderer's margins, with the
 * renderer's axis ranges, then the x and y labels. DEFAULT sets the series side by side, STACKED
 * draws them over each other.
 */
public abstract class BarChart {
	public enum Type {
		DEFAULT, STACKED
	}

	protected XYMultipleSeriesDataset mDataset;
	protected XYMultipleSeriesRenderer mRenderer;
	protected Type mType;
	/** Pixels per x unit of the draw under way, which sizes the bars. */
	private double xPixelsPerUnit;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		mDataset = dataset;
		mRenderer = renderer;
		mType = type;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	/**
	 * Draws the chart into the rectangle of the given size at x, y.
	 */
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		int[] margins = mRenderer.getMargins();
		int left = x + margins[1], top = y + margins[0];
		int right = x + width - margins[3], bottom = y + height - margins[2];
		double minX = mRenderer.getXAxisMin(), maxX = mRenderer.getXAxisMax();
		double[] minY = {mRenderer.getYAxisMin()};
		double[] yPixelsPerUnit = {(bottom - top) / (mRenderer.getYAxisMax() - minY[0])};
		xPixelsPerUnit = (right - left) / (maxX - minX);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, top, paint);
		canvas.drawRect(x, bottom, x + width, y + height, paint);
		canvas.drawRect(x, top, left, bottom, paint);
		canvas.drawRect(right, top, x + width, bottom, paint);

		// Bars rise from y = 0, or from the nearest edge of the area when 0 lies outside it.
		float yAxisValue = (float) Math.min(bottom, Math.max(top, bottom + yPixelsPerUnit[0] * minY[0]));
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			List<Float> points = new ArrayList<Float>();
			for (int j = 0; j < series.getItemCount(); j++) {
				points.add((float) (left + xPixelsPerUnit * (series.getX(j) - minX)));
				points.add((float) (bottom - yPixelsPerUnit[0] * (series.getY(j) - minY[0])));
			}
			drawSeries(canvas, paint, points, (XYSeriesRenderer) mRenderer.getSeriesRendererAt(i),
					yAxisValue, i, 0);
		}

		paint.setColor(mRenderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		// Labels are drawn in white, not in the axes colour, which may be transparent.
		paint.setColor(Color.WHITE);
		paint.setTextSize(mRenderer.getLabelsTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		drawXLabels(steps(minX, maxX, mRenderer.getXLabels()), mRenderer.getXTextLabelLocations(),
				canvas, paint, left, top, bottom, xPixelsPerUnit, minX, maxX);
		Map<Integer, List<Double>> yLabels = new HashMap<Integer, List<Double>>();
		yLabels.put(0, steps(minY[0], mRenderer.getYAxisMax(), mRenderer.getYLabels()));
		// Y labels start at the x they are given and run on into the right margin.
		paint.setTextAlign(Paint.Align.LEFT);
		drawYLabels(yLabels, canvas, paint, left, right, top, bottom, yPixelsPerUnit, minY);
	}

	/** count evenly spaced values from min to max. */
	private static List<Double> steps(double min, double max, int count) {
		List<Double> values = new ArrayList<Double>();
		for (int i = 0; i < count; i++) {
			values.add(count == 1 ? min : min + i * (max - min) / (count - 1));
		}
		return values;
	}

	/**
	 * Draws one bar per point. points holds the pixel positions x0, y0, x1, y1...; yAxisValue is
	 * the pixel y the bars rise from.
	 */
	public void drawSeries(Canvas canvas, Paint paint, List<Float> points,
			XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex) {
		int seriesNr = mDataset.getSeriesCount();
		double barWidth = xPixelsPerUnit / (1 + mRenderer.getBarSpacing());
		float halfDiffX = (float) (barWidth / 2 / (mType == Type.STACKED ? 1 : seriesNr));
		for (int i = 0; i + 1 < points.size(); i += 2) {
			float x = points.get(i);
			drawBar(canvas, x, yAxisValue, x, points.get(i + 1), halfDiffX, seriesNr, seriesIndex, paint);
		}
	}

	/**
	 * Widens the bar at xMin by halfDiffX on each side, beside the other series unless STACKED,
	 * and hands it on with its top first.
	 */
	protected void drawBar(Canvas canvas, float xMin, float yMin, float xMax, float yMax,
			float halfDiffX, int seriesNr, int seriesIndex, Paint paint) {
		int scale = mDataset.getSeriesAt(seriesIndex).getScaleNumber();
		if (mType == Type.STACKED) {
			drawBar(canvas, xMin - halfDiffX, yMax, xMax + halfDiffX, yMin, scale, seriesIndex, paint);
		} else {
			float startX = xMin - seriesNr * halfDiffX + 2 * seriesIndex * halfDiffX;
			drawBar(canvas, startX, yMax, startX + 2 * halfDiffX, yMin, scale, seriesIndex, paint);
		}
	}

	/** Draws one bar from its corners; the project's chart gives its own. */
	protected abstract void drawBar(Canvas canvas, float xMin, float yMin, float xMax, float yMax,
			int scale, int seriesIndex, Paint paint);

	/** Draws the x labels under the area; the project's chart gives its own. */
	protected abstract void drawXLabels(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas,
			Paint paint, int left, int top, int bottom, double xPixelsPerUnit, double minX,
			double maxX);

	/** Draws the y labels of each scale; the project's chart gives its own. */
	protected abstract void drawYLabels(Map<Integer, List<Double>> allYLabels, Canvas canvas, Paint paint,
			int left, int right, int top, int bottom, double[] yPixelsPerUnit, double[] minY);

	/**
	 * With no format, a whole number is written without a decimal point.
	 */
	protected String getLabel(NumberFormat format, double label) {
		if (format != null) {
			return format.format(label);
		}
		return label == Math.rint(label) ? String.valueOf(Math.round(label)) : String.valueOf(label);
	}

	/**
	 * Draws text at x, y, turned by extraAngle degrees about that point.
	 */
	protected void drawText(Canvas canvas, String text, float x, float y, Paint paint,
			float extraAngle) {
		canvas.save();
		canvas.rotate(extraAngle, x, y);
		canvas.drawText(text, x, y, paint);
		canvas.restore();
	}
}
