/*
 * Shows a two-column grid of thirty suit drawables with ad markers mixed in, and passes a picked
 * picture on to BikiniSuit_SecActivity. Each onCreateView rebuilds the static items list: the
 * suits in order, the value 222 after the second suit, and 666 after every sixth suit that
 * follows. ImageGridAdapter reads items, and NativeAdAdapter, built with the getRating id, wraps
 * it. onActivityResult handles request code 0 with the returned Uri and request code 1 with
 * imageUri. In both cases it sends the Uri as the "bitmap" extra and finishes the host activity.
 */
package com.norronix.BikiniSuitPhotoEditor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norronix.BikiniSuitPhotoEditor.Activity.BikiniSuit_SecActivity;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.adapter.ImageGridAdapter;
import com.norronix.BikiniSuitPhotoEditor.adapter.NativeAdAdapter;

import java.util.ArrayList;
import java.util.Objects;

public class SuitFragment extends Fragment {

    private int[] suitIcons;
    private ArrayList<Integer> suitList = new ArrayList<Integer>();
    final int firstIndex = 0;
    /**
     * Index of the suit after which the first marker, 222, is inserted.
     */
    final int secondIndex = 1;
    private ProgressDialog progressDialog;
    public static int selectedPosition;
    Uri imageUri;
    /**
     * Static, so its contents outlive the fragment; onCreateView clears it before refilling it.
     */
    public static ArrayList<Integer> items = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results are ignored and the host activity stays open.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 0:
                if (intent != null && intent.getData() != null) {
                    Uri uri = intent.getData();
                    Intent intent1 = new Intent(getActivity(),
                            BikiniSuit_SecActivity.class);
                    intent1.putExtra("bitmap", uri);
                    startActivity(intent1);
                    // Breaking out leads to finishing the host activity; the missing-data branches
                    // return without finishing it.
                    break;
                } else
                    return;
            case 1:
                if (imageUri != null) {
                    Intent intent1 = new Intent(getActivity(),
                            BikiniSuit_SecActivity.class);
                    intent1.putExtra("bitmap", imageUri);
                    startActivity(intent1);
                    break;
                } else
                    return;

            default:
                return;
        }
        Objects.requireNonNull(getActivity()).finish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(
                    R.layout.bikinisuit_fragment_frame, container, false);
            progressDialog = new ProgressDialog(rootView.getContext(),
                    R.style.ProgressBar);
            progressDialog.setMessage(rootView.getContext().getResources()
                    .getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            final BikiniSuit_DataModelJsonUnitID app = (BikiniSuit_DataModelJsonUnitID) Objects
                    .requireNonNull(getActivity()).getApplicationContext();

            RecyclerView recyclerView = rootView.findViewById(R.id.grid);

            suitIcons = new int[]{
                    R.drawable.suit1, R.drawable.suit2,
                    R.drawable.suit3, R.drawable.suit4,
                    R.drawable.suit5, R.drawable.suit6,
                    R.drawable.suit7, R.drawable.suit8,
                    R.drawable.suit9, R.drawable.suit10,
                    R.drawable.suit11, R.drawable.suit12,
                    R.drawable.suit13, R.drawable.suit14,
                    R.drawable.suit15, R.drawable.suit16,
                    R.drawable.suit17, R.drawable.suit18,
                    R.drawable.suit19, R.drawable.suit20,
                    R.drawable.suit21, R.drawable.suit22,
                    R.drawable.suit23, R.drawable.suit24,
                    R.drawable.suit25, R.drawable.suit26,
                    R.drawable.suit27, R.drawable.suit28,
                    R.drawable.suit29, R.drawable.suit30
            };

            // Both lists are cleared first because items is static, and refilling it without
            // clearing would repeat suits on each view creation.
            suitList.clear();
            items.clear();
            boolean isFbAdPlaced = false;
            for (int img : suitIcons) {
                suitList.add(img);
            }
            // first ad marker after the second suit, then one after every six suits
            int counter = 2;
            for (int i = 0; i < suitList.size(); i++) {
                items.add(suitList.get(i));

                // Trace: counter becomes 3 at index 0. At index 1, 222 is added and counter is
                // reset to 0. Indexes 2 to 7 then bring it to 6, so 666 follows index 7, then 13,
                // 19 and 25. That makes items hold 35 entries.
                counter = counter + 1;
                if (!isFbAdPlaced) {
                    if (i == secondIndex) {
                        isFbAdPlaced = true;
                        items.add(222);
                        counter = 0;
                    }
                } else {
                    if (counter == 6) {
                        items.add(666);
                        counter = 0;
                    }
                }
            }

            ImageGridAdapter adapter1 = new ImageGridAdapter(getContext(), items);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            final NativeAdAdapter adapter = NativeAdAdapter.AdapterBuilder.create(app.getRating(), adapter1, getContext()).build();
            // Keeps as many offscreen rows cached as there are rows, so scrolled-away rows are
            // kept instead of recycled.
            recyclerView.setItemViewCacheSize(adapter.getItemCount());
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Rows of view type 900 fill both columns; every other row takes one of the
                    // two.
                    if (adapter.getItemViewType(position) == 900) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return rootView;
        } catch (Exception e) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getActivity(), "Somtehing Wrong",
                    Toast.LENGTH_LONG).show();
        }
        return null;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
