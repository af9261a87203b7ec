/*
 * Mirrors an OCR response for Gson's field binding. result holds an OcrPayload, which holds an
 * OcrResult with display texts, two error counters and a response flag. Every field has @Expose
 * and @SerializedName, so it stays mapped under a Gson built with
 * excludeFieldsWithoutExposeAnnotation, and its JSON name does not depend on the Java field name.
 * The classes have only getters, so values come from parsing.
 */
package com.calnotix.dangjib.cleaner.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OcrResponse {
  @Expose
  @SerializedName("result")
  private OcrPayload result;

  public OcrPayload getResult() { return result; }

  public class OcrPayload {
    @Expose
    @SerializedName("ocrResult")
    private OcrResult ocrResult;

    public OcrResult getOcrResult() { return ocrResult; }

    public class OcrResult {
      @Expose
      @SerializedName("type")
      private String type;
      @Expose
      @SerializedName("title")
      private String title;
      @Expose
      @SerializedName("contentFirst")
      private String contentFirst;
      @Expose
      @SerializedName("contentSecond")
      private String contentSecond;
      @Expose
      @SerializedName("buttonText")
      private String buttonText;
      /**
       * A missing counter reads as 0 and a missing response as false, the Java defaults for int
       * and boolean; a missing string stays null.
       */
      @Expose
      @SerializedName("recogErrCnt")
      private int recogErrCnt;
      @Expose
      @SerializedName("serverErrCnt")
      private int serverErrCnt;
      @Expose
      @SerializedName("response")
      private boolean response;

      public String getButtonText() { return buttonText; }

      public String getContentFirst() { return contentFirst; }

      public String getContentSecond() { return contentSecond; }

      public int getRecogErrCnt() { return recogErrCnt; }

      public int getServerErrCnt() { return serverErrCnt; }

      public String getTitle() { return title; }

      public String getType() { return type; }

      public boolean isResponse() { return response; }
    }
  }
}
