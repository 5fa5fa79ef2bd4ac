/*
 * Shows one registered item and lets the user edit its field values, delete it or write it off,
 * each through a JSON request that a background task posts. The item comes either as a
 * PropertyGroup plus Property pair in the intent, which showDetails displays at once, or as a
 * scanned id. For a scanned id, FetchPropertyTask asks the server, draws the reply straight into
 * rows and copies it into resultMap. Every path builds the collapsing header and a column of
 * label/value rows through addInfoRow. On recreation, onSaveInstanceState stores either the pair
 * or resultMap, and onRestoreInstanceState rebuilds the screen from it, calling restoreDetails in
 * the fetched case. DeleteTask and WriteOffTask read the shared propertyId, so a display path must
 * set it before they run.
 */
package com.lorvovel.mobile.vhc.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorvovel.mobile.vhc.R;
import com.lorvovel.mobile.vhc.cards.BaseActivity;
import com.lorvovel.mobile.vhc.cards.Property;
import com.lorvovel.mobile.vhc.cards.PropertyGroup;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import trial.mobile.trial.TRLLoading;
import trial.mobile.trial.data.SerializableResult;
import trial.mobile.trial.http.ApiRequest;
import trial.mobile.trial.http.RequestBody;

public class ResultSearch extends BaseActivity {
    /**
     * Set only when the intent carries both extras. Whether both are non-null decides which branch
     * onSaveInstanceState takes.
     */
    private PropertyGroup group;
    private Property property;

    /**
     * The scanned id, read from the intent's "unique_id" extra and sent by FetchPropertyTask as
     * "scan_result".
     */
    private String scanResult;
    /**
     * The item's numeric server id, taken from property.id, from the fetch reply's "id" or from
     * the restored map. It stays 0 until one of those paths runs.
     */
    private int propertyId;

    /**
     * Becomes false when the property's status or the fetched status is "DISCONNECTED", or after a
     * write-off succeeds. It only controls whether the clear menu item is visible.
     */
    private boolean editable = true;
    /**
     * Kept so that delete and write-off can return the launching intent through setResult.
     */
    Intent intent;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Snapshot of a fetched reply: its strings, plus the palette and bitmap once the image loads.
     * It is null until a fetch returns message "E", and it is always null on the intent-extras
     * path.
     */
    HashMap<String, Object> resultMap;
    ImageView toolbarImage;
    private LinearLayout infoContainer;
    private AppBarLayout appBarLayout;
    private NestedScrollView contentScrollView;
    private TRLLoading loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_search);

        BaseActivity.initToolbar(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        contentScrollView = (NestedScrollView) findViewById(R.id.content);
        loadingView = (TRLLoading) findViewById(R.id.loading);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        toolbarImage = (ImageView) findViewById(R.id.image_toolbar);
        infoContainer = (LinearLayout) findViewById(R.id.property_infos);

        if (getIntent() != null) {
            intent = getIntent();

            // Both extras are needed; if either is missing, the launch is treated as a scan
            // lookup.
            if (intent.hasExtra("group") && intent.hasExtra("property")) {
                group = (PropertyGroup) intent.getSerializableExtra("group");
                property = (Property) intent.getSerializableExtra("property");

                // property.status is dereferenced without a null check, so the Property must carry
                // a status.
                if (property.status.equals("DISCONNECTED"))
                    editable = false;

                // After recreation, onRestoreInstanceState shows them from saved state instead.
                if (savedInstanceState == null)
                    showDetails(group, property);
            } else {
                scanResult = getIntent().getStringExtra("unique_id");

                // Only on a fresh start. After recreation, onRestoreInstanceState either restores
                // the saved reply or starts the fetch again.
                if (savedInstanceState == null)
                    new FetchPropertyTask().execute();
            }
        }
    }

    /**
     * Fills the header and rows from a group and a property: first the photo, then a fixed number
     * row, then one row per group column, then the unique id and the registration time. Columns
     * and values are paired by index. If the property's array is shorter, getJSONObject throws,
     * the remaining dynamic rows are skipped, and the two trailing rows are still added.
     */
    private void showDetails(final PropertyGroup group, Property property) {
        // The scrim colors are set only in the callback, because the palette needs the bitmap that
        // the load produces; a failed load falls back to the theme colors.
        Picasso.with(this)
                .load(group.photoUrl)
                .into(toolbarImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Bitmap bitmap = ((BitmapDrawable) toolbarImage.getDrawable()).getBitmap();
                        Palette palette = Palette.from(bitmap).generate();

                        TypedArray attrs = obtainStyledAttributes(new int[]{R.attr.colorPrimary});

                        // Fallback chain: the vibrant swatch, else the theme's colorPrimary, else
                        // the primary_color resource. A photo with no vibrant swatch therefore
                        // gets the theme color.
                        collapsingToolbar.setContentScrimColor(palette.getVibrantColor(attrs.getColor(0, getResources().getColor(R.color.primary_color))));
                        collapsingToolbar.setStatusBarScrimColor(palette.getDarkVibrantColor(obtainStyledAttributes(new int[]{R.attr.colorPrimaryDark}).getColor(0, getResources().getColor(R.color.primary_color))));
                        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.white));
                    }

                    @Override
                    public void onError() {
                        collapsingToolbar.setContentScrimColor(obtainStyledAttributes(new int[]{R.attr.colorPrimary}).getColor(0, getResources().getColor(R.color.primary_color)));
                        collapsingToolbar.setStatusBarScrimColor(obtainStyledAttributes(new int[]{R.attr.colorPrimaryDark}).getColor(0, getResources().getColor(R.color.dark_primary_color)));
                    }
                });

        // Stored here so that DeleteTask and WriteOffTask can address this item.
        propertyId = property.id;
        collapsingToolbar.setTitle(group.name);

        // Id 0 keeps this row read-only. Only rows built from the values array carry a real id.
        addInfoRow("Nº do patrimônio", 0, String.valueOf(property.number));

        try {
            JSONArray columns = group.toJsonArray();
            JSONArray values = property.toJsonArray();

            // The loop bound comes from the group's columns, so extra property values are ignored.
            for (int i = 0, l = columns.length(); i < l; i++) {
                // The row id comes from the property's value entry, so tapping the row updates
                // that value through UpdateValueTask.
                int id = values.getJSONObject(i).getInt("id");
                String column = columns.getJSONObject(i).getString("column");
                String value = values.getJSONObject(i).getString("value");

                addInfoRow(column, id, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        addInfoRow("ID Único", 0, property.uniqueId);
        // Formats property.date as day/month/year with a 24-hour clock and seconds.
        addInfoRow("Data e hora do cadastro", 0, (String) DateFormat.format("dd/MM/yyyy, HH:mm:ss", property.date));
    }

    /**
     * Rebuilds the same layout from the map that FetchPropertyTask filled, without any request.
     * "id" is unboxed to int, so it must be present. The palette and bitmap exist only if the
     * image loaded before the state was saved; otherwise the image is cleared and the scrim keeps
     * its default.
     */
    private void restoreDetails(HashMap<String, Object> map) {
        propertyId = (int) map.get("id");
        Palette palette = (Palette) map.get("palette");
        toolbarImage.setImageBitmap((Bitmap) map.get("downloadedImage"));
        collapsingToolbar.setTitle((String) map.get("type"));
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.white));
        if (palette != null) {
            // The restored header uses the muted swatches, with primary_color as the fallback for
            // both.
            collapsingToolbar.setContentScrimColor(palette.getMutedColor(getResources().getColor(R.color.primary_color)));
            collapsingToolbar.setStatusBarScrimColor(palette.getDarkMutedColor(getResources().getColor(R.color.primary_color)));
        }
        addInfoRow("Nº do patrimônio", 0, (String) map.get("property_id"));

        try {
            // FetchPropertyTask stored both arrays as JSON text, so they are parsed again here.
            JSONArray columns = new JSONArray((String) map.get("columns"));
            JSONArray values = new JSONArray((String) map.get("values_columns"));

            for (int i = 0, l = columns.length(); i < l; i++) {
                String column = columns.getJSONObject(i).getString("column");
                String value = values.getJSONObject(i).getString("value");

                // Every restored row gets id 0, so after recreation no value opens the edit
                // dialog.
                addInfoRow(column, 0, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        addInfoRow("ID Único", 0, (String) map.get("unique_id"));
        addInfoRow("Data e hora do cadastro", 0, (String) map.get("date"));
    }

    // Rows with an id above zero can be edited by tapping the value
    private void addInfoRow(final String label, final int id, final String value) {
        // The row is inflated without a parent and then appended to infoContainer, so rows appear
        // in the order of the calls.
        LinearLayout itemSingleInfo = (LinearLayout) getLayoutInflater().inflate(R.layout.property_info, null);

        TextView column = (TextView) itemSingleInfo.findViewById(R.id.column);
        column.setText(label);

        final TextView valueView = (TextView) itemSingleInfo.findViewById(R.id.value);
        valueView.setText(value);

        if (id > 0) {
            valueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.property_info_edit_alert, null);
                    final EditText editText = (EditText) dialogLayout.findViewById(R.id.edit);
                    editText.setHint(label);
                    editText.setText(value);

                    new AlertDialog.Builder(ResultSearch.this)
                            .setTitle(label)
                            .setView(dialogLayout)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The task receives the row's TextView and changes its text
                                    // only after the server confirms.
                                    new UpdateValueTask(id, editText.getText().toString(), valueView).execute();
                                }
                            })
                            .setNegativeButton(getString(android.R.string.cancel), null)
                            .show();
                }
            });
        }

        infoContainer.addView(itemSingleInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result_search, menu);
        // invalidateOptionsMenu runs this again whenever editable changes, so the clear item
        // follows it.
        menu.findItem(R.id.action_clear).setVisible(editable);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Delete and clear each ask for confirmation; only the positive button starts the request.
        if (id == R.id.action_delete) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_delete_property))
                    .setMessage(getString(R.string.delete_property_message))
                    .setPositiveButton(getString(R.string.action_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteTask().execute();
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), null)
                    .show();
        } else if (id == android.R.id.home) {
            // Up navigation closes the activity without setting a result.
            finish();
        } else if (id == R.id.action_clear) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.action_clear_title))
                    .setMessage(getString(R.string.action_clear_message))
                    .setPositiveButton(getString(R.string.action_clear), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new WriteOffTask().execute();
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), null)
                    .show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getBoolean returns false if the key is absent, but onSaveInstanceState always writes it.
        editable = savedInstanceState.getBoolean("editable");

        // Mirrors onSaveInstanceState: the pair was saved when both were set, and the fetch
        // snapshot otherwise.
        if (savedInstanceState.containsKey("group") && savedInstanceState.containsKey("property")) {
            group = (PropertyGroup) savedInstanceState.getSerializable("group");
            property = (Property) savedInstanceState.getSerializable("property");

            // Builds the rows and loads the photo again, as on first display.
            showDetails(group, property);
        } else {
            SerializableResult result = (SerializableResult) savedInstanceState.getSerializable("result");
            assert result != null;

            // Saved before the lookup answered: there is nothing to restore, so it is asked again.
            if (result.map == null)
                new FetchPropertyTask().execute();
            else
                restoreDetails(resultMap = result.map);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("editable", editable);

        // In the scan path, resultMap may still be null, for example while the fetch runs or when
        // the reply was not "E". A SerializableResult with a null map then makes the restore path
        // fetch again.
        if (group != null && property != null) {
            outState.putSerializable("group", group);
            outState.putSerializable("property", property);
        } else {
            outState.putSerializable("result", new SerializableResult(resultMap));
        }
    }

    /**
     * Looks the scanned id up on the server. onPreExecute hides the content and builds the request
     * on the UI thread, doInBackground only posts it, and onPostExecute draws the reply on the UI
     * thread.
     */
    private final class FetchPropertyTask extends AsyncTask {
        /**
         * Built in onPreExecute and read in doInBackground, which always runs after it.
         */
        private JSONObject request;

        @Override
        protected Object doInBackground(Object[] params) {
            // onPostExecute treats a null return as a failed request.
            return new ApiRequest
                    .Builder(ResultSearch.this)
                    .setUrl("https://api.example/action")
                    .setBody(new RequestBody().withJson(request))
                    .build()
                    .execute();
        }

        @Override
        protected void onPostExecute(Object o) {
            JSONObject result = (JSONObject) o;
            super.onPostExecute(result);

            // A null response stops the loading and offers a retry instead.
            if (result != null) {
                try {
                    // Only message "E" carries item data. Any other message reveals an empty
                    // content area under a header in primary_color.
                    if (result.getString("message").equals("E")) {
                        if (result.getString("status").equals("DISCONNECTED"))
                            editable = false;

                        // Makes onCreateOptionsMenu run again, so the clear item reflects the
                        // updated editable flag.
                        invalidateOptionsMenu();

                        propertyId = result.getInt("id");
                        // optString with a null fallback gives null only when the key is missing,
                        // and then the row shows "Nenhum".
                        String propertyId = (result.optString("property_id", null) != null ? result.getString("property_id") : "Nenhum");
                        String uniqueId = result.getString("unique_id");
                        String date = result.getString("register_date_time");

                        // Created for each reply before the image request starts, because the
                        // image callback writes the palette and bitmap into it later.
                        resultMap = new HashMap<>();

                        String photoUrl = result.getString("photo");

                        // The reply's photo name is appended to a fixed image path.
                        Picasso.with(ResultSearch.this)
                                .load("https://api.example/images/properties/" + photoUrl)
                                .into(toolbarImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Bitmap bitmap = ((BitmapDrawable) toolbarImage.getDrawable()).getBitmap();
                                        Palette palette = Palette.from(bitmap).generate();

                                        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.white));
                                        // Fallback chain: the vibrant swatch, then the muted
                                        // swatch, then the theme's colorPrimary, then the
                                        // primary_color resource.
                                        collapsingToolbar.setContentScrimColor(palette.getVibrantColor(palette.getMutedColor(obtainStyledAttributes(new int[]{R.attr.colorPrimary}).getColor(0, getResources().getColor(R.color.primary_color)))));
                                        collapsingToolbar.setStatusBarScrimColor(palette.getDarkVibrantColor(palette.getDarkMutedColor(obtainStyledAttributes(new int[]{R.attr.colorPrimaryDark}).getColor(0, getResources().getColor(R.color.dark_primary_color)))));

                                        // Kept so the header can be rebuilt without downloading again
                                        resultMap.put("palette", palette);
                                        resultMap.put("downloadedImage", bitmap);
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });

                        collapsingToolbar.setTitle(result.getString("type"));

                        // Uses the local string built above, not the numeric field.
                        addInfoRow("Nº do patrimônio", 0, propertyId);

                        // "columns" and "values_columns" arrive as JSON text inside string fields
                        // and need a second parse.
                        JSONArray columns = new JSONArray(result.getString("columns"));
                        JSONArray values = new JSONArray(result.getString("values_columns"));

                        // Iterates by the values length, so columns must have at least as many
                        // entries, or getJSONObject throws and the remaining rows are skipped.
                        for (int i = 0, l = values.length(); i < l; i++) {
                            JSONObject obj = values.getJSONObject(i);

                            int id = obj.getInt("id");
                            String column = columns.getJSONObject(i).getString("column");
                            String value = obj.getString("value");

                            addInfoRow(column, id, value);
                        }

                        addInfoRow("ID Único", 0, uniqueId);
                        addInfoRow("Data e hora do cadastro", 0, date);

                        // ResultSearch.this is needed because the local propertyId string shadows
                        // the field. The numeric id is what restoreDetails unboxes.
                        resultMap.put("id", ResultSearch.this.propertyId);
                        resultMap.put("property_id", propertyId);
                        resultMap.put("columns", columns.toString());
                        resultMap.put("values_columns", values.toString());
                        resultMap.put("unique_id", uniqueId);
                        resultMap.put("date", date);
                        resultMap.put("type", result.getString("type"));
                    } else {
                        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.primary_color));
                        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.primary_color));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Error", e.getMessage());
                }

                // Reached for any non-null reply, including one whose parsing failed, so the
                // content is always shown.
                contentScrollView.setVisibility(View.VISIBLE);
                appBarLayout.setVisibility(View.VISIBLE);
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
            } else {
                // The content area stays hidden. Only the app bar comes back, together with a
                // retry Snackbar.
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
                appBarLayout.setVisibility(View.VISIBLE);

                // LENGTH_INDEFINITE keeps the retry offer on screen until it is acted on or
                // dismissed. The retry reuses scanResult.
                Snackbar
                        .make(findViewById(R.id.coordinator_layout), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.action_try, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A fresh task is needed, because an AsyncTask instance can
                                // execute only once.
                                new FetchPropertyTask().execute();
                            }
                        })
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            appBarLayout.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.GONE);

            request = new JSONObject();

            try {
                // The request carries a fixed "r" code and the scanned id.
                request.put("r", "gpropy").put("scan_result", scanResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the item identified by propertyId. On success it reports RESULT_OK to the caller
     * only after the confirmation Snackbar is dismissed.
     */
    final class DeleteTask extends AsyncTask {
        private JSONObject request;

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiRequest
                    .Builder(ResultSearch.this)
                    .setUrl("https://api.example/action")
                    .setBody(new RequestBody().withJson(request))
                    .build()
                    .execute();
        }

        @Override
        protected void onPostExecute(Object o) {
            JSONObject result = (JSONObject) o;
            super.onPostExecute(result);

            try {
                // No reply takes the same retry path as a malformed one.
                if (result == null)
                    throw new JSONException("no reply");
                String message = result.getString("message");

                // Only "SWS" counts as success. The loading view stays up until onDismissed
                // finishes the activity, so the message is seen first.
                if (message.equals("SWS")) {
                    Snackbar
                            .make(findViewById(R.id.coordinator_layout), "Patrimônio excluído", Snackbar.LENGTH_SHORT)
                            .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);

                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            })
                            .show();
                } else {
                    // Any other message restores the screen without showing an error.
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                    contentScrollView.setVisibility(View.VISIBLE);
                    appBarLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();

                // A missing reply or a malformed one lands here. The screen is restored and a
                // fresh DeleteTask is offered.
                StringBuilder actionBuilder = new StringBuilder(getString(R.string.unknown_error_title))
                        .append(getString(R.string.unknown_error_message));

                Snackbar
                        .make(findViewById(R.id.coordinator_layout), actionBuilder.toString(), Snackbar.LENGTH_SHORT)
                        .setAction(R.string.action_try, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new DeleteTask().execute();
                            }
                        })
                        .show();

                loadingView.stop();
                loadingView.setVisibility(View.GONE);
                contentScrollView.setVisibility(View.VISIBLE);
                appBarLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            appBarLayout.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();

            request = new JSONObject();

            try {
                // propertyId is still 0 here if no display path has set it.
                request.put("r", "dprpty").put("id", propertyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the item as written off. On success it sets RESULT_OK but keeps the activity open and
     * hides the clear item.
     */
    final class WriteOffTask extends AsyncTask {
        private JSONObject request;

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiRequest
                    .Builder(ResultSearch.this)
                    .setUrl("https://api.example/action")
                    .setBody(new RequestBody().withJson(request))
                    .build()
                    .execute();
        }

        @Override
        protected void onPostExecute(Object o) {
            JSONObject result = (JSONObject) o;
            super.onPostExecute(result);

            if (result != null) {
                try {
                    String message = result.getString("message");

                    // A message other than "SWS" shows nothing and only restores the screen below.
                    if (message.equals("SWS")) {
                        setResult(RESULT_OK, intent);

                        Snackbar
                                .make(findViewById(R.id.coordinator_layout), "Agora o patrimônio ficará na seção Baixas", Snackbar.LENGTH_LONG)
                                .show();

                        // After this the clear item stays hidden, and onSaveInstanceState keeps it
                        // hidden across recreation.
                        editable = false;
                        invalidateOptionsMenu();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    StringBuilder builder = new StringBuilder(getString(R.string.unknown_error_title))
                            .append(getString(R.string.unknown_error_message));

                    Snackbar
                            .make(findViewById(R.id.coordinator_layout), builder.toString(), Snackbar.LENGTH_LONG)
                            .setAction(R.string.action_try, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new WriteOffTask().execute();
                                }
                            })
                            .show();
                }
            } else {
                // A null reply gets the same retry offer as a malformed one.
                StringBuilder builder = new StringBuilder(getString(R.string.unknown_error_title))
                        .append(getString(R.string.unknown_error_message));

                Snackbar
                        .make(findViewById(R.id.coordinator_layout), builder.toString(), Snackbar.LENGTH_LONG)
                        .setAction(R.string.action_try, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new WriteOffTask().execute();
                            }
                        })
                        .show();
            }

            // Runs for every outcome, so the loading view is always replaced by the content.
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.VISIBLE);
            appBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            appBarLayout.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();

            request = new JSONObject();

            try {
                request.put("r", "upstdc").put("id", propertyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves one edited field value. Its propertyId is the row id passed from addInfoRow, not the
     * item id, and it shadows the outer field inside this class.
     */
    private final class UpdateValueTask extends AsyncTask {
        private int propertyId;
        private String newValue;
        private TextView valueView;
        private JSONObject request;

        UpdateValueTask(int id, String value, TextView textView) {
            // This is the value entry's id, which is always above zero because addInfoRow attaches
            // the editor only then.
            this.propertyId = id;
            this.newValue = value;
            this.valueView = textView;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiRequest
                    .Builder(ResultSearch.this)
                    .setUrl("https://api.example/action")
                    .setBody(new RequestBody().withJson(request))
                    .build()
                    .execute();
        }

        @Override
        protected void onPostExecute(Object o) {
            JSONObject result = (JSONObject) o;
            super.onPostExecute(request);

            if (result != null) {
                try {
                    String message = result.getString("message");

                    if (message.equals("SWS")) {
                        Snackbar.make(findViewById(R.id.coordinator_layout), "Salvo", Snackbar.LENGTH_SHORT)
                                .show();

                        // The text changes only on "SWS". Every other outcome leaves the old text
                        // and says that the value was not saved.
                        valueView.setText(newValue);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_LONG)
                    .show();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so request is complete when it is
            // posted.
            super.onPreExecute();

            request = new JSONObject();

            try {
                // The UTF-8 bytes are sent as ISO-8859-1 characters
                request.put("r", "uprtvl")
                        .put("id", propertyId)
                        .put("value", new String(newValue.getBytes("UTF-8"), "ISO-8859-1"));
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
