package com.fennovik.lib.common.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Base of the JSON value objects: importFromJson fills every public field marked with BindField
 * from the JSON key it names. Keys that are absent or null leave the field as it is.
 */
public abstract class EntityX {

    public void importFromJson(JSONObject json) throws Exception {
        for (Field field : getClass().getFields()) {
            BindField bind = field.getAnnotation(BindField.class);
            if (bind == null || !json.has(bind.value()) || json.isNull(bind.value())) {
                continue;
            }
            String key = bind.value();
            if (field.getType() == int.class) {
                field.setInt(this, json.getInt(key));
            } else if (field.getType() == String.class) {
                field.set(this, json.getString(key));
            } else if (field.getType() == ArrayList.class) {
                JSONArray array = json.getJSONArray(key);
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                field.set(this, list);
            }
        }
    }
}
