/*
 * Holds only the anti-addiction dialog's link listener, and the private constructor keeps the
 * outer class from being created. The nested class sends each tagged link to one of two hooks,
 * chosen by the link's path.
 */
package com.elravo.aas.wigdet;

/**
 * The anti-addiction dialog's view of the tagged-text parser: its texts are parsed and shown by
 * com.elravo.core.ntstr.NtSdkTagParser, and its links report to this listener.
 */
public final class NtSdkTagParser {

    private NtSdkTagParser() {
    }

    /**
     * A link tagged with path "ff_rules" is the anti-addiction rule and reports its target to
     * onFFRulesClicked. Any other link is the real-name page: onUrsRealnameClicked hears it, then it
     * opens as a plain link does.
     */
    public static class OnSpanClickListener extends com.elravo.core.ntstr.NtSdkTagParser.OnSpanClickListener {

        @Override
        public boolean onOpenLinkClicked(String target, int openType, String path) {
            // Calling equals on the literal means a null path goes to the real-name branch instead
            // of throwing.
            if ("ff_rules".equals(path)) {
                onFFRulesClicked(target);
                // Only this branch returns true; the real-name branch returns false after its hook
                // has run.
                return true;
            }
            onUrsRealnameClicked(target);
            return false;
        }

        /**
         * Empty by default; a subclass overrides it to act on the rules target.
         */
        protected void onFFRulesClicked(String ff) {
        }

        protected void onUrsRealnameClicked(String url) {
        }
    }
}
