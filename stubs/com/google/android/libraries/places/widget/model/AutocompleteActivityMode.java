// Stand-in for the Places SDK's AutocompleteActivityMode (Places, not served).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
