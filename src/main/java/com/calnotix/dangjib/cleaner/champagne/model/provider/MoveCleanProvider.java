/*
 * Maps Parse class "MoveCleanProvider" to ProviderInfo, adding no members.
 */
package com.calnotix.dangjib.cleaner.champagne.model.provider;

import com.parse.ParseClassName;

@ParseClassName("MoveCleanProvider")
public class MoveCleanProvider extends ProviderInfo {
}
