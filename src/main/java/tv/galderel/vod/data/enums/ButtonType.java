/*
 * Declares a public class that has no fields, constructors or methods.
 */
package tv.galderel.vod.data.enums;

public class ButtonType {
}
