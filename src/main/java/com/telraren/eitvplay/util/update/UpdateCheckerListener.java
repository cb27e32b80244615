package com.telraren.eitvplay.util.update;

/**
 * Told by CheckUpdateTask whether a newer build is being downloaded or there is none.
 */
public interface UpdateCheckerListener {

    /**
     * Also called when the download fails after onDownloadStarted.
     */
    void whenNoAvailableUpdate();

    /**
     * Called before the download begins.
     */
    void onDownloadStarted();
}
