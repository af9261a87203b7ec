package com.calnotix.dangjib.cleaner.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Builds a Provider. Missing strings become "", missing numbers 0, and missing nested objects
 * empty instances.
 */
class ProviderDeserializer implements JsonDeserializer<Provider> {

  @Override
  public Provider deserialize(JsonElement jnode, Type typeOfT, JsonDeserializationContext context) {
    JsonObject root = jnode.h();

    String className = root.E("className") == null ? "" : root.E("className").l(),
            objectId = root.E("objectId") == null ? "" : root.E("objectId").l(),
            career = root.E("career") == null ? "" : root.E("career").l(),
            agent = root.E("agent") == null ? "" : root.E("agent").l();

    // A missing grade or count gives 0, which cannot be told apart from a real 0.
    float reviewGradeAverage = root.E("reviewGradeAverage") == null ? 0 : root.E("reviewGradeAverage").f();

    int reviewCountSum = root.E("reviewCountSum") == null ? 0 : root.E("reviewCountSum").f(),
            age = root.E("age") == null ? 0 : root.E("age").f();

    String bestReview = root.E("bestReview") == null ? "" : root.E("bestReview").l(),
            serviceCount = root.E("serviceCount") == null ? "" : root.E("serviceCount").l();

    boolean certification = root.E("agent") != null && root.E("agent").d();

    // Parses actingArea from its JSON text. For ["A","B"] the outer brackets are dropped and the
    // split gives "A" and "B" with their quotes kept. A missing key gives an empty array. The text
    // [] gives one empty string.
    String areaString = root.E("actingArea") == null ? "" : root.E("actingArea").toString();
    String[] actingArea = new String[0];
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

    // Nested objects go through the context, so any adapter registered for that type applies. The
    // user and introduce fields are never null.
    if (root.E("user") != null) {
      output.setUser(context.deserialize(root.E("user"), PopupContent.class));
    } else {
      output.setUser(new PopupContent());
    }
    if (root.E("introduce") != null) {
      output.setIntroduce(context.deserialize(root.E("introduce"), Introduce.class));
    } else {
      output.setIntroduce(new Introduce());
    }

    return output;
  }
}
