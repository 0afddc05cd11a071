/*
 * Stand-in for GPUImage's GPUImage (GPUImage needs OpenGL ES, which can't run here): holds an
 * image and a filter, and applies the filter on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter != null ? filter : new GPUImageFilter();
    }

    /** A new ARGB_8888 bitmap of the image with the filter applied, or null when no image is set. */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null) {
            return null;
        }
        return filter.apply(image);
    }
}
