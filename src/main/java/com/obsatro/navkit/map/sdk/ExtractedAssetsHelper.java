package com.obsatro.navkit.map.sdk;

import android.content.Context;

import java.io.File;

/**
 * Prepares the folder, under the application's files, where assets are extracted for the map.
 */
final class ExtractedAssetsHelper {
    private static final String EXTRACTED_ASSETS_FOLDER = "extracted-assets";

    private final Context mContext;

    public ExtractedAssetsHelper(final Context context) {
        mContext = context;
    }

    /**
     * Makes the folder if it is missing.
     *
     * @return The path of the folder.
     */
    public String prepareAssetExtractionPath() {
        final File folder = new File(mContext.getFilesDir(), EXTRACTED_ASSETS_FOLDER);
        folder.mkdirs();
        return folder.getPath();
    }
}
