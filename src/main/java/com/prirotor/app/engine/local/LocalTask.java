/*
 * Queues itself as both supplier and consumer, so get and accept both run on a dispatcher thread.
 */
package com.prirotor.app.engine.local;

/**
 * 用来执行局部事务
 * 是对 Supplier,Consumer的二次抽象
 */
public abstract class LocalTask<T> implements Consumer<T>,Supplier<T> {

    public void execute() {
        LocalEngine.getInstance().add(new Request<>(this,this));
    }

}
