// Stand-in for Firebase's ComponentContainer: hands a component the instances it depends on.
package com.google.firebase.components;

import java.util.Set;

public interface e_2 {
    <T> T a(Class<T> type);

    <T> Set<T> b(Class<T> type);
}
