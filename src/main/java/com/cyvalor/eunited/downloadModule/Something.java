package com.cyvalor.eunited.downloadModule;

/**
 * Work to be done in the background.
 */
public interface Something<T> {

    /**
     * Stuff done in background thread
     * @return result object
     * @throws Exception throws exception
     */
    T whichDoes() throws Exception;
}
