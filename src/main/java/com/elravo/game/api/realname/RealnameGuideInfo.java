/*
 * Plain holder for the realname guide fields; countryCodes keeps the raw JSON array text.
 */
package com.elravo.game.api.realname;

public final class RealnameGuideInfo {
    public String countryCodes;
    public String countryCodesHash;
    public String guideText;
    public String ownershipConfirm;
    public String rulesDetail;
}
