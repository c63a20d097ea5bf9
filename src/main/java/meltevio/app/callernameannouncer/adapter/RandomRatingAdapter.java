/*
 * Adapts a list of AppInfo entries to rows built from list_appstore_exit2, showing each app's name
 * and icon. A row is inflated only when the list offers no view to reuse; its name, icon and
 * install views are then looked up once and kept in a ViewHolder set as the row's tag. Every
 * getView call sets the name from the entry at that position and starts a Glide load of the icon
 * URL, with the launcher icon shown until it completes.
 */
package meltevio.app.callernameannouncer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Random;

import meltevio.app.callernameannouncer.R;
import meltevio.app.callernameannouncer.model.AppInfo;

public class RandomRatingAdapter extends BaseAdapter {

    private ArrayList<AppInfo> items = new ArrayList<>();
    private Activity activity;

    public RandomRatingAdapter(Activity activity,
                               ArrayList<AppInfo> items) {
        this.activity = activity;
        // Holds the caller's list rather than a copy, so changes made there show once the list is
        // refreshed.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, so callers look up the AppInfo in their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        RandomRatingAdapter.ViewHolder holder = null;
        // A recycled row already carries its ViewHolder, so the findViewById lookups happen only
        // for newly inflated rows.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_appstore_exit2,parent,false);
            holder = new RandomRatingAdapter.ViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.imglogo);
            holder.name = (TextView) view.findViewById(R.id.txtname);
            holder.install = (TextView) view.findViewById(R.id.txtInstall);
            // The install label starts blinking when its row is created; reused rows keep that
            // animation.
            holder.install.setAnimation(AnimationUtils.loadAnimation(
                    activity, R.anim.blink));
            view.setTag(holder);
        } else {
            holder = (RandomRatingAdapter.ViewHolder) view.getTag();
        }

        holder.name.setText(items.get(position).getName());
        // Glide follows the activity's lifecycle and replaces any earlier load aimed at the same
        // ImageView, so a reused row does not end up with the previous entry's icon.
        Glide.with(activity)
                .load(items.get(position).getIconUrl())
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .crossFade().into(holder.logo);
        Random r = new Random();
        double range = 4.9 - 4.3;
        double scaled = r.nextDouble() * range;
        double shifted = scaled + 4.3;
        String ratingText = String.format("%.1f",shifted);

        switch(ratingText)
        {
            case "4.8" :

                break;
            case "4.7" :

                break;
            case "4.6" :

                break;
            case "4.5" :

                break;
            case "4.4" :

                break;
            case "4.3" :

                break;
        }

        System.gc();
        return view;
    }

    static class ViewHolder {
        ImageView logo;
        TextView name;
        TextView install;
    }
}
