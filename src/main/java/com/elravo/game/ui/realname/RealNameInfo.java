/*
 * Extends a scene result with the real-name form data that the verify and update pages hand
 * between scenes: region, name, ID number, ID type and region-row visibility.
 */
package com.elravo.game.ui.realname;

import com.elravo.game.flows.FlowScene;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.ui.login.CountryCode;

public final class RealNameInfo extends SceneResult {
    public CountryCode zone;
    public String name;
    public String idNumber;
    public boolean showRegion;
    public String idType;

    public RealNameInfo(FlowScene flowScene, int errorCode, String message) {
        super(flowScene, errorCode, message);
    }
}
