package tv.galderel.vod.data.enums;

public class Menu {
    /**
     * Same simple name as tv.galderel.vod.data.enums.Icon, but this one also has IC_MY_LIBRARY.
     */
    public enum Icon {
        IC_BACK,
        IC_MENU,
        IC_CLOSE,
        IC_MY_LIBRARY
    }
}
