package com.elravo.game.api.realname;

/**
 * Holds the verify reply: realnameType from realname_type and needAas from need_aas.
 */
public final class RealnameVerifyResult {
    public boolean needAas;
    public String realnameType;

    public RealnameVerifyResult(String realnameType, boolean needAas) {
        this.realnameType = realnameType;
        this.needAas = needAas;
    }
}
