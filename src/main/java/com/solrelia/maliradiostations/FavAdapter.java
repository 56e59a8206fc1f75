/*
 * Backs a list of favourite stations in which each FavouriteEntity carries an encoded string in
 * StationName that getView splits into image, station name, stream link and timestamp. Rows are
 * inflated once and then reused through a ViewHolder kept in the row's tag. Picasso loads the
 * image either from a URL or from a drawable looked up by name. Each row's delete button drops the
 * entry from mData and its key from the "heartpref" preferences, and its play button hands a
 * StationEntity to ECRadioActivity.ma.
 */
package com.solrelia.maliradiostations;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavAdapter extends BaseAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Context mContext;

    /**
     * Starts empty, so getCount returns 0 before setData runs; setData keeps the caller's list
     * reference, so removals made here also change that list.
     */
    private ArrayList<FavouriteEntity> mData = new ArrayList<>(0);
    /**
     * Stays null until removepref assigns it; the delete handler calls removepref before
     * registering on it.
     */
    SharedPreferences heartspref ;
    public static final String MyheartPref ="heartpref";

    /**
     * Holds the StationId, as text, of the last deleted row; this is the preferences key that gets
     * removed.
     */
    String SLK = "";
    boolean clicktracker = true;

    public FavAdapter(Context context) {
        mContext = context;
    }
    /**
     * Only swaps the list reference; no change notification is sent here.
     */
    public void setData(ArrayList<FavouriteEntity> data){
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int pos) {
        return mData.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Row ids are positions, so they shift when an entry is removed.
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row already carries its ViewHolder in its tag, so the view lookups and the
        // marquee setup run only for newly inflated rows.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_items, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.dummy = rowView.findViewById(R.id.dummy);
            viewHolder.timestampid= rowView.findViewById(R.id.timestamp);
            viewHolder.stationn = rowView.findViewById(R.id.stationname);
            viewHolder.stationn.setSelected(true);
            viewHolder.stationn.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            viewHolder.stationn.setSingleLine(true);
            viewHolder.slink = rowView.findViewById(R.id.streamlink);
            viewHolder.imageView = rowView.findViewById(R.id.ratingImage);
            viewHolder.favdelete = rowView.findViewById(R.id.removefav);
            viewHolder.playbt = rowView.findViewById(R.id.playfav);
            viewHolder.list_bg = rowView.findViewById(R.id.list_bg_image);

            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // The encoded string is put into the dummy TextView and read back from it before
        // splitting; for example, "logo.png~Radio One@stream#12:00" gives image "logo.png", name
        // "Radio One", link "stream" and timestamp "12:00".
        holder.dummy.setText(mData.get(position).StationName);
        // Stored entry format: image~name@link#timestamp
        // A missing separator leaves too few parts and the index below throws
        // ArrayIndexOutOfBoundsException.
        final String[] hlist = holder.dummy.getText().toString().split("~");
        final String imageName = hlist[0];
        final String[] blist = hlist[1].split("@");
        final String stationName = blist[0];
        final String[] clist = blist[1].split("#");
        final String streamLink = clist[0];
        final String timestamp = clist[1];
        holder.stationn.setText(stationName);
        // Any image string containing "http" is loaded as a URL; anything else is treated as a
        // drawable name.
        if(imageName.contains("http")){
            Picasso.with(ECRadioActivity.ma).load(imageName).error(R.mipmap.ic_launcher).into(holder.imageView);
            holder.imageView.setTag(imageName);
        }else {
            // "res/drawable/logo.png" becomes "logo".
            String resString = imageName.replaceAll("res/drawable/","");
            String repPNG = resString.replace(".png", "");
            String repJPG = repPNG.replace(".jpg", "");
            int resID = ECRadioActivity.ma.getResources().getIdentifier(repJPG, "drawable", ECRadioActivity.ma.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so the launcher icon is
            // shown and the tag holds 0.
            if(resID == 0){
                Picasso.with(ECRadioActivity.ma).load(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.imageView);
                holder.imageView.setTag(resID);
            }else{
                Picasso.with(ECRadioActivity.ma).load(resID).error(R.mipmap.ic_launcher).into(holder.imageView);
                holder.imageView.setTag(resID);
            }

        }
        holder.slink.setText(streamLink);
        holder.timestampid.setText(timestamp);
        holder.favdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when this row was bound; the key is read before the
                // removal, because after it that index points at a different entry.
                SLK = String.valueOf(mData.get(position).StationId);
                mData.remove(position);
                removepref(SLK);
                // Works only because removepref has just assigned heartspref; the registered
                // callback does nothing.
                heartspref.registerOnSharedPreferenceChangeListener(FavAdapter.this);
            }
        });
        holder.playbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the station from the entry's StationId plus the parts parsed at bind
                // time.
                ECRadioActivity.ma.play(new StationEntity(mData.get(position).StationId, imageName, stationName, streamLink));
            }
        });
        holder.list_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return rowView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder{
        public TextView stationn;
        public TextView timestampid;
        public TextView dummy;
        public CharSequence cool;
        public TextView slink;
        public ImageView imageView;
        public ImageView favdelete;
        public ImageView playbt;
        public ImageView list_bg;
    }
    private void cut(){
    }
    /**
     * Opens the "heartpref" file on each call and removes the key st cast to String;
     * notifyDataSetChanged runs before commit writes the removal synchronously.
     */
    public  void removepref(CharSequence st){
        heartspref =  mContext.getSharedPreferences(MyheartPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor removeID = heartspref.edit();
        removeID.remove((String)st);
        notifyDataSetChanged();
        removeID.commit();
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
