/*
 * Stand-in for Conceal's SystemNativeCryptoLibrary: Conceal's native library cannot load here, so
 * the stand-in's crypto is the JDK's; loading it means checking that AES-GCM is there.
 */
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class SystemNativeCryptoLibrary {

    public void ensureCryptoLoaded() throws CryptoInitializationException {
        try {
            Cipher.getInstance("AES/GCM/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }
}
