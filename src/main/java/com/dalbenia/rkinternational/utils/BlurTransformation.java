/*
 * Implements Picasso's Transformation as a two-pass box blur. transform copies the bitmap into an
 * int array, blurs every row into a second array, then blurs every column back into the first, and
 * builds a new ARGB_8888 bitmap from the result. Both passes share blur, which walks lines through
 * a start offset and a stride, so one loop serves both rows and columns.
 */
package com.dalbenia.rkinternational.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs an image that Picasso loads: each pixel becomes the average of the pixels up to radius
 * away, first along its row, then along its column.
 */
public class BlurTransformation implements Transformation {

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rows = new int[pixels.length];
        // Rows pass: height lines of width pixels, each line starting width apart, with neighbours
        // 1 apart.
        blur(pixels, rows, height, width, width, 1);
        // Columns pass: width lines of height pixels, each line starting 1 apart, with neighbours
        // width apart. Reading from rows means the result has both passes applied.
        blur(rows, pixels, width, height, 1, width);
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();
        return blurred;
    }

    /**
     * Blurs lines of length pixels, where lineStep separates the starts of two lines and step two
     * neighbours on a line.
     */
    private void blur(int[] in, int[] out, int lines, int length, int lineStep, int step) {
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                // The window is clipped at the ends, and the divisor follows it. With radius 2,
                // pixel 0 averages pixels 0 to 2, three values, while an inner pixel averages
                // five.
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int pixel = 0;
                // Alpha, at shift 24, is averaged like the colours, so pixels next to transparent
                // ones fade.
                for (int shift = 0; shift < 32; shift += 8) {
                    int sum = 0;
                    for (int j = from; j <= to; j++) {
                        sum += (in[line * lineStep + j * step] >>> shift) & 0xff;
                    }
                    // The division binds before the shift and truncates: the values 255, 0 and 0
                    // give 85.
                    pixel |= sum / (to - from + 1) << shift;
                }
                out[line * lineStep + i * step] = pixel;
            }
        }
    }

    @Override
    public String key() {
        // Picasso caches by this key, so blurs with different radii are kept apart.
        return "blur(" + radius + ")";
    }
}
