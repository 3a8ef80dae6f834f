// Stand-in for Play services' Scope: an OAuth scope asked for at sign-in (the stand-in grants every scope).
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String uri) {
    }
}
