package com.norronix.BikiniSuitPhotoEditor.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The effects offered on the decorate screen and the filter object for each.
 */
public class FilterTools {

    public enum FilterType {
        DEFAULT, I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE, I_HUDSON, I_INKWELL, I_LOMO,
        I_LORDKELVIN, I_NASHVILLE, I_RISE, I_SIERRA, I_SUTRO, I_TOASTER, I_VALENCIA, I_WALDEN,
        I_XPROII, CONTRAST, BRIGHTNESS, SEPIA, VIGNETTE, TONE_CURVE, LOOKUP_AMATORKA
    }

    /**
     * The effects in the order they are added, which is the order of the thumbnails. The name
     * only labels the call; the screen shows thumbnails, so just the type is kept.
     */
    public static class FilterManager {
        /**
         * The list order is the thumbnail order. Adding a type twice lists it twice.
         */
        public final List<FilterType> filters = new ArrayList<>();

        /**
         * The name is ignored, so two calls with the same type but different names add equal
         * entries.
         */
        public void addFilter(String name, FilterType type) {
            filters.add(type);
        }
    }

    /** A new filter for the type; each type has its own filter class. */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        // Returns a new filter on every call, so callers never share one. Only DEFAULT falls to
        // the plain GPUImageFilter. A null type throws NullPointerException at the switch.
        switch (type) {
            case I_1977: return new GPUImageFilter.I1977();
            case I_AMARO: return new GPUImageFilter.Amaro();
            case I_BRANNAN: return new GPUImageFilter.Brannan();
            case I_EARLYBIRD: return new GPUImageFilter.Earlybird();
            case I_HEFE: return new GPUImageFilter.Hefe();
            case I_HUDSON: return new GPUImageFilter.Hudson();
            case I_INKWELL: return new GPUImageFilter.Inkwell();
            case I_LOMO: return new GPUImageFilter.Lomo();
            case I_LORDKELVIN: return new GPUImageFilter.LordKelvin();
            case I_NASHVILLE: return new GPUImageFilter.Nashville();
            case I_RISE: return new GPUImageFilter.Rise();
            case I_SIERRA: return new GPUImageFilter.Sierra();
            case I_SUTRO: return new GPUImageFilter.Sutro();
            case I_TOASTER: return new GPUImageFilter.Toaster();
            case I_VALENCIA: return new GPUImageFilter.Valencia();
            case I_WALDEN: return new GPUImageFilter.Walden();
            case I_XPROII: return new GPUImageFilter.XproII();
            case CONTRAST: return new GPUImageFilter.Contrast();
            case BRIGHTNESS: return new GPUImageFilter.Brightness();
            case SEPIA: return new GPUImageFilter.Sepia();
            case VIGNETTE: return new GPUImageFilter.Vignette();
            case TONE_CURVE: return new GPUImageFilter.ToneCurve();
            case LOOKUP_AMATORKA: return new GPUImageFilter.Lookup();
            default: return new GPUImageFilter();
        }
    }
}
