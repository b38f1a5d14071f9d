package com.selrorio;

/**
 * Checks for the game's expansion data and downloads it when it is missing, reporting to the
 * activity that created it.
 */
public abstract class ExpansionDownloadClient {

    protected SelrorioActivity mMainActivity;
    protected boolean mDownloadComplete = false;

    public ExpansionDownloadClient(SelrorioActivity activity) {
        mMainActivity = activity;
    }

    public abstract void startDownload();

    /** Returns whether the data is already there. */
    public abstract boolean startIfRequired();

    public void onResume() {
    }

    public void onStop() {
    }
}
