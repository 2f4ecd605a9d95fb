package com.evtetix.proshot2.fragments;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;
import com.evtetix.proshot2.views.ProShotSlider;
import java.util.ArrayList;

public class CameraUIFragment extends ProShotViewPagerFragment {

    private Context mContext;

    Handler mHandler;

    FrameLayout topBarContainer;
    LinearLayout topBarLinearLayoutOuterButtons;
    LinearLayout topBarLinearLayoutInnerButtons;


    // 0 = landscape, 8 = reverse landscape, anything else = portrait
    int currentOrientation = 1;

    LinearLayout bottomBarTopAreaContainer;
    LinearLayout bottomBarTopAreaHighlightContainer;
    LinearLayout bottomBarBottomAreaContainer;
    FrameLayout cameraButtonParent;
    FrameLayout cameraButtonsContainer;
    LinearLayout cameraButtonsContainerLinearLayout;
    FrameLayout focusOptionsContainer;
    FrameLayout flashButtonsContainer;
    LinearLayout flashButtonsOuterLinearLayout;
    LinearLayout flashButtonsContainerLinearLayout;
    FrameLayout wbButtonsContainer;
    LinearLayout wbButtonsOuterLinearLayout;
    LinearLayout wbButtonsContainerLinearLayout;
    FrameLayout vxButtonsContainer;
    LinearLayout vxSelectorLinearLayout;

    LinearLayout focusSliderContainer;
    LinearLayout focusSliderContainerInnerLinearLayout;
    LinearLayout mwbSliderContainerLinearLayout;

    ProShotSlider mwbSlider;

    ProShotSlider focusSlider;
    FrameLayout mfAssistArrowContainer;

    LinearLayout imageFormatZoomAndECLabels;
    LinearLayout resolutionButtonsContainer;
    TextView jpegButton;
    TextView onScreenZoomText;
    TextView focusAssistMultiplierText;
    TextView onScreenECText;
    TextView maxMWBText;
    TextView minMWBText;
    TextView ecDialHighText;
    TextView ecDialLowText;
    ImageView focusNearIcon;
    ImageView focusFarIcon;


    /**
     * This method lays out the whole camera UI for currentOrientation: 0 is landscape, 8 is
     * reverse landscape and anything else is portrait. Every size, gravity, translation and
     * rotation is set to an absolute value. The only parts that depend on the previous state are
     * the two child-order reversals at the end.
     */
    private void updatePositionOfCameraButtonsAndFocusDialOtherLinearLayouts() {

        float focusSliderHeight = Utils.convertDpToPixel(50);

        int rotation = currentOrientation;
        boolean isFullWidth = false;

        // In landscape the bars become columns: the camera buttons on the right, the top bar on
        // the left. Text in the bottom bar is turned by -90 degrees.
        if (rotation == 0) {
            FrameLayout.LayoutParams lp;
            lp = (FrameLayout.LayoutParams) cameraButtonsContainer.getLayoutParams();
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            // The bar's thickness becomes its width here. Example: getBottomBarHeight() of 100 dp
            // at density 2 gives 200 px, plus the fixed bottom padding.
            lp.width = ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize);
            cameraButtonsContainer.setLayoutParams(lp);
            cameraButtonsContainer.requestLayout();

            // These params are edited in place without setLayoutParams. They take effect at the
            // layout requested further down.
            LinearLayout[] linearLayouts = new LinearLayout[]{ //make all children fill their parent
                    cameraButtonsContainerLinearLayout,
                    wbButtonsContainerLinearLayout,
                    flashButtonsContainerLinearLayout,
                    vxSelectorLinearLayout,
                    topBarLinearLayoutOuterButtons,
                    topBarLinearLayoutInnerButtons
            };
            for (LinearLayout ll : linearLayouts) {
                int count = ll.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

                }
            }
            // A height of 0 in a vertical LinearLayout lets each child's weight share out the
            // height.
            linearLayouts = new LinearLayout[]{ //children fill the width, height comes from their weight
                    flashButtonsOuterLinearLayout,
                    wbButtonsOuterLinearLayout,
                    focusSliderContainer
            };
            for (LinearLayout ll : linearLayouts) {
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    child.getLayoutParams().height = 0;

                }
            }

            // The first child's tag records which order the children are in. In landscape the
            // children are reversed when that tag is "0"; in the other two branches they are
            // reversed when it has no tag. The reversal below changes which child is first, so the
            // next call reads a different tag.
            isFullWidth = (cameraButtonsContainerLinearLayout.getChildAt(0).getTag() != null && cameraButtonsContainerLinearLayout.getChildAt(0).getTag().equals("0"));
            cameraButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            int count = bottomBarTopAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarTopAreaContainer.getChildAt(i);
                child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);
                        int rotationDegrees = -90;
                        if (childView instanceof TextView) {
                            // These are the parent cell's size from the last layout pass, not the
                            // MATCH_PARENT just assigned. Before the first layout they are 0,
                            // giving the text a 0 x 0 size.
                            int width = child.getWidth();
                            int height = child.getHeight();
                            // The longer side becomes the text width, so text rotated by -90 runs
                            // along the tall cell. Example: a 42 x 120 px cell gives a 120 x 42 px
                            // TextView, which fits the cell once rotated.
                            if (height > width) {
                                int buffer = width;
                                width = height;
                                height = buffer;
                            }
                            childView.getLayoutParams().width = width;
                            childView.getLayoutParams().height = height;


                            ((TextView) childView).setRotation(rotationDegrees);

                        }
                    }
                }
            }
            bottomBarTopAreaContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomBarTopAreaContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(42);
            bottomBarTopAreaContainer.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) bottomBarTopAreaContainer.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            bottomBarTopAreaContainer.setLayoutParams(lp);
            // The bottom area is shifted 11 dp toward the screen edge, less the fixed bottom
            // padding. The camera buttons move by half that padding, mirrored in reverse
            // landscape.
            bottomBarBottomAreaContainer.setTranslationX(Utils.convertDpToPixel(11) - Globals.totalFixedBottomPaddingSize);
            bottomBarBottomAreaContainer.setTranslationY(0);
            cameraButtonsContainerLinearLayout.setTranslationX(-Globals.totalFixedBottomPaddingSize / 2);
            cameraButtonParent.setTranslationX(-Globals.totalFixedBottomPaddingSize / 2);
            cameraButtonsContainerLinearLayout.setTranslationY(0);
            cameraButtonParent.setTranslationY(0);

            count = bottomBarBottomAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarBottomAreaContainer.getChildAt(i);

                //width to MATCH_PARENT, height from the child's weight
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) child.getLayoutParams();
                llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The height is the container's last laid-out height times the child's weight.
                // Example: a 400 px container and a weight of 0.25 give 100 px. Before the
                // container has been laid out this is 0.
                llp.height = (int) ((float) bottomBarBottomAreaContainer.getHeight() * llp.weight);
                child.setLayoutParams(llp);


                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);
                        int rotationDegrees = -90;
                        if (childView instanceof TextView) {
                            int width = child.getWidth();
                            int height = child.getHeight();
                            if (height > width) {
                                int buffer = width;
                                width = height;
                                height = buffer;
                            }
                            childView.getLayoutParams().width = width;
                            childView.getLayoutParams().height = height;


                            // The EC dial end labels are never rotated. In reverse landscape their
                            // texts are swapped at the end of this method instead.
                            if (childView != ecDialLowText && childView != ecDialHighText)
                                ((TextView) childView).setRotation(rotationDegrees);

                        }
                    }
                }
            }

            bottomBarBottomAreaContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomBarBottomAreaContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(42);
            bottomBarBottomAreaContainer.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) bottomBarBottomAreaContainer.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            bottomBarBottomAreaContainer.setLayoutParams(lp);
            cameraButtonsContainer.requestLayout();

            // Rotation is reset in case a previous call left one. The label sits one slider height
            // (50 dp) beside the focus slider.
            focusAssistMultiplierText.setRotation(0);
            focusAssistMultiplierText.setTranslationX(focusSliderHeight);
            focusAssistMultiplierText.setTranslationY(0);

            lp = (FrameLayout.LayoutParams) focusSliderContainer.getLayoutParams();
            focusSliderContainer.setOrientation(LinearLayout.VERTICAL);
            focusSliderContainerInnerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            // The second child is given a fixed 60 dp cross size and 0 along the axis, so its
            // weight sets its length.
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().width = (int) Utils.convertDpToPixel(60);
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().height = 0;
            // The sliders read their orientation field when drawing, so they are invalidated after
            // it changes.
            focusSlider.orientation = currentOrientation;
            focusSlider.invalidate();
            lp = (FrameLayout.LayoutParams) focusOptionsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            focusOptionsContainer.setLayoutParams(lp);
            focusOptionsContainer.requestLayout();
            // The margin update runs after the container's new size is set.
            updateFocusButtonsContainerMargins();

            flashButtonsOuterLinearLayout.setOrientation(LinearLayout.VERTICAL);
            flashButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) flashButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            flashButtonsContainer.setLayoutParams(lp);
            flashButtonsContainer.requestLayout();
            updateFlashButtonsContainerMargins();

            wbButtonsOuterLinearLayout.setOrientation(LinearLayout.VERTICAL);
            wbButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mwbSliderContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().width = (int) Utils.convertDpToPixel(60);
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().height = 0;
            mwbSlider.orientation = currentOrientation;
            mwbSlider.invalidate();
            lp = (FrameLayout.LayoutParams) wbButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            wbButtonsContainer.setLayoutParams(lp);
            wbButtonsContainer.requestLayout();
            updateWBButtonsContainerMargins();

            vxSelectorLinearLayout.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) vxButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            vxButtonsContainer.setLayoutParams(lp);
            vxButtonsContainer.requestLayout();

            topBarLinearLayoutOuterButtons.setOrientation(LinearLayout.VERTICAL);
            topBarLinearLayoutInnerButtons.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) topBarContainer.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            lp.width = (int) Utils.convertDpToPixel(48);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            topBarContainer.setLayoutParams(lp);
            topBarContainer.requestLayout();

            // The arrow container is offset by 2.33 slider heights. Example: 50 px x 2.33 = 116.5
            // px at density 1. It is also turned to match the column layout.
            mfAssistArrowContainer.setTranslationX(-focusSliderHeight * 2.33f);
            mfAssistArrowContainer.setTranslationY(0);
            mfAssistArrowContainer.setRotation(-90);
            mfAssistArrowContainer.requestLayout();
        } else if (rotation == 8) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraButtonsContainer.getLayoutParams();
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.width = ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize);
            cameraButtonsContainer.setLayoutParams(lp);
            cameraButtonsContainer.requestLayout();


            LinearLayout[] linearLayouts = new LinearLayout[]{ //make all children fill their parent
                    cameraButtonsContainerLinearLayout,
                    wbButtonsContainerLinearLayout,
                    flashButtonsContainerLinearLayout,
                    vxSelectorLinearLayout,
                    topBarLinearLayoutOuterButtons,
                    topBarLinearLayoutInnerButtons
            };
            for (LinearLayout ll : linearLayouts) {
                int count = ll.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

                }
            }
            linearLayouts = new LinearLayout[]{ //children fill the width, height comes from their weight
                    flashButtonsOuterLinearLayout,
                    wbButtonsOuterLinearLayout,
                    focusSliderContainer
            };
            for (LinearLayout ll : linearLayouts) {
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    child.getLayoutParams().height = 0;

                }
            }

            // This uses the same no-tag rule as portrait, unlike the "0" tag check in landscape.
            isFullWidth = (cameraButtonsContainerLinearLayout.getChildAt(0).getTag() == null);
            cameraButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            int count = bottomBarTopAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarTopAreaContainer.getChildAt(i);
                child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);
                        // Text turns +90 here, the opposite of landscape, so it still reads along
                        // the column.
                        int rotationDegrees = 90;
                        if (childView instanceof TextView) {
                            int width = child.getWidth();
                            int height = child.getHeight();
                            if (height > width) {
                                int buffer = width;
                                width = height;
                                height = buffer;
                            }
                            childView.getLayoutParams().width = width;
                            childView.getLayoutParams().height = height;


                            ((TextView) childView).setRotation(rotationDegrees);

                        }
                    }
                }
            }
            bottomBarTopAreaContainer.setOrientation(LinearLayout.VERTICAL);
            bottomBarTopAreaContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomBarTopAreaContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(42);
            lp = (FrameLayout.LayoutParams) bottomBarTopAreaContainer.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            bottomBarTopAreaContainer.setLayoutParams(lp);
            // This is the landscape offset with the sign flipped, toward the other screen edge.
            bottomBarBottomAreaContainer.setTranslationX(-Utils.convertDpToPixel(11) + Globals.totalFixedBottomPaddingSize);
            bottomBarBottomAreaContainer.setTranslationY(0);
            cameraButtonsContainerLinearLayout.setTranslationX(Globals.totalFixedBottomPaddingSize / 2);
            cameraButtonParent.setTranslationX(Globals.totalFixedBottomPaddingSize / 2);
            cameraButtonsContainerLinearLayout.setTranslationY(0);
            cameraButtonParent.setTranslationY(0);


            count = bottomBarBottomAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarBottomAreaContainer.getChildAt(i);

                //width to MATCH_PARENT, height from the child's weight
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) child.getLayoutParams();
                llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The height comes from the container height times the weight, as in landscape. It
                // is 0 before the first layout.
                llp.height = (int) ((float) bottomBarBottomAreaContainer.getHeight() * llp.weight);
                child.setLayoutParams(llp);


                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);
                        int rotationDegrees = 90;
                        if (childView instanceof TextView) {
                            int width = child.getWidth();
                            int height = child.getHeight();
                            if (height > width) {
                                int buffer = width;
                                width = height;
                                height = buffer;
                            }
                            childView.getLayoutParams().width = width;
                            childView.getLayoutParams().height = height;


                            // The EC dial end labels stay unrotated; their texts are swapped at
                            // the end instead.
                            if (childView != ecDialLowText && childView != ecDialHighText)
                                ((TextView) childView).setRotation(rotationDegrees);

                        }
                    }
                }
            }
            bottomBarBottomAreaContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomBarBottomAreaContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(42);
            bottomBarBottomAreaContainer.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) bottomBarBottomAreaContainer.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            bottomBarBottomAreaContainer.setLayoutParams(lp);
            cameraButtonsContainer.requestLayout();

            focusAssistMultiplierText.setRotation(0);
            // The label is placed one slider height on the side opposite to landscape.
            focusAssistMultiplierText.setTranslationX(-focusSliderHeight);
            focusAssistMultiplierText.setTranslationY(0);

            focusSliderContainer.setOrientation(LinearLayout.VERTICAL);
            focusSliderContainerInnerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().width = (int) Utils.convertDpToPixel(60);
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().height = 0;
            focusSlider.orientation = currentOrientation;
            focusSlider.invalidate();
            lp = (FrameLayout.LayoutParams) focusOptionsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            focusOptionsContainer.setLayoutParams(lp);
            focusOptionsContainer.requestLayout();
            updateFocusButtonsContainerMargins();

            flashButtonsOuterLinearLayout.setOrientation(LinearLayout.VERTICAL);
            flashButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) flashButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            flashButtonsContainer.setLayoutParams(lp);
            flashButtonsContainer.requestLayout();
            updateFlashButtonsContainerMargins();

            wbButtonsOuterLinearLayout.setOrientation(LinearLayout.VERTICAL);
            wbButtonsContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mwbSliderContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().width = (int) Utils.convertDpToPixel(60);
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().height = 0;
            mwbSlider.orientation = currentOrientation;
            mwbSlider.invalidate();
            lp = (FrameLayout.LayoutParams) wbButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            wbButtonsContainer.setLayoutParams(lp);
            wbButtonsContainer.requestLayout();
            updateWBButtonsContainerMargins();

            vxSelectorLinearLayout.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) vxButtonsContainer.getLayoutParams();
            lp.width = (int) Utils.convertDpToPixel(60);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            vxButtonsContainer.setLayoutParams(lp);
            vxButtonsContainer.requestLayout();

            topBarLinearLayoutOuterButtons.setOrientation(LinearLayout.VERTICAL);
            topBarLinearLayoutInnerButtons.setOrientation(LinearLayout.VERTICAL);
            lp = (FrameLayout.LayoutParams) topBarContainer.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            lp.width = (int) Utils.convertDpToPixel(48);
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            topBarContainer.setLayoutParams(lp);
            topBarContainer.requestLayout();

            // This is the landscape arrow offset and rotation, mirrored.
            mfAssistArrowContainer.setTranslationX(focusSliderHeight * 2.33f);
            mfAssistArrowContainer.setTranslationY(0);
            mfAssistArrowContainer.setRotation(90);
            mfAssistArrowContainer.requestLayout();
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraButtonsContainer.getLayoutParams();
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            // In portrait the bar thickness is a height, the bottom bar height in px plus the
            // fixed bottom padding.
            lp.height = ((int) Utils.convertDpToPixel(getBottomBarHeight()) + (int) Globals.totalFixedBottomPaddingSize);

            cameraButtonsContainer.setLayoutParams(lp);

            LinearLayout[] linearLayouts = new LinearLayout[]{ //make all children fill their parent
                    cameraButtonsContainerLinearLayout,
                    wbButtonsContainerLinearLayout,
                    flashButtonsContainerLinearLayout,
                    vxSelectorLinearLayout,
                    topBarLinearLayoutOuterButtons,
                    topBarLinearLayoutInnerButtons
            };
            for (LinearLayout ll : linearLayouts) {
                int count = ll.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

                }
            }
            // A width of 0 in a horizontal LinearLayout lets the weights share out the width.
            linearLayouts = new LinearLayout[]{ //children fill the height, width comes from their weight
                    flashButtonsOuterLinearLayout,
                    wbButtonsOuterLinearLayout,
                    focusSliderContainer
            };
            for (LinearLayout ll : linearLayouts) {
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View child = ll.getChildAt(i);
                    child.getLayoutParams().width = 0;
                    child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                }
            }
            isFullWidth = (cameraButtonsContainerLinearLayout.getChildAt(0).getTag() == null);
            cameraButtonsContainerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            int count = bottomBarTopAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarTopAreaContainer.getChildAt(i);
                child.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                child.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);

                        if (childView instanceof TextView) {
                            // WRAP_CONTENT and a rotation of 0 replace the fixed sizes and
                            // rotation set by a landscape call.
                            childView.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                            childView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            ((TextView) childView).setRotation(0);

                        }
                    }
                }
            }

            //do bottom bar top
            bottomBarTopAreaContainer.setOrientation(LinearLayout.HORIZONTAL);
            bottomBarTopAreaContainer.getLayoutParams().height = (int) Utils.convertDpToPixel(42);
            bottomBarTopAreaContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp = (FrameLayout.LayoutParams) bottomBarTopAreaContainer.getLayoutParams();
            lp.gravity = Gravity.TOP;
            bottomBarTopAreaContainer.setLayoutParams(lp);
            //now set translations for other linearlayouts


            bottomBarBottomAreaContainer.setTranslationX(0);
            // The bottom area moves down by 11 dp less the fixed padding. The camera buttons move
            // up by half the padding.
            bottomBarBottomAreaContainer.setTranslationY(Utils.convertDpToPixel(11) - Globals.totalFixedBottomPaddingSize);
            cameraButtonsContainerLinearLayout.setTranslationX(0);
            cameraButtonParent.setTranslationX(0);
            cameraButtonsContainerLinearLayout.setTranslationY(-(Globals.totalFixedBottomPaddingSize / 2));
            cameraButtonParent.setTranslationY((-(Globals.totalFixedBottomPaddingSize / 2)));


            count = bottomBarBottomAreaContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = bottomBarBottomAreaContainer.getChildAt(i);

                //width from the child's weight, height to MATCH_PARENT
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) child.getLayoutParams();
                llp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                // The width comes from the container's last laid-out width times the weight.
                // Example: 1080 px x 0.25 = 270 px.
                llp.width = (int) ((float) bottomBarBottomAreaContainer.getWidth() * llp.weight);


                child.setLayoutParams(llp);
                if (child instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) child;
                    int vgCount = vg.getChildCount();
                    for (int k = 0; k < vgCount; k++) {
                        View childView = vg.getChildAt(k);
                        if (childView instanceof TextView) {
                            childView.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                            childView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            // The EC dial end labels keep whatever rotation they already have.
                            if (childView != ecDialLowText && childView != ecDialHighText)
                                ((TextView) childView).setRotation(0);

                        }
                    }
                }
            }
            bottomBarBottomAreaContainer.setOrientation(LinearLayout.HORIZONTAL);
            bottomBarBottomAreaContainer.getLayoutParams().height = (int) Utils.convertDpToPixel(42);
            bottomBarBottomAreaContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp = (FrameLayout.LayoutParams) bottomBarBottomAreaContainer.getLayoutParams();
            lp.gravity = Gravity.BOTTOM;
            bottomBarBottomAreaContainer.setLayoutParams(lp);
            cameraButtonsContainer.requestLayout();

            focusAssistMultiplierText.setRotation(0);
            focusAssistMultiplierText.setTranslationX(0);
            focusAssistMultiplierText.setTranslationY(focusSliderHeight);

            focusSliderContainer.setOrientation(LinearLayout.HORIZONTAL);
            focusSliderContainerInnerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The second child gets a 60 dp height and a weight-driven width, the landscape values
            // transposed.
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().width = 0;
            focusSliderContainerInnerLinearLayout.getChildAt(1).getLayoutParams().height = (int) Utils.convertDpToPixel(60);
            focusSlider.orientation = currentOrientation;
            focusSlider.invalidate();
            lp = (FrameLayout.LayoutParams) focusOptionsContainer.getLayoutParams();
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = (int) Utils.convertDpToPixel(60);
            focusOptionsContainer.setLayoutParams(lp);
            focusOptionsContainer.requestLayout();
            updateFocusButtonsContainerMargins();

            flashButtonsOuterLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            flashButtonsContainerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            lp = (FrameLayout.LayoutParams) flashButtonsContainer.getLayoutParams();
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = (int) Utils.convertDpToPixel(60);
            flashButtonsContainer.setLayoutParams(lp);
            flashButtonsContainer.requestLayout();
            updateFlashButtonsContainerMargins();

            wbButtonsOuterLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            wbButtonsContainerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mwbSliderContainerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().width = 0;
            mwbSliderContainerLinearLayout.getChildAt(1).getLayoutParams().height = (int) Utils.convertDpToPixel(60);
            mwbSlider.orientation = currentOrientation;
            mwbSlider.invalidate();
            lp = (FrameLayout.LayoutParams) wbButtonsContainer.getLayoutParams();
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = (int) Utils.convertDpToPixel(60);
            wbButtonsContainer.setLayoutParams(lp);
            wbButtonsContainer.requestLayout();
            updateWBButtonsContainerMargins();

            vxSelectorLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            lp = (FrameLayout.LayoutParams) vxButtonsContainer.getLayoutParams();
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = (int) Utils.convertDpToPixel(60);
            vxButtonsContainer.setLayoutParams(lp);
            vxButtonsContainer.requestLayout();

            topBarLinearLayoutOuterButtons.setOrientation(LinearLayout.HORIZONTAL);
            topBarLinearLayoutInnerButtons.setOrientation(LinearLayout.HORIZONTAL);
            lp = (FrameLayout.LayoutParams) topBarContainer.getLayoutParams();
            lp.gravity = Gravity.TOP;
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = (int) Utils.convertDpToPixel(48);
            topBarContainer.setLayoutParams(lp);
            topBarContainer.requestLayout();

            mfAssistArrowContainer.setTranslationX(0);
            // The arrow container sits 2.33 slider heights above, with no rotation.
            mfAssistArrowContainer.setTranslationY(-focusSliderHeight * 2.33f);
            mfAssistArrowContainer.setRotation(0);
            mfAssistArrowContainer.requestLayout();
        }
        updateLensAndFocusBarPositions();
        // The lens and focus bar positions are updated now and on three more handler passes. The
        // sizes set above only apply after a layout pass, so the first calls may read stale sizes.
        mHandler.post(() -> {
            updateLensAndFocusBarPositions();
            mHandler.post(() -> {
                updateLensAndFocusBarPositions();
                mHandler.post(() -> {
                    updateLensAndFocusBarPositions();
                });
            });
        });


        // Each highlight child copies the size of the top area child at the same index. The top
        // area must have at least as many children as the highlight container, or getChildAt
        // returns null here. This runs before any reversal, and both containers are reversed
        // together, so the indexes stay aligned.
        int count = bottomBarTopAreaHighlightContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = bottomBarTopAreaHighlightContainer.getChildAt(i);

            //copy the size of the matching child of the top area
            child.getLayoutParams().width = bottomBarTopAreaContainer.getChildAt(i).getLayoutParams().width;
            child.getLayoutParams().height = bottomBarTopAreaContainer.getChildAt(i).getLayoutParams().height;


        }

        // The highlight strip is 23 dp thick. In landscape it is a left column, moved to the right
        // in reverse landscape; in portrait it is a top row.
        if (Utils.isLandscape(currentOrientation)) {
            bottomBarTopAreaHighlightContainer.getLayoutParams().width = (int) Utils.convertDpToPixel(23);
            bottomBarTopAreaHighlightContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBarTopAreaHighlightContainer.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            if (currentOrientation == 8) lp.gravity = Gravity.RIGHT;
            bottomBarTopAreaHighlightContainer.setLayoutParams(lp);
        } else {
            bottomBarTopAreaHighlightContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            bottomBarTopAreaHighlightContainer.getLayoutParams().height = (int) Utils.convertDpToPixel(23);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBarTopAreaHighlightContainer.getLayoutParams();
            lp.gravity = Gravity.TOP;
            bottomBarTopAreaHighlightContainer.setLayoutParams(lp);
        }
        // The highlight container takes the top area's orientation so its children line up with
        // the ones they highlight.
        bottomBarTopAreaHighlightContainer.setOrientation(bottomBarTopAreaContainer.getOrientation());

        // Each listed layout has its children removed and re-added back to front. A LinearLayout
        // places children in the order they were added, so this mirrors the row or column. A
        // second reversal restores the first order.
        if (isFullWidth) { //we need to reverse the ordering of all the child views in the linearlayouts


            LinearLayout[] linearLayouts = new LinearLayout[]{
                    cameraButtonsContainerLinearLayout,
                    bottomBarTopAreaContainer,
                    bottomBarBottomAreaContainer,
                    bottomBarTopAreaHighlightContainer,
                    focusSliderContainer,
                    focusSliderContainerInnerLinearLayout,
                    flashButtonsOuterLinearLayout,
                    flashButtonsContainerLinearLayout,
                    wbButtonsOuterLinearLayout,
                    wbButtonsContainerLinearLayout,
                    mwbSliderContainerLinearLayout,
                    vxSelectorLinearLayout,
                    topBarLinearLayoutOuterButtons,
                    topBarLinearLayoutInnerButtons
            };

            ArrayList<View> viewList = new ArrayList<>();
            for (LinearLayout ll : linearLayouts) {
                viewList.clear();
                for (int i = 0; i < ll.getChildCount(); i++)
                    viewList.add(ll.getChildAt(i));

                ll.removeAllViews();

                //re-add the children in reverse order:
                for (int i = viewList.size() - 1; i >= 0; i--) {
                    ll.addView(viewList.get(i));
                }


            }

        }
        // In reverse landscape the jpeg button must not be the first child; in every other
        // orientation it must be. The swap runs only when that rule is broken, so repeated calls
        // in one orientation never flip the labels back.
        if ((currentOrientation == 8 && imageFormatZoomAndECLabels.getChildAt(0) == jpegButton) || (currentOrientation != 8 && imageFormatZoomAndECLabels.getChildAt(0) != jpegButton)) {
            //switch the jpeg/zoom box to the other side

            //zoom text & EV compensation animations are saved so they can be restarted after the views are re-added:

            Animation animZoom = onScreenZoomText.getAnimation();
            Animation animEC = onScreenECText.getAnimation();

            LinearLayout[] linearLayouts = new LinearLayout[]{
                    imageFormatZoomAndECLabels,
                    resolutionButtonsContainer
            };
            ArrayList<View> viewList = new ArrayList<>();
            for (LinearLayout ll : linearLayouts) {
                viewList.clear();
                for (int i = 0; i < ll.getChildCount(); i++)
                    viewList.add(ll.getChildAt(i));

                ll.removeAllViews();

                //re-add the children in reverse order:
                for (int i = viewList.size() - 1; i >= 0; i--) {
                    ll.addView(viewList.get(i));
                }


            }
            // The saved animations are restarted on the next handler pass, after the re-add. Their
            // duration is set to 0, so each label jumps to the animation's end state instead of
            // replaying it.
            mHandler.post(() -> {
                if (animZoom != null) {
                    animZoom.setDuration(0);
                    onScreenZoomText.startAnimation(animZoom);
                }
                if (animEC != null) {
                    animEC.setDuration(0);
                    onScreenECText.startAnimation(animEC);
                }
            });
        }


        // The icons and slider end labels are first reset to the normal order, then swapped only
        // for reverse landscape. Because each call starts from the defaults, repeated calls do not
        // toggle them.
        focusNearIcon.setImageDrawable(mContext.getDrawable(R.drawable.macro2));
        focusFarIcon.setImageDrawable(mContext.getDrawable(R.drawable.far2));

        ecDialLowText.setText("-");
        ecDialHighText.setText("+");
        minMWBText.setText("1500");
        maxMWBText.setText("9900");

        // Reverse landscape runs the focus slider, EC dial and manual white balance slider the
        // other way. Their end icons and labels are swapped to match.
        if (currentOrientation == 8) {

            focusNearIcon.setImageDrawable(mContext.getDrawable(R.drawable.far2));
            focusFarIcon.setImageDrawable(mContext.getDrawable(R.drawable.macro2));

            ecDialLowText.setText("+");
            ecDialHighText.setText("-");
            minMWBText.setText("9900");
            maxMWBText.setText("1500");
        }


    }

}
