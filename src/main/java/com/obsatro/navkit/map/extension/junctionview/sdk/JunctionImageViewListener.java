package com.obsatro.navkit.map.extension.junctionview.sdk;

/**
 * Listener for changes of the images shown by a {@link JunctionImageView}.
 */
public interface JunctionImageViewListener {
    /**
     * Called when the junction view images change.
     *
     * @param imageAvailable true when an image is shown, false when none is.
     */
    void onJunctionImageViewChanged(boolean imageAvailable);
}
