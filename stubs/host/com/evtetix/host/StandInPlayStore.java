package com.evtetix.host;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the Play Store's in-app review service: there is no Play Store here, so
 * ReviewManagerFactory.create hands the app the review library's own FakeReviewManager, which
 * grants the request; launching the flow is printed, where the store would show its review
 * dialog. Registered in robolectric.properties.
 */
@Implements(ReviewManagerFactory.class)
public class StandInPlayStore {

    /** How many times the app launched the review flow. */
    public static int reviewsShown;

    @Implementation
    protected static ReviewManager create(Context context) {
        return new FakeReviewManager(context) {
            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                System.out.println("-> the store shows the review dialog");
                reviewsShown++;
                return super.launchReviewFlow(activity, reviewInfo);
            }
        };
    }

    @Resetter
    public static void reset() {
        reviewsShown = 0;
    }
}
