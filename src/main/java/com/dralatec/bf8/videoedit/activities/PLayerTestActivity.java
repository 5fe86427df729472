/*
 * Hosts a single WaveViewFragment in the fragment_container view of its layout.
 */
package com.dralatec.bf8.videoedit.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dralatec.bf8.R;
import com.dralatec.bf8.videoedit.fragments.WaveViewFragment;

public class PLayerTestActivity extends Activity {
    private static final String TAG = "PLayerTestActivity";
    private FragmentManager fragmentManager;
    private Fragment curFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fragmentManager = this.getFragmentManager();
        setContentView(R.layout.activity_player_test);
        // On a fresh start the fragment is created and added. After recreation the framework has
        // already restored it, so it is looked up instead; adding it again would stack a second
        // copy in the container.
        if (savedInstanceState == null) {
        // The fragment is created with a null argument.
        this.curFragment = WaveViewFragment.newInstance(null);
        this.fragmentManager.beginTransaction().add(R.id.fragment_container,this.curFragment).commit();
        } else {
            this.curFragment = this.fragmentManager.findFragmentById(R.id.fragment_container);
        }
    }
}
