// Stand-in for Google Play services (not served by the registries here).
package com.google.android.gms.plus;

public interface People {
    interface LoadPeopleResult {
    }
}
