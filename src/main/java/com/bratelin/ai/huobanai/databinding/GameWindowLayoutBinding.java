/*
 * Binds the game_window_layout resource. bind looks up 25 children beneath a ConstraintLayout
 * root, throws a NullPointerException naming the first missing ID, and otherwise hands every view
 * to the private constructor. The layout also has a descendant whose ID is rootView. It is exposed
 * as the public LinearLayout field rootView, while the actual root sits in the private field root
 * and is what getRoot and getRootLayout return. AudioWaveView and VolumeControlView come from the
 * app's own view package and are bound by cast, so the XML must declare exactly those classes at
 * those IDs.
 */
package com.bratelin.ai.huobanai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.bratelin.ai.huobanai.R;
import com.bratelin.ai.huobanai.view.AudioWaveView;
import com.bratelin.ai.huobanai.view.VolumeControlView;

import androidx.viewbinding.ViewBindings;

public final class GameWindowLayoutBinding {
    public final AudioWaveView audioWaveGameView;
    public final TextView callText;
    public final LinearLayout closeLayout;
    public final ImageView cvImg;
    public final LinearLayout cvLayout;
    public final ImageView cvStatusImg;
    public final TextView cvText;
    public final LinearLayout gameContentLayout;
    public final TextView gameName;
    public final ImageView micImg;
    public final LinearLayout micLayout;
    public final TextView micText;
    public final LinearLayout recommendTitleLayout;
    public final TextView recommendedText;
    /**
     * The binding sets neither an adapter nor a layout manager; those must come from the XML or
     * from calling code.
     */
    public final RecyclerView recyclerView;
    /**
     * Not the layout root. This is the LinearLayout found beneath the root under the ID rootView;
     * code that wants the top-level view must call getRoot or getRootLayout.
     */
    public final LinearLayout rootView;
    /**
     * The inflated root, cast from the View handed to bind. getRoot and getRootLayout return this
     * field and never rootView.
     */
    private final ConstraintLayout root;
    public final ImageView statusGameImg;
    public final LinearLayout statusLayout;
    public final TextView statusText;
    /**
     * A ConstraintLayout Group, so setting its visibility changes every view it references in the
     * XML at once.
     */
    public final Group volumeGroup;
    public final ImageView volumeImg;
    public final LinearLayout volumeLayout;
    public final ImageView volumePreImg;
    public final TextView volumeText;
    /**
     * Bound by cast to the app's own VolumeControlView type, so an XML entry of another class at
     * this ID throws ClassCastException in bind.
     */
    public final VolumeControlView volumeView;

    public static GameWindowLayoutBinding inflate(LayoutInflater inflater) {
        // The null parent and false flag return a detached view whose root layout_ attributes get
        // no parent LayoutParams.
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed so its LayoutParams apply, but the view is attached only when
     * attachToParent is true. If attachToParent is true and parent is null, addView throws
     * NullPointerException.
     */
    public static GameWindowLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the layout root, not parent. bind casts that
        // view to ConstraintLayout, which would fail if it got a parent of another type.
        View inflate = inflater.inflate(R.layout.game_window_layout, parent, false);
        if (attachToParent) {
            // Attaching happens before bind runs, so if a child lookup fails, the inflated view
            // remains in parent when the exception propagates.
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Untyped accessor. Callers that need the ConstraintLayout use getRootLayout.
     */
    public View getRoot() {
        return getRootLayout();
    }

    /**
     * Returns root, the top-level ConstraintLayout, never the child LinearLayout held in rootView.
     */
    public ConstraintLayout getRootLayout() {
        return this.root;
    }

    /**
     * Only bind calls this. Several ImageView, TextView and LinearLayout parameters share a type,
     * so the argument order in bind must match this list exactly; a swap compiles and silently
     * wires a field to the wrong view.
     */
    private GameWindowLayoutBinding(ConstraintLayout root, AudioWaveView audioWaveGameView, TextView callText, LinearLayout closeLayout, ImageView cvImg, LinearLayout cvLayout, ImageView cvStatusImg, TextView cvText, LinearLayout gameContentLayout, TextView gameName, ImageView micImg, LinearLayout micLayout, TextView micText, LinearLayout recommendTitleLayout, TextView recommendedText, RecyclerView recyclerView, LinearLayout linearLayout, ImageView statusGameImg, LinearLayout statusLayout, TextView statusText, Group volumeGroup, ImageView volumeImg, LinearLayout volumeLayout, ImageView volumePreImg, TextView volumeText, VolumeControlView volumeView) {
        this.root = root;
        this.audioWaveGameView = audioWaveGameView;
        this.callText = callText;
        this.closeLayout = closeLayout;
        this.cvImg = cvImg;
        this.cvLayout = cvLayout;
        this.cvStatusImg = cvStatusImg;
        this.cvText = cvText;
        this.gameContentLayout = gameContentLayout;
        this.gameName = gameName;
        this.micImg = micImg;
        this.micLayout = micLayout;
        this.micText = micText;
        this.recommendTitleLayout = recommendTitleLayout;
        this.recommendedText = recommendedText;
        this.recyclerView = recyclerView;
        // The parameter named linearLayout fills the field rootView, which is the child
        // LinearLayout, while the root parameter fills the private field root.
        this.rootView = linearLayout;
        this.statusGameImg = statusGameImg;
        this.statusLayout = statusLayout;
        this.statusText = statusText;
        this.volumeGroup = volumeGroup;
        this.volumeImg = volumeImg;
        this.volumeLayout = volumeLayout;
        this.volumePreImg = volumePreImg;
        this.volumeText = volumeText;
        this.volumeView = volumeView;
    }

    /**
     * Checks the 25 required children in order and stops at the first null result from ViewBindings.findChildViewById. If a
     * view is removed from the layout, every later lookup is skipped and inflation fails.
     */
    public static GameWindowLayoutBinding bind(View rootView) {
        // i records the ID being searched so the throw at the end can name it. Trace: if cvLayout
        // is absent, the four lookups before it succeeded, i holds R.id.cvLayout, and the
        // exception text ends with cvLayout's resource name.
        int i = R.id.audioWaveGameView;
        AudioWaveView audioWaveView = (AudioWaveView) ViewBindings.findChildViewById(rootView, R.id.audioWaveGameView);
        if (audioWaveView != null) {
            i = R.id.callText;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.callText);
            if (textView != null) {
                i = R.id.closeLayout;
                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.closeLayout);
                if (linearLayout != null) {
                    i = R.id.cvImg;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.cvImg);
                    if (imageView != null) {
                        i = R.id.cvLayout;
                        LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.cvLayout);
                        if (linearLayout2 != null) {
                            i = R.id.cvStatusImg;
                            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.cvStatusImg);
                            if (imageView2 != null) {
                                i = R.id.cvText;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.cvText);
                                if (textView2 != null) {
                                    i = R.id.gameContentLayout;
                                    LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.gameContentLayout);
                                    if (linearLayout3 != null) {
                                        i = R.id.gameName;
                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.gameName);
                                        if (textView3 != null) {
                                            i = R.id.micImg;
                                            ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.micImg);
                                            if (imageView3 != null) {
                                                i = R.id.micLayout;
                                                LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.micLayout);
                                                if (linearLayout4 != null) {
                                                    i = R.id.micText;
                                                    TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, R.id.micText);
                                                    if (textView4 != null) {
                                                        i = R.id.recommendTitleLayout;
                                                        LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.recommendTitleLayout);
                                                        if (linearLayout5 != null) {
                                                            i = R.id.recommendedText;
                                                            TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, R.id.recommendedText);
                                                            if (textView5 != null) {
                                                                i = R.id.recyclerView;
                                                                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recyclerView);
                                                                if (recyclerView != null) {
                                                                    // The method parameter rootView and the ID
                                                                    // R.id.rootView are unrelated. This lookup searches
                                                                    // beneath the parameter for a LinearLayout that
                                                                    // carries that ID.
                                                                    i = R.id.rootView;
                                                                    LinearLayout linearLayout6 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.rootView);
                                                                    if (linearLayout6 != null) {
                                                                        i = R.id.statusGameImg;
                                                                        ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.statusGameImg);
                                                                        if (imageView4 != null) {
                                                                            i = R.id.statusLayout;
                                                                            LinearLayout linearLayout7 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.statusLayout);
                                                                            if (linearLayout7 != null) {
                                                                                i = R.id.statusText;
                                                                                TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, R.id.statusText);
                                                                                if (textView6 != null) {
                                                                                    i = R.id.volumeGroup;
                                                                                    // Cast to Group, so the XML must use the
                                                                                    // ConstraintLayout Group class at this ID or this
                                                                                    // line throws ClassCastException.
                                                                                    Group group = (Group) ViewBindings.findChildViewById(rootView, R.id.volumeGroup);
                                                                                    if (group != null) {
                                                                                        i = R.id.volumeImg;
                                                                                        ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.volumeImg);
                                                                                        if (imageView5 != null) {
                                                                                            i = R.id.volumeLayout;
                                                                                            LinearLayout linearLayout8 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.volumeLayout);
                                                                                            if (linearLayout8 != null) {
                                                                                                i = R.id.volumePreImg;
                                                                                                ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.volumePreImg);
                                                                                                if (imageView6 != null) {
                                                                                                    i = R.id.volumeText;
                                                                                                    TextView textView7 = (TextView) ViewBindings.findChildViewById(rootView, R.id.volumeText);
                                                                                                    if (textView7 != null) {
                                                                                                        i = R.id.volumeView;
                                                                                                        // The last of the 25 lookups; the constructor is
                                                                                                        // reached only when this and every earlier check
                                                                                                        // succeed.
                                                                                                        VolumeControlView volumeControlView = (VolumeControlView) ViewBindings.findChildViewById(rootView, R.id.volumeView);
                                                                                                        if (volumeControlView != null) {
                                                                                                            // The root is cast to ConstraintLayout only here,
                                                                                                            // after every child is found. A wrong root type
                                                                                                            // therefore throws ClassCastException, and only when
                                                                                                            // no child is missing.
                                                                                                            return new GameWindowLayoutBinding((ConstraintLayout) rootView, audioWaveView, textView, linearLayout, imageView, linearLayout2, imageView2, textView2, linearLayout3, textView3, imageView3, linearLayout4, textView4, linearLayout5, textView5, recyclerView, linearLayout6, imageView4, linearLayout7, textView6, group, imageView5, linearLayout8, imageView6, textView7, volumeControlView);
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
        // i still holds the ID of the failed lookup, and getResourceName expands it into
        // package:type/entry form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
