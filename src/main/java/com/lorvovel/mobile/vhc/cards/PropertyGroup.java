package com.lorvovel.mobile.vhc.cards;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;

/**
 * A group of properties of one kind, with the columns that each of its properties fills.
 */
public class PropertyGroup implements Serializable {
    public int groupId;
    public String name;
    public String photoUrl;
    /**
     * The columns as JSON text, [{id, column}], since JSONArray is not Serializable.
     */
    private final String columns;

    public PropertyGroup(int groupId, String name, String photoUrl, String columns) {
        this.groupId = groupId;
        this.name = name;
        this.photoUrl = photoUrl;
        this.columns = columns;
    }

    public JSONArray toJsonArray() {
        try {
            return new JSONArray(columns);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
