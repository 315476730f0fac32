/*
 * Stand-in for the installer's ListenerUnknownException: a listener of a kind the installer does not
 * take.
 */
package com.zerog.ia.installer.exceptions;

public class ListenerUnknownException extends Exception {
    public ListenerUnknownException(String message) {
        super(message);
    }
}
