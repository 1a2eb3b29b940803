/*
 * Holds a kernel with a divisor and an offset. computeConvolution3x3 runs the kernel's top-left
 * 3x3 block over the pixels and writes into a new array, so later pixels still read the original
 * values. Matrix rows go with vertical offsets and columns with horizontal ones, with the centre
 * at [1][1].
 */
package com.dalbenia.rkinternational.utils;

import android.graphics.Bitmap;

/**
 * A square kernel applied to each colour channel of a bitmap. Each result channel is the weighted
 * sum of the pixel and its neighbours, divided by Factor, plus Offset, kept within 0-255. Alpha is
 * kept as it is.
 */
public class ConvolutionMatrix {

    public double[][] Matrix;
    public double Factor = 1;
    public double Offset = 0;

    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    public void applyConfig(double[][] config) {
        for (int row = 0; row < config.length; row++) {
            // Copies row by row, so a smaller config leaves the other cells as they were. Matrix
            // must be at least as large as config.
            System.arraycopy(config[row], 0, Matrix[row], 0, config[row].length);
        }
    }

    /**
     * Applies a 3x3 matrix. Pixels past the edge take the value of the nearest edge pixel.
     */
    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The alpha byte is copied unchanged; only the colour bytes at shifts 0, 8 and 16
                // are computed.
                int pixel = pixels[y * width + x] & 0xff000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    double sum = 0;
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 3; j++) {
                            // Clamping the coordinate repeats the edge: at x = 0, the column x - 1
                            // reads column 0 again.
                            int nx = Math.min(width - 1, Math.max(0, x + j - 1));
                            int ny = Math.min(height - 1, Math.max(0, y + i - 1));
                            sum += ((pixels[ny * width + nx] >> shift) & 0xff) * matrix.Matrix[i][j];
                        }
                    }
                    // The cast truncates toward zero, so 12.7 gives 12. With all nine weights 1
                    // and Factor 9, nine values of 90 give 810 / 9 = 90.
                    int channel = (int) (sum / matrix.Factor + matrix.Offset);
                    // The clamp comes after the offset: a kernel result of -40 writes 0, and a
                    // result of 300 writes 255.
                    pixel |= Math.min(255, Math.max(0, channel)) << shift;
                }
                result[y * width + x] = pixel;
            }
        }
        return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
    }
}
