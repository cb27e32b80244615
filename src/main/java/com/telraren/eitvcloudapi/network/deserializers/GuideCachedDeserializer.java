/*
 * Builds a GuideCached from a "channels" object whose keys are channel ids and whose values are
 * per-channel guide objects. Each value is bound to ChannelGuideCached and stamped with its key as
 * id. Failures are logged rather than thrown, so callers always get a GuideCached with a non-null
 * list.
 */
package com.telraren.eitvcloudapi.network.deserializers;

import android.util.Log;

import com.telraren.eitvcloudapi.model.ChannelGuideCached;
import com.telraren.eitvcloudapi.model.GuideCached;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class GuideCachedDeserializer implements JsonDeserializer<Object> {

    private static final String TAG = "GuideCachedDeserializer";

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject big_object = json.getAsJsonObject();

        Gson gson = new Gson();

        GuideCached guideCached = new GuideCached();

        // Initialised first so a missing "channels" key or a failure still returns an empty,
        // usable list.
        guideCached.list = new ArrayList<>();

        if (big_object.has("channels")) {

            // One try covers the whole loop: an error on one channel stops the remaining ones but
            // keeps those already added, e.g. failing on the third of five leaves two.
            try {

                JsonObject channels_object = big_object.get("channels").getAsJsonObject();

                Set<Map.Entry<String, JsonElement>> entrySet = channels_object.entrySet();

                // Iterates in the order the JSON object holds its entries.
                for (Map.Entry<String, JsonElement> currentEntry : entrySet) {

                    String channelId = currentEntry.getKey();

                    ChannelGuideCached channelGuideCached = gson.fromJson(currentEntry.getValue().getAsJsonObject(), ChannelGuideCached.class);

                    // The map key always wins over any id Gson bound from the channel body.
                    channelGuideCached.id =  channelId;

                    guideCached.list.add(channelGuideCached);
                }

            } catch (Exception e) {
                Log.d(TAG, "error: " + e);
            }
        }
        return guideCached;
    }
}
