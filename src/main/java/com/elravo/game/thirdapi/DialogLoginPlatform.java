/*
 * Login base that also holds a ContentManager. The setter returns this, so the dialog can be
 * chained onto the constructor call.
 */
package com.elravo.game.thirdapi;

import com.elravo.game.flows.FlowScene;
import com.elravo.game.ui.scene.ContentManager;

public abstract class DialogLoginPlatform extends BaseLoginPlatform {

    protected ContentManager dialog;

    public DialogLoginPlatform(FlowScene flow) {
        super(flow);
    }

    public DialogLoginPlatform setDialog(ContentManager dialog) {
        this.dialog = dialog;
        return this;
    }
}
