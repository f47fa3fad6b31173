/* The page side of the SDK's web view bridge, run in each whitelisted page.
   NoahCHJSBridge.call(method, arg1, arg2) hands a message to the SDK through prompt, leaving out
   missing arguments; the SDK's answers are kept on NoahCHJSBridge for the page to read. */
(function () {
    if (window.NoahCHJSBridge) {
        return;
    }
    function NoahCHJSBridge() {
    }
    NoahCHJSBridge.call = function (method, arg1, arg2) {
        var message = {method: method};
        if (arg1 != null) {
            message.arg1 = arg1;
        }
        if (arg2 != null) {
            message.arg2 = arg2;
        }
        return prompt(JSON.stringify(message));
    };
    NoahCHJSBridge.Common = {
        sdkToken: null,
        setSdkToken: function (token) {
            NoahCHJSBridge.Common.sdkToken = token;
        }
    };
    NoahCHJSBridge.prototype.setCopyStatus = function (success) {
        NoahCHJSBridge.copyStatus = success;
    };
    NoahCHJSBridge.prototype.setSavedStatus = function (success, path) {
        NoahCHJSBridge.savedStatus = {success: success, path: path};
    };
    window.NoahCHJSBridge = NoahCHJSBridge;
})();
