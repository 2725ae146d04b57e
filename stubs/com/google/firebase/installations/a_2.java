// Stand-in for a Firebase Installations internal class (obfuscated installations.a_2; Firebase is not served): its posted work does nothing.
package com.google.firebase.installations;

public class a_2 {

    public void c() {
    }
}
