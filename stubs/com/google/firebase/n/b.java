// Stand-in for Firebase's Provider: hands out a value when asked.
package com.google.firebase.n;

public interface b<T> {
    T get();
}
