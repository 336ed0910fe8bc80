/*
 * Pairs a Country with a Partner in one value.
 */
package tv.galderel.vod.data.models.tenant;

public class UserTenantConfig {
    public Country country;
    public Partner partner;

    public UserTenantConfig(Country country, Partner partner) {
        this.country = country;
        this.partner = partner;
    }
}
