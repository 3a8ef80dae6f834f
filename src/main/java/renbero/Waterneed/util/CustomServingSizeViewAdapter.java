/*
 * Shows serving sizes as list rows: each row's two text views get the number and unit of the
 * CustomSizeItem at that position, and a recycled row is refilled instead of inflated again.
 */
package renbero.Waterneed.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import renbero.Waterneed.R;

import java.util.List;

public class CustomServingSizeViewAdapter extends ArrayAdapter<CustomSizeItem> {
    public CustomServingSizeViewAdapter(Context context, int textViewResourceId, List<CustomSizeItem> objects){
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated, from the serving-size layout rather than the resource id
        // given to the constructor.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_serving_size_item, null);
        }

        CustomSizeItem item = getItem(position);

        TextView size = (TextView) convertView.findViewById(R.id.value_serving_size);
        TextView unit = (TextView) convertView.findViewById(R.id.unit_serving_size);

        // Number.toString sets the text, so Integer 250 shows "250" while Double 250.0 shows
        // "250.0".
        size.setText(item.value.toString());
        unit.setText(item.unit);

        return convertView;
    }

}
