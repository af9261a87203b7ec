/*
 * Builds a Provider from a JSON object, reading each scalar key with a default of "" for strings
 * and 0 for numbers when the key is absent. The actingArea array becomes a String[] by cutting up
 * its JSON text. The nested user and introduce objects go through the Gson context as PopupContent
 * and Introduce, with empty instances when absent.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class ProviderDeserializer implements JsonDeserializer<Provider> {

  @Override
  public Provider deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.getAsJsonObject();

    String className = root.get("className") == null ? "" : root.get("className").getAsString(),
            objectId = root.get("objectId") == null ? "" : root.get("objectId").getAsString(),
            career = root.get("career") == null ? "" : root.get("career").getAsString(),
            agent = root.get("agent") == null ? "" : root.get("agent").getAsString();

    float reviewGradeAverage = root.get("reviewGradeAverage") == null ? 0 : root.get("reviewGradeAverage").getAsFloat();

    int reviewCountSum = root.get("reviewCountSum") == null ? 0 : root.get("reviewCountSum").getAsInt(),
            age = root.get("age") == null ? 0 : root.get("age").getAsInt();

    String bestReview = root.get("bestReview") == null ? "" : root.get("bestReview").getAsString(),
            serviceCount = root.get("serviceCount") == null ? "" : root.get("serviceCount").getAsString();

    // Read from the agent key: JSON true, or the string "true" in any case, gives true; any other
    // string, any number or an absent key gives false.
    boolean certification = root.get("agent") != null && root.get("agent").getAsBoolean();

    // toString gives the array's compact JSON text, e.g. ["a","b"]; an absent key gives "", whose
    // length of 0 leaves the empty array.
    String areaString = root.get("actingArea") == null ? "" : root.get("actingArea").toString();
    String[] actingArea = new String[0];
    // Strips the outer brackets and splits on commas: ["a","b"] becomes the two elements "a" and
    // "b" with their quotes kept, and [] (length 2) yields one empty string.
    if (1 < areaString.length()) {
      actingArea = areaString.substring(1, areaString.length() - 1).split(",");
    }
    Provider output = new Provider();

    output.setClassName(className);
    output.setObjectId(objectId);
    output.setCareer(career);
    output.setAgent(agent);
    output.setReviewGradeAverage(reviewGradeAverage);
    output.setReviewCountSum(reviewCountSum);
    output.setAge(age);
    output.setBestReview(bestReview);
    output.setServiceCount(serviceCount);
    output.setAgentVerified(certification);
    output.setActingArea(actingArea);

    // An empty PopupContent or Introduce stands in for an absent block, so a missing key does not
    // leave these fields null.
    if (root.get("user") != null) {
      output.setUser(context.deserialize(root.get("user"), PopupContent.class));
    } else {
      output.setUser(new PopupContent());
    }
    if (root.get("introduce") != null) {
      output.setIntroduce(context.deserialize(root.get("introduce"), Introduce.class));
    } else {
      output.setIntroduce(new Introduce());
    }

    return output;
  }
}
