/*
 * Holds a fixed table of ten brush presets, each a colour, a stroke width in dp and a drawing
 * style. Callers get them by position through one lazily created instance. The table never
 * changes, and Brush fields are final, so the same objects can be shared safely by every caller.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;

/**
 * The ten magic brushes, in the order of the thumbnails brushthumb/b1.png .. b10.png: position 0
 * is b1. A brush is a colour, a stroke width and a style; OverlayBrushView draws with it.
 */
public class BrushEffectManager {

    /**
     * OverlayBrushView.paintsFor turns each style into one or two Paint objects.
     */
    public enum Style {
        /** A plain line. */
        SOLID,
        /** A soft, blurred line. */
        GLOW,
        /** A blurred line in the colour with a thin white core. */
        NEON,
        /** A dashed line. */
        DASHED,
        /** A line of round dots. */
        DOTTED
    }

    /** One brush: colour (ARGB), stroke width in dp and style. */
    public static class Brush {
        /**
         * Packed ARGB with alpha in the top byte; every preset is fully opaque (0xFF).
         */
        public final int color;
        /**
         * The view multiplies this by screen density, so width 10 on a density-2 screen is 20px.
         */
        public final float widthDp;
        public final Style style;

        public Brush(int color, float widthDp, Style style) {
            this.color = color;
            this.widthDp = widthDp;
            this.style = style;
        }
    }

    /**
     * Created on the first getInstance call; because getInstance is synchronized, two threads
     * can't create two instances.
     */
    private static BrushEffectManager instance;

    private final Brush[] brushes = {
            new Brush(0xFFE53935, 10, Style.SOLID),   // b1 red
            new Brush(0xFFFFEB3B, 14, Style.GLOW),    // b2 yellow
            new Brush(0xFF29B6F6, 12, Style.NEON),    // b3 blue
            new Brush(0xFF43A047, 8, Style.DASHED),   // b4 green
            new Brush(0xFFFFFFFF, 8, Style.DOTTED),   // b5 white
            new Brush(0xFFFF4081, 12, Style.NEON),    // b6 pink
            new Brush(0xFFFF9800, 20, Style.SOLID),   // b7 orange
            new Brush(0xFF00E5FF, 16, Style.GLOW),    // b8 cyan
            new Brush(0xFF8E24AA, 10, Style.DOTTED),  // b9 purple
            new Brush(0xFFFFD700, 6, Style.DASHED)    // b10 gold
    };

    private BrushEffectManager() {
    }

    public static synchronized BrushEffectManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrushEffectManager();
        }
        return instance;
    }

    /** The brush at position 0..9, or null for any other position. */
    public Brush getBrush(int position) {
        // -1 or 10 returns null instead of throwing, so callers must check the result before
        // drawing with it.
        if (position < 0 || position >= brushes.length) {
            return null;
        }
        return brushes[position];
    }
}
