/*
 * Interface with no methods, so implementing it adds no obligations.
 */
package tv.calsabex.interfaces;

public interface OnVodSetGenres {
}
