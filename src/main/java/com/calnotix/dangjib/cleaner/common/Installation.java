/*
 * Holds a single installationId string, null until one of the installation deserializers sets it.
 */
package com.calnotix.dangjib.cleaner.common;

class Installation {
  private String installationId;

  String getInstallationId() { return installationId; }

  void setInstallationId(String installationId) { this.installationId = installationId; }

}
