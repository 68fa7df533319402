// Stand-in for the Places SDK enum com.google.android.libraries.places.api.model.TypeFilter (it can't run here).
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ESTABLISHMENT
}
