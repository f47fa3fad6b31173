/*
 * Implemented by code that registers through ModulesManager.addModuleCallback; called directly on
 * the thread that reports the module's result.
 */
package com.elravo.sdk.modules.api;

/** Gets what a module reports for one of its functions. */
public interface ModulesCallback {
    void extendFuncCallback(String moduleName, String funcName, String json);
}
