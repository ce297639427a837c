package com.just.agentweb;

/**
 * Part of the AgentWeb stand-in (see AgentWeb): how links to other apps are opened.
 */
public class DefaultWebClient {

    public enum OpenOtherPageWays {
        ASK
    }
}
