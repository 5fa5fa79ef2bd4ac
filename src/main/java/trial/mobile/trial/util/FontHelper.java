/*
 * Loads a font from the app's assets and sets it on the toolbar's title text.
 */
package trial.mobile.trial.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public final class FontHelper {

    /**
     * Sets the asset font on the toolbar's title view.
     */
    public static void applyFont(Context context, Toolbar toolbar, String asset) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), asset);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The title view is found by matching its text to the toolbar's title, so the title
            // must be set first. Any TextView child with that same text also gets the font.
            if (child instanceof TextView && ((TextView) child).getText().equals(toolbar.getTitle()))
                ((TextView) child).setTypeface(font);
        }
    }
}
