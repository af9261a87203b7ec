/*
 * Reads installationId from the top level of a JSON object into an Installation, using "" when the
 * key is absent. InstallationResultDeserializer reads the same key one level down, under result.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class InstallationDeserializer implements JsonDeserializer<Installation> {

  @Override
  public Installation deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.getAsJsonObject();

    String installationId = root.get("installationId") == null ? "" : root.get("installationId").getAsString();

    Installation output = new Installation();

    output.setInstallationId(installationId);

    return output;
  }
}
