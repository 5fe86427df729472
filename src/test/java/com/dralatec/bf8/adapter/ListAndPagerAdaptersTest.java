/*
 * Robolectric tests for two adapters, each driven by hand with no list or pager framework around
 * it. The message adapter is given a parent and an optional recycled row, and the test checks how
 * the row is reused and what text it shows. The pager adapter is attached to a ViewPager inside a
 * real activity, and its pages count how often their views are created. Layout is forced by hand,
 * so the number of page views built before and after reloadData can be compared.
 */
package com.dralatec.bf8.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.MessageEntity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric runner so that real Android views, inflation and fragment transactions run on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAndPagerAdaptersTest {

    /** Message rows (an OptimizedAdapter): a row is inflated once, then recycled and rebound. */
    @Test
    public void messageRowIsInflatedOnceAndReboundWhenRecycled() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Gson gson = new Gson();
        List<MessageEntity> list = Arrays.asList(
                gson.fromJson("{\"title\":\"t1\",\"content\":\"<p>hello</p>\",\"createTime\":\"2017-05-01 10:20:30\"}", MessageEntity.class),
                gson.fromJson("{\"title\":\"t2\",\"content\":\"bye\",\"createTime\":\"2017-06-02 11:22:33\"}", MessageEntity.class));
        MessageAdapter adapter = new MessageAdapter(activity, list);
        FrameLayout parent = new FrameLayout(activity);

        // A null convertView forces the adapter to inflate a new row.
        View row = adapter.getView(0, null, parent);
        assertEquals("t1", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The HTML paragraph tags are stripped from the content, and the createTime below is shown
        // without its seconds.
        assertEquals("hello", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("2017-05-01 10:20", ((TextView) row.findViewById(R.id.tv_create_time)).getText().toString());

        // The first row is passed back as convertView, and assertSame proves it was rebound rather
        // than inflated again.
        View recycled = adapter.getView(1, row, parent);
        assertSame(row, recycled);
        assertEquals("t2", ((TextView) recycled.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("bye", ((TextView) recycled.findViewById(R.id.tv_message)).getText().toString());
    }

    /** Video-bank pager: reloadData (called when the tab is shown again) rebuilds the page views. */
    @Test
    public void reloadDataRebuildsThePageViews() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // Fragment transactions need a container with an id, so the pager gets one before its
        // adapter adds pages.
        pager.setId(R.id.video_bank_view_pager);
        activity.setContentView(pager);
        List<Fragment> pages = new ArrayList<>();
        CountingPage first = new CountingPage();
        pages.add(first);
        pages.add(new CountingPage());
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(activity.getSupportFragmentManager(), pages);
        pager.setAdapter(adapter);
        // ViewPager only creates its pages during measure and layout, so nothing is counted until
        // this call.
        layout(pager);
        assertEquals(1, first.viewsCreated);

        // reloadData must drop the built views; after the next layout the first page's
        // onCreateView runs again and the count goes from 1 to 2.
        adapter.reloadData();
        layout(pager);
        assertEquals(2, first.viewsCreated);
    }

    /**
     * Measures and lays out at a fixed 480×800 with EXACTLY specs, so the pager has a size and
     * populates its pages.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Public and static so the fragment manager can instantiate it through its no-argument
     * constructor.
     */
    public static class CountingPage extends Fragment {
        /**
         * Incremented on each onCreateView; the test reads it directly from the same package.
         */
        int viewsCreated;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            viewsCreated++;
            return new View(getContext());
        }
    }
}
