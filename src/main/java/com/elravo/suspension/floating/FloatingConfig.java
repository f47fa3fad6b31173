/*
 * Holds the parsed floating-window configuration: switch, entrance list, alert type and code.
 */
package com.elravo.suspension.floating;

import java.util.List;

public final class FloatingConfig {
    public List<Entrance> entrances;
    public boolean enable;

    public int alertType;

    public int code;
}
