/*
 * Keeps one endpoint address in a public constant for callers to reuse.
 */
package com.evdelix.core;

public class Url {
    public static final String BIND_ACTIVITY_MP_USER = "https://zeus.examplehost.example/v1/bindActivityMpUser";
}
