package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads review and navBar. Either one becomes "" when E returns null for its key.
 */
class CommonDeserializer implements JsonDeserializer<Common> {

  @Override
  public Common deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.h();

    // A missing key gives "", so Common never holds null from this path.
    String review =  root.E("review") == null ? "" : root.E("review").l(),
            navBar = root.E("navBar") == null ? "" : root.E("navBar").l();

    Common output = new Common();

    output.setReview(review);
    output.setNavBar(navBar);

    return output;
  }
}
