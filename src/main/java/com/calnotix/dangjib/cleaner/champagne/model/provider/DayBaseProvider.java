/*
 * Maps Parse class "DayBaseProvider" to ProviderInfo, adding no members.
 */
package com.calnotix.dangjib.cleaner.champagne.model.provider;

import com.parse.ParseClassName;

@ParseClassName("DayBaseProvider")
public class DayBaseProvider extends ProviderInfo {
}
