// Stand-in for Google Play services (not served by the registries here): an API a client asks for.
package com.google.android.gms.common.api;

public final class Api<O> {
}
