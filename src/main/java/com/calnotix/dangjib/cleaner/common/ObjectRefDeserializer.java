/*
 * Turns a JSON object into a PopupContent by copying className into the title and objectId into
 * the body, each "" when absent. ProviderDeserializer and UserDeserializer request PopupContent
 * through the Gson context for nested objects such as user.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class ObjectRefDeserializer implements JsonDeserializer<PopupContent> {
  @Override
  public PopupContent deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.getAsJsonObject();

    String popupTitle = root.get("className") == null ? "" : root.get("className").getAsString(),
            popupBody = root.get("objectId") == null ? "" : root.get("objectId").getAsString();

    PopupContent output = new PopupContent();

    output.setTitle(popupTitle);
    output.setBody(popupBody);

    return output;
  }
}
