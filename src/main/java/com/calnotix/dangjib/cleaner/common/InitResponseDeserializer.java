package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads the init reply. result must be present, because nothing checks for its absence.
 */
class InitResponseDeserializer implements JsonDeserializer<ResultPayload> {

  @Override
  public ResultPayload deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.h(), node = root.E("result").h();

    ResultPayload output = new ResultPayload();

    // When update is present, only the update info is filled in and every other key in result is
    // ignored.
    if (node.E("update") != null) {
      output.setUser(context.deserialize(node.E("update"), ConnectionInfo.class));
    } else {
      // The session block is optional. applicantToken is read from result, alongside session
      // rather than inside it.
      if (node.E("session") != null) {
        node = root.E("result").h().E("session").h();

        ServerResponse device = context.deserialize(node.E("user"), ServerResponse.class);
        Provider settings = context.deserialize(node.E("provider"), Provider.class);

        String token = node.E("sessionToken") == null ? "" : node.E("sessionToken").l(),
                title = root.E("result").h().E("applicantToken") == null ? "" : root.E("result").h().E("applicantToken").l(),
                code = node.E("serviceCode") == null ? "" : node.E("serviceCode").l();

        output.setTitle(title);
        output.setDevice(device);
        output.setSettings(settings);
        output.setToken(token);
        output.setCode(code);
      }

      // direct, hit and splashTitle each become "" when missing.
      String message = root.E("result").h().E("direct") == null ? "" : root.E("result").h().E("direct").l();

      Config location = context.deserialize(root.E("result").h().E("config"), Config.class);

      String imageUrl = root.E("result").h().E("hit") == null ? "" : root.E("result").h().E("hit").l(),
              status = root.E("result").h().E("splashTitle") == null ? "" : root.E("result").h().E("splashTitle").l();

      output.setMessage(message);
      output.setLocation(location);
      output.setImageUrl(imageUrl);
      output.setStatus(status);
    }

    return output;
  }
}
