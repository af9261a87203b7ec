package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Builds a TabInfo from eight string keys. Any key that is missing becomes "".
 */
class TabDeserializer implements JsonDeserializer<TabInfo> {

  @Override
  public TabInfo deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.h();

    // If every key is missing, the result matches a fresh TabInfo, where all fields start as "".
    String reservation =  root.E("reservation") == null ? "" : root.E("reservation").l(),
            schedule =  root.E("schedule") == null ? "" : root.E("schedule").l(),
            messenger =  root.E("messenger") == null ? "" : root.E("messenger").l(),
            invitation =  root.E("invitation") == null ? "" : root.E("invitation").l(),
            bonus =  root.E("bonus") == null ? "" : root.E("bonus").l(),
            income =  root.E("income") == null ? "" : root.E("income").l(),
            more =  root.E("more") == null ? "" : root.E("more").l(),
            tier =  root.E("tier") == null ? "" : root.E("tier").l();

    TabInfo output = new TabInfo();

    output.setReservation(reservation);
    output.setSchedule(schedule);
    output.setMessenger(messenger);
    output.setInvitation(invitation);
    output.setBonus(bonus);
    output.setIncome(income);
    output.setMore(more);
    // tier has no setter, so it is written straight to the public field.
    output.tier = tier;

    return output;
  }
}
