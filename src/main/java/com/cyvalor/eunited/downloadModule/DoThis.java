/*
 * Callback pair for a task's outcome: ifOK gets the result and ifNotOK gets the exception.
 */
package com.cyvalor.eunited.downloadModule;

public interface DoThis<T> {
    void ifOK(T t);
    void ifNotOK(Exception e);
}
