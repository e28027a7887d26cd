/*
 * Declares an ad init status type that carries no fields.
 */
package com.lorritia.nativeAdPlayer.types;

public class AdPlayerInitStatus {

}
