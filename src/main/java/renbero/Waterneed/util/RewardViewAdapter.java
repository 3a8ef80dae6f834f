/*
 * Fills reward rows from a list of RewardItems, caching each row's four views in a ViewHolder
 * stored as the view tag so recycled rows skip the lookups. Colours and icon depend on the item's
 * number string and on the previous item's number, and one lock drawable is shared by every item
 * with a number.
 */
package renbero.Waterneed.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import renbero.Waterneed.R;

import java.util.List;

public class RewardViewAdapter extends ArrayAdapter<RewardItem> {

    /**
     * Built only alongside a newly inflated row and read back through getTag for a recycled one.
     */
    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvNumber;
        TextView tvDescription;
    }
    private Drawable iconLock;

    public RewardViewAdapter(Context context, List<RewardItem> rewards, Drawable iconLock) {
        super(context, R.layout.fragment_rewards, rewards);
        this.iconLock = iconLock;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_rewards, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RewardItem reward = this.getItem(position);
        // number must be empty or parse as an int; empty, zero or negative turns the description
        // white.
        if(reward.number.isEmpty() || Integer.parseInt(reward.number)<=0)
            viewHolder.tvDescription.setTextColor(Color.WHITE);
        else {
            // For number "3": if the item above has "" only the title goes dark gray; if it has
            // "2", title, number and description all do.
            if(position>0 && getItem(position-1).number.isEmpty()==false) { //last no-empty
                viewHolder.tvDescription.setTextColor(Color.DKGRAY);
                viewHolder.tvNumber.setTextColor(Color.DKGRAY);
            }
            viewHolder.tvTitle.setTextColor(Color.DKGRAY);
        }
        viewHolder.tvNumber.setTypeface(null, Typeface.BOLD);
        viewHolder.tvTitle.setText(reward.title);
        viewHolder.tvNumber.setText(reward.number);
        viewHolder.tvDescription.setText(reward.description);
        if(reward.number.isEmpty())
            viewHolder.ivIcon.setImageDrawable(reward.icon);
        else
            viewHolder.ivIcon.setImageDrawable(iconLock);
        return convertView;
    }
}
