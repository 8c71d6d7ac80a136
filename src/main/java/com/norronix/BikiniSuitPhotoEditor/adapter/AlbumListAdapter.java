/*
 * Feeds a list or grid of albums: each row shows an AlbumItem's thumbnail, loaded through Glide
 * and fitted to the view, with the album name beneath it in a text view given a fixed height.
 * getView inflates a row only when no recycled view is passed in, and stores the looked-up views
 * as the row's tag so later calls can reuse them. The backing list is held by reference, so its
 * size and order are what getCount and getItem report.
 */
package com.norronix.BikiniSuitPhotoEditor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.manager.AlbumItem;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {

    private ArrayList<AlbumItem> albums;
    private Context context;

    public AlbumListAdapter(Context context, ArrayList<AlbumItem> albums) {
        this.albums = albums;
        this.context = context;
    }


    /**
     * Converts 35 dp to pixels using the system display density and truncates the result: a
     * density of 2.0 gives 70, and a density of 1.5 gives 52.
     */
    private static int getIconSizePx(Context context) {
        int sizeDp = 35;
        return (int)(Resources.getSystem().getDisplayMetrics().density * sizeDp);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the list order rather than the album itself.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        try {
            AlbumViewHolder holder = new AlbumViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A null convertView means there is no row to recycle; otherwise the tag set here on
            // first inflation supplies the view references.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.bikinisuit_galleryitem, null);
                holder.thumbnail = convertView.findViewById(R.id.thumbImage);
                holder.nameView = convertView.findViewById(R.id.name);
                holder.nameView.setHeight(getIconSizePx(context));
                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }

            AlbumItem entry = albums.get(position);
            Glide.with(context)
                    .load(entry.getThumbnail())
                    .apply(new RequestOptions().fitCenter())
                    .into(holder.thumbnail);
            holder.nameView.setText(entry.getName());
            return convertView;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // When loading throws IllegalArgumentException, the row is still returned, without its
        // image.
        return convertView;

    }

    class AlbumViewHolder {
        ImageView thumbnail;
        TextView nameView;
    }

}
