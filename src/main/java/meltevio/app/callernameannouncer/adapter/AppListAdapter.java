/*
 * Supplies a list with AppInfo entries, each row showing an app's name and icon. Rows are inflated
 * from list_appstore_exit only when the list has none to recycle. The name, icon and install views
 * are cached in a ViewHolder kept as the row's tag, and each getView call rebinds the name and has
 * Glide fetch the icon URL, showing the launcher icon meanwhile.
 */
package meltevio.app.callernameannouncer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import meltevio.app.callernameannouncer.R;
import meltevio.app.callernameannouncer.model.AppInfo;

public class AppListAdapter extends BaseAdapter {

    ArrayList<AppInfo> items = new ArrayList<>();
    private static LayoutInflater inflater = null;
    int screenWidth;
    private Activity activity;

    public AppListAdapter(Activity activity, ArrayList<AppInfo> items) {
        this.activity = activity;
        // The list is held by reference, so edits by the caller appear after the list refreshes.
        this.items = items;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the position, not the AppInfo entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_appstore_exit,parent,false);
            holder = new ViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.imglogo);
            holder.name = (TextView) view.findViewById(R.id.txtname);
            holder.install = (TextView) view.findViewById(R.id.txtInstall);
            // The blink animation is set once per inflated row; reused rows are not given a new
            // one.
            holder.install.setAnimation(AnimationUtils.loadAnimation(
                    activity, R.anim.blink));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(items.get(position).getName());

        // Glide binds the request to the activity's lifecycle and cancels an earlier load aimed at
        // the same reused ImageView.
        Glide.with(activity)
                .load(items.get(position).getIconUrl())
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .crossFade().into(holder.logo);
        System.gc();
        return view;
    }

    static class ViewHolder {
        ImageView logo;
        TextView name;
        TextView install;

    }

}
