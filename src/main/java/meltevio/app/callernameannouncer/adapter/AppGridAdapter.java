/*
 * Feeds a grid with AppInfo entries, showing each app's name and icon. getView inflates
 * list_appstore_exit1 only when no recycled view is offered, keeps the child views in a ViewHolder
 * stored as the view's tag, and on every call rebinds the name and has Glide load the icon URL,
 * showing the launcher icon until it arrives.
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

public class AppGridAdapter extends BaseAdapter {

    ArrayList<AppInfo> items = new ArrayList<>();
    private static LayoutInflater inflater = null;
    int screenWidth;
    private Activity activity;

    public AppGridAdapter(Activity activity, ArrayList<AppInfo> items) {
        this.activity = activity;
        // Keeps the caller's list itself, so later changes to that list show once the grid
        // refreshes.
        this.items = items;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the AppInfo; callers must index items themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AppGridAdapter.ViewHolder holder = null;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_appstore_exit1,parent,false);
            holder = new AppGridAdapter.ViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.imglogo);
            holder.name = (TextView) view.findViewById(R.id.txtname);
            holder.install = (TextView) view.findViewById(R.id.txtInstall);
            // The blinking animation is attached only when a row is first created; recycled rows
            // keep the one they already have.
            holder.install.setAnimation(AnimationUtils.loadAnimation(
                    activity, R.anim.blink));
            view.setTag(holder);
        } else {
            holder = (AppGridAdapter.ViewHolder) view.getTag();
        }

        holder.name.setText(items.get(position).getName());

        // The load is tied to the activity's lifecycle, and loading into a recycled ImageView
        // replaces any earlier request for that view.
        Glide.with(activity)
                .load(items.get(position).getIconUrl())
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .crossFade().into(holder.logo);
        System.gc();
        return view;
    }

    private static class ViewHolder {
        ImageView logo;
        TextView name;
        TextView install;

    }
}
