/*
 * Parses an init response whose payload sits under a result object. If result has an update block,
 * only that block is read, as a ConnectionInfo, and nothing else is set. Otherwise an optional
 * session block supplies the user, provider, session token, service code and applicantToken. Then
 * direct, config, hit and splashTitle are read from result in every case that has no update.
 * Nested objects go through the Gson context to their own types.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class InitResponseDeserializer implements JsonDeserializer<ResultPayload> {

  @Override
  public ResultPayload deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    // result is required: if the key is missing, get returns null and the getAsJsonObject call
    // throws a NullPointerException.
    JsonObject root = jnode.getAsJsonObject(), node = root.get("result").getAsJsonObject();

    ResultPayload output = new ResultPayload();

    if (node.get("update") != null) {
      output.setUpdate(context.deserialize(node.get("update"), ConnectionInfo.class));
    } else {
      if (node.get("session") != null) {
        // Reaches the same session object again, starting from root.
        node = root.get("result").getAsJsonObject().get("session").getAsJsonObject();

        // user and provider go to the context even when their keys are missing; Gson returns null
        // for a null element, so those fields are then left null.
        ServerResponse user = context.deserialize(node.get("user"), ServerResponse.class);
        Provider provider = context.deserialize(node.get("provider"), Provider.class);

        // applicantToken is read from result, not from session, but only when a session block
        // exists.
        String token = node.get("sessionToken") == null ? "" : node.get("sessionToken").getAsString(),
                applicantToken = root.get("result").getAsJsonObject().get("applicantToken") == null ? "" : root.get("result").getAsJsonObject().get("applicantToken").getAsString(),
                code = node.get("serviceCode") == null ? "" : node.get("serviceCode").getAsString();

        output.setApplicantToken(applicantToken);
        output.setUser(user);
        output.setProvider(provider);
        output.setToken(token);
        output.setCode(code);
      }

      String direct = root.get("result").getAsJsonObject().get("direct") == null ? "" : root.get("result").getAsJsonObject().get("direct").getAsString();

      Config config = context.deserialize(root.get("result").getAsJsonObject().get("config"), Config.class);

      String hit = root.get("result").getAsJsonObject().get("hit") == null ? "" : root.get("result").getAsJsonObject().get("hit").getAsString(),
              splashTitle = root.get("result").getAsJsonObject().get("splashTitle") == null ? "" : root.get("result").getAsJsonObject().get("splashTitle").getAsString();

      output.setDirect(direct);
      output.setConfig(config);
      output.setHit(hit);
      output.setSplashTitle(splashTitle);
    }

    return output;
  }
}
