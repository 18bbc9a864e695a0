/*
 * Starts the guide by adding a UserAttributesFragment as the first task, choosing its launch type
 * from the incoming intent and passing along any view data model the intent carries.
 */
package com.ximalaya.ting.himalaya.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.fragment.onboarding.OnboardingType;
import com.ximalaya.ting.himalaya.fragment.onboarding.UserAttributesFragment;

/**
 * The guide for a new account: gender and age, then interests, then the two intro pages, after
 * which the main screen opens. Started with an OPML file or a link to carry on, it runs as the
 * "other" launch flow.
 */
public class GuideCategoriesActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start: after recreation the framework restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Example: a VIEW intent, or any intent with a data Uri, gives TYPE_LAUNCH_OTHER; a
            // plain launcher intent with no data gives TYPE_LAUNCH.
            boolean other = intent != null && (Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() != null);
            UserAttributesFragment first = new UserAttributesFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("key_type", other ? OnboardingType.TYPE_LAUNCH_OTHER : OnboardingType.TYPE_LAUNCH);
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("key_view_data_model")) {
                arguments.putParcelable("key_view_data_model", intent.getExtras().getParcelable("key_view_data_model"));
            }
            first.setArguments(arguments);
            addTask(0, first);
        }
    }
}
