package com.just.agentweb;

/**
 * Part of the AgentWeb stand-in (see AgentWeb): decides whether a page's permission request is
 * intercepted.
 */
public interface PermissionInterceptor {

    boolean intercept(String url, String[] permissions, String action);
}
