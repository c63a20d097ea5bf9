/*
 * Binds AppInfo entries to a RecyclerView and opens each app's link when its card is tapped. The
 * layoutType string, fixed at construction, chooses the row layout for every holder: "1" uses
 * list_appstore2 with a star image and rating text, and any other value uses list_appstore1
 * without them. onCreateViewHolder and onBindViewHolder hand off to createHolder and bindItem.
 * Each holder looks up its views once and installs the click listener, while bindItem refills
 * name, icon and, for layout "1", a rating on every bind.
 */
package meltevio.app.callernameannouncer.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import meltevio.app.callernameannouncer.R;
import meltevio.app.callernameannouncer.model.AppInfo;

public class RecyclerAdapter extends RecyclerView.Adapter {

    ArrayList<AppInfo> items = new ArrayList<AppInfo>();
    Context context;
    LayoutInflater inflater;
    /**
     * Holds only the most recently inflated row view.
     */
    View currentView;
    /**
     * Compared with equals in several places, so the value given to the constructor must not be
     * null.
     */
    private String layoutType = "1";

    public RecyclerAdapter(Context context, ArrayList<AppInfo> list,String layoutType) {
        this.context = context;
        this.items = list;
        this.layoutType = layoutType;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is passed along, but createHolder chooses the layout from layoutType alone.
        return createHolder(parent, viewType);
    }

    public RecyclerHolder createHolder(ViewGroup parent, int viewType) {

        if (layoutType.equals("1")) {
            currentView = inflater.inflate(R.layout.list_appstore2, parent, false);
        } else {
            currentView = inflater.inflate(R.layout.list_appstore1, parent, false);
        }
        return new RecyclerHolder(currentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The cast holds because every holder this adapter creates comes from createHolder.
        bindItem((RecyclerHolder) holder, position);

    }

    public void bindItem(RecyclerHolder holder, int position) {

        holder.name.setText(items.get(position).getName());


            // The launcher icon shows until the load finishes, and loading into a reused ImageView
            // replaces its earlier request.
            Glide.with(context)
                    .load(items.get(position).getIconUrl())
                    .centerCrop()
                    .placeholder(R.mipmap.ic_launcher)
                    .crossFade().into(holder.logo);

            // A new rating is drawn on every bind, so a row scrolled away and back can show a
            // different value.
            if (layoutType.equals("1")) {

                Random r = new Random();
//get a random double number between 4.3 and 4.8
                double randomValue = 4.3 + (4.8 - 4.3) * r.nextDouble();

                // "%.1f" rounds with a decimal point in every locale, so each value gives one of
                // the cases below, from "4.3" to "4.8". Example: 4.76 gives "4.8".
                String ratingText = String.format(Locale.US, "%.1f", randomValue);
                // The outer values each cover a band about 0.05 wide, [4.3, 4.35) for 4.3 and
                // [4.75, 4.8) for 4.8, while 4.4 to 4.7 cover about 0.1 each. The end values
                // therefore appear about half as often as the inner ones.
                switch (ratingText) {
                    case "4.8":
                        holder.rating.setText("4.8");
                        holder.star.setImageResource(R.mipmap.fstar4_8);
                        break;
                    case "4.7":
                        holder.rating.setText("4.7");
                        holder.star.setImageResource(R.mipmap.fstar4_7);
                        break;
                    case "4.6":
                        holder.rating.setText("4.6");
                        holder.star.setImageResource(R.mipmap.fstar4_6);
                        break;
                    case "4.5":
                        holder.rating.setText("4.5");
                        holder.star.setImageResource(R.mipmap.fstar4_5);
                        break;
                    case "4.4":
                        holder.rating.setText("4.4");
                        holder.star.setImageResource(R.mipmap.fstar4_4);
                        break;
                    case "4.3":
                        holder.rating.setText("4.3");
                        holder.star.setImageResource(R.mipmap.fstar4_3);
                        break;
                }
            }

    }

    class RecyclerHolder extends RecyclerView.ViewHolder {
        ImageView logo, star;
        TextView name, install;
        TextView rating;
        LinearLayout card;

        public RecyclerHolder(View itemView) {
            super(itemView);

            logo = (ImageView) itemView.findViewById(R.id.imglogo);
            name = (TextView) itemView.findViewById(R.id.txtname);
            // In the other layout, star and rating stay null; bindItem touches them only under the
            // same check.
            if (layoutType.equals("1")) {
                star = (ImageView) itemView.findViewById(R.id.ivStar);
                rating = (TextView) itemView.findViewById(R.id.txtRating);
            }
            install = (TextView) itemView.findViewById(R.id.txtInstall);
            card = (LinearLayout) itemView.findViewById(R.id.card_view);

            // The position is read when the tap happens, so the link matches the row's current
            // item even after items move.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_VIEW opens the stored link in whatever app handles it. If no app
                        // does, startActivity throws ActivityNotFoundException and a toast appears
                        // instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(items.get(getAdapterPosition()).getLink()));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG)
                                .show();
                    }

                }
            });

        }
    }
}
