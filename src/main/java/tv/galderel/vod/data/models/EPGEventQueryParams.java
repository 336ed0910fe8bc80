package tv.galderel.vod.data.models;

/**
 * Query values of getCollectionAssets; a null one is left out of the request.
 */
public class EPGEventQueryParams {
    public Boolean events;
    public String eventStartDate;
    public String eventEndDate;
    public Integer eventTake;
}
