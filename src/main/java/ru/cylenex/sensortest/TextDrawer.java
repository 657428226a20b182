package ru.cylenex.sensortest;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class TextDrawer {
    /**
     * One scratch array shared by every call; breakText fills it, but the widths are never read.
     */
    static float []measuredWidths = new float[1];

    /**
     * The badge's radius for a line spacing, as the hit boxes use it: the line spacing itself.
     */
    public static int getBadgeRadius(int lineSpacing) {
        return lineSpacing;
    }

    // draws a round "?" button in the top right corner
    public static void drawBadge(Canvas c, int lineSpacing, Paint paint, Paint textPaint, Rect textBounds) {
        String text = "?";

        int w = c.getWidth(),
            h = c.getHeight();
        int rectX      = TextDrawer.getRightInset(w),
            rectY      = TextDrawer.getTopInset(h),
            rectRadius = getBadgeRadius(lineSpacing);
        textPaint.getTextBounds(text, 0, 1, textBounds);
        int textBaseline = Math.round(textPaint.getTextSize() - textPaint.getFontMetrics().descent),
            textWidth    = textBounds.width(),
            textY        = textBaseline + rectY + (rectRadius - textBounds.height()) / 2,
            halfRadius   = rectRadius / 2,
            centerX      = rectX - rectRadius + halfRadius,
            textX        = centerX - textWidth / 2 - 1;
        c.drawCircle(centerX,
                     rectY + halfRadius,
                     halfRadius,
                     paint);
        c.drawText(text, textX, textY, textPaint);
    }

    /**
     * Draws word-wrapped lines in a filled box at the top of the canvas; null lines draw nothing.
     * The first pass only counts wrapped rows to size the box, so both passes must wrap
     * identically or the text will overflow the box.
     */
    public static void drawMessage(Canvas c, Paint paint, Paint textPaint, String[] lines) {
        if (lines == null) return;
        int w = c.getWidth();
        // Padding is 1% of the width and text starts at 3%. For w = 1080: xPadding 10, textX 30,
        // availableWidth 1040.
        int xPadding = w / 100,
            fullPadding = 2 * xPadding,
            textBaseline = Math.round(textPaint.getTextSize() - textPaint.getFontMetrics().descent),
            textY = xPadding + textBaseline + fullPadding,
            textHeight = Math.round(textPaint.getFontSpacing()),
            lineCount = lines.length,
            dy = 0,
            textX = xPadding + fullPadding,
            availableWidth = w - 2 * fullPadding;

        // pre-emptively measure, to create the background of correct height
        for(int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
            String line = lines[lineIndex];

            int textLen = line.length(),
                textStart = 0;
            float textWidth = textPaint.measureText(line);

            while (textWidth > availableWidth) {
                int advance = textPaint.breakText(line, textStart, textLen, true, availableWidth, measuredWidths);

                // if breakText broke in the middle of a space, remove that space
                boolean isSplitAtSpace = line.charAt(textStart + advance) == ' ';

                // if breakText broke in the middle of a word, move back to that
                // word's start, otherwise we'll paint half of that word on this
                // line and the other half on the next
                if (!isSplitAtSpace) {
                    // If no space is found after index 0, advance stays at the breakText count and
                    // the word is split where it was cut.
                    int spaceIndex = advance - 1;
                    while (spaceIndex > 0) {
                        if (line.charAt(textStart + spaceIndex) == ' ') {
                            advance = spaceIndex + 1;
                            break;
                        }
                        spaceIndex--;
                    }
                }

                textStart += advance;
                if (isSplitAtSpace) {
                    textStart++;
                }

                dy += 1;
                textWidth = textPaint.measureText(line, textStart, textLen);
            }
            dy += 1;
        }

        // fill in the background color of the message
        dy -= 1;
        c.drawRect(xPadding,
                xPadding,
                w  - xPadding,
                xPadding + textBaseline + 2 * fullPadding + dy * textHeight,
                paint);

        // The drawing pass restarts the row count, so its rows line up with the box measured
        // above.
        dy = 0;
        for(int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
            String line = lines[lineIndex];

            int textLen = line.length(),
                textStart = 0;
            float textWidth = textPaint.measureText(line);

            while (textWidth > availableWidth) {
                int advance = textPaint.breakText(line, textStart, textLen, true, availableWidth, measuredWidths);

                // if breakText broke in the middle of a space, remove that space
                boolean isSplitAtSpace = line.charAt(textStart + advance) == ' ';

                // if breakText broke in the middle of a word, move back to that
                // word's start, otherwise we'll paint half of that word on this
                // line and the other half on the next
                if (!isSplitAtSpace) {
                    int spaceIndex = advance - 1;
                    while (spaceIndex > 0) {
                        if (line.charAt(textStart + spaceIndex) == ' ') {
                            advance = spaceIndex + 1;
                            break;
                        }
                        spaceIndex--;
                    }
                }

                c.drawText(line, textStart, textStart + advance, textX, textY + dy * textHeight, textPaint);

                textStart += advance;
                if (isSplitAtSpace) {
                    textStart++;
                }

                dy += 1;
                textWidth = textPaint.measureText(line, textStart, textLen);
            }

            c.drawText(line, textStart, textLen, textX, textY + dy * textHeight, textPaint);
            dy += 1;
        }
    }

    public static int getRightInset(int w) {
        // Leaves a 1% margin from the right edge, e.g. 1080 gives 1070.
        return w - w / 100;
    }

    public static int getTopInset(int h) {
        // 1% down from the top, e.g. 1920 gives 19.
        return h / 100;
    }
}
