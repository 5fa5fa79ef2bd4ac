package com.lorvovel.mobile.vhc.cards;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One registered property. status is NORMAL or DISCONNECTED.
 */
public class Property implements Serializable {
    public int id;
    public int number;
    public String status;
    public String uniqueId;
    public Date date;
    /**
     * The field values as JSON text, [{id, value}], in the order of the group's columns.
     */
    private String json;

    public JSONArray toJsonArray() throws JSONException {
        return new JSONArray(json);
    }

    public static final class PropertyBuilder {
        public final Property property = new Property();

        public PropertyBuilder setId(int id) {
            property.id = id;
            return this;
        }

        public PropertyBuilder setNumber(int number) {
            property.number = number;
            return this;
        }

        public PropertyBuilder setJson(String json) {
            property.json = json;
            return this;
        }

        public PropertyBuilder setUniqueId(String uniqueId) {
            property.uniqueId = uniqueId;
            return this;
        }

        public PropertyBuilder setStatus(String status) {
            property.status = status;
            return this;
        }

        /**
         * Takes the server's date and time, "yyyy-MM-dd HH:mm:ss"; text that doesn't parse leaves
         * the date null.
         */
        public PropertyBuilder setDate(String date) {
            try {
                property.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return this;
        }
    }
}
