/*
 * Turns a JSON object into a Common by reading its review and navBar keys as strings.
 * ConfigDeserializer asks the Gson context for a Common when its input has a common key.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads review and navBar. Either one becomes "" when get returns null for its key.
 */
class CommonDeserializer implements JsonDeserializer<Common> {

  @Override
  public Common deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.getAsJsonObject();

    String review =  root.get("review") == null ? "" : root.get("review").getAsString(),
            navBar = root.get("navBar") == null ? "" : root.get("navBar").getAsString();

    // The constructor is package-private, so outside code gets instances only from code in this
    // package, such as this deserializer.
    Common output = new Common();

    output.setReview(review);
    output.setNavBar(navBar);

    return output;
  }
}
