/*
 * Generic Gson deserializer that binds the root JSON object to the requested type by reflection,
 * after looking at an optional "page" field. The page prefix it compares against is set per
 * instance through the constructor.
 */
package com.telraren.eitvcloudapi.network.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class EitvJsonDeserializer implements JsonDeserializer<Object> {


    /**
     * Prefix that the response's "page" value is compared with in checkPage.
     */
    private String pageName;


    public EitvJsonDeserializer(String pageName) {

        this.pageName = pageName;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {

        checkPage(json);

        // A plain Gson instead of ctx, so binding typeOfT does not loop back into this
        // deserializer if it is registered for that type.
        Gson gson = new Gson();

        JsonObject big_object = json.getAsJsonObject();

        // Non-object roots fail at getAsJsonObject with IllegalStateException before binding.
        return gson.fromJson(big_object, typeOfT);
    }
    private void checkPage(JsonElement json){

          if (json.getAsJsonObject().has("page")) {

            // Runs only when "page" exists and must be a primitive for getAsString to succeed.
            String currentPage = json.getAsJsonObject().get("page").getAsString();

            if(!currentPage.startsWith(pageName)){

                // A page mismatch is currently not handled.
            }
        }

    }
}
