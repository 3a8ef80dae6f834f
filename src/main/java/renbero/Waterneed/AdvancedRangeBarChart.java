package renbero.Waterneed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Bar chart that draws rounded bars coloured by intake, a circle image with a tag under each x
 * position and a header above it. Every setter below must be called before the first draw, since
 * drawing reads all of these fields.
 */
public class AdvancedRangeBarChart extends BarChart {
	/**
	 * Position of the bar being drawn in the current series. drawSeries resets it to 0, and each
	 * bar advances it once through getBarColor.
	 */
	private int index = 0;
	private Bitmap[] imagesXBackground;
	private double[] values;
	private int[] widths, barColors = {Color.rgb(255, 43, 6),//equivalent to html = #ff2b06 
			Color.rgb(255, 144, 4),//equivalent to html = #ff9004
			Color.rgb(154, 212, 61)};//equivalent to html = #9ad43d
	private String[] xTags;
	private String[] headerTags;
	private Typeface font;
	private Context context;
	
	public AdvancedRangeBarChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer, type);
	}
	
	@Override
	protected void drawBar(Canvas canvas, float xMin, float yMin, float xMax,
			float yMax, int scale, int serieIndex, Paint paint) {
		paint.setStrokeWidth(2f);
		paint.setStyle(Paint.Style.STROKE);// so the bar doesn't fill the
											// paint bucket with a color
		paint.setColor(Color.rgb(251, 207, 0)); // color of the bar's border
		paint.setAntiAlias(true);
		
		// The outline starts at the top margin, so it marks the full column height; the fill drawn
		// afterwards covers only yMin to yMax.
		RectF rect = new RectF(Math.round(xMin), mRenderer.getMargins()[0], Math.round(xMax), Math.round(yMax));
		// r (radius of the x and y corners) parameter, that enables rounded corners
		mRenderer.setPanEnabled(false, false);//disable the pan.
		mRenderer.setZoomEnabled(false, false);//disable the Zoom.
		canvas.drawRoundRect(rect, 6, 6, paint);
		
		// This must come before getBarColor, which increments index. Otherwise the width would be
		// stored under the next bar's slot.
		widths[index] = (int) Math.ceil(xMax - xMin);
		
		//draw again the vertical bar but filling the paint bucket
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(false);
		// Call getBarColor exactly once per bar, because it advances index.
		paint.setColor(getBarColor());// The fill color depends on the intake value.
		paint.setTypeface(font);
		
		rect = new RectF(Math.round(xMin),	Math.round(yMin), Math.round(xMax), Math.round(yMax));
		canvas.drawRoundRect(rect, 6, 6, paint);
	}
	
	/**
	 * Get the bar color
	 * @return Integer that represent the color.
	 */
	private int getBarColor() {
		// If the read fails, value stays 0.0, so the bar gets barColors[0]. index still advances
		// either way.
		Double value = 0.0;
		
		try {			
			if (index >= 0) {
				value = values[index];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		index++;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);		
		// Chart stores values divided by 1000, so the norm is divided by 1000 below to match. For
		// example, 1.5 with a norm of 2000 gives 75 %, which is not above 75 and falls through to
		// barColors[1].
		float dailyNorm = (Float) new Util().getDefaultValues(context)[4];
		
		//Convert values if the user's preference is oz.
		if(sharedPref.getString("water_unit", "ml").equals("oz")){
			value = Util.ounceToMilliliter(value);
			// Value and norm go through the same conversion, so their ratio stays in one unit.
			dailyNorm = Util.ounceToMilliliter((double) dailyNorm).intValue();
		}
		
		Double percentage = 100 * (value / (dailyNorm / 1000.0));
		
		return  percentage > 75 ? barColors[2] : (percentage >= 51 && value <= 75 ? barColors[1] : barColors[0]);
	}
	
	/**
	 * Returns {bitmap, white height minus chosen height}. The second element is 0 when the white
	 * circle is chosen. "now" or a positive value gives white; anything else, including an
	 * out-of-range location, gives grey.
	 */
	private Object[] getCircleImage(int location, String value){
		//The default drawable is the white circle.
		Bitmap image = imagesXBackground[4];
		Bitmap startImage = image;
		
		Double theValue = 0.0;
		
		try {			
			if (index >= 0) {
				theValue = values[location];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(value.compareTo("now") == 0){
			image = imagesXBackground[4];//The white circle.
		} else if(theValue > 0){
			image = imagesXBackground[4];//The white circle.
		} else {
			image = imagesXBackground[1];//The grey circle.
		}
		
		return new Object[] {image, startImage.getHeight() - image.getHeight()};
	}
	/**
	 * Get the difference of the biggest height encountered.
	 * @return Integer
	 */
	private int getCircleWhiteHeight(){
		// drawXLabels subtracts each image's own difference from this to offset its circle.
		int bigHeight = imagesXBackground[4].getHeight();//Height of the white circle.
		int smallHeight = imagesXBackground[0].getHeight();//Height of the green circle.
		
		return bigHeight - smallHeight;
	}
	
	/**
	 * Green for "now" or a positive value, white otherwise. This matches the circle choice in
	 * getCircleImage.
	 */
	private int getTextLabelColor(int location, String value){
		int color = Color.WHITE;
		Double theValue = 0.0;
		
		try {			
			if (index >= 0) {
				theValue = values[location];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(value.compareTo("now") == 0){
			color = Color.rgb(153, 212, 44);//equivalent to html = #99d42c(the green color)
		} else if(!(theValue <= 0)){
			color = Color.rgb(153, 212, 44);//equivalent to html = #99d42c(the green color)	
		}
		
		return color;		
	}
	
	/**
	 * STACKED draws one bar widened by halfDiffX on each side. Otherwise series sit side by side:
	 * with seriesNr 1 and seriesIndex 0, the bar spans xMin - halfDiffX to xMin + halfDiffX. yMax
	 * and yMin are passed swapped into the other overload.
	 */
	@Override
	protected void drawBar(Canvas canvas, float xMin, float yMin, float xMax,
			float yMax, float halfDiffX, int seriesNr, int seriesIndex,
			Paint paint) {
		float startX = xMin;
		float endX = xMax;
		int scale = mDataset.getSeriesAt(seriesIndex).getScaleNumber();
		if (mType == Type.STACKED) {
			drawBar(canvas, startX - halfDiffX, yMax, endX + halfDiffX, yMin,
					scale, seriesIndex, paint);
		} else {
			float extraSpace = seriesNr * halfDiffX;
			float startX2 = startX - extraSpace;
			startX2 += (float) 2 * seriesIndex * halfDiffX;
			drawBar(canvas, startX2, yMax, startX2 + (float) 2 * halfDiffX,
					yMin, scale, seriesIndex, paint);
		}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.achartengine.chart.AbstractChart#drawSeries(android.graphics.Canvas
	 * , android.graphics.Paint, java.util.List,
	 * org.achartengine.renderer.XYSeriesRenderer, float, int, int)
	 */
	@Override
	public void drawSeries(Canvas canvas, Paint paint, List<Float> points,
			XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex,
			int startIndex) {
		// Restart per-bar colour and width tracking at the first bar of each series.
		index = 0;
		super.drawSeries(canvas, paint, points, seriesRenderer, yAxisValue,
				seriesIndex, startIndex);		
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.achartengine.chart.XYChart#drawXLabels(java.util.List<java.lang.Double
	 * >, java.lang.Double[], android.graphics.Canvas, android.graphics.Paint,
	 * int, int, int, double, double, double)
	 */
	@Override
	protected void drawXLabels(List<Double> xLabels,
			Double[] xTextLabelLocations, Canvas canvas, Paint paint,
			int left, int top, int bottom, double xPixelsPerUnit, double minX,
			double maxX) {
	    // Label locations are 1-based, as Chart adds them at i + 1, so every array below is read
	    // at location - 1.
	    int labels = xTextLabelLocations.length;
	    
	    int circleWhiteHeight = getCircleWhiteHeight();

	    for (int i = 0; i < labels; i++) {
	    	Double location = xTextLabelLocations[i];
	      
	    	float xLabel = (float) (left + xPixelsPerUnit * (location - minX));

	    	String label = getRenderer().getXTextLabel(location);
	      
	    	// Labels are "tag-type". A label without "-" makes splitString[1] throw.
	    	String[] splitString = label.split("-");
		      
	    	String cutoffValue = xTags[location.intValue() - 1];
		      
	    	String typeData = splitString[1];//To know the what type of image will be used and set the color of the text.
		      
	    	Object[] circleImageValues = getCircleImage(location.intValue() - 1, typeData);
	    	Bitmap circleImage = (Bitmap) circleImageValues[0];
	    	Integer heightDifferenceBetweenImages = (Integer) circleImageValues[1];
		      
	    	// Widths are filled by drawBar and stay 0 for a slot no bar has drawn into.
	    	int widthDiff = widths[location.intValue() - 1];
	    	Integer heightDiff = circleWhiteHeight - heightDifferenceBetweenImages;//The difference in height between the image and the biggest registered height.
		      
	      	int margin = mRenderer.getMargins()[0];
	      	//Prepare the circle with width and height equal to the bar width.
	      	Rect rect = new Rect((int) xLabel - widthDiff / 2, bottom - heightDiff + margin / 2, 
	      			(int) xLabel + widthDiff / 2,bottom + widthDiff + margin / 2);
	      
	      	canvas.drawBitmap(circleImage, null, rect, paint);
		    
	      	paint.setColor(getTextLabelColor(location.intValue() - 1, typeData));//Determine the color of the label text.
	      	paint.setTypeface(font);
		      
	      	drawText(canvas, cutoffValue, rect.exactCenterX() + cutoffValue.length() / 3, 
		      		rect.exactCenterY() + heightDiff / 2 + mRenderer.getLabelsTextSize() / 3, 
		      		paint, mRenderer.getXLabelsAngle());//Division by 3 is to adjust the text in The middle.
		      
	      	float labelMarginY = top - 10;//-10 so the header is drawn above the chart area.
		      
	      	paint.setColor(Color.WHITE);
		      
	      	drawText(canvas, headerTags[location.intValue() - 1], xLabel, labelMarginY, paint, mRenderer.getXLabelsAngle());
	    }
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.achartengine.chart.XYChart#drawYLabels(java.util.Map,
	 * android.graphics.Canvas, android.graphics.Paint, int, int, int, int,
	 * double[], double[])
	 */
	@Override
	protected void drawYLabels(Map<Integer, List<Double>> allYLabels,
			Canvas canvas, Paint paint, int left, int right, int top,
			int bottom, double[] yPixelsPerUnit, double[] minY) {
		int labelValue = 0;
		paint.setTypeface(font);
		paint.setColor(Color.WHITE);
		
		// Y labels run from 0 to 100 % of the goal in 10 % steps, giving 11 labels.
		float waterIntakeValue = PreferenceManager.getDefaultSharedPreferences(context).getFloat("water_intake", 2751);
		
		int i = 0;
		while(i <= 10) {
		    // labelValue is an int, so each += truncates. With 2751 the step is 275.1 and the labels
		    // read 0, 275, 550, 825…
		    float y = (float) (bottom - yPixelsPerUnit[0] * (labelValue - minY[0]));		    
		    String label = getLabel(mRenderer.getLabelFormat(), labelValue);
		    
		    // getLabel must yield digits only, or parseInt throws. The x position moves left as
		    // the label gets longer.
		    drawText(canvas, String.format(Util.getCurrentLocale(context), "%d", Integer.parseInt(label)), 
		    		right - 10 - (mRenderer.getLabelsTextSize() / 4) * 
		    		(label.length() - 1),
		    		y - mRenderer.getYLabelsVerticalPadding() + mRenderer.getLabelsTextSize() / 2, 
		    		paint, mRenderer.getYLabelsAngle());
			
			labelValue += 0.1 * waterIntakeValue;
			i++;
		}
	}
	/**
	 * Set the Context
	 * @param context
	 */
	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * Set the Font
	 * @param font
	 */
	public void setFont(Typeface font){
		this.font = font;
	}
	/**
	 * Set the header values
	 * @param headerTags
	 */
	public void setHeaderTags(String[] headerTags){
		this.headerTags = headerTags.clone();
	}
	/**
	 * Set the array of images
	 * @param arr
	 */
	public void setImagesXBackground(Bitmap[] arr){
		this.imagesXBackground = arr.clone();
	}
	/**
	 * Set the intake values
	 * @param values
	 */
	public void setValues(double[] values){
		// widths is resized here to one slot per value, so call this again whenever the number of
		// bars changes.
		this.values = values.clone();
		this.widths = new int[this.values.length];
	}
	/**
	 * Set the string array to be used for each label in the x-axis.
	 * @param xTags
	 */
	public void setXTags(String[] xTags){
		this.xTags = xTags.clone();
	}
}
