/*
 * Stand-in for GPUImage's GPUImageFilter (GPUImage needs OpenGL ES, which can't run here): the
 * base filter, which leaves the image as it is. Filters here work on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** Returns a new bitmap with this filter applied; the source is not changed. */
    Bitmap apply(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }
}
