/*
 * Holds typed references to the views of the game_details_layout resource, so callers can reach
 * them without their own lookups. Both inflate overloads end in bind. bind looks up thirteen
 * children under the root and hands them to the private constructor; if one is absent, it throws a
 * NullPointerException that names the first one missing. Each public field is final and points at
 * the view object inside the inflated tree, so changes made through a field show on screen.
 * gameRootLayout and the private rootView are the same object: the inflated root itself.
 */
package com.bratelin.ai.huobanai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.bratelin.ai.huobanai.R;

import androidx.viewbinding.ViewBindings;

public final class GameDetailsLayoutBinding {
    public final ImageView backImg;
    public final ImageView bottomImg;
    public final ImageView bottomMove;
    /**
     * Same object as rootView, because bind passes the cast root for both, so gameRootLayout ==
     * getRootLayout() holds for every instance bind builds.
     */
    public final ConstraintLayout gameRootLayout;
    /**
     * Only looked up and cast; the binding configures nothing on it, so settings, clients and the
     * page to load are left to calling code.
     */
    public final WebView gameWebView;
    public final ImageView guideBg;
    /**
     * A ConstraintLayout Group applies its visibility to the views it references in XML; it does
     * not hold them as children, so hiding it hides those views where they sit.
     */
    public final Group guideGroup;
    public final TextView guideText;
    public final ImageView guideView;
    public final ImageView leftBottomImg;
    public final ImageView rightBottomImg;
    /**
     * Private; read it through getRoot or getRootLayout.
     */
    private final ConstraintLayout rootView;
    public final ImageView topImg;
    public final ImageView topMove;
    public final ProgressBar webViewProgressBar;

    public static GameDetailsLayoutBinding inflate(LayoutInflater inflater) {
        // With a null parent, the XML's root layout_ attributes get no LayoutParams from a parent,
        // and the view comes back detached for the caller to place, for example with
        // setContentView.
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed so its LayoutParams apply, but the view is attached by hand and only
     * when attachToParent is true. If attachToParent is true and parent is null, addView throws
     * NullPointerException.
     */
    public static GameDetailsLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps LayoutInflater from attaching the view itself, so inflate returns
        // the layout root rather than the parent, which is the view bind must receive.
        View inflate = inflater.inflate(R.layout.game_details_layout, parent, false);
        if (attachToParent) {
            // Attaching happens before bind, so if a child is missing the exception is thrown with
            // the new view already added to parent.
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
     * Returns the same object as gameRootLayout.
     */
    public ConstraintLayout getRootLayout() {
        return this.rootView;
    }

    /**
     * Only bind calls this. Most parameters are ImageViews, so passing them in the wrong order
     * would still compile and would wire fields to the wrong views.
     */
    private GameDetailsLayoutBinding(ConstraintLayout rootView, ImageView backImg, ImageView bottomImg, ImageView bottomMove, ConstraintLayout gameRootLayout, WebView gameWebView, ImageView guideBg, Group guideGroup, TextView guideText, ImageView guideView, ImageView leftBottomImg, ImageView rightBottomImg, ImageView topImg, ImageView topMove, ProgressBar webViewProgressBar) {
        this.rootView = rootView;
        this.backImg = backImg;
        this.bottomImg = bottomImg;
        this.bottomMove = bottomMove;
        this.gameRootLayout = gameRootLayout;
        this.gameWebView = gameWebView;
        this.guideBg = guideBg;
        this.guideGroup = guideGroup;
        this.guideText = guideText;
        this.guideView = guideView;
        this.leftBottomImg = leftBottomImg;
        this.rightBottomImg = rightBottomImg;
        this.topImg = topImg;
        this.topMove = topMove;
        this.webViewProgressBar = webViewProgressBar;
    }

    /**
     * Looks up each required child in a fixed order and fails on the first null result from ViewBindings.findChildViewById.
     */
    public static GameDetailsLayoutBinding bind(View rootView) {
        // i holds the ID of the lookup in progress and is overwritten just before each search, so
        // when a check fails its value names the view in the exception. For example, if guideText
        // is absent, i was last set to R.id.guideText, the six earlier lookups succeeded, and the
        // message ends with guideText's resource name.
        int i = R.id.backImg;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.backImg);
        if (imageView != null) {
            i = R.id.bottomImg;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.bottomImg);
            if (imageView2 != null) {
                i = R.id.bottomMove;
                ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.bottomMove);
                if (imageView3 != null) {
                    // The root is cast here, after the first three lookups. A missing backImg,
                    // bottomImg or bottomMove therefore throws the NullPointerException first;
                    // after that, a root that is not a ConstraintLayout throws ClassCastException.
                    ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
                    i = R.id.gameWebView;
                    WebView webView = (WebView) ViewBindings.findChildViewById(rootView, R.id.gameWebView);
                    if (webView != null) {
                        i = R.id.guideBg;
                        ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.guideBg);
                        if (imageView4 != null) {
                            i = R.id.guideGroup;
                            Group group = (Group) ViewBindings.findChildViewById(rootView, R.id.guideGroup);
                            if (group != null) {
                                i = R.id.guideText;
                                TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.guideText);
                                if (textView != null) {
                                    i = R.id.guideView;
                                    ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.guideView);
                                    if (imageView5 != null) {
                                        i = R.id.leftBottomImg;
                                        ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.leftBottomImg);
                                        if (imageView6 != null) {
                                            i = R.id.rightBottomImg;
                                            ImageView imageView7 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.rightBottomImg);
                                            if (imageView7 != null) {
                                                i = R.id.topImg;
                                                ImageView imageView8 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.topImg);
                                                if (imageView8 != null) {
                                                    i = R.id.topMove;
                                                    ImageView imageView9 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.topMove);
                                                    if (imageView9 != null) {
                                                        i = R.id.webViewProgressBar;
                                                        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.webViewProgressBar);
                                                        if (progressBar != null) {
                                                            // constraintLayout is passed twice, filling both the
                                                            // private rootView and gameRootLayout.
                                                            return new GameDetailsLayoutBinding(constraintLayout, imageView, imageView2, imageView3, constraintLayout, webView, imageView4, group, textView, imageView5, imageView6, imageView7, imageView8, imageView9, progressBar);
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
        // Reached from any failed null check. getResourceName turns the integer ID in i into its
        // full package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
