/*
 * Enumerates the two playback locations, LOCAL and REMOTE.
 */
package tv.calsabex.enums;

public enum PlaybackLocation {
    LOCAL,
    REMOTE
}
