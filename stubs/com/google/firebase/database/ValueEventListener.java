// Stand-in for Firebase Realtime Database (server not available): a listener for the value at a
// location.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
