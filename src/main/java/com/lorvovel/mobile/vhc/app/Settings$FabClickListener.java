package com.lorvovel.mobile.vhc.app;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Stateless, so the single INSTANCE can serve every button.
 */
final class Settings$FabClickListener implements View.OnClickListener {
    public static final Settings$FabClickListener INSTANCE = new Settings$FabClickListener();

    @Override
    public final void onClick(View view) {
        Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }
}
