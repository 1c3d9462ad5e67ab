/*
 * Enumerates the two language choices, EN and PL.
 */
package tv.calsabex.enums;

public enum Lang {
    EN,
    PL
}
