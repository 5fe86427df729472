package com.prirotor.app.engine.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalEngineTest {

    @Test
    public void taskRunsOnDispatcherThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] seen = new String[1];
        LocalEngine.getInstance().init(2);
        new LocalTask<String>() {
            public String get() {
                return Thread.currentThread().getName();
            }

            public void accept(String s) {
                seen[0] = s;
                done.countDown();
            }
        }.execute();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(seen[0] != null && !seen[0].equals(Thread.currentThread().getName()));
    }

    @Test
    public void higherPriorityFirstAndCancelledSkipsConsumer() throws Exception {
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(2);
        RequestQueue queue = new RequestQueue(1);
        queue.add(request("low", Request.PRIORITY_LOW, order, done));
        queue.add(request("high", Request.PRIORITY_HIGH, order, done));
        Request<String> dropped = request("dropped", Request.PRIORITY_IMMEDIATE, order, done);
        queue.add(dropped);
        dropped.cancel();
        queue.start();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        queue.stop();
        // The cancelled one's supplier still ran (first, at top priority), its consumer did not.
        assertEquals("[get dropped, get high, high, get low, low]", order.toString());
    }

    private static Request<String> request(final String name, int priority, final List<String> order,
                                           final CountDownLatch done) {
        Request<String> request = new Request<>(new Supplier<String>() {
            public String get() {
                order.add("get " + name);
                return name;
            }
        }, new Consumer<String>() {
            public void accept(String s) {
                order.add(s);
                done.countDown();
            }
        });
        request.setPriority(priority);
        return request;
    }
}
