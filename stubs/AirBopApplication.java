/*
 * Stand-in for the push-notification service's Application base class (AirBop SDK). The real SDK
 * registers the device with its push server; that server can't be had here, so this base does
 * nothing beyond android.app.Application.
 */
package com.ixlerel.dev397790.app740100;

import android.app.Application;

public class AirBopApplication extends Application {
}
