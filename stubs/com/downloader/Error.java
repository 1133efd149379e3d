/* Stand-in for PRDownloader's Error: a download failed (error status or broken connection; the cause is logged). */
package com.downloader;

public class Error {
}
