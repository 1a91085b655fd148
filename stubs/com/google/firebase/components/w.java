// Stand-in for Firebase's Lazy: asks the wrapped provider once, on first use, and keeps the value.
package com.google.firebase.components;

import com.google.firebase.n.b;

public class w<T> implements b<T> {
    private b<T> provider;
    private T value;

    public w(b<T> provider) {
        this.provider = provider;
    }

    @Override
    public synchronized T get() {
        if (provider != null) {
            value = provider.get();
            provider = null;
        }
        return value;
    }
}
