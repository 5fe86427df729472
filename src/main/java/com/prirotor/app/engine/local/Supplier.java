/*
 * Produces one value; Request.deliver calls get on a dispatcher thread.
 */
package com.prirotor.app.engine.local;

public interface  Supplier<T> {
    T get();
}
