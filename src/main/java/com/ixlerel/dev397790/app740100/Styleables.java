package com.ixlerel.dev397790.app740100;

/**
 * Attribute arrays of the app's custom views.
 */
public class Styleables {

    public static class SlidingPanelStyleable {
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
    }
}
