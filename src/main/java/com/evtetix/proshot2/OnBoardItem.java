package com.evtetix.proshot2;

import android.graphics.drawable.AnimationDrawable;

/**
 * One onboarding page: its animation frames with a time in milliseconds per frame, its title and
 * description, and the AnimationDrawable the adapter builds from the frames.
 */
public class OnBoardItem {
    private int[] imageIDs;
    private int[] imageTimes;
    private String title;
    private String description;
    private AnimationDrawable animationDrawable;

    public int[] getImageIDs() {
        return imageIDs;
    }

    public void setImageIDs(int[] imageIDs) {
        this.imageIDs = imageIDs;
    }

    public int[] getImageTimes() {
        return imageTimes;
    }

    public void setImageTimes(int[] imageTimes) {
        this.imageTimes = imageTimes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }

    public void setAnimationDrawable(AnimationDrawable animationDrawable) {
        this.animationDrawable = animationDrawable;
    }
}
