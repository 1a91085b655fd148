// Stand-in for Firebase's ComponentFactory: makes a component's instance from a container.
package com.google.firebase.components;

public interface h<T> {
    T a(e_2 container);
}
