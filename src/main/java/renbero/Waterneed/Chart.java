package renbero.Waterneed;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import renbero.Waterneed.bd.RegistrySqlite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Shows intake per day for one week. currentPosition is 0 for the current week and negative for
 * past weeks.
 */
public class Chart extends Fragment {	
	private GraphicalView mChartView;	
	private AdvancedRangeBarChart chart;	
	private static ImageView arrowLeft;
	private ImageView arrowRight;
	private String[] xTags;
	private Integer currentPosition = 0;
	private RegistrySqlite registrySQL;
	private XYMultipleSeriesRenderer renderer;
	private XYMultipleSeriesDataset dataset;
	private CategorySeries series;
	private View view = null;
	private Bitmap[] imagesXBackground;	
	private Bitmap imageXGreen, imageXGrey, imageXOrange, imageXRed, imageXWhite;
	private LinearLayout chartContainer;
	private Typeface font;
	private boolean perWeek;
	/**
	 * Convert the weekly data to individual vertical bars and render it in the user's defined interface. 
	 * @return The bar chart ready to be render.
	 */
	private AdvancedRangeBarChart buildChart() {			
		// Reads values and xTags, so setTruitonBarDataset must run first, and imagesXBackground
		// must already be loaded.
		chart = new AdvancedRangeBarChart(dataset, renderer, BarChart.Type.DEFAULT);
		chart.setImagesXBackground(imagesXBackground);
		chart.setValues(values);
		chart.setXTags(xTags);
		font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");//Font.
		chart.setFont(font);
		chart.setContext(getActivity());		
		//Initialize the string to be set with the language defined by the user.
		Resources resources = getResources();
		// drawXLabels reads headerTags at each label position, so there must be at least one
		// header per x label.
		if(perWeek){//Tell the method if the chart is per Week or permonth.
			chart.setHeaderTags(new String[] {resources.getString(R.string.sun), resources.getString(R.string.mon), resources.getString(R.string.tue),
					resources.getString(R.string.wen), resources.getString(R.string.thu), resources.getString(R.string.fri),
					resources.getString(R.string.sat)});
		} else {
			int numberOfWeeks = new Util().getNumberOfWeeksXMonth();
			String[] headerArray = new String[numberOfWeeks];
			for(int i = 0; i < headerArray.length; i++){
				headerArray[i] = "Week " + (i + 1);
			}
			
			chart.setHeaderTags(headerArray);
		}	
				
		return chart;
	}
	/**
	 * Load the images to draw in the X-axis at the chart.
	 */
	private void loadImages(){
		imageXGreen = BitmapFactory.decodeResource(getResources(), R.drawable.xgreenl);
		imageXGrey = BitmapFactory.decodeResource(getResources(), R.drawable.xgreyl);
		imageXOrange = BitmapFactory.decodeResource(getResources(), R.drawable.xorangel);
		imageXRed = BitmapFactory.decodeResource(getResources(), R.drawable.xredl);
		imageXWhite = BitmapFactory.decodeResource(getResources(), R.drawable.xwhitel);
		
		imagesXBackground = new Bitmap[] {imageXGreen, imageXGrey, imageXOrange, imageXRed, imageXWhite};
	}
		
	public static Chart newInstance() {
		Chart chart = new Chart();
		Bundle args = new Bundle();
		chart.setArguments(args);
		return chart;
	}
	private double[] values;
	/**
	 * Set the points to be usen when drawing the chart.
	 */
	private void setTruitonBarDataset() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		Boolean appSound = sharedPref.getBoolean("app_sound", true);		
		if(arrowRight != null) arrowRight.setSoundEffectsEnabled(appSound);
		if(arrowLeft != null) arrowLeft.setSoundEffectsEnabled(appSound);
		
		// The renderer and series are reused, so clearing them stops old points from piling up.
		dataset.clear();
		series.clear();

		Util util = new Util();
		
		Object[] values = null;
		
		if(perWeek){
			values = util.getFirstLastDayOfWeek(currentPosition);
		} else {
			values = util.getFirstLastDayOfMonth();
		}
		
		// values[4] is the day count. With 7 days the x axis spans 0.5 to 7.5, which centres bars
		// on positions 1 to 7.
		int days = (Integer) values[4];
		
		SimpleDateFormat srcSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat displaySdf = new SimpleDateFormat("MMMM dd", Locale.US);
		
		try {			
			String firstDay = displaySdf.format(srcSdf.parse((String) values[0]));
			String lastDay = displaySdf.format(srcSdf.parse((String) values[1]));
			TextView dateTv = (TextView) view.findViewById(R.id.dates_range);
			dateTv.setText(Util.capitalize(firstDay) + " - " + Util.capitalize(lastDay));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		//Get the values stored in the device.
		Double[] data = registrySQL.getQuantityToRange((String) values[0], (String) values[1], (Integer) values[4], getActivity());
		
		this.values = new double[data.length];
		
		int i = 0;
		
		double waterIntakeValue = 1d * sharedPref.getFloat("water_intake", 2700);
		
		while (i < data.length){			
			if(data[i] != null){
				// Capping at the goal keeps bars within the Y maximum set below.
				if(data[i] > waterIntakeValue){//This helps so the bars don't go more than dailygoal.
					data[i] = waterIntakeValue;
				}
				series.add(data[i]);
				// Stored in litres; for example, 1500 ml becomes 1.5. The bar colour check divides
				// the norm by 1000 to compare against this.
				this.values[i] = data[i] / 1000;
			}
			i++;
		}
		
		dataset.addSeries(series.toXYSeries());
		
		renderer.setZoomEnabled(false, false);
		renderer.setYAxisMax(waterIntakeValue);//The max shown in the Y-Axis will be our dailygoal and the user can't go higher than it.
		if(perWeek) renderer.setXAxisMax(0.5 + days);
		renderer.setXLabels(0);
		
		setXLabels();
	}
	
	/**
	 * Set the values to be shown in the X-axis label.
	 */
	private void setXLabels() {
		renderer.clearXTextLabels();
		Util util = new Util();
		String[][] elements = util.getDaysOfWeek(currentPosition);
		xTags = new String[elements.length];
		for(int i = 0; i < elements.length; i++){
			// The tag before "-" must itself contain no "-", because drawXLabels takes the second
			// piece as the type.
			renderer.addXTextLabel(i + 1, elements[i][0] + "-" + elements[i][1]);
			xTags[i] = elements[i][0];
		}
	}
	/**
	 * Building bar renderer with some defaults values.
	 */
	protected void buildBarRenderer() {
		renderer = new XYMultipleSeriesRenderer();
		
		SimpleSeriesRenderer renderBar = new XYSeriesRenderer();
		dataset = new XYMultipleSeriesDataset();	

		series = new CategorySeries("");

		//Label text size
		renderer.setLabelsTextSize(getResources().getDimension(R.dimen.chart_label_text_size));	
		// Removing the chart border and X, and Y axis line.
		renderer.setMarginsColor(Color.argb(0 , 255, 0, 0));
		// Alpha 0 hides the margins and axis lines.
		renderer.setAxesColor(Color.argb(0 , 255, 0, 0));
		
		renderer.addSeriesRenderer(renderBar);

		// Spacing between bars, relative to the bar width
		renderer.setBarSpacing(0.4);
		// Together with an x maximum of days + 0.5, this leaves half a unit beside the first and
		// last bars.
		renderer.setXAxisMin(0.5);
		renderer.setYAxisMin(0.1);
		// Removing the legend
		renderer.setShowLegend(false);
		renderer.setZoomEnabled(false, false);
		//sort of padding
		
		int[] margins = new int[] {
				(int)getResources().getDimension(R.dimen.chart_top_margin),
				(int)getResources().getDimension(R.dimen.chart_left_margin),
				(int)getResources().getDimension(R.dimen.chart_bottom_margin),
				(int)getResources().getDimension(R.dimen.chart_right_margin)
		}; 
		renderer.setMargins(margins);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		Util.updateLanguage(getActivity(), sharedPref.getString("language", "en_EN"));
		
		view = inflater.inflate(R.layout.fragment_chart, container, false);	
		
		perWeek = true;//Make the chart per week, and not per month.
		
		arrowLeft = (ImageView)view.findViewById(R.id.arrow_left);
		arrowLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				currentPosition = currentPosition - 1;
				startProgressBar();
			}
		});
		
		arrowRight = (ImageView)view.findViewById(R.id.arrow_right);
		arrowRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// startProgressBar clamps this back to 0, so the chart never goes past the current
				// week.
				currentPosition = currentPosition + 1;
				startProgressBar();
				
			}
		});
		arrowRight.setAlpha(0.3f);
		
		chartContainer = (LinearLayout) view.findViewById(R.id.chart_container);
		
		registrySQL = new RegistrySqlite(getActivity());
		
		//Do call to three functions(initializing something).
		loadImages();		
		buildBarRenderer();	
		setTruitonBarDataset();
		
		buildChart();
		
		mChartView = new GraphicalView(getActivity(), chart);
		chartContainer.addView(mChartView);

		return view;
	}	
	
	@Override
	public void onDestroyView() {
		// Drops bitmaps and view references with the view. startProgressBar's null check on
		// arrowRight then makes later clicks do nothing.
		imagesXBackground = null;
		chart =null;
		imageXGreen=null;
		imageXGrey=null;
		imageXOrange=null;
		imageXRed=null;
		imageXWhite=null;		
		arrowLeft = null;
		arrowRight = null;
		view=null;
		chartContainer=null;
		font = null;
		renderer = null;
		mChartView = null;
		
		super.onDestroyView();
	}
	/**
	 * Depending of the arrow click, the method draws the past, present or
	 * future data.
	 */
	public void startProgressBar() {
		if (arrowRight != null) {
			// At or beyond the current week, reset to 0 and dim the right arrow.
			if (currentPosition >= 0) {
				arrowRight.setAlpha(0.3f);
				currentPosition = 0;
			} else {
				arrowRight.setAlpha(1.0f);
			}			
			chartContainer.removeAllViews();
			
			// Renderer and dataset are rebuilt before filling data, and images are loaded before
			// buildChart reads them.
			buildBarRenderer();
			setTruitonBarDataset();
			loadImages();
			
			chart = buildChart();
			
			chartContainer.addView(new GraphicalView(getActivity(), chart));
		}
	}
}
