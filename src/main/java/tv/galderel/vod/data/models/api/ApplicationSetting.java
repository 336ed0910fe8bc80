package tv.galderel.vod.data.models.api;

/**
 * An application setting is a key/value pair like a ResourceString; value may hold JSON.
 */
public class ApplicationSetting extends ResourceString {
}
