/*
 * Reads installationId from the result object nested in the response into an Installation, using
 * "" when that key is absent inside result.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class InstallationResultDeserializer implements JsonDeserializer<Installation> {

  @Override
  public Installation deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    // A response with no result key makes get return null, so getAsJsonObject throws a
    // NullPointerException.
    JsonObject root = jnode.getAsJsonObject().get("result").getAsJsonObject();

    String installationId = root.get("installationId") == null ? "" : root.get("installationId").getAsString();

    Installation output = new Installation();
    output.setInstallationId(installationId);

    return output;
  }
}
