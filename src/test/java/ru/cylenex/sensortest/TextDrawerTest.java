package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextDrawerTest {

    @Test
    public void wrapsLongLinesAtTheLastSpaceThatFits() {
        // Robolectric measures a character as one pixel, but fits any text: this paint fits as many
        // characters as pixels, so that 48 fit in this message box
        Paint textPaint = new Paint() {
            @Override
            public int breakText(CharSequence text, int start, int end, boolean forwards, float maxWidth, float[] widths) {
                return Math.min(end - start, (int) maxWidth);
            }
        };
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 400, Bitmap.Config.ARGB_8888));
        TextDrawer.drawMessage(canvas, new Paint(), textPaint, new String[]{
                "alpha beta gamma delta epsilon zeta eta theta iota kappa", "short",
                "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz"});
        assertEquals(List.of("alpha beta gamma delta epsilon zeta eta theta ", "iota kappa", "short",
                "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuv", "wxyz"), Sensors.texts(canvas));
    }
}
