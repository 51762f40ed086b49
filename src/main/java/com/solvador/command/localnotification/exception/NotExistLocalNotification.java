package com.solvador.command.localnotification.exception;

/**
 * Thrown when no local notification is stored under the id asked for.
 */
public class NotExistLocalNotification extends Exception {

    public NotExistLocalNotification(String message) {
        super(message);
    }
}
