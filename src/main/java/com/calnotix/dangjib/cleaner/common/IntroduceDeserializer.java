/*
 * Maps the JSON keys long and short onto longText and shortText of a new Introduce, using "" for
 * each absent key. ProviderDeserializer asks the Gson context for one when a provider has an
 * introduce block.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class IntroduceDeserializer implements JsonDeserializer<Introduce> {

  @Override
  public Introduce deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.getAsJsonObject();

    String longText =  root.get("long") == null ? "" : root.get("long").getAsString(),
            shortText =  root.get("short") == null ? "" : root.get("short").getAsString();

    Introduce output = new Introduce();

    output.setLongText(longText);
    output.setShortText(shortText);

    return output;
  }

}
