/*
 * Stand-in for the expansion-file downloader library: bytes downloaded so far, of the total.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
}
