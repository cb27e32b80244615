/*
 * Builds a GenericUser from a JSON object holding a "user" object and an optional "custom_fields"
 * array. Custom fields are split the same way as in CustomFieldsDeserializer: text boxes and date
 * pickers take one string, and other types take a list of options. Here they are collected into an
 * ordered list rather than a map keyed by id.
 */
package com.telraren.eitvcloudapi.network.deserializers;

import android.util.Log;

import com.telraren.eitvcloudapi.model.customfields.CustomField;
import com.telraren.eitvcloudapi.model.customfields.MultiValueCustomField;
import com.telraren.eitvcloudapi.model.customfields.SimpleValueCustomField;
import com.telraren.eitvcloudapi.model.user.GenericUser;
import com.telraren.eitvcloudapi.model.user.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.LinkedList;

public class GenericUserDeserializer implements JsonDeserializer<Object> {

    private static final String TAG = "GenericUserDeserializer";

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject big_object = json.getAsJsonObject();

        Gson gson = new Gson();

        // If "user" is absent, get returns null and Gson returns null for it, so GenericUser gets
        // a null userInfo.
        UserInfo userInfo = gson.fromJson(big_object.get("user"), UserInfo.class);

        // Starts empty so the result never holds a null list, even without "custom_fields".
        LinkedList<CustomField> customFieldsList = new LinkedList<>();

        if (big_object.has("custom_fields")) {

            JsonArray customFieldsArray = big_object.get("custom_fields").getAsJsonArray();

            for (int i = 0; i < customFieldsArray.size(); i++) {

                JsonElement sub_customField = customFieldsArray.get(i);

                CustomField custom_field = gson.fromJson(sub_customField, CustomField.class);

                String field_type = custom_field.field_type;

                // field_type must be non-null; these two types read "field_values" as a single
                // string.
                if (field_type.equals("text_box") || field_type.equals("date_picker")) {

                    JsonElement field_values_subArray = sub_customField.getAsJsonObject().get("field_values");

                    custom_field.simple_value = new SimpleValueCustomField();

                    custom_field.simple_value.field_value = field_values_subArray.getAsString();
                } else {

                    // A non-array "field_values" here throws outside the per-item try and ends the
                    // whole parse.
                    JsonArray field_values_subArray = sub_customField.getAsJsonObject().get("field_values").getAsJsonArray();

                    custom_field.multi_values_list = new LinkedList<>();

                    for (int k = 0; k < field_values_subArray.size(); k++) {

                        // A bad option is printed and skipped while the others are still added.
                        try {

                            JsonElement field_multi_value = field_values_subArray.get(k);

                            MultiValueCustomField finalField = gson.fromJson(field_multi_value, MultiValueCustomField.class);

                            custom_field.multi_values_list.add(finalField);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }

                // A list keeps every field in array order, including repeated ids, which
                // CustomFieldsDeserializer's map would collapse.
                customFieldsList.add(custom_field);
            }
            // Logged only when the key was present, after all fields are parsed.
            Log.d(TAG, "CreateCustomFieldsSize: " + customFieldsList.size());
        }
        return new GenericUser(userInfo, customFieldsList);
    }

}
