/*
 * Reads the url and guide keys of a JSON object into a new DirectUpdate, using "" for any key that
 * is absent. AppUpdateDeserializer asks the Gson context for one when it meets a directUpdate
 * block.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class DirectUpdateDeserializer implements JsonDeserializer<DirectUpdate> {

  @Override
  public DirectUpdate deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.getAsJsonObject();

    String url =  root.get("url") == null ? "" : root.get("url").getAsString(),
            guide =  root.get("guide") == null ? "" : root.get("guide").getAsString();

    DirectUpdate output = new DirectUpdate();

    output.setUrl(url);
    output.setGuide(guide);

    return output;
  }
}
