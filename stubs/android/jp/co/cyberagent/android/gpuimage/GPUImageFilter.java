/*
 * Stand-in for the GPUImage filter classes (GPU renderer, not rebuilt): a filter only names an
 * effect by its class; no shader is compiled or run, so the picture is shown unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    // One class per effect, so that two filters of the same effect compare equal by class.
    public static class I1977 extends GPUImageFilter { }
    public static class Amaro extends GPUImageFilter { }
    public static class Brannan extends GPUImageFilter { }
    public static class Earlybird extends GPUImageFilter { }
    public static class Hefe extends GPUImageFilter { }
    public static class Hudson extends GPUImageFilter { }
    public static class Inkwell extends GPUImageFilter { }
    public static class Lomo extends GPUImageFilter { }
    public static class LordKelvin extends GPUImageFilter { }
    public static class Nashville extends GPUImageFilter { }
    public static class Rise extends GPUImageFilter { }
    public static class Sierra extends GPUImageFilter { }
    public static class Sutro extends GPUImageFilter { }
    public static class Toaster extends GPUImageFilter { }
    public static class Valencia extends GPUImageFilter { }
    public static class Walden extends GPUImageFilter { }
    public static class XproII extends GPUImageFilter { }
    public static class Contrast extends GPUImageFilter { }
    public static class Brightness extends GPUImageFilter { }
    public static class Sepia extends GPUImageFilter { }
    public static class Vignette extends GPUImageFilter { }
    public static class ToneCurve extends GPUImageFilter { }
    public static class Lookup extends GPUImageFilter { }
}
