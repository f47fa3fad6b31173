/*
 * Groups the int constants for minor status, kept in source only.
 */
package com.elravo.game.flows.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MinorStatus {
    int NEED_BIRTH_DAY = 0;//需要提交生日
    int GREEN_GAME = 101;
    int PERMIT = 102;
}
