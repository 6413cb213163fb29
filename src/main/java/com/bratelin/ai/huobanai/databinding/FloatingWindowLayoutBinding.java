package com.bratelin.ai.huobanai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.bratelin.ai.huobanai.R;
import com.bratelin.ai.huobanai.view.AudioWaveView;
import com.bratelin.ai.huobanai.view.VerticalAudioWaveView;
import com.bratelin.ai.huobanai.view.VerticalLoadingDotsView;

/**
 * Holds the views of the floating window layout. All fifteen children are required and are looked
 * up once when bound.
 */
public final class FloatingWindowLayoutBinding {
    private final LinearLayout rootView;
    public final ImageView audioBg;
    public final Group audioGroup;
    public final AudioWaveView audioWaveView;
    public final ImageView errorStatusImg;
    public final ConstraintLayout floatGroup;
    public final ImageView headView;
    public final ImageView imgSild;
    public final ImageView imgSildStatus;
    public final ImageView maskBg;
    public final Group maskGroup;
    public final ImageView maskWidget;
    public final VerticalLoadingDotsView pulseView;
    public final ConstraintLayout sildLayout;
    public final ImageView statusImg;
    public final VerticalAudioWaveView verticalAudioWaveView;

    /**
     * With no parent, the layout parameters declared on the root are not applied.
     */
    public static FloatingWindowLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    /**
     * Returns the same object as getRootLayout, typed as a plain View.
     */
    public View getRoot() {
        return this.getRootLayout();
    }

    public static FloatingWindowLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is always inflated unattached so that bind sees it directly. Attaching is done
        // by hand afterwards only when asked for.
        View root = inflater.inflate(R.layout.floating_window_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public LinearLayout getRootLayout() {
        return this.rootView;
    }

    /**
     * Private, so bind is the only way to create an instance, and it passes only views it has
     * found.
     */
    private FloatingWindowLayoutBinding(LinearLayout rootView, ImageView audioBg, Group audioGroup, AudioWaveView audioWaveView, ImageView errorStatusImg, ConstraintLayout floatGroup, ImageView headView, ImageView imgSild, ImageView imgSildStatus, ImageView maskBg, Group maskGroup, ImageView maskWidget, VerticalLoadingDotsView pulseView, ConstraintLayout sildLayout, ImageView statusImg, VerticalAudioWaveView verticalAudioWaveView) {
        this.rootView = rootView;
        this.audioBg = audioBg;
        this.audioGroup = audioGroup;
        this.audioWaveView = audioWaveView;
        this.errorStatusImg = errorStatusImg;
        this.floatGroup = floatGroup;
        this.headView = headView;
        this.imgSild = imgSild;
        this.imgSildStatus = imgSildStatus;
        this.maskBg = maskBg;
        this.maskGroup = maskGroup;
        this.maskWidget = maskWidget;
        this.pulseView = pulseView;
        this.sildLayout = sildLayout;
        this.statusImg = statusImg;
        this.verticalAudioWaveView = verticalAudioWaveView;
    }

    /**
     * Each child is looked up in a fixed order, and the first missing one ends the chain. For
     * example, if headView is missing, the five earlier lookups succeed and the error names
     * headView.
     */
    public static FloatingWindowLayoutBinding bind(View rootView) {
        // The id is set before each lookup, so when a lookup fails it still holds that view's id.
        // Setting it after the lookup would make the error name the wrong view.
        int id = R.id.audioBg;
        ImageView audioBg = (ImageView)ViewBindings.findChildViewById(rootView, R.id.audioBg);
        if (audioBg != null) {
            id = R.id.audioGroup;
            Group audioGroup = (Group)ViewBindings.findChildViewById(rootView, R.id.audioGroup);
            if (audioGroup != null) {
                id = R.id.audioWaveView;
                AudioWaveView audioWaveView = (AudioWaveView)ViewBindings.findChildViewById(rootView, R.id.audioWaveView);
                if (audioWaveView != null) {
                    id = R.id.errorStatusImg;
                    ImageView errorStatusImg = (ImageView)ViewBindings.findChildViewById(rootView, R.id.errorStatusImg);
                    if (errorStatusImg != null) {
                        id = R.id.floatGroup;
                        ConstraintLayout floatGroup = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.floatGroup);
                        if (floatGroup != null) {
                            id = R.id.headView;
                            ImageView headView = (ImageView)ViewBindings.findChildViewById(rootView, R.id.headView);
                            if (headView != null) {
                                id = R.id.imgSild;
                                ImageView imgSild = (ImageView)ViewBindings.findChildViewById(rootView, R.id.imgSild);
                                if (imgSild != null) {
                                    id = R.id.imgSildStatus;
                                    ImageView imgSildStatus = (ImageView)ViewBindings.findChildViewById(rootView, R.id.imgSildStatus);
                                    if (imgSildStatus != null) {
                                        id = R.id.maskBg;
                                        ImageView maskBg = (ImageView)ViewBindings.findChildViewById(rootView, R.id.maskBg);
                                        if (maskBg != null) {
                                            id = R.id.maskGroup;
                                            Group maskGroup = (Group)ViewBindings.findChildViewById(rootView, R.id.maskGroup);
                                            if (maskGroup != null) {
                                                id = R.id.maskWidget;
                                                ImageView maskWidget = (ImageView)ViewBindings.findChildViewById(rootView, R.id.maskWidget);
                                                if (maskWidget != null) {
                                                    id = R.id.pulseView;
                                                    VerticalLoadingDotsView pulseView = (VerticalLoadingDotsView)ViewBindings.findChildViewById(rootView, R.id.pulseView);
                                                    if (pulseView != null) {
                                                        id = R.id.sildLayout;
                                                        ConstraintLayout sildLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.sildLayout);
                                                        if (sildLayout != null) {
                                                            id = R.id.statusImg;
                                                            ImageView statusImg = (ImageView)ViewBindings.findChildViewById(rootView, R.id.statusImg);
                                                            if (statusImg != null) {
                                                                id = R.id.verticalAudioWaveView;
                                                                VerticalAudioWaveView verticalAudioWaveView = (VerticalAudioWaveView)ViewBindings.findChildViewById(rootView, R.id.verticalAudioWaveView);
                                                                if (verticalAudioWaveView != null) {
                                                                    // This line is reached only when all fifteen lookups
                                                                    // succeeded. The root itself must be a LinearLayout
                                                                    // or the cast throws.
                                                                    return new FloatingWindowLayoutBinding((LinearLayout)rootView, audioBg, audioGroup, audioWaveView, errorStatusImg, floatGroup, headView, imgSild, imgSildStatus, maskBg, maskGroup, maskWidget, pulseView, sildLayout, statusImg, verticalAudioWaveView);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // This is reached only after a failed lookup, and the id names the view that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
