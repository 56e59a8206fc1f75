/*
 * Binds a list of StationEntity records to RecyclerView rows, each showing the station name as a
 * scrolling single line and an icon. The icon field is either a web address, which Picasso loads
 * directly, or a path such as res/drawable/name.png, which is cut down to a drawable resource name
 * and looked up by identifier, with the launcher icon as fallback. Row taps pass through the
 * ViewHolder to the CustomItemClickListener given to the three-argument constructor, along with
 * the tapped row's adapter position.
 */
package com.solrelia.maliradiostations;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.ViewHolder> {

    private ArrayList<StationEntity> list;
    Context mContext;
    CustomItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textView;
        public ImageView coverImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.radioTitle);
            coverImageView = itemView.findViewById(R.id.radioIcon);
            // A TextView set to marquee only scrolls while it is selected, so this call is what
            // starts the scrolling.
            textView.setSelected(true);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSingleLine(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
            // removed or rebound, and that value goes to the listener unchanged.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Leaves the context and listener unset.
     */
    public RadioAdapter(ArrayList<StationEntity> Data) {
        list = Data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot uses the parent's layout params without adding the view,
        // because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(list.get(position).StationName);
        String resName = list.get(position).StationIcon;
        // Any value containing "http" anywhere counts as a web address.
        if (resName.contains("http")) {
            Picasso.with(ECRadioActivity.ma).load(resName).error(R.mipmap.ic_launcher).into(holder.coverImageView);
            holder.coverImageView.setTag(resName);
        }else{
            // Strip the path and extension to get the drawable resource name
            String resString = resName.replaceAll("res/drawable/","");
            String repPNG = resString.replace(".png", "");
            // For example, "res/drawable/radio_one.jpg" becomes "radio_one.jpg" and then
            // "radio_one", which is looked up as a drawable in this package.
            String repJPG = repPNG.replace(".jpg", "");
            int resID = ECRadioActivity.ma.getResources().getIdentifier(repJPG ,"drawable",  ECRadioActivity.ma.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so the launcher icon is
            // shown instead.
            if (resID == 0) {
                Picasso.with(ECRadioActivity.ma).load(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).transform(new RoundedCornersTransformation(360, 4))
                        .into(holder.coverImageView);
                // The tag holds 0 here and the resource id below, while web icons store their
                // address string.
                holder.coverImageView.setTag(resID);
            }else {

                Picasso.with(ECRadioActivity.ma).load(resID).error(R.mipmap.ic_launcher).transform(new RoundedCornersTransformation(360, 4))
                        .into(holder.coverImageView);
                holder.coverImageView.setTag(resID);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public RadioAdapter(Context mContext, ArrayList<StationEntity> data, CustomItemClickListener listener) {
        this.list = data;
        this.mContext = mContext;
        this.listener = listener;
    }
}
