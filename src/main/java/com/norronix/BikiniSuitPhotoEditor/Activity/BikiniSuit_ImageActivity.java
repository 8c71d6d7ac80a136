/*
 * Runs the last editing screen: it shows the bitmap held by BikiniSuit_FrameActivity in a
 * GPUImageView and lets the user add a GPU filter, an overlay image, drawable stickers and text
 * stickers, then flattens everything into one PNG. onClick drives the toolbar, and each tab swaps
 * the adapter of one shared RecyclerView, so a thumbnail tap reaches selectFilterAt,
 * selectOverlayAt, selectStickerAt or selectSticker2At. Stickers are kept both as children of
 * canvasLayout and in stickerViews, and selectedSticker is the one drawn in edit mode. Saving runs
 * as a chain: GPUImageView writes the filtered image, saveComposition loads it into photoView,
 * draws canvasLayout into a bitmap and writes the file, then goes through an AdMob ad, a Facebook
 * ad or neither before it opens BikiniSuit_ImageshowActivity.
 */
package com.norronix.BikiniSuitPhotoEditor.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.norronix.BikiniSuitPhotoEditor.R;
import com.norronix.BikiniSuitPhotoEditor.DataModel.BikiniSuit_DataModelJsonUnitID;
import com.norronix.BikiniSuitPhotoEditor.adapter.ImageResourceAdapter;
import com.norronix.BikiniSuitPhotoEditor.manager.FilterTools;
import com.norronix.BikiniSuitPhotoEditor.manager.FilterTools.FilterManager;
import com.norronix.BikiniSuitPhotoEditor.manager.FilterTools.FilterType;
import com.norronix.BikiniSuitPhotoEditor.manager.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class BikiniSuit_ImageActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView effectIcon1, effectIcon2, effectIcon3, effectIcon4, effectIcon5;
    GPUImageView gpuImageView;
    ImageView photoView;
    RelativeLayout canvasLayout;
    RelativeLayout controlLayout;
    TextView effectLabel, overlayLabel, stickerLabel, lightLabel, textLabel;
    /**
     * sourceBitmap is the frame image given to the GPUImageView in onCreate, and composedBitmap is
     * the flattened result that saveComposition builds and writes to disk.
     */
    Bitmap sourceBitmap, composedBitmap;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    /**
     * Names the open toolbar tab: "EFFECT", "OVER", "STK" or "STcK2", or "" when the thumbnail
     * strip is hidden. Pressing the same tab twice compares against this value to hide the strip.
     */
    String currentTab = "";
    ImageView overlayPreview;
    BikiniSuit_DataModelJsonUnitID dataModel;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private FilterManager filterManager = new FilterManager();
    /**
     * Holds every sticker in the order it was added. onDelete takes a sticker out of this list and
     * out of canvasLayout together, and onBringToFront moves it to the end.
     */
    private ArrayList<View> stickerViews;
    /**
     * Set to a detached StickerView in onCreate, so it is never null afterwards; onSelect,
     * onCanvasTouch and the save case call setInEdit on it without checking.
     */
    private StickerView selectedSticker;
    /**
     * Tracks whether toggleControls last hid controlLayout, so that the next tap on the image
     * shows it again.
     */
    private boolean controlsHidden = false;
    private InterstitialAd interstitialAd;
    private GPUImageFilter currentFilter;
    /**
     * Built in saveComposition before any ad is requested; the ad callbacks start it once an ad is
     * closed, dismissed or fails to load.
     */
    private Intent nextIntent;
    /**
     * Thumbnails for the "sticker2" tab. A tap at position i adds a sticker built from the
     * drawable at index i (20 entries, 0..19).
     */
    int[] sticker2Drawables = new int[]{
            R.drawable.l1,
            R.drawable.l2,
            R.drawable.l3,
            R.drawable.l4,
            R.drawable.l5,
            R.drawable.l6,
            R.drawable.l7,
            R.drawable.l8,
            R.drawable.l9,
            R.drawable.l10,
            R.drawable.l11,
            R.drawable.l12,
            R.drawable.l13,
            R.drawable.l14,
            R.drawable.l15,
            R.drawable.l16,
            R.drawable.l17,
            R.drawable.l18,
            R.drawable.l19,
            R.drawable.l20
    };
    /**
     * Thumbnails for the overlay tab: 16 entries, where position 0 clears the overlay and
     * positions 1..15 are passed to selectOverlayAt.
     */
    int[] overlayDrawables = new int[]{
            R.drawable.none,
            R.drawable.t1,
            R.drawable.t2,
            R.drawable.t3,
            R.drawable.t4,
            R.drawable.t5,
            R.drawable.t6,
            R.drawable.t7,
            R.drawable.t8,
            R.drawable.t9,
            R.drawable.t10
            , R.drawable.t11
            , R.drawable.t12
            , R.drawable.t13
            , R.drawable.t14
            , R.drawable.t15
    };
    /**
     * The 15 images that selectOverlayAt puts into overlayPreview, indexed by thumbnail position
     * minus one; for example, tapping position 3 shows lightDrawables[2].
     */
    int[] lightDrawables = new int[]{
            R.drawable.o_1,
            R.drawable.o_2,
            R.drawable.o_3,
            R.drawable.o_4,
            R.drawable.o_5,
            R.drawable.o_6,
            R.drawable.o_7,
            R.drawable.o_8,
            R.drawable.o_9,
            R.drawable.o_10,
            R.drawable.o_11,
            R.drawable.o_12,
            R.drawable.o_13,
            R.drawable.o_14,
            R.drawable.o_15,
    };

    /**
     * Thumbnails for the main sticker tab, 150 entries. The position tapped is used directly as an
     * index here, so the adapter's positions and this array stay aligned.
     */
    int[] stickerDrawables = new int[]{
            R.drawable.stick_1,
            R.drawable.stick_2,
            R.drawable.stick_3,
            R.drawable.stick_4,
            R.drawable.stick_5,
            R.drawable.stick_6,
            R.drawable.stick_7,
            R.drawable.stick_8,
            R.drawable.stick_9,
            R.drawable.stick_10,
            R.drawable.stick_11,
            R.drawable.stick_12,
            R.drawable.stick_13,
            R.drawable.stick_14,
            R.drawable.stick_15,
            R.drawable.stick_16,
            R.drawable.stick_17,
            R.drawable.stick_18,
            R.drawable.stick_19,
            R.drawable.stick_20,
            R.drawable.stick_21,
            R.drawable.stick_22,
            R.drawable.stick_23,
            R.drawable.stick_24,
            R.drawable.stick_25,
            R.drawable.stick_26,
            R.drawable.stick_27,
            R.drawable.stick_28,
            R.drawable.stick_29,
            R.drawable.stick_30,
            R.drawable.stick_31,
            R.drawable.stick_32,
            R.drawable.stick_33,
            R.drawable.stick_34,
            R.drawable.stick_35,
            R.drawable.stick_36,
            R.drawable.stick_37,
            R.drawable.stick_38,
            R.drawable.stick_39,
            R.drawable.stick_40,
            R.drawable.stick_41,
            R.drawable.stick_42,
            R.drawable.stick_43,
            R.drawable.stick_44,
            R.drawable.stick_45,
            R.drawable.stick_46,
            R.drawable.stick_47,
            R.drawable.stick_48,
            R.drawable.stick_49,
            R.drawable.stick_50,
            R.drawable.stick_51,
            R.drawable.stick_52,
            R.drawable.stick_53,
            R.drawable.stick_54,
            R.drawable.stick_55,
            R.drawable.stick_56,
            R.drawable.stick_57,
            R.drawable.stick_58,
            R.drawable.stick_59,
            R.drawable.stick_60,
            R.drawable.stick_61,
            R.drawable.stick_62,
            R.drawable.stick_63,
            R.drawable.stick_64,
            R.drawable.stick_65,
            R.drawable.stick_66,
            R.drawable.stick_67,
            R.drawable.stick_68,
            R.drawable.stick_69,
            R.drawable.stick_70,
            R.drawable.stick_71,
            R.drawable.stick_72,
            R.drawable.stick_73,
            R.drawable.stick_74,
            R.drawable.stick_75,
            R.drawable.stick_76,
            R.drawable.stick_77,
            R.drawable.stick_78,
            R.drawable.stick_79,
            R.drawable.stick_80,
            R.drawable.stick_81,
            R.drawable.stick_82,
            R.drawable.stick_83,
            R.drawable.stick_84,
            R.drawable.stick_85,
            R.drawable.stick_86,
            R.drawable.stick_87,
            R.drawable.stick_88,
            R.drawable.stick_89,
            R.drawable.stick_90,
            R.drawable.stick_91,
            R.drawable.stick_92,
            R.drawable.stick_93,
            R.drawable.stick_94,
            R.drawable.stick_95,
            R.drawable.stick_96,
            R.drawable.stick_97,
            R.drawable.stick_98,
            R.drawable.stick_99,
            R.drawable.stick_100,
            R.drawable.stick_101,
            R.drawable.stick_102,
            R.drawable.stick_103,
            R.drawable.stick_104,
            R.drawable.stick_105,
            R.drawable.stick_106,
            R.drawable.stick_107,
            R.drawable.stick_108,
            R.drawable.stick_109,
            R.drawable.stick_110,
            R.drawable.stick_111,
            R.drawable.stick_112,
            R.drawable.stick_113,
            R.drawable.stick_114,
            R.drawable.stick_115,
            R.drawable.stick_116,
            R.drawable.stick_117,
            R.drawable.stick_118,
            R.drawable.stick_119,
            R.drawable.stick_120,
            R.drawable.stick_121,
            R.drawable.stick_122,
            R.drawable.stick_123,
            R.drawable.stick_124,
            R.drawable.stick_125,
            R.drawable.stick_126,
            R.drawable.stick_127,
            R.drawable.stick_128,
            R.drawable.stick_129,
            R.drawable.stick_130,
            R.drawable.stick_131,
            R.drawable.stick_132,
            R.drawable.stick_133,
            R.drawable.stick_134,
            R.drawable.stick_135,
            R.drawable.stick_136,
            R.drawable.stick_137,
            R.drawable.stick_138,
            R.drawable.stick_139,
            R.drawable.stick_140,
            R.drawable.stick_141,
            R.drawable.stick_142,
            R.drawable.stick_143,
            R.drawable.stick_144,
            R.drawable.stick_145,
            R.drawable.stick_146,
            R.drawable.stick_147,
            R.drawable.stick_148,
            R.drawable.stick_149,
            R.drawable.stick_150,

    };
    /**
     * Filter thumbnails, 18 entries. Position i is used as an index into filterManager.filters, so
     * this order has to match the order of the addFilter calls in initFilters: position 0 is
     * "default", position 1 is "1977", and so on.
     */
    private int[] filterDrawables = new int[]{
            R.drawable.none,
            R.drawable.filter_in1977,
            R.drawable.filter_amaro,
            R.drawable.filter_brannan,
            R.drawable.filter_early_bird,
            R.drawable.filter_hefe,
            R.drawable.filter_hudson,
            R.drawable.filter_inkwell,
            R.drawable.filter_lomofi,
            R.drawable.filter_lord_kelvin,
            R.drawable.filter_nashville,
            R.drawable.filter_rise,
            R.drawable.filter_sierra,
            R.drawable.filter_sutro,
            R.drawable.filter_toaster,
            R.drawable.filter_valencia,
            R.drawable.filter_walden,
            R.drawable.filter_xproii,
    };

    //stickerView Methods
    private void addSticker(int drawableResId, Bitmap contentBitmap) {
        // Builds a sticker either from a drawable resource or, when contentBitmap is given, from
        // that bitmap. The text path passes 0 as the resource id together with a rendered bitmap.
        final StickerView stickerView = new StickerView(this);
        if (contentBitmap == null) {
            stickerView.setImageResource(drawableResId);
        } else {
            stickerView.setBitmap(contentBitmap);
        }
        // The listener closes over this particular stickerView, so onDelete removes exactly the
        // sticker that fired it.
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                // Removing the sticker from both the list and the layout keeps the two in step. If
                // it were left in canvasLayout, it would still be drawn into the saved image.
                stickerViews.remove(stickerView);
                canvasLayout.removeView(stickerView);
            }

            @Override
            public void onBringToFront(StickerView view) {
                // When the sticker is already last in the list there is nothing to move, so the
                // method returns early.
                int currentIndex = stickerViews.indexOf(view);
                if (currentIndex == stickerViews.size() - 1) {
                    return;
                }
                // The sticker is taken out at its index and appended at the end; adding at
                // stickerViews.size() is the same as a plain add. For example, with stickers
                // [A,B,C], bringing A forward gives [B,C,A].
                StickerView bringToFrontSticker = (StickerView) stickerViews.remove(currentIndex);
                stickerViews.add(stickerViews.size(), bringToFrontSticker);
            }

            @Override
            public void onSelect(StickerView view) {
                // This swaps the edit highlight from the old selection to the tapped sticker. It
                // relies on selectedSticker never being null, which onCreate ensures.
                selectedSticker.setInEdit(false);
                selectedSticker = view;
                selectedSticker.setInEdit(true);
            }
        });
        // Each sticker fills the whole canvasLayout, so its own drawing code decides where the
        // image appears inside that area.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        canvasLayout.addView(stickerView, params);
        stickerViews.add(stickerView);
        // Each new sticker becomes the selected one at once, and the previous selection leaves
        // edit mode.
        selectSticker(stickerView);
    }

    /**
     * Keeps a single sticker in edit mode: it clears the previous selection before it marks the
     * new one.
     */
    private void selectSticker(StickerView stickerView) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Applies a GPU filter only when it changes something. The first filter is always taken (even
     * null), while later picks are taken only when they are non-null and of a different class from
     * the current filter.
     */
    private void selectFilter(GPUImageFilter filter) {
        // The comparison is by class, not by instance. Tapping the same thumbnail twice creates a
        // new filter of the same class, and that second tap skips setFilter and requestRender.
        if (currentFilter == null || (filter != null && !currentFilter.getClass().equals(filter.getClass()))) {
            currentFilter = filter;
            gpuImageView.setFilter(currentFilter);
            gpuImageView.requestRender();
        }
    }

    /**
     * Opens a flower-style color wheel that starts at blue. Only the positive button has an
     * effect: applyTextColor sets the chosen color on the preview TextView, so the text sticker is
     * rendered with that color when Ok is pressed in the font dialog.
     */
    private static void showTextColorDialog(final Dialog containerDialog, final TextView textView, View view) {
        ColorPickerDialogBuilder.with(containerDialog.getContext())
                .setTitle("Choose Color")
                .initialColor(Color.BLUE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(color -> onColorPicked(color))
                .setPositiveButton("Ok", (d, selectedColor, allColors) -> applyTextColor(textView, d, selectedColor, allColors))
                .setNegativeButton("Cancel", (d, i) -> cancelColorPicker(d, i))
                .build()
                .show();

    }

    /**
     * Does nothing, so Cancel only closes the color picker and the text keeps its current color.
     */
    private static void cancelColorPicker(DialogInterface d, int i) {

    }

    /**
     * Does nothing. Picking a color on the wheel has no effect until the positive button is
     * pressed.
     */
    private static void onColorPicked(int color) {

    }


    /**
     * A touch on the empty canvas clears the edit frame of the selected sticker. It returns true,
     * which consumes the touch so it goes no further.
     */
    private boolean onCanvasTouch(View view, MotionEvent event) {
        selectedSticker.setInEdit(false);
        return true;
    }


    /**
     * This is the first step of adding text: it shows a dialog with an EditText, and its button
     * hands the typed text to showFontDialog.
     */
    public void showTextDialog() {
        final Dialog containerDialog = new Dialog(this, R.style.Theme_AppCompat_Dialog);
        containerDialog.setContentView(R.layout.bikinisuit_dialog_text);
        final EditText editText = containerDialog.findViewById(R.id.editText);
        final Button btn = containerDialog.findViewById(R.id.button);
        containerDialog.show();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The EditText and the container dialog are passed along so that showFontDialog
                // can read the text and close this dialog.
                showFontDialog(editText, containerDialog, v);
            }
        });
    }

    /**
     * Spinner adapter for the font picker. Every row shows the same R.string.font label, drawn in
     * the font file "font/<name>" from assets, so each row previews its font.
     */
    private static class FontSpinnerAdapter extends ArrayAdapter<String> {
        List<String> fontNames = new ArrayList<>();
        Typeface typeface;
        Context context;

        private FontSpinnerAdapter(Context context, int textViewResourceId, List<String> fontNames) {
            super(context, textViewResourceId, fontNames);
            this.context = context;
            this.fontNames = fontNames;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // The dropdown row reuses the superclass's TextView, then sets the label and font for
            // this position. The Typeface is loaded from assets again on each call.
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            typeface = Typeface.createFromAsset(getContext().getAssets(), "font/" + fontNames.get(position));
            view.setText(context.getResources().getString(R.string.font));
            view.setTypeface(typeface);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The closed spinner also shows the fixed label, in white and in the selected row's
            // font.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(context.getResources().getString(R.string.font));
            view.setTextColor(Color.WHITE);
            typeface = Typeface.createFromAsset(getContext().getAssets(), "font/" + fontNames.get(position));
            view.setTypeface(typeface);
            return view;
        }
    }


    /**
     * Runs as the callback of gpuImageView.saveToPictures. It puts the saved filtered image into
     * photoView, draws canvasLayout into a bitmap cropped to its children, writes it as a PNG, and
     * then moves on through an ad or straight to the result screen.
     */
    private void saveComposition(Uri selectedImageUri) {
        photoView.setImageURI(selectedImageUri);
        // The crop box starts out inverted (top and left at the layout size, bottom and right at
        // 0), so the loop below shrinks it to the union of all child bounds.
        int top = canvasLayout.getMeasuredHeight();
        int left = canvasLayout.getMeasuredWidth();
        int bottom = 0;
        int right = 0;

        // For example, two children at (0,0,1080,1080) and (100,50,500,400) give left 0, top 0,
        // right 1080 and bottom 1080, which makes a 1080×1080 bitmap.
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View subview = canvasLayout.getChildAt(i);

            if (subview.getTop() < top) {
                top = subview.getTop();
            }
            if (subview.getLeft() < left) {
                left = subview.getLeft();
            }
            if (subview.getBottom() > bottom) {
                bottom = subview.getBottom();
            }
            if (subview.getRight() > right) {
                right = subview.getRight();
            }
        }

        // The bitmap size is the width and height of the union box found above, in ARGB_8888 so
        // that transparent areas are kept in the PNG.
        composedBitmap = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composedBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // Shifting the canvas by the box's top-left corner lines up that corner with pixel (0,0)
        // before canvasLayout draws itself and its children.
        canvas.translate(-left, -top);
        canvasLayout.draw(canvas);

        // The output folder "BikiniPhotoSuit" sits at the root of external storage and is created
        // on first use.
        File dir = new File(Environment.getExternalStorageDirectory().getPath(), "BikiniPhotoSuit");

        File file;
        FileOutputStream fOut;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the current time in milliseconds plus ".png", so each save gets its own
        // file.
        file = new File(Environment.getExternalStorageDirectory() + "/BikiniPhotoSuit/" + System.currentTimeMillis() + ".png");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        // PNG compression ignores the quality value of 100.
        try {
            fOut = new FileOutputStream(file);
            composedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            progressDialog.dismiss();
            e.printStackTrace();
            // Nothing was saved, so this screen stays open and the result screen is not shown.
            Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
            return;
        }

        // The result screen receives the absolute path of the saved PNG under the "file" extra.
        nextIntent = new Intent(BikiniSuit_ImageActivity.this, BikiniSuit_ImageshowActivity.class);
        nextIntent.putExtra("file", file.getAbsolutePath());
        // These calls close the earlier editing screens through their static currentActivity
        // fields, so going back from the result screen does not return to them.
        BikiniSuit_SecActivity.currentActivity.finish();
        BikiniSuit_EditActivity.currentActivity.finish();
        BikiniSuit_FrameActivity.currentActivity.finish();

        // The ad route is chosen by the data model: a non-empty category, used as the AdMob unit
        // id, comes first; if there is none, a non-empty developer value, used as the Facebook
        // placement id, is next; with neither, the result screen opens at once.
        if (dataModel.getCategory() != null && !dataModel.getCategory().equals("")) {
            showAdMobThenNext();
        } else if (dataModel.getDeveloper() != null && !dataModel.getDeveloper().equals("")) {
            showFacebookAdThenNext();
        } else {
            progressDialog.dismiss();
            startActivity(nextIntent);
            finish();
        }

    }

    /**
     * The second step of adding text. When the typed text is empty it does nothing and the first
     * dialog stays open; otherwise it closes that dialog and opens a preview with a font spinner,
     * a color button and Ok.
     */
    private void showFontDialog(EditText editText, Dialog containerDialog, View view) {
        String text = editText.getText().toString();
        // Leaving the text empty keeps the first dialog open, so a blank text sticker cannot be
        // created.
        if (!text.equals("")) {
            containerDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(BikiniSuit_ImageActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.bikinisuit_item_nextdialog, null);
            builder.setView(dialoglayout);
            final TextView textView = dialoglayout.findViewById(R.id.textView);
            // Turning on the drawing cache lets addTextFromView read the preview TextView back as
            // a bitmap when Ok is pressed.
            textView.setDrawingCacheEnabled(true);

            Spinner spinner = dialoglayout.findViewById(R.id.spinner);

            ImageButton colorPicker = dialoglayout.findViewById(R.id.imageButton14);

            // Each entry of R.array.fonts is a file name under assets/font/, and it is loaded both
            // by the adapter and by the selection listener below.
            final List<String> fontNames = Arrays.asList(getResources().getStringArray(R.array.fonts));
            spinner.setAdapter(new FontSpinnerAdapter(this, android.R.layout.simple_spinner_item, fontNames));
            colorPicker.setOnClickListener(v -> showTextColorDialog(containerDialog, textView, v));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + fontNames.get(position)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The preview TextView shows the typed text. What it displays when Ok is pressed, in
            // its chosen font and color, becomes the sticker image.
            textView.setText(editText.getText().toString());
            // Ok turns the rendered preview into a bitmap sticker through addTextFromView.
            builder.setPositiveButton("Ok", (dialog, which) -> addTextFromView(textView, dialog, which));
            builder.show();
        }
    }

    /**
     * Makes a bitmap from the TextView's drawing cache and adds it as a sticker; resource id 0 is
     * ignored because a bitmap is given.
     */
    private void addTextFromView(TextView v, DialogInterface dialog1, int wich) {
        addSticker(0, Bitmap.createBitmap(v.getDrawingCache()));
    }

    private static void applyTextColor(TextView textView, DialogInterface d, int selectedColor, Integer[] allColors) {
        textView.setTextColor(selectedColor);
    }

    /**
     * Yes in the discard dialog closes this screen, and nothing is saved.
     */
    private void discardAndExit(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Does nothing, so No only closes the dialog (AlertDialog buttons dismiss it) and editing
     * continues.
     */
    private static void keepEditing(DialogInterface dialog, int which) {

    }

    /**
     * Both the Back key and the back toolbar button come here. The screen closes only through the
     * Yes button.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to discard the changes?");
        builder.setPositiveButton("Yes", (dialog, which) -> discardAndExit(dialog, which));
        builder.setNegativeButton("No", (dialog, which) -> keepEditing(dialog, which));
        builder.show();
    }

    /**
     * Back is intercepted, so leaving always goes through the discard dialog first.
     */
    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    /**
     * Thumbnail callback for the main sticker tab. The Void return type only allows null.
     */
    private Void selectStickerAt(int i) {
        addSticker(stickerDrawables[i], null);
        return null;
    }

    private Void selectSticker2At(int i) {
        addSticker(sticker2Drawables[i], null);
        return null;
    }

    // Thumbnail 0 is "none"; the others map to the overlay images shifted by one
    private Void selectOverlayAt(int i) {
        if (i == 0) {
            overlayPreview.setImageBitmap(null);
            return null;
        }

        overlayPreview.setImageResource(lightDrawables[i - 1]);

        return null;
    }

    /**
     * FilterTools.createFilter builds a new filter for entry i of filterManager; selectFilter may
     * drop it when the current filter has the same class.
     */
    private Void selectFilterAt(int i) {
        selectFilter(FilterTools.createFilter(this, filterManager.filters.get(i)));
        return null;
    }

    /**
     * Everything is set up inside one try. Any exception, including a failed cast of the
     * application object, shows "Something Wrong" and finishes the screen.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.bikinisuit_activity_image);
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no connection the toast shows, and the screen is still set up: only the ads
            // need the network.
            if (!BikiniSuit_DataModelJsonUnitID.isNetworkAvailable(getApplicationContext(), manager)) {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            {
                // This placeholder sticker is never added to the layout. It exists so that
                // selectedSticker can be used without null checks before the user adds any
                // sticker.
                selectedSticker = new StickerView(this);
                photoView = findViewById(R.id.img);
                gpuImageView = findViewById(R.id.imageView);
                overlayPreview = findViewById(R.id.imageView5);
                recyclerView = findViewById(R.id.recycler);
                // A one-row horizontal grid, so the thumbnails scroll sideways in a single strip.
                recyclerView.setLayoutManager(new GridLayoutManager(BikiniSuit_ImageActivity.this, 1, GridLayoutManager.HORIZONTAL, false));
                canvasLayout = findViewById(R.id.layout);
                controlLayout = findViewById(R.id.relativeLayout);
                // Tapping the filtered image shows or hides the control bar.
                gpuImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleControls();
                    }
                });
                progressDialog = new ProgressDialog(this, R.style.ProgressBar);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                // The application object must be a BikiniSuit_DataModelJsonUnitID. A failed cast
                // ends up in the catch below, which shows the toast and closes the screen.
                dataModel = (BikiniSuit_DataModelJsonUnitID) getApplicationContext();
                // The AdMob interstitial is created only when a category is present.
                // showAdMobThenNext is called only when the category is non-empty, so the instance
                // exists whenever it is used.
                if (dataModel.getCategory() != null) {
                    admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
                    admobInterstitial.setAdUnitId(dataModel.getCategory());
                }

                // A touch on the canvas background leaves sticker edit mode; see onCanvasTouch.
                canvasLayout.setOnTouchListener((view, event) -> onCanvasTouch(view, event));

                effectIcon1 = findViewById(R.id.ef1);
                effectIcon2 = findViewById(R.id.ef2);
                effectIcon3 = findViewById(R.id.ef3);
                effectIcon4 = findViewById(R.id.ef4);
                effectIcon5 = findViewById(R.id.ef5);
                effectLabel = findViewById(R.id.tveffect);
                overlayLabel = findViewById(R.id.tvover);
                stickerLabel = findViewById(R.id.tvsticker);
                lightLabel = findViewById(R.id.tvlgt);
                textLabel = findViewById(R.id.tvtxt);
                // The image comes from a static field of BikiniSuit_FrameActivity, so it is shared
                // between screens instead of being passed through the Intent.
                sourceBitmap = BikiniSuit_FrameActivity.frameBitmap;
                gpuImageView.setDrawingCacheEnabled(true);
                gpuImageView.setImage(sourceBitmap);
                stickerViews = new ArrayList<>();
                // Fills filterManager so that the filter thumbnails have entries to index into.
                initFilters();
            }

        } catch (Exception e) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Registers the filters in a fixed order. Index i here pairs with filterDrawables[i], and only
     * the first 18 entries have thumbnails.
     */
    private void initFilters() {
        filterManager.addFilter("default", FilterType.DEFAULT);
        filterManager.addFilter("1977", FilterType.I_1977);
        filterManager.addFilter("Amaro", FilterType.I_AMARO);
        filterManager.addFilter("Brannan", FilterType.I_BRANNAN);
        filterManager.addFilter("Earlybird", FilterType.I_EARLYBIRD);
        filterManager.addFilter("Hefe", FilterType.I_HEFE);
        filterManager.addFilter("Hudson", FilterType.I_HUDSON);
        filterManager.addFilter("Inkwell", FilterType.I_INKWELL);
        filterManager.addFilter("Lomo", FilterType.I_LOMO);
        filterManager.addFilter("LordKelvin", FilterType.I_LORDKELVIN);
        filterManager.addFilter("Nashville", FilterType.I_NASHVILLE);
        filterManager.addFilter("Rise", FilterType.I_RISE);
        filterManager.addFilter("Sierra", FilterType.I_SIERRA);
        filterManager.addFilter("sutro", FilterType.I_SUTRO);
        filterManager.addFilter("Toaster", FilterType.I_TOASTER);
        filterManager.addFilter("Valencia", FilterType.I_VALENCIA);
        filterManager.addFilter("Walden", FilterType.I_WALDEN);
        filterManager.addFilter("Xproll", FilterType.I_XPROII);
        filterManager.addFilter("Contrast", FilterType.CONTRAST);
        filterManager.addFilter("Brightness", FilterType.BRIGHTNESS);
        filterManager.addFilter("Sepia", FilterType.SEPIA);
        filterManager.addFilter("Vignette", FilterType.VIGNETTE);
        filterManager.addFilter("ToneCurve", FilterType.TONE_CURVE);
        filterManager.addFilter("Lookup (Amatorka)", FilterType.LOOKUP_AMATORKA);

    }

    /**
     * Loads an AdMob interstitial and carries on from its callbacks. If it loads it is shown, and
     * closing it opens the result screen; if it fails, the Facebook route is tried when
     * configured, otherwise the result screen opens at once.
     */
    private void showAdMobThenNext() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The progress dialog is dismissed when showing, or cancelled otherwise, so that
                // it is gone before the ad appears.
                super.onAdLoaded();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    progressDialog.cancel();
                }
                admobInterstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // This is the fallback chain: an AdMob failure hands over to the Facebook ad only
                // when a developer id is set.
                super.onAdFailedToLoad(errorCode);
                if (dataModel.getDeveloper() != null && !dataModel.getDeveloper().equals("")) {
                    showFacebookAdThenNext();
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    } else {
                        progressDialog.cancel();
                    }
                    startActivity(nextIntent);
                    finish();
                }
            }

            @Override
            public void onAdClosed() {
                // Closing the ad is the normal way on to the result screen, and this screen then
                // finishes.
                super.onAdClosed();
                startActivity(nextIntent);
                finish();
            }
        });
    }

    /**
     * Creates a Facebook interstitial with the developer value as its placement id. Every exit
     * path destroys the ad, opens the result screen and finishes this activity.
     */
    private void showFacebookAdThenNext() {
        interstitialAd = new InterstitialAd(this, dataModel.getDeveloper());
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (interstitialAd != null)
                    interstitialAd.destroy();
                startActivity(nextIntent);
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    progressDialog.cancel();
                }
                Log.d("hhhh", "onError: ImageActivity " + adError.getErrorMessage());
                if (interstitialAd != null)
                    interstitialAd.destroy();
                startActivity(nextIntent);
                finish();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    progressDialog.cancel();
                }
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Flips controlLayout between VISIBLE and GONE, and keeps controlsHidden in step with it.
     */
    public void toggleControls() {
        if (controlsHidden) {
            controlLayout.setVisibility(View.VISIBLE);
            controlsHidden = false;
        } else {
            controlLayout.setVisibility(View.GONE);
            controlsHidden = true;
        }
    }

    /**
     * Handles the toolbar. It first resets all five icons and labels to the normal color, then
     * highlights only the pressed one, so only one tab ever looks active.
     */
    @Override
    public void onClick(View v) {
        // The highlight color is applied both as the icon tint and as the label text color.
        int selectedTextColor = getResources().getColor(R.color.textColorPrimaryInverse);
        int normalTextColor = getResources().getColor(R.color.textColorPrimary);
        effectIcon1.setColorFilter(null);
        effectIcon2.setColorFilter(null);
        effectIcon3.setColorFilter(null);
        effectIcon4.setColorFilter(null);
        effectIcon5.setColorFilter(null);
        effectLabel.setTextColor(normalTextColor);
        overlayLabel.setTextColor(normalTextColor);
        stickerLabel.setTextColor(normalTextColor);
        lightLabel.setTextColor(normalTextColor);
        textLabel.setTextColor(normalTextColor);
        // Each thumbnail tab replaces the adapter on every press. Pressing a new tab shows the
        // strip, and pressing the open tab again hides it and resets currentTab to "".
        switch (v.getId()) {
            case R.id.back:
                showDiscardDialog();
                break;
            case R.id.effect:
                effectIcon1.setColorFilter(selectedTextColor);
                effectLabel.setTextColor(selectedTextColor);
                // The adapter gets the drawable array for this tab and a callback that receives
                // the tapped position.
                recyclerView.setAdapter(new ImageResourceAdapter(BikiniSuit_ImageActivity.this, filterDrawables, i -> selectFilterAt(i)));
                // When the strip was open for another tab, it stays visible and just changes its
                // content.
                if (!currentTab.equals("EFFECT")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    currentTab = "EFFECT";
                } else {
                    recyclerView.setVisibility(View.GONE);
                    currentTab = "";
                }
                break;
            case R.id.over:
                effectIcon2.setColorFilter(selectedTextColor);
                overlayLabel.setTextColor(selectedTextColor);
                recyclerView.setAdapter(new ImageResourceAdapter(BikiniSuit_ImageActivity.this, overlayDrawables, i -> selectOverlayAt(i)));
                if (!currentTab.equals("OVER")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    currentTab = "OVER";
                } else {
                    recyclerView.setVisibility(View.GONE);
                    currentTab = "";
                }
                break;
            case R.id.sticker:
                effectIcon3.setColorFilter(selectedTextColor);
                stickerLabel.setTextColor(selectedTextColor);
                recyclerView.setAdapter(new ImageResourceAdapter(BikiniSuit_ImageActivity.this, stickerDrawables, i -> selectStickerAt(i)));
                if (!currentTab.equals("STK")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    currentTab = "STK";
                } else {
                    recyclerView.setVisibility(View.GONE);
                    currentTab = "";
                }
                break;
            case R.id.sticker2:
                effectIcon4.setColorFilter(selectedTextColor);
                lightLabel.setTextColor(selectedTextColor);
                // The "sticker2" tab highlights the fourth icon and lightLabel, and its thumbnails
                // add stickers from sticker2Drawables.
                recyclerView.setAdapter(new ImageResourceAdapter(BikiniSuit_ImageActivity.this, sticker2Drawables, i -> selectSticker2At(i)));
                if (!currentTab.equals("STcK2")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    currentTab = "STcK2";
                } else {
                    recyclerView.setVisibility(View.GONE);
                    currentTab = "";
                }
                break;
            // The text tool has no strip and does not change currentTab; it opens the text dialog
            // at once.
            case R.id.text:
                effectIcon5.setColorFilter(selectedTextColor);
                textLabel.setTextColor(selectedTextColor);
                showTextDialog();
                break;
            // Before capture, the controls are hidden and the sticker edit frame is cleared, so
            // neither ends up in the saved image.
            case R.id.save:
                progressDialog.show();
                controlLayout.setVisibility(View.GONE);
                selectedSticker.setInEdit(false);
                // GPUImageView first saves the filtered image under Pictures as
                // "temp/IMG_temp001.jpg", then calls saveComposition with its Uri, which continues
                // the save chain.
                gpuImageView.saveToPictures("temp", "IMG_temp001.jpg", uri -> saveComposition(uri));
                break;
        }
    }

    /**
     * Resets BikiniSuit_StartActivity's static returningFromStore flag when this screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        BikiniSuit_StartActivity.returningFromStore = false;
        super.onDestroy();
    }

    /**
     * Resets the same static flag each time this screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BikiniSuit_StartActivity.returningFromStore = false;
    }
}
