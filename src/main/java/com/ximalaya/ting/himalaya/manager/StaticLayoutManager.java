/*
 * Builds a single-line StaticLayout for a string, trimming the end and adding "..." until the text
 * fits on one line. One shared instance from getInstance() holds the paint and a scratch Canvas;
 * getSingleLineLayout is synchronized on it, and release() drops both along with the instance so
 * the next getInstance() starts fresh.
 */
package com.ximalaya.ting.himalaya.manager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class StaticLayoutManager {
    private StaticLayoutManager() {

    }

    private static StaticLayoutManager INSTANCE = null;
    private static final String ENDSTR = "...";
    private TextPaint singleLinePaint;

    public synchronized StaticLayout getSingleLineLayout(String sb, StaticLayoutConfig config) {
        // The paint is built only from the first config seen; later calls reuse its density, color
        // and size and take only width and alignment from their own config, until release() clears
        // it.
        if (singleLinePaint == null) {
            singleLinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            singleLinePaint.density = config.density;
            singleLinePaint.setColor(config.textColor);
            singleLinePaint.setTextSize(config.textSize);
        }
        StaticLayout sl = new StaticLayout(sb, singleLinePaint, config.maxLayoutWidth,
                config.alignment, 1.0f, 0.0f, true);
        // Cuts the text at the end of the first line minus two characters and appends "...",
        // repeating until one line fits or the text is used up; each pass cuts at least one
        // character. A first line shorter than two characters cuts the text to nothing.
        while (sl.getLineCount() > 1) {
            // Example: a 10-character text whose first line ends at offset 6 is cut to 4
            // characters and laid out as those 4 plus "..."; the min with length - 1 forces a cut
            // even when the line end is at the text end.
            sb = (String) sb.subSequence(0, Math.max(0, Math.min(sb.length() - 1, sl.getLineEnd(0) - 2)));
            String ellipsized = sb + ENDSTR;
            sl = new StaticLayout("" + ellipsized, singleLinePaint, config.maxLayoutWidth,
                    config.alignment, 1.0f, 0.0f, true);
            if (sb.length() == 0) {
                break;
            }
        }
        sl.draw(dummyCanvas);
        return sl;
    }

    public static StaticLayoutManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StaticLayoutManager();
        }
        return INSTANCE;
    }

    public static void release() {
        if (INSTANCE != null) {
            if (INSTANCE.singleLinePaint != null) {
                INSTANCE.singleLinePaint = null;
            }
            if (INSTANCE.dummyCanvas != null) {
                INSTANCE.dummyCanvas = null;
            }
            INSTANCE = null;
        }
    }

    private Canvas dummyCanvas = new Canvas();

    public static class StaticLayoutConfig {
        public int textColor;
        public int textSize;
        public int maxLayoutWidth;
        public Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        public float density;
    }
}
