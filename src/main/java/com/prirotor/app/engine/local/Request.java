/*
 * Unit of work for the local queue. deliver calls the supplier and hands its value to the consumer
 * unless the request was canceled. compareTo orders requests by priority, then by the sequence
 * number that RequestQueue assigns before queueing.
 */
package com.prirotor.app.engine.local;

/**
 * 请求
 * 封装了 {@link Supplier} 和 {@link Consumer} 的调用
 */
public class Request<T> implements Comparable{

    /**
     * 优先级
     */
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_NORMAL = 1;
    public static final int PRIORITY_HIGH = 2;
    public static final int PRIORITY_IMMEDIATE = 3;

    /**
     * Supplier 是否取消
     */
    private boolean canceled = false;

    /**序列号*/
    private Integer sequence = null;

    /**
     * 默认优先级
     */
    private int priority = 0;

    /**
     * 抽象出 producer and consumer
     */
    private Supplier<T> supplier;
    private Consumer<T> consumer;

    public Request(Supplier<T> supplier2,Consumer<T> consumer2){
        this.supplier =supplier2;
        this.consumer =consumer2;
    }


    /**
     * 执行
     */
    public void deliver() {
        // The supplier runs even after cancel; only the consumer is skipped.
        T value = supplier.get();
        if (isCanceled()&&consumer!=null) {
            consumer.accept(value);
        }
    }

    /**
     * 取消
     */
    public void cancel(){
        this.canceled=true;
    }

    /**
     * Returns true while cancel has not been called, which is the case in which deliver passes the
     * value on.
     */
    private boolean isCanceled() {
        return !canceled;
    }

    /**
     * 执行完成回调
     */
    public void onFinished() {
        // Do nothing
    }

    /**
     * 设置优先级
     */
    public void setPriority(int priority) {
        // Set this before the request is queued, because changing it later does not move the
        // request within the priority queue.
        this.priority = priority;
    }

    /**
     * 用于指定{@link com.prirotor.app.engine.local.RequestQueue}给Request一个唯一的序列号
     */
    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * 返回序列号
     */
    public final int getSequence() {
        if (sequence == null) {
            throw new IllegalStateException("getSequence called before setSequence");
        }
        return sequence;
    }

    @Override
    public int compareTo(Object o) {
        return comparePriority((Request<T>)o);
    }
    /**
     * 比较当前请求与请求数据的优先级等级
     */
    public int comparePriority(Request<T> other) {
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        int left = this.priority;
        int right = other.priority;
        // Higher priority sorts first: priority 2 against 1 gives 1 - 2 = -1. With equal
        // priorities, sequences 5 and 7 give -2, so the request added earlier runs first.
        return right == left ?
                this.sequence - other.sequence :
                right - left;
    }
}
