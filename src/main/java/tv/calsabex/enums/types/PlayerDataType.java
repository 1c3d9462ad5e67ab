/*
 * Enumerates the three player data kinds: VOD, TV and RADIO.
 */
package tv.calsabex.enums.types;

public enum PlayerDataType {
    VOD,
    TV,
    RADIO
}
