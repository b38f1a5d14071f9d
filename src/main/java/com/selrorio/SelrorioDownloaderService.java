/*
 * Supplies the downloader service base with the licence key and the salt it asks for.
 */
package com.selrorio;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The expansion-file download service, licensed with the application's public key.
 */
public class SelrorioDownloaderService extends DownloaderService {

    public static String KEY = "";

    private static final byte[] SALT = new byte[] {
        1, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84
    };

    @Override
    public String getPublicKey() {
        // KEY is read on every call, so the service uses whatever value it holds at the moment of
        // asking.
        return KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }
}
