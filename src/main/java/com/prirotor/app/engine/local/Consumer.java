/*
 * Callback that receives one value; LocalTask pairs it with Supplier.
 */
package com.prirotor.app.engine.local;

public interface Consumer<T> {
    void accept(T t);
}
