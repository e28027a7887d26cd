// Stand-in for react-native-navigation's NavigationApplication (not served as a Java library):
// the application class of a react-native-navigation app, an Application that is a ReactApplication.
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactApplication;

public abstract class NavigationApplication extends Application implements ReactApplication {
}
