/*
 * Stand-in for the start-up hooks of the outside services (push registration, analytics session).
 * Those services can't be had here, so there is nothing to start.
 */
package com.ixlerel.dev397790.app740100;

public class StartupTasks {

    public static void init() {
    }
}
