/*
 * Turns a JSON object whose "custom_fields" array holds custom-field objects into a
 * CustomFieldsList keyed by field id. Each field is first bound by Gson, then its "field_values"
 * is read in one of two ways chosen by field_type. Text boxes and date pickers take one string.
 * Any other type takes an array of MultiValueCustomField objects. A missing "custom_fields" key
 * gives an empty map.
 */
package com.telraren.eitvcloudapi.network.deserializers;

import com.telraren.eitvcloudapi.model.customfields.CustomField;
import com.telraren.eitvcloudapi.model.customfields.CustomFieldsList;
import com.telraren.eitvcloudapi.model.customfields.MultiValueCustomField;
import com.telraren.eitvcloudapi.model.customfields.SimpleValueCustomField;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class CustomFieldsDeserializer implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // Throws IllegalStateException if the root element is not a JSON object.
        JsonObject big_object = json.getAsJsonObject();
        CustomFieldsList result;
        // A fresh Gson is used for the nested types instead of the context. Adapters registered on
        // the calling Gson therefore do not apply here, and this deserializer is not re-entered.
        Gson gson = new Gson();

        result = new CustomFieldsList();

        // A LinkedHashMap keeps fields in array order. A repeated id replaces the earlier value
        // but keeps its original position.
        result.customFieldsList = new LinkedHashMap<>();

        if (big_object.has("custom_fields")) {

            JsonArray customFieldsArray = big_object.get("custom_fields").getAsJsonArray();

            for(int z = 0; z< customFieldsArray.size(); ++z){

                JsonElement sub_customField = customFieldsArray.get(z);

                CustomField custom_field = gson.fromJson(sub_customField,CustomField.class);

                // field_type must be present; the equals calls below dereference it directly.
                String field_type = custom_field.field_type;

                // For these two types "field_values" is a single string, e.g.
                // {"field_type":"date_picker","field_values":"2020-01-31"} yields
                // simple_value.field_value "2020-01-31".
                if (field_type.equals("text_box")|| field_type.equals("date_picker")) {

                    JsonElement field_values_subArray = sub_customField.getAsJsonObject().get("field_values");

                    custom_field.simple_value = new SimpleValueCustomField();

                    custom_field.simple_value.field_value = field_values_subArray.getAsString();
                }

                else {

                    // Every other type must hold an array here; a non-array value throws outside
                    // the per-item try and aborts the whole parse.
                    JsonArray field_values_subArray = sub_customField.getAsJsonObject().get("field_values").getAsJsonArray();

                    custom_field.multi_values_list = new LinkedList<>();

                    for (int k = 0; k < field_values_subArray.size(); k++) {

                        // Each option is bound on its own, so a malformed element is printed and
                        // skipped while the rest remain, e.g. three items with a bad second one
                        // leave two in the list.
                        try {

                            JsonElement field_multi_value = field_values_subArray.get(k);

                            MultiValueCustomField finalField = gson.fromJson(field_multi_value, MultiValueCustomField.class);

                            custom_field.multi_values_list.add(finalField);
                        }catch (Exception e){

                            e.printStackTrace();
                        }
                    }
                }

                // Keyed by custom_field.id as Gson bound it from the same object.
                result.customFieldsList.put(custom_field.id,custom_field);
            }
        }

        return result;
    }
}
