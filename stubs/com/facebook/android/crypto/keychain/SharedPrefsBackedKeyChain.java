/*
 * Stand-in for Conceal's SharedPrefsBackedKeyChain: a random 128-bit AES key, made on first use
 * and kept (Base64) in the "crypto" SharedPreferences; fresh random IVs.
 */
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain implements KeyChain {

    private static final String CIPHER_KEY = "cipher_key";
    private final SharedPreferences prefs;
    private final SecureRandom random = new SecureRandom();

    public SharedPrefsBackedKeyChain(Context context) {
        prefs = context.getSharedPreferences("crypto", Context.MODE_PRIVATE);
    }

    /** One lock for all instances: two first uses at once must not make two keys. */
    @Override
    public byte[] getCipherKey() throws KeyChainException {
        synchronized (SharedPrefsBackedKeyChain.class) {
            String stored = prefs.getString(CIPHER_KEY, null);
            if (stored != null) {
                return Base64.decode(stored, Base64.DEFAULT);
            }
            byte[] key = new byte[16];
            random.nextBytes(key);
            if (!prefs.edit().putString(CIPHER_KEY, Base64.encodeToString(key, Base64.DEFAULT)).commit()) {
                throw new KeyChainException("Could not save the cipher key");
            }
            return key;
        }
    }

    @Override
    public byte[] getNewIV() {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        return iv;
    }
}
