/*
 * Routes a module's result to one registered callback, keyed by module and function name. The
 * process-wide instance holds a map guarded by its own monitor. The callback is called directly on
 * the caller's thread, and the return value tells the caller whether anyone received it.
 */
package com.elravo.sdk.modules.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The module bus: a caller registers for a module's function, and what the module reports for it
 * goes to that callback.
 */
public class ModulesManager {
    private static final ModulesManager inst = new ModulesManager();
    /**
     * Keyed as module + "/" + function; ("pay", "buy") is stored under "pay/buy".
     */
    private final Map<String, ModulesCallback> callbacks = new HashMap<String, ModulesCallback>();

    public static ModulesManager getInst() {
        return inst;
    }

    /** Registers cb for module/func, replacing an earlier one. */
    public synchronized void addModuleCallback(String moduleName, String funcName, ModulesCallback cb) {
        // A later registration for the same pair replaces the earlier one; registering null makes
        // reports for that pair return false.
        callbacks.put(moduleName + "/" + funcName, cb);
    }

    /** A module's report; false when nobody registered for it. */
    public boolean extendFuncCallback(String moduleName, String funcName, String json) {
        ModulesCallback cb;
        // Only the lookup holds the lock. The callback runs outside it, so it may register other
        // callbacks, and a slow callback does not block other callers.
        synchronized (this) {
            cb = callbacks.get(moduleName + "/" + funcName);
        }
        if (cb == null) {
            return false;
        }
        cb.extendFuncCallback(moduleName, funcName, json);
        return true;
    }
}
