// Stand-in for Firebase Realtime Database (not served by the registry): a local JSON tree kept in memory and saved in the app's files dir.
package com.google.firebase.database;

/** Subclass anonymously to read generic types: {@code new GenericTypeIndicator<List<String>>() {}}. */
public abstract class GenericTypeIndicator<T> {
}
