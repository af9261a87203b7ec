/*
 * Maps the Parse class "Service" onto a ParseObject subclass holding two key-name constants.
 */
package com.calnotix.dangjib.cleaner.champagne.model.provider;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Service")
public class ProviderService extends ParseObject {
    private final String nameKey = "name";
    private final String smsIntroduceKey = "smsIntroduce";
}
