/*
 * Builds a ConnectionInfo from a JSON object. It copies marketUri and marketUrl as strings, each
 * "" when its key is absent, and passes the nested directUpdate object back to the Gson context to
 * be read as a DirectUpdate.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class AppUpdateDeserializer implements JsonDeserializer<ConnectionInfo> {

  @Override
  public ConnectionInfo deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    // Only a missing key makes get return null; a key present with a JSON null value gives a
    // JsonNull, and getAsString on that throws.
    JsonObject root = jnode.getAsJsonObject();
    String marketUri = root.get("marketUri") == null ? "" : root.get("marketUri").getAsString(),
            marketUrl = root.get("marketUrl") == null ? "" : root.get("marketUrl").getAsString();

    ConnectionInfo output = new ConnectionInfo();

    output.setMarketUri(marketUri);
    output.setMarketUrl(marketUrl);

    // The directUpdate field is never null. A missing directUpdate gives an empty DirectUpdate with
    // "" fields.
    if (root.get("directUpdate") != null) {
      output.setDirectUpdate(context.deserialize(root.get("directUpdate"), DirectUpdate.class));
    } else {
      output.setDirectUpdate(new DirectUpdate());
    }

    return output;
  }

}
