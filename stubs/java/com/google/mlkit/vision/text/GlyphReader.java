package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.charset.Charset;

/**
 * Stand-in for ML Kit's on-device text model (not served here): a plain template reader, no model.
 * It finds text lines and glyphs in a bitmap (pixels that stand out from their row's background,
 * dark on light or light on dark), and names each glyph by the nearest of a fixed character set as
 * the system font draws it: printable ASCII and the 3755 common Chinese characters (GB2312 level 1).
 * A glyph that matches none closely is not read. Each line found is a line of the text; a wide gap
 * is a space.
 */
final class GlyphReader {
    private static final int N = 32; // a glyph is compared as an N x N grid of ink cells
    private static final int WORDS = (N * N + 63) / 64;
    private static final int INK = 96; // the difference from the background that counts as ink
    private static final double MIN_SCORE = 0.6;

    private static String alphabet;
    private static long[][] shapes;
    private static long[][] nearShapes;
    private static int[] inkCounts;
    private static float[] aspects;

    private GlyphReader() {
    }

    static String read(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        boolean[] ink = new boolean[w * h];
        int[] hist = new int[256];
        for (int y = 0; y < h; y++) {
            java.util.Arrays.fill(hist, 0);
            for (int x = 0; x < w; x++) {
                int l = luma(px[y * w + x]);
                px[y * w + x] = l;
                hist[l]++;
            }
            int bg = 0;
            for (int seen = 0; bg < 255 && (seen += hist[bg]) <= w / 2; ) {
                bg++;
            }
            for (int x = 0; x < w; x++) {
                ink[y * w + x] = Math.abs(px[y * w + x] - bg) > INK;
            }
        }
        StringBuilder text = new StringBuilder();
        int y = 0;
        while (y < h) {
            if (!rowHasInk(ink, w, y)) {
                y++;
                continue;
            }
            int y0 = y;
            int end = y;
            // A line's rows may have blank rows between them (as in 二); a short gap stays in the line.
            while (y < h) {
                if (rowHasInk(ink, w, y)) {
                    end = y + 1;
                } else if (y - end > Math.max(1, (end - y0) / 4)) {
                    break;
                }
                y++;
            }
            String line = readLine(ink, w, y0, end);
            if (!line.isEmpty()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
            y = end;
        }
        return text.toString();
    }

    private static boolean rowHasInk(boolean[] ink, int w, int y) {
        for (int x = 0; x < w; x++) {
            if (ink[y * w + x]) {
                return true;
            }
        }
        return false;
    }

    /** Reads the line of rows y0..y1: glyphs are runs of inked columns, merged while one glyph fits. */
    private static String readLine(boolean[] ink, int w, int y0, int y1) {
        int lh = y1 - y0;
        if (lh < 6) {
            return "";
        }
        int[] starts = new int[w];
        int[] ends = new int[w];
        int runs = 0;
        for (int x = 0; x < w; x++) {
            boolean col = false;
            for (int y = y0; y < y1 && !col; y++) {
                col = ink[y * w + x];
            }
            if (col && (runs == 0 || ends[runs - 1] != x)) {
                starts[runs++] = x;
            }
            if (col) {
                ends[runs - 1] = x + 1;
            }
        }
        StringBuilder line = new StringBuilder();
        int i = 0;
        while (i < runs) {
            // Tries the run alone and with the next ones (a Chinese glyph may be two or three runs),
            // as wide as a glyph of this line can be, and keeps the closest match.
            double best = 0;
            int bestEnd = i;
            char bestChar = 0;
            for (int j = i; j < runs && ends[j] - starts[i] <= lh * 1.15; j++) {
                long[] shape = new long[WORDS];
                float aspect = shapeOf(ink, w, starts[i], y0, ends[j], y1, shape);
                if (aspect <= 0) {
                    continue;
                }
                int[] found = nearest(shape, aspect);
                double score = found[1] / 1000.0;
                if (score >= best) {
                    best = score;
                    bestEnd = j;
                    bestChar = (char) found[0];
                }
            }
            if (i > 0 && starts[i] - ends[i - 1] > lh / 3 && line.length() > 0) {
                line.append(' ');
            }
            if (best >= MIN_SCORE) {
                line.append(bestChar);
            }
            i = bestEnd + 1;
        }
        return line.toString().trim();
    }

    /** The ink of the box as an N x N grid (aspect kept, centred); returns the box's width/height, or 0 if empty. */
    private static float shapeOf(boolean[] ink, int w, int x0, int y0, int x1, int y1, long[] shape) {
        int top = y1;
        int bottom = y0;
        int left = x1;
        int right = x0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (ink[y * w + x]) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y + 1);
                    left = Math.min(left, x);
                    right = Math.max(right, x + 1);
                }
            }
        }
        if (top >= bottom) {
            return 0;
        }
        int bw = right - left;
        int bh = bottom - top;
        int side = Math.max(bw, bh);
        int offX = (side - bw) / 2;
        int offY = (side - bh) / 2;
        for (int cy = 0; cy < N; cy++) {
            for (int cx = 0; cx < N; cx++) {
                // A cell is ink when at least half of the pixels it covers are.
                int sx0 = cx * side / N - offX;
                int sx1 = Math.max(sx0 + 1, (cx + 1) * side / N - offX);
                int sy0 = cy * side / N - offY;
                int sy1 = Math.max(sy0 + 1, (cy + 1) * side / N - offY);
                int on = 0;
                int all = 0;
                for (int y = sy0; y < sy1; y++) {
                    for (int x = sx0; x < sx1; x++) {
                        all++;
                        if (x >= 0 && y >= 0 && x < bw && y < bh && ink[(top + y) * w + left + x]) {
                            on++;
                        }
                    }
                }
                if (on * 2 >= all) {
                    int bit = cy * N + cx;
                    shape[bit >> 6] |= 1L << (bit & 63);
                }
            }
        }
        return bw / (float) bh;
    }

    /**
     * The closest character of the set and its score x 1000: the share of both glyphs' ink that lies
     * within one cell of the other's (so a one-cell shift still matches), lowered by a mismatch of their
     * width-to-height ratios.
     */
    private static int[] nearest(long[] shape, float aspect) {
        templates();
        long[] near = grow(shape);
        int ink = 0;
        for (long word : shape) {
            ink += Long.bitCount(word);
        }
        int bestIndex = -1;
        double best = 0;
        for (int t = 0; t < shapes.length; t++) {
            if (inkCounts[t] == 0) {
                continue;
            }
            int both = 0;
            for (int k = 0; k < WORDS; k++) {
                both += Long.bitCount(shape[k] & nearShapes[t][k]) + Long.bitCount(shapes[t][k] & near[k]);
            }
            double ratio = Math.min(aspect, aspects[t]) / Math.max(aspect, aspects[t]);
            double score = (double) both / (ink + inkCounts[t]) * Math.sqrt(ratio);
            if (score > best) {
                best = score;
                bestIndex = t;
            }
        }
        return bestIndex < 0 ? new int[]{0, 0} : new int[]{alphabet.charAt(bestIndex), (int) (best * 1000)};
    }

    /** The grid with each ink cell's eight neighbours inked too. */
    private static long[] grow(long[] shape) {
        long[] out = new long[WORDS];
        for (int bit = 0; bit < N * N; bit++) {
            if ((shape[bit >> 6] & (1L << (bit & 63))) == 0) {
                continue;
            }
            int cx = bit % N;
            int cy = bit / N;
            for (int y = Math.max(0, cy - 1); y <= Math.min(N - 1, cy + 1); y++) {
                for (int x = Math.max(0, cx - 1); x <= Math.min(N - 1, cx + 1); x++) {
                    int b = y * N + x;
                    out[b >> 6] |= 1L << (b & 63);
                }
            }
        }
        return out;
    }

    /** Draws each character of the set once (black on white) and keeps its grid. */
    private static synchronized void templates() {
        if (shapes != null) {
            return;
        }
        StringBuilder set = new StringBuilder();
        for (char c = '!'; c <= '~'; c++) {
            set.append(c);
        }
        Charset gb = Charset.forName("GB2312");
        for (int hi = 0xB0; hi <= 0xD7; hi++) {
            for (int lo = 0xA1; lo <= 0xFE; lo++) {
                String s = new String(new byte[]{(byte) hi, (byte) lo}, gb);
                if (s.length() == 1 && Character.isIdeographic(s.charAt(0))) {
                    set.append(s);
                }
            }
        }
        int size = 72;
        Bitmap cell = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cell);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        int[] px = new int[size * size];
        boolean[] ink = new boolean[size * size];
        long[][] grids = new long[set.length()][];
        long[][] nearGrids = new long[set.length()][];
        int[] counts = new int[set.length()];
        float[] ratios = new float[set.length()];
        for (int t = 0; t < set.length(); t++) {
            grids[t] = new long[WORDS];
            String s = String.valueOf(set.charAt(t));
            if (!paint.hasGlyph(s)) {
                continue;
            }
            cell.eraseColor(Color.WHITE);
            canvas.drawText(s, 8, 54, paint);
            cell.getPixels(px, 0, size, 0, 0, size, size);
            for (int k = 0; k < px.length; k++) {
                ink[k] = 255 - luma(px[k]) > INK;
            }
            ratios[t] = shapeOf(ink, size, 0, 0, size, size, grids[t]);
            for (long word : grids[t]) {
                counts[t] += Long.bitCount(word);
            }
            nearGrids[t] = grow(grids[t]);
        }
        alphabet = set.toString();
        inkCounts = counts;
        aspects = ratios;
        nearShapes = nearGrids;
        shapes = grids;
    }

    private static int luma(int argb) {
        return (Color.red(argb) * 299 + Color.green(argb) * 587 + Color.blue(argb) * 114) / 1000;
    }
}
