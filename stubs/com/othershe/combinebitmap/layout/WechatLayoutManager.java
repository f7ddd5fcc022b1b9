package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Replacement of CombineBitmap's WechatLayoutManager: called members only.
 * <p>
 * Lays out up to nine images on a square grid: one column for 1 image, two for 2-4, three for
 * 5-9; an incomplete row is the top one and is centred, and the rows are centred vertically.
 */
public class WechatLayoutManager {

    public WechatLayoutManager() {
    }

    /**
     * 把多张图片按微信群头像的宫格拼成一张 size x size 的图片
     *
     * @param size     edge of the result in px
     * @param gap      gap between the cells and around them in px
     * @param gapColor colour of the gaps (the background)
     * @param bitmaps  1 to 9 images, each drawn scaled into one cell
     */
    public Bitmap combineBitmap(int size, int gap, int gapColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(gapColor);

        int count = Math.min(bitmaps.length, 9);
        if (count == 0) {
            return result;
        }
        int columns = columns(count);
        int cell = cellSize(size, gap, count);
        int rows = (count + columns - 1) / columns;
        // The first row takes the remainder, e.g. 5 images give a row of 2 above a row of 3.
        int firstRow = count % columns == 0 ? columns : count % columns;
        int top = (size - rows * cell - (rows - 1) * gap) / 2;

        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRow : columns;
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2;
            int y = top + row * (cell + gap);
            for (int col = 0; col < inRow; col++) {
                int x = left + col * (cell + gap);
                canvas.drawBitmap(bitmaps[index++], null, new Rect(x, y, x + cell, y + cell), null);
            }
        }
        return result;
    }

    /**
     * Edge in px of one cell for the given number of images.
     */
    public int cellSize(int size, int gap, int count) {
        int columns = columns(Math.min(count, 9));
        return Math.max(1, (size - (columns + 1) * gap) / columns);
    }

    private static int columns(int count) {
        if (count <= 1) {
            return 1;
        } else if (count <= 4) {
            return 2;
        }
        return 3;
    }
}
