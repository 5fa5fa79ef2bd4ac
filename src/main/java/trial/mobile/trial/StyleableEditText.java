/*
 * Behaves exactly like the platform EditText: its four constructors and its selection-change hook
 * only forward to the superclass. The four-argument constructor relies on the View constructor
 * that takes a default style resource.
 */
package trial.mobile.trial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class StyleableEditText extends EditText {

    public StyleableEditText(Context context) {
        super(context);
    }

    public StyleableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StyleableEditText(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

    }

}
