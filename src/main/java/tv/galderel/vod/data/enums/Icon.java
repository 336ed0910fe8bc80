/*
 * Enum of three icon identifiers; declaration order fixes each constant's ordinal.
 */
package tv.galderel.vod.data.enums;

public enum Icon {
    IC_BACK,
    IC_MENU,
    IC_CLOSE
}
