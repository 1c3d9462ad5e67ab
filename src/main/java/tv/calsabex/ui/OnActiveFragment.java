package tv.calsabex.ui;

/**
 * Type of FragmentChannels.onActiveFragment; nothing calls through it.
 */
public interface OnActiveFragment {
}
