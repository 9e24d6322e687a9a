/*
 * Outcomes of a ServerTask request; REPEAT asks the loop for another pass.
 */
package ru.raltavel.angam;

public enum ServerTaskResult { SUCCESS, REPEAT, CANCEL, CONNECTION_ERROR, SERVER_ERROR };
