package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * The setters are named differently from the wire keys. In order, className, objectId,
 * userFullName, phone and username fill state, errorCode, title, message and imageUrl.
 */
class UserDeserializer implements JsonDeserializer<ServerResponse> {

  @Override
  public ServerResponse deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.h();
    String state = root.E("className") == null ? "" : root.E("className").l(),
            errorCode = root.E("objectId") == null ? "" : root.E("objectId").l(),
            title = root.E("userFullName") == null ? "" : root.E("userFullName").l(),
            message = root.E("phone") == null ? "" : root.E("phone").l(),
            imageUrl = root.E("username") == null ? "" : root.E("username").l();

    ServerResponse output = new ServerResponse();

    output.setState(state);
    output.setErrorCode(errorCode);
    output.setTitle(title);
    output.setMessage(message);
    output.setImageUrl(imageUrl);

    // Only the first key present is used, in this fixed order, even if several are present. If
    // none is present, an empty PopupContent is set.
    if (root.E("houseCleanCleaner") != null) {
      output.setPopup(context.deserialize(root.E("houseCleanCleaner"), PopupContent.class));
    } else if (root.E("moveCleanProvider") != null) {
      output.setPopup(context.deserialize(root.E("moveCleanProvider"), PopupContent.class));
    } else if (root.E("dayBaseProvider") != null) {
      output.setPopup(context.deserialize(root.E("dayBaseProvider"), PopupContent.class));
    } else if (root.E("whiteAppliance") != null) {
      output.setPopup(context.deserialize(root.E("whiteAppliance"), PopupContent.class));
    } else {
      output.setPopup(new PopupContent());
    }

    return output;
  }

}
