package tv.galderel.vod.data.models.api;

/**
 * Answer to a download status report. Its Continue and Reason fields are the ones SessionInfo
 * declares.
 */
public class SetDLResponse extends SessionInfo {
}
