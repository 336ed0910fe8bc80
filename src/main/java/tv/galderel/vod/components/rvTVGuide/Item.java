/*
 * Describes a positioned span through its start, end and size values.
 */
package tv.galderel.vod.components.rvTVGuide;

public interface Item {

    int getEnd();

    int getSize();

    int getStart();
}
