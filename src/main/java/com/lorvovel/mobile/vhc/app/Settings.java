/*
 * Shows a settings screen whose toolbar becomes the action bar and whose floating button shows a
 * fixed Snackbar message when tapped.
 */
package com.lorvovel.mobile.vhc.app;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorvovel.mobile.vhc.R;
import com.lorvovel.mobile.vhc.ResourceIds;

import java.util.HashMap;

public final class Settings extends AppCompatActivity {
    /**
     * Map from view id to view, created on first use by findCachedViewById.
     */
    private HashMap viewCache;

    // Looks a view up once and keeps it for later calls
    private View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        // A null from findViewById is stored too, but because the cached value is tested for null,
        // the lookup is repeated on the next call.
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar)this.findCachedViewById(ResourceIds.IdResources.toolbar);
        this.setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton)this.findCachedViewById(ResourceIds.IdResources.fab);
        // One shared instance serves the button; the listener holds no state.
        fab.setOnClickListener(FabClickListener.INSTANCE);
    }

    static final class FabClickListener implements View.OnClickListener {
        public static final FabClickListener INSTANCE = new FabClickListener();

        @Override
        public final void onClick(View view) {
            Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }
}
