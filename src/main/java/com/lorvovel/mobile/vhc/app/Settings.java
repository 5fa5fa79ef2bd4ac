package com.lorvovel.mobile.vhc.app;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorvovel.mobile.vhc.R;
import com.lorvovel.mobile.vhc.ResourceIds;

import java.util.HashMap;

/**
 * Settings screen with a toolbar and a floating action button.
 */
public final class Settings extends AppCompatActivity {
    private HashMap _$_findViewCache;

    // Looks a view up once and keeps it for later calls
    private View _$_findCachedViewById(int id) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(Integer.valueOf(id));
        // A missing view is stored as null, so the map returns null for it and the lookup repeats
        // on every call.
        if(view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar)this._$_findCachedViewById(ResourceIds.IdResources.toolbar);
        this.setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton)this._$_findCachedViewById(ResourceIds.IdResources.fab);
        // The listener holds no state, so one shared instance is enough.
        fab.setOnClickListener((View.OnClickListener)Settings$FabClickListener.INSTANCE);
    }
}
