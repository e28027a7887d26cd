/*
 * Empty options object passed to NativeOrientation.initOrientation.
 */
package com.lorritia.orientation;

public class InitOrientationOptions {}
