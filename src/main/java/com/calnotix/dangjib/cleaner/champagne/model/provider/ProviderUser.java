/*
 * Maps Parse's built-in "_User" class to this subclass, adding no members.
 */
package com.calnotix.dangjib.cleaner.champagne.model.provider;

import com.parse.ParseClassName;
import com.parse.ParseUser;

@ParseClassName(value = "_User")
public class ProviderUser extends ParseUser {
}
