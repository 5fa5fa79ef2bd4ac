/*
 * Loads the current institution's property groups, with their properties of the status named by
 * the launching intent, in one background request, and builds a card per group with a row per
 * property. LoadTask hides the content behind a loading view and posts a request built from status
 * and the sub-account's institution id. On a reply whose message is "E", it returns the reply's
 * total_properties to the caller and hands the groups to showGroups. Property rows and add buttons
 * start other screens for a result, and a RESULT_OK from either one runs a fresh LoadTask, which
 * rebuilds the list from nothing.
 */
package com.lorvovel.mobile.vhc.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvovel.mobile.vhc.R;
import com.lorvovel.mobile.vhc.cards.BaseActivity;
import com.lorvovel.mobile.vhc.cards.Property;
import com.lorvovel.mobile.vhc.cards.PropertyGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import trial.mobile.trial.TRLLoading;
import trial.mobile.trial.http.ApiRequest;
import trial.mobile.trial.http.RequestBody;

/**
 * Lists the institution's property groups with their properties of the status in the "status"
 * extra: NORMAL (in use) or DISCONNECTED (written off). A property opens ResultSearch; in the
 * in-use list a group opens SignProperty to register more. Either returning RESULT_OK reloads the
 * list. The institution's in-use count goes back to Main under "amount".
 */
public class PropertyGroups extends BaseActivity {
    /**
     * The two screens started for a result get their own request codes, but onActivityResult does
     * not look at them, so a RESULT_OK from either screen reloads the list.
     */
    private final int detailsRequestCode = 1;
    private final int signRequestCode = 2;

    /**
     * Set once from the "status" extra, this picks the title, whether add buttons show and what
     * the server is asked for. The extra is required: without it status is null and the equals
     * call in onCreate throws a NullPointerException.
     */
    private String status;
    private LinearLayout groupsLayout;
    private View contentView;
    private View emptyView;
    private TRLLoading loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_groups);

        initToolbar(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        status = getIntent().getStringExtra("status");
        // Only DISCONNECTED gets the write-off title; NORMAL and any other value get the in-use
        // title.
        setTitle(status.equals("DISCONNECTED") ? "Baixas" : "Patrimônios");

        groupsLayout = (LinearLayout) findViewById(R.id.groups);
        contentView = findViewById(R.id.content);
        emptyView = findViewById(R.id.empty);
        loadingView = (TRLLoading) findViewById(R.id.loading);

        // This is the first load; later ones come from onActivityResult and from the Snackbar's
        // retry.
        new LoadTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the item still goes on to super.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return keeps the list as it is; RESULT_OK means something may have changed,
        // so the whole list is fetched again.
        if (resultCode == RESULT_OK)
            new LoadTask().execute();
    }

    private void showGroups(JSONArray groups) throws JSONException {
        // Each reload rebuilds from nothing; without this, the new groups would be appended after
        // the old ones.
        groupsLayout.removeAllViews();
        // This counts properties, not groups. Two groups with no properties still show their
        // cards, and the empty view shows as well.
        int shown = 0;

        for (int i = 0; i < groups.length(); i++) {
            JSONObject json = groups.getJSONObject(i);
            // A missing key or wrong type throws JSONException up to onPostExecute, where it ends
            // in the error Snackbar, and groups already added stay on screen. The columns go in as
            // text because the group travels in Intent extras.
            final PropertyGroup group = new PropertyGroup(json.getInt("id"), json.getString("name"),
                    "https://api.example/images/properties/" + json.getString("photo"),
                    json.getJSONArray("columns").toString());

            // The card is inflated against groupsLayout for its layout params but not attached; it
            // is added only after its property rows are filled.
            View groupView = getLayoutInflater().inflate(R.layout.item_property_group, groupsLayout, false);
            ((TextView) groupView.findViewById(R.id.name)).setText(group.name);

            // Properties are registered in use, so only that list offers it.
            View addButton = groupView.findViewById(R.id.add);
            addButton.setVisibility(status.equals("NORMAL") ? View.VISIBLE : View.GONE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SignProperty gets the group under the PropertyGroup class name, whereas
                    // ResultSearch below gets it under "group".
                    startActivityForResult(new Intent(PropertyGroups.this, SignProperty.class)
                            .putExtra(PropertyGroup.class.getName(), group), signRequestCode);
                }
            });

            LinearLayout propertiesLayout = (LinearLayout) groupView.findViewById(R.id.properties);
            JSONArray properties = json.getJSONArray("properties");
            for (int j = 0; j < properties.length(); j++) {
                JSONObject item = properties.getJSONObject(j);
                // A register_date_time that doesn't parse leaves date null instead of failing the
                // list.
                final Property property = new Property.PropertyBuilder()
                        .setId(item.getInt("id"))
                        .setNumber(item.getInt("property_id"))
                        .setJson(item.getJSONArray("values").toString())
                        .setUniqueId(item.getString("unique_id"))
                        .setStatus(item.getString("status"))
                        .setDate(item.getString("register_date_time"))
                        .property;

                View propertyView = getLayoutInflater().inflate(R.layout.item_property, propertiesLayout, false);
                ((TextView) propertyView.findViewById(R.id.title)).setText("Nº " + property.number);
                ((TextView) propertyView.findViewById(R.id.text)).setText(property.uniqueId);
                propertyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(PropertyGroups.this, ResultSearch.class)
                                .putExtra("group", group).putExtra("property", property), detailsRequestCode);
                    }
                });
                propertiesLayout.addView(propertyView);
                shown++;
            }
            groupsLayout.addView(groupView);
        }

        // For example, one group with three properties gives shown 3 and hides the empty view.
        emptyView.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the groups with their properties of this screen's status in one request.
     */
    private final class LoadTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * The request is built on the UI thread in onPreExecute and only read in doInBackground,
         * which runs after it.
         */
        private JSONObject request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both outcomes are hidden before loading, so a reload or retry shows only the
            // spinner.
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();

            request = new JSONObject();
            try {
                // Each request asks for one status, for the institution of the sub-account shared
                // through BaseActivity.
                request.put("r", "gtgrps")
                        .put("institution", getSubAccount().account.getInstitutionId())
                        .put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // This runs off the UI thread; the reply is cast to JSONObject and handed to
            // onPostExecute, which treats null as a failure.
            return (JSONObject) new ApiRequest.Builder(PropertyGroups.this)
                    .setUrl("https://api.example/action")
                    .setBody(new RequestBody().withJson(request))
                    .build()
                    .execute();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            try {
                // Only a reply whose message is "E" counts as success. A null result, another
                // message or a missing key all fall through to the Snackbar.
                if (result != null && result.getString("message").equals("E")) {
                    // The result is set before showGroups, so the caller gets the count even if
                    // parsing the groups then fails.
                    setResult(RESULT_OK, new Intent().putExtra("amount", result.getInt("total_properties")));
                    showGroups(result.getJSONArray("groups"));
                    // Returning here skips the error Snackbar.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Snackbar.make(findViewById(R.id.coordinator_layout),
                    getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_LONG)
                    .setAction(R.string.action_try, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each retry uses a new task, because an AsyncTask instance can be
                            // executed only once.
                            new LoadTask().execute();
                        }
                    })
                    .show();
        }
    }
}
