/*
 * Declares a public class with no fields or methods.
 */
package com.cyvalor.eunited.utils;

public class DownloadLogGenerate {

}
