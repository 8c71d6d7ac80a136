/*
 * Displays an array of drawable resource ids in a RecyclerView, each loaded by Glide and stretched
 * to its cell, and reports taps to a caller-supplied listener by array index. The listener is
 * fixed at construction. The array is held by reference, so its length is the item count.
 */
package com.norronix.BikiniSuitPhotoEditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norronix.BikiniSuitPhotoEditor.R;

public class ImageResourceAdapter extends RecyclerView.Adapter<ImageResourceAdapter.ResourceViewHolder> {
    private Context context;

    private final OnItemClickListener listener;
    private int[] imageIds;

    public interface OnItemClickListener {
        /**
         * Returns boxed Void, so implementers can only return null, and the adapter ignores the
         * value.
         */
        Void onItemClick(final int position);
    }


    public ImageResourceAdapter(Context context, int[] imageIds, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.imageIds = imageIds;
    }

    private void onItemClick(final int position,final View view) {
        listener.onItemClick(position);
    }


    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.bikinisuit_item_recycler, parent, false);
        return new ResourceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ResourceViewHolder holder, int position) {
        try {
            // Requests the image at 150x300 pixels, center-cropped, and the holder's FIT_XY scale
            // type then stretches it to the view's bounds.
            Glide.with(context).load(imageIds[position])
                    .apply(new RequestOptions().override(150, 300)
                            .centerCrop())
                    .into(holder.imageView);
            // The position is captured at bind time and passed straight to the listener.
            holder.imageView.setOnClickListener((view) -> onItemClick(position,view));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return imageIds.length;
    }

    public class ResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView4);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

}
