package com.prirotor.app.engine.net;

/**
 * The name older tasks give {@link Callback}.
 */
public interface TaskCallback<T> extends Callback<T> {
}
