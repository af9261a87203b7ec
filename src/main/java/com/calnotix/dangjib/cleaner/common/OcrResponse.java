package com.calnotix.dangjib.cleaner.common;

import json.JsonField;
import json.JsonKey;

/**
 * OCR reply as three nested levels that mirror the JSON: result, then ocrResult, then its fields.
 */
public class OcrResponse {
  @JsonField
  @JsonKey("result")
  private OcrPayload result;

  public OcrPayload getResult() { return result; }

  /**
   * These are non-static inner classes, so each instance needs an enclosing instance of the outer
   * class.
   */
  public class OcrPayload {
    @JsonField
    @JsonKey("ocrResult")
    private OcrResult ocrResult;

    public OcrResult getOcrResult() { return ocrResult; }

    public class OcrResult {
      @JsonField
      @JsonKey("type")
      private String type;
      @JsonField
      @JsonKey("title")
      private String title;
      @JsonField
      @JsonKey("contentFirst")
      private String contentFirst;
      @JsonField
      @JsonKey("contentSecond")
      private String contentSecond;
      @JsonField
      @JsonKey("buttonText")
      private String buttonText;
      /**
       * Until filled in, the strings are null, the counters 0 and response false, which are the
       * Java field defaults.
       */
      @JsonField
      @JsonKey("recogErrCnt")
      private int recogErrCnt;
      @JsonField
      @JsonKey("serverErrCnt")
      private int serverErrCnt;
      @JsonField
      @JsonKey("response")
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
