/*
 * Maps Parse class "TimeBaseProvider" to ProviderInfo, adding no members.
 */
package com.calnotix.dangjib.cleaner.champagne.model.provider;

import com.parse.ParseClassName;

@ParseClassName("TimeBaseProvider")
public class TimeBaseProvider extends ProviderInfo {
}
