/*
 * Builds a TabInfo from a JSON object by reading eight string keys, reservation through tier, each
 * "" when absent. Seven go through setters, and tier, a public field, is assigned directly.
 * ConfigDeserializer requests a TabInfo from the Gson context for each block's tab object.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class TabDeserializer implements JsonDeserializer<TabInfo> {

  @Override
  public TabInfo deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.getAsJsonObject();

    // A JSON number or boolean here is kept as its text by getAsString, e.g. 3 becomes "3".
    String reservation =  root.get("reservation") == null ? "" : root.get("reservation").getAsString(),
            schedule =  root.get("schedule") == null ? "" : root.get("schedule").getAsString(),
            messenger =  root.get("messenger") == null ? "" : root.get("messenger").getAsString(),
            invitation =  root.get("invitation") == null ? "" : root.get("invitation").getAsString(),
            bonus =  root.get("bonus") == null ? "" : root.get("bonus").getAsString(),
            income =  root.get("income") == null ? "" : root.get("income").getAsString(),
            more =  root.get("more") == null ? "" : root.get("more").getAsString(),
            tier =  root.get("tier") == null ? "" : root.get("tier").getAsString();

    TabInfo output = new TabInfo();

    output.setReservation(reservation);
    output.setSchedule(schedule);
    output.setMessenger(messenger);
    output.setInvitation(invitation);
    output.setBonus(bonus);
    output.setIncome(income);
    output.setMore(more);
    output.tier = tier;

    return output;
  }
}
