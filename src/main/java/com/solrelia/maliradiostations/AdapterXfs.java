package com.solrelia.maliradiostations;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows XfsEntity rows in a RecyclerView and highlights one row, tracked by selected_position, in
 * a different background colour.
 */
public class AdapterXfs extends RecyclerView.Adapter<AdapterXfs.ViewHolder> implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ArrayList<XfsEntity> list;
    /**
     * Static, so the last listener given to any AdapterXfs is the one every instance calls.
     */
    static CustomItemClickListener listener;
    Context mContext;
    /**
     * Read once when the adapter is created, from the shared preferences ECRadioActivity holds, so
     * a later change to "SoundE_ids" is not seen by this instance.
     */
    String xfs = ECRadioActivity.stationamepref.getString("SoundE_ids", "0");
    /**
     * Throws NumberFormatException if the stored value is not an integer; "0" as the default marks
     * the first row as selected.
     */
    int selected_position = Integer.parseInt(xfs);
    // Provide a suitable constructor (depends on the kind of dataset)
    public AdapterXfs(Context context,ArrayList<XfsEntity> data, CustomItemClickListener listener) {
        list = data;
        mContext = context;
        AdapterXfs.listener = listener;

    }
    /**
     * Leaves listener untouched, so clicks go to whatever listener an earlier instance set, or
     * fail on null if none did.
     */
    public AdapterXfs( ArrayList<XfsEntity> Data) {
        list = Data;

    }
    // Create new view
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xfs_items, parent, false);
        return new ViewHolder(view);
    }
    // Replace the contents of a view
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Both the selected state and the background colour depend on selected_position, so a
        // recycled view is reset on every bind.
        holder.itemView.setSelected(selected_position == position);
        holder.xfsTitle.setText(list.get(position).XfsTitle);
        holder.xfsids.setText(String.valueOf(list.get(position).XfsId));
        holder.xfsIcon.setImageResource(list.get(position).XfsIcon);

        if (selected_position == position) {
            holder.activeBG.setBackgroundColor(ECRadioActivity.ma.getResources().getColor(R.color.cc28));
        }
        else {
            holder.activeBG.setBackgroundColor(ECRadioActivity.ma.getResources().getColor(R.color.xfs));
        }
    }
    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return list.size();
    }
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView xfsTitle;
        private TextView xfsids;
        private ImageView xfsIcon;
        private RelativeLayout activeBG;

        public ViewHolder(View v) {
            super(v);
            xfsTitle = v.findViewById(R.id.xfsTitle);
            xfsids = v.findViewById(R.id.xfsids);
            xfsIcon = v.findViewById(R.id.xfsIcon);
            activeBG = v.findViewById(R.id.active);
            xfsTitle.setSelected(true);
            xfsTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            xfsTitle.setSingleLine(true);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // The listener is told before the position check, so it can receive NO_POSITION when the
            // row is being removed or rebound.
            listener.onItemClick(v, getAdapterPosition());
            if(getAdapterPosition()!= RecyclerView.NO_POSITION) {
                // Redraws the old row before selected_position moves and the new one after it, so
                // the highlight leaves one row and lands on the other.
                notifyItemChanged(selected_position);
                selected_position = getAdapterPosition();
                notifyItemChanged(selected_position);
            }

        }
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
    }
}
