/*
 * Stand-in for the MXP hybrid framework's settings (not served): the settings the app reads.
 */
package com.solvador.command;

public class MxpBaseProperties {

    /** Wake the screen when a local notification is shown. */
    public static boolean forceWakeScreenOnLocalNotification = false;
}
