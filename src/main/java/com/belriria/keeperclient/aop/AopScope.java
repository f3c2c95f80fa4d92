package com.belriria.keeperclient.aop;

/**
 * Pointcut pieces shared by the aspects. The build weaves the app's classes after javac (see the
 * weave-aop step in pom.xml); the classes below call their advice by hand instead (they build the
 * join points themselves and call aspectOf()), so the weaver must leave them alone or every check
 * would run twice, and a second SingleClick check on the same tap drops every click.
 */
final class AopScope {

    /** The app's own code, minus the hand-woven classes. */
    static final String WOVEN = "within(com.belriria.keeperclient..*)"
            + " && !within(com.belriria.keeperclient.aop..*)"
            + " && !within(com.belriria.keeperclient.ui.activity.CareRelativeFriendActivity)"
            + " && !within(com.belriria.keeperclient.ui.activity.ConfigWifiNetActivity)"
            + " && !within(com.belriria.keeperclient.ui.activity.ConfigWifiNetActivity$AjcClosure1)"
            + " && !within(com.belriria.keeperclient.ui.activity.ConfigWifiNetActivity$AjcClosure3)"
            + " && !within(com.belriria.keeperclient.ui.activity.BodyHeartRateActivity)"
            + " && !within(com.belriria.keeperclient.ui.fragment.CareInstantFragment)";

    /**
     * Never instantiated; only WOVEN is used. A new class that calls advice by hand must be added
     * to WOVEN, along with its closure classes, or its checks run twice.
     */
    private AopScope() {
    }
}
