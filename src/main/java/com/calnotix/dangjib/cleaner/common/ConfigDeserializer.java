/*
 * Builds a Config from a JSON object keyed by the block names HC, MC, MO and WA, plus an optional
 * common block. Each block that is present contributes its tab object, read through the Gson
 * context as a TabInfo, or an empty TabInfo when tab is missing. Only HC also supplies review and
 * reservationDetail. An absent block leaves its tab null, while common is set in every case, to an
 * empty Common when missing.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class ConfigDeserializer implements JsonDeserializer<Config> {

  @Override
  public Config deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    // node is reused for each block in turn and holds only the block being read.
    JsonObject root = jnode.getAsJsonObject(), node;

    Config output = new Config();

    if (root.get("HC") != null) {
      node = root.get("HC").getAsJsonObject();

      if (node.get("tab") != null) {
        output.setHcTab(context.deserialize(node.get("tab"), TabInfo.class));
      } else {
        output.setHcTab(new TabInfo());
      }

      // These come only from HC; without an HC block review and reservationDetail stay null rather
      // than "".
      String review = node.get("review") == null ? "" : node.get("review").getAsString(),
              reservationDetail = node.get("reservationDetail") == null ? "" : node.get("reservationDetail").getAsString();

      output.setReview(review);
      output.setReservationDetail(reservationDetail);
    }

    // MC, MO and WA read only their tab, so any review or reservationDetail inside them is
    // ignored.
    if (root.get("MC") != null) {
      node = root.get("MC").getAsJsonObject();

      if (node.get("tab") != null) {
        output.setMcTab(context.deserialize(node.get("tab"), TabInfo.class));
      } else {
        output.setMcTab(new TabInfo());
      }
    }

    if (root.get("MO") != null) {
      node = root.get("MO").getAsJsonObject();

      if (node.get("tab") != null) {
        output.setMoTab(context.deserialize(node.get("tab"), TabInfo.class));
      } else {
        output.setMoTab(new TabInfo());
      }
    }

    if (root.get("WA") != null) {
      node = root.get("WA").getAsJsonObject();

      if (node.get("tab") != null) {
        output.setWaTab(context.deserialize(node.get("tab"), TabInfo.class));
      } else {
        output.setWaTab(new TabInfo());
      }
    }

    if (root.get("common") != null) {
      output.setCommon(context.deserialize(root.get("common"), Common.class));
    } else {
      output.setCommon(new Common());
    }

    return output;
  }
}
