// Stands in for the IMA SDK's AdError (com.google.ads.interactivemedia.v3.api): a failure with its VAST
// error code.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
  /** VAST error codes the stand-in gives. */
  static final int XML_PARSING_ERROR = 100;
  static final int VAST_URI_UNAVAILABLE = 301;
  static final int NO_ADS = 303;
  static final int MEDIA_FILE_ERROR = 405;

  private final int errorCodeNumber;

  AdError(int errorCodeNumber, String message, Throwable cause) {
    super(message, cause);
    this.errorCodeNumber = errorCodeNumber;
  }

  public int getErrorCodeNumber() {
    return errorCodeNumber;
  }
}
