/*
 * Lets the user pick a serving size either from two linked cover flows, eight bottle images and a
 * scale of volume labels, or by typing a value in a dialog that opens when the launching intent
 * has fromHome set to 1. Picking a bottle moves the volume scale to a preset index. The Use button
 * stores the bottle index, the scale index and the serving in millilitres through Util. Every exit
 * that leaves the screen starts Home with isFirstTime and showMessage false, then finishes this
 * activity. A hint overlay is hidden on its first touch or click, and that is remembered through
 * Util.
 */
package renbero.Waterneed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import renbero.Waterneed.util.CustomServingSizeViewAdapter;
import renbero.Waterneed.util.CustomSizeItem;

import java.util.ArrayList;

public class ServingSize extends Activity {

	/**
	 * Looked up only when the overlay hint is not showing, so it stays null otherwise.
	 */
	LinearLayout range_selector;
	private Tracker tracker;

	/**
	 * Builds the custom-size dialog: an entry field whose input type follows the unit, plus a list
	 * of the last four drink sizes that fill the field when tapped; called from onCreate only when
	 * fromHome is 1.
	 */
	public void displayAlertDialog() {
        final LayoutInflater inflater = getLayoutInflater();
        
        final View dialogView = inflater.inflate(R.layout.custom_serving_size, null);
        
        SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
        String selectedLang = prefs.getString("language",
				"en_EN");
		// Applies the stored language before the dialog's strings are read.
		Util.updateLanguage(this, selectedLang);
		
		String water_unit = prefs.getString("water_unit", "ml");
		        
        final EditText custom_serving_size = (EditText)dialogView.findViewById(R.id.custom_serving_size);
        // Ounce entries allow decimals; millilitre entries accept whole numbers only.
        if (water_unit.equals("oz")) {
            custom_serving_size.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
        	custom_serving_size.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        TextView custom_serving_size_water_unit = (TextView)dialogView.findViewById(R.id.custom_serving_size_water_unit_text);
        custom_serving_size_water_unit.setText(water_unit);
        
        // Recent sizes are read as millilitres: in ml mode they are cut to whole numbers, e.g.
        // 250.7 shows as 250, and in oz mode they are converted and rounded to one decimal.
        Double[] list = Util.getLastsDrinkUsed(this, 4);
        ArrayList<CustomSizeItem> values = new ArrayList<CustomSizeItem>();
        Number aux;
        for (int i = 0; i < list.length; i++) {
        	if (water_unit.equals("ml")) {
        		aux = Integer.parseInt(String.format(Util.getCurrentLocale(this), "%d", list[i].intValue()));
        	} else {
        		aux = Util.round(Util.milliliterToOunce(list[i].intValue()*1.0), 1);
        	}
        	values.add(new CustomSizeItem(aux, water_unit));
        }
        CustomServingSizeViewAdapter adapter = new CustomServingSizeViewAdapter(this, R.layout.custom_serving_size_item, values);
        
        final ListView listView = (ListView)dialogView.findViewById(R.id.container_list_custom_serving_size);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CustomSizeItem itemSelected = (CustomSizeItem)listView.getItemAtPosition(position);
				// Only copies the tapped size into the entry field; nothing is saved until Use is
				// pressed.
				custom_serving_size.setText(itemSelected.value.toString());
			}
        	
        });
        
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
        alert.setTitle(getResources().getString(R.string.custom_serving_size_title));
        alert.setView(dialogView);
        // Not cancelable, so the dialog ends only through one of its two buttons.
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.use, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	TextView custom_serving_size_water_unit = (TextView)dialogView.findViewById(R.id.custom_serving_size_water_unit_text);
                	// The unit comes from the label set when the dialog was built, not from a
                	// fresh preference read.
                	String units = (String)custom_serving_size_water_unit.getText();
                	float val = 0;
            		try {
            			if (units.equals("oz")) {
            				// Ounce entries are converted, so the stored serving is always in
            				// millilitres.
            				double entered = Double.parseDouble(custom_serving_size.getText().toString());
            				
            				val = Util.ounceToMilliliter(entered).floatValue();
            			} else {
            				val = Integer.parseInt(custom_serving_size.getText().toString());
            			}
            			
            			// Zero goes through the same catch as unparsable text, so nothing is saved
            			// and the activity stays open, while the button still dismisses the
            			// dialog.
            			if (val == 0) {
            				throw new NumberFormatException();
            			}
            			
            			Util.setServingSize(ServingSize.this, val);
                    	Intent intent = new Intent(ServingSize.this, Home.class);
                    	intent.putExtra("isFirstTime", false);
                        intent.putExtra("showMessage", false);
						startActivityForResult(intent, 0);
						ServingSize.this.finish();
            		} catch (NumberFormatException nfe) {
            			// entry was not a valid non-zero number
            		}

                    
                }
            });

           // Cancel leaves the stored serving unchanged and returns to Home.
           alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	Intent intent = new Intent(ServingSize.this, Home.class);
                	intent.putExtra("isFirstTime", false);
                    intent.putExtra("showMessage", false);
					startActivityForResult(intent, 0);
					ServingSize.this.finish();
                }
            });

          alert.show();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(ServingSize.this, Home.class);
    	intent.putExtra("isFirstTime", false);
        intent.putExtra("showMessage", false);
		startActivityForResult(intent, 0);
		ServingSize.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Home app = new Home();
		tracker = app.getTracker(Home.TrackerMain.APP_TRACKER,
				this);

		setContentView(R.layout.fragment_serving);

		MobileAds.initialize(getApplicationContext(),
				"ca-app-pub-0000000000000000~0000000000");

		final LinearLayout overlay = (LinearLayout) findViewById(R.id.serving_size_overlay);

		// The range selector is raised above other views only when the overlay hint is no longer
		// shown.
		if (!Util.showOverlayServingSize(this)) {
			range_selector = (LinearLayout) findViewById(R.id.range_serving_size);
			range_selector.bringToFront();
		}

		final FancyCoverFlow bottleCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);

		bottleCoverFlow.setAdapter(new ViewImagesAdapter());

		final FancyCoverFlow meterCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyText);

		meterCoverFlow.setAdapter(new ViewMeterAdapter());
		
		// Restores the saved bottle before the selection listener below is attached.
		bottleCoverFlow.setSelection(Util.getBottlePosition(this));

		bottleCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// The first selection callback is ignored, so the scale keeps the saved index restored
			// below instead of jumping to the bottle's preset.
			private Boolean isFirstTime = true;
			
			public void onItemSelected(AdapterView<?> parentView,
					View selectedView, int position, long id) {
				Integer selectedBottle = bottleCoverFlow.getSelectedItemPosition();
				
				if (isFirstTime) {
					isFirstTime = false;
				} else {
					// Maps each of the eight bottle positions to a scale index; for example,
					// bottle 6 moves the scale to 74, and bottles 3 to 5 share 49.
					Integer toPosition = 24;
					switch (selectedBottle) {
						case 0:
							toPosition = 24;
							break;
						case 1:
							toPosition = 29;
							break;
						case 2:
							toPosition = 34;
							break;
						case 3:
							toPosition = 49;
							break;
						case 4:
							toPosition = 49;
							break;
						case 5:
							toPosition = 49;
							break;
						case 6:
							toPosition = 74;
							break;
						case 7:
							toPosition = 90;
							break;
					}
					meterCoverFlow.setSelection(toPosition);
				}
			}

			public void onNothingSelected(AdapterView <?> parentView) {
            }
		});

		AdView adView = (AdView) this.findViewById(R.id.google_ads_adview_serving);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
        Boolean appSoundEnabled = prefs.getBoolean("app_sound", true);

		final ImageButton button = (ImageButton) findViewById(R.id.button_use);
		button.setSoundEffectsEnabled(appSoundEnabled);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageButton buttonZoom = (ImageButton)findViewById(R.id.button_use);
				Animation animation = AnimationUtils.loadAnimation(ServingSize.this, R.anim.scale_small);
				buttonZoom.startAnimation(animation);
				// Saves the bottle and scale positions, converts the scale index to millilitres
				// and stores it as the serving.
				Util.setBottle(v.getContext(), bottleCoverFlow.getSelectedItemPosition());
				int index = meterCoverFlow.getSelectedItemPosition();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ServingSize.this);
				String water_unit = prefs.getString("water_unit", "ml");
				double val = 0;
				Util.setServingSizePosition(v.getContext(), index);
				// In oz mode the index is read as ounces and converted to millilitres.
				if (water_unit.equals("oz")) {
					val = Util.ounceToMilliliter(Util.getOuncesByIndex(index));
				} else {
					double mililiters = Util.getMililitersByIndex(index);
					
					// from this index on the meter shows liters
					if (index >= 90) {
						mililiters *= 1000;
					}
					
					// The value passes through float before being stored as a double.
					val = (float) mililiters;
				}
				
				Util.setServingSize(v.getContext(), val);
				
				Intent intent = new Intent(v.getContext(), Home.class);
				intent.putExtra("isFirstTime", false);
                intent.putExtra("showMessage", false);
				startActivityForResult(intent, 0);
				ServingSize.this.finish();
			}
		});

		final ImageButton button_close = (ImageButton) findViewById(R.id.button_close);
		button_close.setSoundEffectsEnabled(appSoundEnabled);
		button_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), Home.class);
				intent.putExtra("isFirstTime", false);
                intent.putExtra("showMessage", false);
				startActivityForResult(intent, 0);
				ServingSize.this.finish();
			}
		});

		// Restores the scale to its saved index; with the listener ignoring its first callback,
		// this index is the one that shows at start.
		Integer index = Util.getServingSizePosition(this);

		meterCoverFlow.setSelection(index);

		overlay.setSoundEffectsEnabled(appSoundEnabled);
		overlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				overlay.setVisibility(View.GONE);
				Util.setShowOverlayServingSize(v.getContext(), false);
			}
		});

		overlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				overlay.setVisibility(View.GONE);
				Util.setShowOverlayServingSize(v.getContext(), false);
				// Returning false lets the touch continue, so the click listener also runs and
				// repeats the same hide-and-remember steps.
				return false;
			}
		});

		// When the hint is not shown, the stored flag is set false again, keeping it in that
		// state.
		if (Util.showOverlayServingSize(this)) {
			overlay.setVisibility(View.VISIBLE);
		} else {
			overlay.setVisibility(View.GONE);
			Util.setShowOverlayServingSize(this, false);
		}
		
        // The language is applied again after the layout is set up, using the same preference as
        // the dialog.
        String selectedLang = prefs.getString("language",
				"en_EN");
		Util.updateLanguage(this, selectedLang);
		
		int fromHome = this.getIntent().getIntExtra("fromHome", 0);
		
		// Only a launch with fromHome set to 1 opens the typed-size dialog over the cover flows.
		if (fromHome == 1) {
			this.displayAlertDialog();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports a screen view on every start, not only on the first creation.
		tracker.setScreenName("ServingSize");
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Supplies the volume labels; the label for index i is written into the view when that view is
	 * first created.
	 */
	private class ViewMeterAdapter extends FancyCoverFlowAdapter {

		private int[] images = new int[] { R.drawable.abc_ic_clear_disabled };

		@Override
		public int getCount() {
			SharedPreferences prefs = PreferenceManager.
					getDefaultSharedPreferences(getBaseContext());
			String water_unit = prefs.getString("water_unit", "ml");
			if (water_unit.equals("oz")) {
				// ml mode has 116 entries, with indices 0 to 89 labelled in millilitres and 90 to
				// 115 in litres; oz mode has 8 × 30 = 240 entries.
				return 8 * 30;
			} else {
				return 116;
			}
			
		}

		@Override
		public Integer getItem(int i) {
			// Returns the same drawable for every index; the labels come from getCoverFlowItem,
			// not from this value.
			return images[0];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {

			// A new labelled view is created only when there is no view to reuse; a reused view is
			// returned unchanged.
			if (reuseableView == null) {
				CustomViewGroupMeter customImageView = new CustomViewGroupMeter(viewGroup.getContext(), i);

				Display display = getWindowManager().getDefaultDisplay();
				// Each label is 30% of the display width and 100 px tall.
				FancyCoverFlow.LayoutParams layoutParams = new FancyCoverFlow.LayoutParams(
						(int) (display.getWidth() * 0.30), 100);
				customImageView.setLayoutParams(layoutParams);
				reuseableView = customImageView;
			}

			return reuseableView;
		}
	}

	/**
	 * Supplies the eight bottle images whose positions 0 to 7 match the cases of the
	 * bottle-to-scale switch above.
	 */
	private class ViewImagesAdapter extends FancyCoverFlowAdapter {

		private int[] images = new int[] { R.drawable.bottle_1,
				R.drawable.bottle_2, R.drawable.bottle_3, R.drawable.bottle_4,
				R.drawable.bottle_5, R.drawable.bottle_6, R.drawable.bottle_7,
				R.drawable.bottle_8 };

		@Override
		public int getCount() {
			return this.images.length;
		}

		@Override
		public Integer getItem(int i) {
			return images[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
			CustomViewGroup customImageView = null;

			// A reused view keeps its size, but its image is set again below, so a recycled view
			// shows the bottle for index i.
			if (reuseableView != null) {
				customImageView = (CustomViewGroup) reuseableView;
			} else {
				customImageView = new CustomViewGroup(viewGroup.getContext());

				Display display = getWindowManager().getDefaultDisplay();
				// Each bottle cell is 45% of the display width wide and 80% of it tall.
				FancyCoverFlow.LayoutParams layoutParams = new FancyCoverFlow.LayoutParams(
						(int) (display.getWidth() * 0.45),
						(int) (display.getWidth() * 0.80));
				customImageView.setLayoutParams(layoutParams);
			}

			customImageView.getImageView().setImageResource(
					this.getItem(i));

			return customImageView;
		}

	}

	/**
	 * Holds one bottle image inside a vertical layout.
	 */
	private static class CustomViewGroup extends LinearLayout {
		private ImageView imageView;

		private CustomViewGroup(Context context) {
			super(context);

			this.setOrientation(LinearLayout.VERTICAL);

			this.imageView = new ImageView(context);
			// The resource value is in dp, and the height is 1.5 times the width; for example, 80
			// at 240 dpi gives 120 px wide and 180 px tall.
			int height = this.getResources().getInteger(R.integer.serving_size_bottle_height);
			LayoutParams imageViewLayoutParams = new LayoutParams(
					this.dpToPx(height),
					(int) (1.5F * this.dpToPx(height)));

			this.imageView.setLayoutParams(imageViewLayoutParams);
			this.imageView.setAdjustViewBounds(true);
			this.addView(this.imageView);
		}

		private ImageView getImageView() {
			return this.imageView;
		}

		public int dpToPx(int dp) {
			DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
			// Scales by the density bucket's dpi over the 160 dpi baseline, e.g. 100 dp at 320 dpi
			// gives 200 px.
			return Math.round(dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
		}
	}

	/**
	 * Holds one volume label, formatted for index i according to the unit preference.
	 */
	private class CustomViewGroupMeter extends LinearLayout {
		private TextView textView;

		private CustomViewGroupMeter(Context context, int i) {
			super(context);

			this.setOrientation(LinearLayout.HORIZONTAL);

			LayoutParams textViewLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);

			this.textView = new TextView(context);
			
			this.textView.setLayoutParams(textViewLayoutParams);
			this.textView.setGravity(Gravity.CENTER);
			this.textView.setTextColor(Color.WHITE);
	        // Dividing the pixel dimension by density and applying it as dip gives the resource's
	        // own size on any screen density.
	        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
	                getResources().getDimension(R.dimen.servin_size_bar_text_size)
	                        / getResources().getDisplayMetrics().density);
			this.textView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
			
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			
			String water_unit = prefs.getString("water_unit", "ml");
			
			String text = "";
			if (water_unit.equals("ml")) {
				// The same 90 threshold makes the Use button multiply the value by 1000, so labels
				// shown in litres are stored as millilitres.
				boolean is_ml = i < 90;
				
				if (!is_ml) {
					text += String.format(Util.getCurrentLocale(getContext()), "%.2f", Util.getMililitersByIndex(i));
					text += getResources().getString(R.string.l);
				} else {
					text += String.format(Util.getCurrentLocale(getContext()), "%.1f", Util.getMililitersByIndex(i));
					text += getResources().getString(R.string.ml);
				}
				
			} else {
				text += String.format(Util.getCurrentLocale(getContext()), "%.1f", Util.getOuncesByIndex(i));
				text += getResources().getString(R.string.oz);
			}
			
			
			this.textView.setText(text);
			
			Bitmap src = ((BitmapDrawable) getResources().getDrawable(R.drawable.bg_range_selector)).getBitmap();
			// The label takes the height of the scale background bitmap, doubled when that bitmap
			// is 60 px tall or less; for example, 48 becomes 96 while 80 stays 80.
			int srcheight = src.getHeight();
			
			if (srcheight <= 60) srcheight *= 2;
			
			this.textView.setHeight(srcheight);

			this.addView(this.textView, textViewLayoutParams);

		}

	}
}
