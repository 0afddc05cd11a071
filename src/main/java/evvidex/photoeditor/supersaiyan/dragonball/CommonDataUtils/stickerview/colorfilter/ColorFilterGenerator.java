/*
 * Each method builds a 4x5 ColorMatrix, whose rows give the new red, green, blue and alpha from
 * the old values plus a fifth column added on the 0..255 scale. filter() wraps the matrix in a
 * ColorMatrixColorFilter. Amounts are clamped first, so any input gives a bounded filter, and the
 * alpha row is always the identity.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.colorfilter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the adjust tools. Each amount runs from -100 to +100, 0 leaves the image as
 * it is and the sign gives the direction. adjustColor takes a colour's red, green and blue
 * (0..255) instead.
 */
public class ColorFilterGenerator {

    // Luminance weights of red, green and blue, as in the SVG colour matrix definitions.
    private static final float LUM_R = 0.213f;
    private static final float LUM_G = 0.715f;
    private static final float LUM_B = 0.072f;

    /** Adds value to each channel (on the 0..255 scale): + brighter, - darker. */
    public static ColorMatrixColorFilter adjustBrightness(int value) {
        // For example, +50 adds 50 to every channel; the filter clamps results to 0..255.
        float v = clamp(value);
        return filter(new float[]{
                1, 0, 0, 0, v,
                0, 1, 0, 0, v,
                0, 0, 1, 0, v,
                0, 0, 0, 1, 0});
    }

    /** Stretches the channels around mid grey by 2^(value/100): + from x1 up to x2, - down to x0.5. */
    public static ColorMatrixColorFilter adjustContrast(int value) {
        float scale = (float) Math.pow(2, clamp(value) / 100f);
        // The offset keeps mid grey fixed. At +100 the scale is 2 and the offset -128, so 128
        // stays 128 and 200 becomes 272, clamped to 255. At -100 the scale is 0.5 and the offset
        // 64, so 0 becomes 64.
        float offset = 128f * (1 - scale);
        return filter(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** Saturation 1 + value/100: -100 is grey, +100 twice as saturated. */
    public static ColorMatrixColorFilter adjustSaturation(int value) {
        // At s = 0 every row becomes the luminance weights, which gives grey; at s = 1 the
        // diagonal is 1 and the rest 0, which is the identity.
        float s = 1 + clamp(value) / 100f;
        return filter(new float[]{
                LUM_R + (1 - LUM_R) * s, LUM_G - LUM_G * s, LUM_B - LUM_B * s, 0, 0,
                LUM_R - LUM_R * s, LUM_G + (1 - LUM_G) * s, LUM_B - LUM_B * s, 0, 0,
                LUM_R - LUM_R * s, LUM_G - LUM_G * s, LUM_B + (1 - LUM_B) * s, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Multiplies each channel by 2^(value/100), up to one stop either way. */
    public static ColorMatrixColorFilter adjustExposure(float value) {
        // For example, -50 gives 2^-0.5, about 0.71 of each channel.
        float scale = (float) Math.pow(2, clamp(value) / 100f);
        return filter(new float[]{
                scale, 0, 0, 0, 0,
                0, scale, 0, 0, 0,
                0, 0, scale, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Rotates the hue by value * 1.8 degrees (so ±100 is ±180 degrees), keeping luminance. */
    public static ColorMatrixColorFilter adjustHue(float value) {
        // At 0 the cosine is 1 and the sine 0, so the matrix reduces to the identity; +50 turns
        // the hue by 90 degrees.
        double angle = Math.toRadians(clamp(value) * 1.8f);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        return filter(new float[]{
                LUM_R + cos * (1 - LUM_R) - sin * LUM_R, LUM_G - cos * LUM_G - sin * LUM_G, LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,
                LUM_R - cos * LUM_R + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,
                LUM_R - cos * LUM_R - sin * (1 - LUM_R), LUM_G - cos * LUM_G + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
                0, 0, 0, 1, 0});
    }

    /**
     * Scales each channel by the given colour's channel / 255, so white (255, 255, 255) changes
     * nothing and a warm colour such as (255, 220, 180) warms the image.
     */
    public static ColorMatrixColorFilter adjustColor(int red, int green, int blue) {
        return filter(new float[]{
                channel(red), 0, 0, 0, 0,
                0, channel(green), 0, 0, 0,
                0, 0, channel(blue), 0, 0,
                0, 0, 0, 1, 0});
    }

    private static float channel(int value) {
        // Values are clamped first: 300 counts as 255 and gives 1, while 128 gives about 0.502.
        return Math.max(0, Math.min(255, value)) / 255f;
    }

    private static float clamp(float value) {
        // Int arguments widen to float here, so every adjust method shares this limit of
        // -100..100.
        return Math.max(-100f, Math.min(100f, value));
    }

    private static ColorMatrixColorFilter filter(float[] matrix) {
        return new ColorMatrixColorFilter(new ColorMatrix(matrix));
    }
}
