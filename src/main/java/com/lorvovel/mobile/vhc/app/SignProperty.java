/*
 * Builds a form for registering one or more properties of a given group. On creation it reads a
 * PropertyGroup from the launching intent, adds one text field per column in the group's JSON
 * array and stores each column's id in columnIds at the same index. The create action calls
 * submit, which checks the amount, the optional first ID and every column field, then collects
 * column/value pairs and starts a SubmitTask. The task shows a loading view and posts the request.
 * On success it builds one Property per created item and returns them as the activity result; on
 * any failure it shows the form again and offers a retry that calls submit.
 */
package com.lorvovel.mobile.vhc.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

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

public class SignProperty extends BaseActivity {

    /**
     * Group the form is built for, read from the intent extra keyed by the PropertyGroup class
     * name; its groupId is sent as type_id.
     */
    private PropertyGroup propertyType;
    private LinearLayout fieldsLayout;
    private LinearLayout conditionLayout;
    private TextInputLayout amountLayout;
    /**
     * columnIds[i] is the column id for the i-th child of fieldsLayout, because fields are added
     * in the order of the JSON array; submit depends on this index pairing.
     */
    private int[] columnIds;

    private CoordinatorLayout coordinatorLayout;
    private ScrollView contentScroll;
    private TRLLoading loadingView;

    private TextInputLayout propertyIdLayout;
    private RadioGroup haveIdGroup;
    /**
     * Set by the radio group and true by default, so the ID field is checked and sent until the
     * no-ID option is chosen.
     */
    private boolean hasPropertyId = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_property);
        hideOptionsMenu();

        initToolbar(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(getIntent() != null) {
            this.propertyType = (PropertyGroup) getIntent().getSerializableExtra(PropertyGroup.class.getName());
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        contentScroll = (ScrollView) findViewById(R.id.content);
        loadingView = (TRLLoading) findViewById(R.id.loading);
        amountLayout = (TextInputLayout) findViewById(R.id.amount);

        // The amount listener is attached only when both the layout and its edit text exist.
        if(amountLayout != null && amountLayout.getEditText() != null) {
            amountLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Shows the property ID input only for a positive amount

                    if(!s.toString().equals("")) {
                        int amount = Integer.parseInt(s.toString());
                        // Example: typing 1 shows the condition block with the single-ID hint,
                        // while typing 3 asks for the first of an ascending run; with first ID 10,
                        // onPostExecute later numbers the items 10, 11 and 12.
                        if(amount > 0) {
                            conditionLayout.setVisibility(View.VISIBLE);
                            propertyIdLayout.setErrorEnabled(false);
                            amountLayout.setErrorEnabled(false);

                            propertyIdLayout.setHint(amount == 1 ? "ID do patrimônio" : "ID do 1º patrimônio (forma crescente)");

                        } else {
                            conditionLayout.setVisibility(View.GONE);
                            amountLayout.setErrorEnabled(true);
                            amountLayout.setError("A quantidade deve ser maior que zero");
                        }
                    } else {
                        // Clearing the text hides the block but leaves any amount error as it was.
                        conditionLayout.setVisibility(View.GONE);
                        propertyIdLayout.setErrorEnabled(false);
                    }
                }
            });
        }

        propertyIdLayout = (TextInputLayout) findViewById(R.id.property_id);
        haveIdGroup = (RadioGroup) findViewById(R.id.group_have_id);
        // Only the two known ids change state; any other checked id leaves the visibility and
        // hasPropertyId unchanged. Hiding the field also makes submit skip checking and sending
        // it.
        haveIdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.have_id:
                        propertyIdLayout.setVisibility(View.VISIBLE);
                        hasPropertyId = true;
                        break;
                    case R.id.havent_id:
                        propertyIdLayout.setVisibility(View.GONE);
                        hasPropertyId = false;
                        break;
                }
            }
        });

        // conditionLayout is assigned after the amount listener is registered, and the listener
        // reads it only when the text changes.
        conditionLayout = (LinearLayout) findViewById(R.id.condition_amount);
        fieldsLayout = (LinearLayout) findViewById(R.id.fields);
        JSONArray jsonArray = this.propertyType.toJsonArray();

        columnIds = new int[jsonArray.length()];

        // Each entry supplies an integer id, stored at the same index in columnIds, and a column
        // name used as the field hint.
        for(int i = 0, t = jsonArray.length(); i < t; i++) {
            try {
                TextInputLayout input = (TextInputLayout) getLayoutInflater().inflate(R.layout.field_values, null);
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                columnIds[i] = jsonObject.getInt("id");

                input.setHint(jsonObject.getString("column"));
                fieldsLayout.addView(input);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sign_property, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled cases still fall through to the superclass call below.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_create:
                submit();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs every check before deciding, so all invalid fields show their errors at once instead of
     * stopping at the first. success stays true only if no check fails. Values are read from the
     * fields in child order and matched to columnIds by index.
     */
    final void submit() {
        boolean success = true;
        JSONArray values = new JSONArray();

        if(amountLayout.getEditText().getText().toString().equals("")) {
            amountLayout.setError("Insira");
            success = false;
        } else if(Integer.parseInt(amountLayout.getEditText().getText().toString()) < 1) {
            amountLayout.setError("A quantidade deve ser maior que zero");
            success = false;
        } else {
            amountLayout.setErrorEnabled(false);
        }

        // When the user says there is no ID, the ID field is neither checked nor sent.
        if(hasPropertyId) {
            if (propertyIdLayout.getEditText().getText().toString().equals("")) {
                propertyIdLayout.setError("Insira");
                success = false;
            } else {
                propertyIdLayout.setErrorEnabled(false);
            }
        }

        for(int i = 0, t = fieldsLayout.getChildCount(); i < t; i++) {
            JSONObject jsonObject = new JSONObject();
            TextInputLayout field = (TextInputLayout) fieldsLayout.getChildAt(i);

            // Empty fields are left out of values, but success is then false, so an incomplete
            // array never reaches a task.
            if(field.getEditText().getText().toString().equals("")) {
                field.setError("Insira");
                success = false;
            } else {
                field.setErrorEnabled(false);
                try {
                    values.put(jsonObject
                            .put("column", columnIds[i])
                            .put("value", field.getEditText().getText().toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // A new task is built on every call, including retries, because an AsyncTask instance can
        // run only once. None starts while the loading view shows that one is under way.
        if(success && loadingView.getVisibility() != View.VISIBLE)
            new SubmitTask(values).execute();

    }

    /**
     * Carries the request. onPreExecute runs on the UI thread, reads the form and builds the body.
     * doInBackground only makes the HTTP call. onPostExecute, back on the UI thread, turns the
     * JSONObject result into Property objects or a retry prompt.
     */
    final class SubmitTask extends AsyncTask {

        private JSONArray values;
        private JSONObject requestBody;
        /**
         * amount and idValue are taken from the form when the task starts, and onPostExecute uses
         * them to size and number the results.
         */
        private int amount, idValue;
        /**
         * Filled in onPostExecute and read later by the Snackbar dismiss callback, so it is kept
         * as a field.
         */
        Property[] properties;

        public SubmitTask(JSONArray values) {
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing the loading view also blocks duplicate submits, because submit checks its
            // visibility.
            contentScroll.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();

            requestBody = new JSONObject();

            try {
                // submit has already checked that the amount is present and at least 1 before
                // starting the task.
                amount = Integer.parseInt(amountLayout.getEditText().getText().toString());
                if(hasPropertyId)
                    idValue = Integer.parseInt(propertyIdLayout.getEditText().getText().toString());
                
                // The body holds a fixed request code, the column/value array, the amount and the
                // group id; property_id is added only when an ID was given.
                requestBody
                        .put("r", "sprpty")
                        .put("values", values)
                        .put("amount", amount)
                        .put("type_id", propertyType.groupId);

                if(hasPropertyId)
                    requestBody.put("property_id", idValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread. Whatever execute returns is passed to onPostExecute,
            // which casts it to JSONObject.
            return new ApiRequest.Builder(SignProperty.this)
                    .setUrl("https://service.example/action")
                    .setBody(new RequestBody().withJson(requestBody))
                    .build()
                    .execute();
        }

        @Override
        protected void onPostExecute(Object o) {
            JSONObject output = (JSONObject) o;
            super.onPostExecute(output);

            if(output != null) {
                try {
                    // Only this exact message counts as success; any other message takes the retry
                    // path.
                    if(output.getString("message").equals("SWS")) {
                        JSONArray id = output.getJSONArray("id");
                        JSONArray values = output.getJSONArray("values");
                        JSONArray createdTime = output.getJSONArray("register_date_time");
                        JSONArray uniqueIds = output.getJSONArray("unique_id");
                        // The array is sized by the requested amount, so each response array needs
                        // at least that many entries. A shorter one makes a getter throw
                        // JSONException, which leads to the retry path.
                        properties = new Property[this.amount];

                        for(int i = 0, t = this.amount; i < t; i++) {
                            // Without an ID every item gets number 0; with first ID 10 and amount
                            // 3 the items get 10, 11 and 12.
                            properties[i] = new Property.PropertyBuilder()
                                    .setId(id.getInt(i))
                                    .setNumber(hasPropertyId ? idValue + i : 0)
                                    .setJson(values.getJSONArray(i).toString())
                                    .setUniqueId(uniqueIds.getString(i))
                                    .setStatus("NORMAL")
                                    .setDate(createdTime.getString(i))
                                    .property;
                        }

                        // The result is set and the activity finishes only after the snackbar is
                        // dismissed, so the confirmation is seen first. The loading view stays up
                        // meanwhile, which keeps submit from starting another task.
                        Snackbar
                                .make(coordinatorLayout, "Criado!", Snackbar.LENGTH_SHORT)
                                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        super.onDismissed(snackbar, event);
                                        // The Property array goes back to the caller under the
                                        // property key with RESULT_OK.
                                        setResult(RESULT_OK, new Intent().putExtra("property", properties));
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        // The retry action calls submit, which checks the form again as it now
                        // stands and starts a new task.
                        Snackbar
                                .make(coordinatorLayout, "Erro desconhecido. Tente novamente", Snackbar.LENGTH_SHORT)
                                .setAction(R.string.action_try, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submit();
                                    }
                                })
                                .show();

                        // The loading view must be hidden before a retry, otherwise submit would
                        // refuse to start a task.
                        loadingView.stop();
                        loadingView.setVisibility(View.GONE);
                        contentScroll.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed or incomplete response gets the same retry handling as an
                    // unknown message.
                    Snackbar
                            .make(coordinatorLayout, "Erro desconhecido. Tente novamente", Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action_try, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submit();
                                }
                            })
                            .show();

                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                    contentScroll.setVisibility(View.VISIBLE);
                }


            } else {
                // A null result also gets the retry prompt and restores the form.
                Snackbar
                        .make(coordinatorLayout, "Erro desconhecido. Tente novamente", Snackbar.LENGTH_SHORT)
                        .setAction(R.string.action_try, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submit();
                            }
                        })
                        .show();

                loadingView.stop();
                loadingView.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
            }
        }
    }
}
