/*
 * Builds the reward list: one row per entry of the rewards_days array, each with its image, its
 * name and either the days left or a completed label. Day counts come from
 * Util.getCountDaysToReward, read under the key count_reward_ followed by the index. Tapping a row
 * with no day count saves that reward's image through Util.savePic and opens a share chooser with
 * the image and a caption.
 */
package renbero.Waterneed;

import android.app.ListFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import renbero.Waterneed.util.RewardItem;
import renbero.Waterneed.util.RewardViewAdapter;

import java.util.ArrayList;

public class RewardsFragment extends ListFragment {
    private ArrayList<RewardItem> rewards;
    /**
     * Images by reward index; rewards_days and rewards_name must not have more entries than this,
     * since the same index reads all three.
     */
    private int[] drawable = {R.drawable.reward_0,R.drawable.reward_1,R.drawable.reward_2,R.drawable.reward_3,R.drawable.reward_4,R.drawable.reward_5};

    /**
     * The arguments bundle is empty; everything comes from resources and Util.
     */
    public static RewardsFragment newInstance() {
        RewardsFragment fragment = new RewardsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();

        rewards = new ArrayList<RewardItem>();
        int days[] = res.getIntArray(R.array.rewards_days);
        for (int i = 0; i < days.length; i++) {
            // A positive count is shown as days left. A count of zero or less means reached: the
            // completed label goes to a reached reward whose next reward still has days left, or
            // to a reached last reward, while other reached rewards show blank text. Counts 0, 0,
            // 5 give rows reading blank, completed, 5 days left.
            int daysToReward = Util.getCountDaysToReward(getActivity(),"count_reward_" + (i), days[i]);
            if( daysToReward > 0) {
                rewards.add(new RewardItem(res.getDrawable(drawable[i]), res.getStringArray(R.array.rewards_name)[i], Integer.toString(daysToReward), res.getString(R.string.days_left)));
            } else if (i < days.length - 1) {
                int daysToNext = Util.getCountDaysToReward(getActivity(),"count_reward_" + (i + 1), days[i + 1]);
                if(daysToNext > 0) {
                    rewards.add(new RewardItem(res.getDrawable(drawable[i]), res.getStringArray(R.array.rewards_name)[i], "", res.getString(R.string.rewards_completed)));
                } else {
                    rewards.add(new RewardItem(res.getDrawable(drawable[i]), res.getStringArray(R.array.rewards_name)[i], "" , ""));
                }
            } else {
                rewards.add(new RewardItem(res.getDrawable(drawable[i]), res.getStringArray(R.array.rewards_name)[i], "", res.getString(R.string.rewards_completed)));
            }
        }

        setListAdapter(new RewardViewAdapter(getActivity(), rewards, res.getDrawable(R.drawable.reward_lock)));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rewards = null;
        drawable = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        RewardItem item = ((RewardItem) l.getItemAtPosition(pos));
        // An empty number marks a reached reward, since only counts above zero fill it. Rows are
        // added once per index in order, so pos equals the reward index and drawable[pos] is this
        // row's image.
        if (item.number.isEmpty()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable[pos]);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Util.savePic(bitmap, "Aqualert-" + item.title + ".png")));
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.aqualert_reward) + item.title);
            startActivity(Intent.createChooser(share, getString(R.string.share_via)));
        }
    }
}
