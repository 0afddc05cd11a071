/*
 * Stand-in for GPUImage's GPUImageLookupFilter (GPUImage needs OpenGL ES, which can't run here).
 * It maps each pixel through a lookup-table bitmap on the CPU, nearest neighbour. The table is
 * the usual 8 x 8 grid of square tiles (512 x 512 with 64-pixel tiles, or smaller, e.g. 64 x 64
 * with 8-pixel tiles): blue picks the tile (0..63, row by row), red the x and green the y inside
 * the tile. Without a table the image is left as it is.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {
    private Bitmap lookup;

    public GPUImageLookupFilter() {
    }

    public void setBitmap(Bitmap bitmap) {
        lookup = bitmap;
    }

    @Override
    Bitmap apply(Bitmap source) {
        if (lookup == null) {
            return super.apply(source);
        }
        int lw = lookup.getWidth();
        int lh = lookup.getHeight();
        int[] table = new int[lw * lh];
        lookup.getPixels(table, 0, lw, 0, 0, lw, lh);
        float tileW = lw / 8f;
        float tileH = lh / 8f;

        // Per channel value: the x offset for red, the y offset for green, the tile for blue.
        int[] redX = new int[256];
        int[] greenY = new int[256];
        int[] blueX = new int[256];
        int[] blueY = new int[256];
        for (int v = 0; v < 256; v++) {
            redX[v] = Math.round(v / 255f * (tileW - 1));
            greenY[v] = Math.round(v / 255f * (tileH - 1));
            // Blue snaps to the nearest of the 64 tiles, whereas GPUImage's shader blends the two
            // tiles on either side of it.
            int tile = Math.round(v / 255f * 63);
            blueX[v] = (int) ((tile % 8) * tileW);
            blueY[v] = (int) ((tile / 8) * tileH);
        }

        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            int x = Math.min(lw - 1, blueX[b] + redX[r]);
            int y = Math.min(lh - 1, blueY[b] + greenY[g]);
            pixels[i] = (c & 0xff000000) | (table[y * lw + x] & 0x00ffffff);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
