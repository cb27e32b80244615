/*
 * Holds the card-tokenisation reply: a token read from id, the method and test flag, card details
 * under extra_info, and errors, which arrive either as one message or as an object of per-field
 * message lists. Once registered with Gson for this type, ErrorStateDeserializer binds every field
 * except errors in the usual way. It then either stores a plain message in errors or copies the
 * method, number and year lists into methodList, numberList and yearList.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IuguTokenResponse implements Serializable {

    @SerializedName("id")
    public String token;
    @SerializedName("method")
    public String method;
    @SerializedName("test")
    public boolean test;
    @SerializedName("errors")
    public String errors;
    @SerializedName("extra_info")
    public ExtraInfo extraInfo;

    /**
     * Only ErrorStateDeserializer sets these, from an object-valued errors; otherwise they stay
     * null, including when any of the three keys is absent.
     */
    public List<String> methodList;
    public List<String> numberList;
    public List<String> yearList;

    public class ExtraInfo implements Serializable {

        @SerializedName("bin")
        public String bin;
        @SerializedName("brand")
        public String brand;
        @SerializedName("month")
        public int month;
        @SerializedName("year")
        public int year;
        @SerializedName("holder_name")
        public String holder_name;
        @SerializedName("display_number")
        public String display_number;
    }

    public static class ErrorStateDeserializer implements JsonDeserializer<IuguTokenResponse> {

        @Override
        public IuguTokenResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A fresh Gson without this deserializer is used, which avoids recursion. It binds
            // errors as a string, so it reads the other fields only; errors is handled below.
            JsonObject fields = json.getAsJsonObject().deepCopy();
            fields.remove("errors");
            IuguTokenResponse iuguTokenResponse = new Gson().fromJson(fields, IuguTokenResponse.class);

            JsonObject jsonObject = json.getAsJsonObject();
            List<String> method = new ArrayList<>();
            List<String> number = new ArrayList<>();
            List<String> year = new ArrayList<>();
            JSONObject errors = new JSONObject();

            if (jsonObject.has("errors")) {
                JsonElement errorJson = jsonObject.get("errors");

                if (errorJson != null && !errorJson.isJsonNull()) {
                    // A plain error message, or an object of per-field error lists
                    if (errorJson.isJsonPrimitive()) {
                        // A number or boolean is also kept in its string form; for example, 422
                        // becomes "422".
                        iuguTokenResponse.errors = errorJson.getAsString();
                    } else {
                        try {
                            // Re-parsed with org.json; an array value, being neither primitive nor
                            // object, throws here and lands in the catch.
                            errors = new JSONObject(errorJson.toString());
                            // getJSONArray throws when a key is missing or is not an array, so all
                            // three keys must be arrays for any list to be assigned; for example,
                            // {"number":["is invalid"]} alone leaves all three lists null.
                            JSONArray methodConverter = errors.getJSONArray("method");
                            JSONArray numberConverter = errors.getJSONArray("number");
                            JSONArray yearConverter = errors.getJSONArray("year");

                            if(methodConverter != null){
                                for (int i = 0; i < methodConverter.length(); i++){
                                    method.add(methodConverter.getString(i));
                                }
                            }

                            if(numberConverter != null){
                                for (int i = 0; i < numberConverter.length(); i++){
                                    number.add(numberConverter.getString(i));
                                }
                            }

                            if(yearConverter != null){
                                for (int i = 0; i < yearConverter.length(); i++){
                                    year.add(yearConverter.getString(i));
                                }
                            }

                            // Assigned only after all three arrays are read; for example,
                            // {"method":["x"],"number":["a","b"],"year":[]} gives lists of sizes
                            // 1, 2 and 0.
                            iuguTokenResponse.methodList = method;
                            iuguTokenResponse.numberList = number;
                            iuguTokenResponse.yearList = year;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return iuguTokenResponse;
        }
    }

}
