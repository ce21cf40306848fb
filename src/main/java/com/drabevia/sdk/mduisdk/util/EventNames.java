/*
 * Sorts event name strings into two fixed, read-only sets: action events and request events.
 * isKnownEvent reports whether a name is in either set. getEventType gives 2 for request events
 * and 1 for everything else, including names in neither set. Both sets are built once during class
 * initialization by toSet and never change afterward, so the public methods share only read-only
 * state and need no particular call order.
 */
package com.drabevia.sdk.mduisdk.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Package-private and final with only static members. Every lookup is an exact, case-sensitive
 * string match, so "click" is known but "Click" is not.
 */
final class EventNames {

    /**
     * Returns true when the name is in either set. A name in neither set, such as "Click" or null,
     * gives false, because HashSet.contains accepts null and simply finds no match.
     */
    public static boolean isKnownEvent(final String eventName) {
        return actionEvents.contains(eventName) || requestEvents.contains(eventName);
    }


    /**
     * Names accepted as action events. getEventType gives each of these 1, the same as any
     * unlisted name, so membership here affects only isKnownEvent. For example, "click" is known
     * and type 1, while "foo" is unknown and also type 1.
     */
    final static private Set<String> actionEvents = toSet("quit",
                                                          "show",
                                                          "click",
                                                          "scroll",
                                                          "back",
                                                          "active",
                                                          "dua",
                                                          "tkImp",
                                                          "tkClk",

                                                          "tkApply",
                                                          "tkFinish",
                                                          "tkApplyFail",
                                                        "adImpSuc",
                                                        "adImpFail",
                                                        "adClk",
                                                        "adSuc",
                                                        "adFail",
                                                        "adClose",
                                                        "roundStart",
                                                        "roundSuc",
                                                        "open",

                                                          "exit",
                                                          "urlChange",
                                                          "appDown",
                                                          "appDownSuc",
                                                          "applnstallSuc",
                                                          "appOpen",
                                                          "appOpenRig",


                                                        "sdkAppDown",
                                                        "sdkAppDownSuc",
                                                        "sdkApplnstallSuc",
                                                        "sdkAppOpen",
                                                        "sdkAppOpenRig",


                                                          "start",
                                                          "end",
                                                        "bAdComp",
                                                        "passGame",
                                                        "duration",

                                                        "stepStart",
                                                        "stepSuc",
                                                        "jump",
                                                        "appInstallSuc",
                                                        "sdkAppInstallSuc",

                                                          "appDownPause",
                                                        "appDownContinue",
                                                        "appDownCancel",
                                                        "appDownError",
                                                        "appInstall",
                                                        "appInstallCancel",
                                                        "appInstallError",

                                                        "sdkAppDownPause",
                                                        "sdkAppDownContinue",
                                                        "sdkAppDownCancel",
                                                        "sdkAppDownError",
                                                        "sdkAppInstall",
                                                        "sdkAppInstallCancel",
                                                        "sdkAppInstallError"

                                                         );

    /**
     * The only set getEventType checks. Adding a name here makes its type 2 and also makes
     * isKnownEvent accept it. A name placed in both sets would be type 2, since this check comes
     * first.
     */
    final static private Set<String> requestEvents = toSet("tkReq",
                                                           "adReq",
                                                           "adReqSuc",
                                                           "adReqFail",
                                                           "tkReqFail",
                                                           "tkFinishFail",
                                                           "tkResp",
                                                           "roundFail",
                                                           "apiAdImpReport",
                                                           "apiAdClickReport",
                                                           "apiAdImpReportArr",
                                                           "apiAdClickReportArr",
                                                           "preTkReq",
                                                           "apiTimout",
                                                           "apiError");
    


    
    /**
     * Copies the arguments into a HashSet, which drops any repeated name and gives average
     * constant-time contains checks. The set is then wrapped as unmodifiable so it cannot be
     * changed through the stored reference. Static field initializers run in textual order when
     * the class loads, so both sets are filled before any public method can run.
     */
    static private  Set<String> toSet(final String... items) {
        return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(items)));    	
    }


    // Request events are type 2, every other event is type 1.
    public static int getEventType(final String eventName) {
        final int type;
        // Only requestEvents is consulted here, and there is no known-event check. So "adReq"
        // gives 2, while "adReqX" or null falls through to 1 just like a listed action event.
        // Callers that need to reject unknown names must call isKnownEvent separately.
        if(requestEvents.contains(eventName)) {
            type = 2;
        }
        else {
            type = 1;
        }
        return type;
    }


}
