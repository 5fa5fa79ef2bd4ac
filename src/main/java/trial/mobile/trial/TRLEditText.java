/*
 * Every constructor loads the Segoe UI light font from assets and applies it, so the edit text
 * always uses that typeface whatever the XML says. Each instance creates its own Typeface from the
 * asset.
 */
package trial.mobile.trial;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class TRLEditText extends AppCompatEditText {
    public TRLEditText(Context context) {
        super(context);
        applyFont(context);
    }

    public TRLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TRLEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/SegoeUI/light.ttf");
        setTypeface(mFont);
    }
}
