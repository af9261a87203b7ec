package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads the optional HC, MC, MO and WA sections plus common.
 */
class ConfigDeserializer implements JsonDeserializer<Config> {

  @Override
  public Config deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.h(), node;

    Config output = new Config();

    // If a section is absent, its tab stays null. If the section is present without tab, it gets
    // an empty TabInfo.
    if (root.E("HC") != null) {
      node = root.E("HC").h();

      if (node.E("tab") != null) {
        output.setHcTab(context.deserialize(node.E("tab"), TabInfo.class));
      } else {
        output.setHcTab(new TabInfo());
      }

      // review and reservationDetail come only from HC, so they stay null when HC is absent.
      String review = node.E("review") == null ? "" : node.E("review").l(),
              reservationDetail = node.E("reservationDetail") == null ? "" : node.E("reservationDetail").l();

      output.setReview(review);
      output.setReservationDetail(reservationDetail);
    }

    if (root.E("MC") != null) {
      node = root.E("MC").h();

      if (node.E("tab") != null) {
        output.setMcTab(context.deserialize(node.E("tab"), TabInfo.class));
      } else {
        output.setMcTab(new TabInfo());
      }
    }

    if (root.E("MO") != null) {
      node = root.E("MO").h();

      if (node.E("tab") != null) {
        output.setMoTab(context.deserialize(node.E("tab"), TabInfo.class));
      } else {
        output.setMoTab(new TabInfo());
      }
    }

    if (root.E("WA") != null) {
      node = root.E("WA").h();

      if (node.E("tab") != null) {
        output.setWaTab(context.deserialize(node.E("tab"), TabInfo.class));
      } else {
        output.setWaTab(new TabInfo());
      }
    }

    // Unlike the tabs, common is always set, using an empty Common when the key is missing.
    if (root.E("common") != null) {
      output.setCommon(context.deserialize(root.E("common"), Common.class));
    } else {
      output.setCommon(new Common());
    }

    return output;
  }
}
