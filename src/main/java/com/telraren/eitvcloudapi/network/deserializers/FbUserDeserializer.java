/*
 * Binds any JSON object to SocialNetworkUser with a fresh Gson, whatever target type was
 * requested.
 */
package com.telraren.eitvcloudapi.network.deserializers;

import com.telraren.eitvcloudapi.model.user.SocialNetworkUser;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FbUserDeserializer implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject big_object = json.getAsJsonObject();

        Gson gson = new Gson();

        // typeOfT is ignored; the result is always a SocialNetworkUser, so it must be registered
        // only where that type is expected.
        return gson.fromJson(big_object, SocialNetworkUser.class);
    }
}
