// Stand-in for Firebase's Component: a provided type, its dependencies and the factory making it.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

public class d_2<T> {
    final Class<T> type;
    final List<q> dependencies;
    private final h<T> factory;

    private d_2(Class<T> type, List<q> dependencies, h<T> factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> b<T> a(Class<T> type) {
        return new b<>(type);
    }

    public T d(e_2 container) {
        return factory.a(container);
    }

    public static class b<T> {
        private final Class<T> type;
        private final List<q> dependencies = new ArrayList<>();
        private h<T> factory;

        b(Class<T> type) {
            this.type = type;
        }

        public b<T> b(q dependency) {
            dependencies.add(dependency);
            return this;
        }

        public b<T> e(h<T> factory) {
            this.factory = factory;
            return this;
        }

        /**
         * There is no missing-factory check here; Firebase's build throws when no factory was set.
         */
        public d_2<T> c() {
            return new d_2<>(type, dependencies, factory);
        }
    }
}
