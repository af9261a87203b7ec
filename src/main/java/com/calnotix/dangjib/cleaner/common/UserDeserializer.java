/*
 * Builds a ServerResponse from a user JSON object, copying five keys into differently named
 * fields: className to state, objectId to errorCode, userFullName to title, phone to message and
 * username to imageUrl, each "" when absent. The popup comes from the first of four provider-link
 * keys that is present, checked in a fixed order, read as a PopupContent.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class UserDeserializer implements JsonDeserializer<ServerResponse> {

  @Override
  public ServerResponse deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.getAsJsonObject();
    String state = root.get("className") == null ? "" : root.get("className").getAsString(),
            errorCode = root.get("objectId") == null ? "" : root.get("objectId").getAsString(),
            title = root.get("userFullName") == null ? "" : root.get("userFullName").getAsString(),
            message = root.get("phone") == null ? "" : root.get("phone").getAsString(),
            imageUrl = root.get("username") == null ? "" : root.get("username").getAsString();

    ServerResponse output = new ServerResponse();

    output.setState(state);
    output.setErrorCode(errorCode);
    output.setTitle(title);
    output.setMessage(message);
    output.setImageUrl(imageUrl);

    // Order decides which key wins: if both houseCleanCleaner and whiteAppliance are present, only
    // houseCleanCleaner is read; if none is present, an empty PopupContent is used.
    if (root.get("houseCleanCleaner") != null) {
      output.setPopup(context.deserialize(root.get("houseCleanCleaner"), PopupContent.class));
    } else if (root.get("moveCleanProvider") != null) {
      output.setPopup(context.deserialize(root.get("moveCleanProvider"), PopupContent.class));
    } else if (root.get("dayBaseProvider") != null) {
      output.setPopup(context.deserialize(root.get("dayBaseProvider"), PopupContent.class));
    } else if (root.get("whiteAppliance") != null) {
      output.setPopup(context.deserialize(root.get("whiteAppliance"), PopupContent.class));
    } else {
      output.setPopup(new PopupContent());
    }

    return output;
  }

}
