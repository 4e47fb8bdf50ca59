/*
 * Implementers receive one result of type T through handle.
 */
package hu.welvirel.onlineradioapplication.util;

public interface Callback<T> {
    void handle(T result);
}
