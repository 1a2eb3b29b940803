/*
 * Hosts PersonalFragment in R.id.fragment_container of the profile layout.
 */
package com.dalbenia.rkinternational.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbenia.rkinternational.R;
import com.dalbenia.rkinternational.fragment.PersonalFragment;

/**
 * The launcher: the student's personal details.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // On recreation the fragment manager restores the fragment from saved state. Adding it
        // again would stack a second PersonalFragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new PersonalFragment())
                    .commit();
        }
    }
}
