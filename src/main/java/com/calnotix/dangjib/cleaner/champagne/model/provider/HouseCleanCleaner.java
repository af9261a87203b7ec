/*
 * Maps Parse class "HouseCleanCleaner" to ProviderInfo, adding no members.
 */
package com.calnotix.dangjib.cleaner.champagne.model.provider;

import com.parse.ParseClassName;

@ParseClassName("HouseCleanCleaner")
public class HouseCleanCleaner extends ProviderInfo {
}
