// Stand-in for the pull direction of com.omadahealth.github.swipyrefreshlayout, written from its callers.
package com.omadahealth.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM
}
