package tv.galderel.vod.data.models.tenant;

import tv.galderel.vod.data.models.api.ResourceString;

/**
 * A resource string of a tenant language set: the same key/value pair as ResourceString.
 */
public class TenantResourceString extends ResourceString {
}
