/*
 * newInstance puts a page's data into the arguments Bundle and hands over the loader directly.
 * onCreateView reads those arguments, asks the loader for the photo, and takes the app-wide loader
 * when the field is empty, as after the system recreates the fragment. setCaptionsVisible writes
 * the new state back into the arguments, so a view built later, or a recreated fragment, starts
 * from it.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo, with its title and caption over it. A long-press on the
 * photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Keys of the arguments Bundle, which, unlike the fields, is kept when the fragment is
     * recreated.
     */
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    /**
     * Not in the arguments because an ImageLoader cannot go into a Bundle, so it is null after
     * recreation until onCreateView fills it.
     */
    private ImageLoader loader;
    /**
     * Set in onCreateView; before the first view it is null and setCaptionsVisible only stores the
     * state.
     */
    private View captions;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageLoader loader) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();

        // A fragment that the system recreated gets the app's loader.
        if (loader == null) {
            loader = ImageLoader.getInstance(inflater.getContext());
        }

        String assetPath = args.getString(ARG_ASSET_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        // The tag is set before loading; ImageLoadTask shows its result only while the tag still
        // equals this path.
        photo.setTag(assetPath);
        BitmapDrawable cached = loader.loadBitmap(assetPath, new ImageLoadTask(photo, assetPath));
        // On a cache hit the photo is shown at once and the tag cleared, the same end state a
        // finished task leaves.
        if (cached != null) {
            photo.setImageDrawable(cached);
            photo.setTag(null);
        }
        // The fragment does not override onCreateContextMenu, so Fragment's default passes the
        // menu on to the activity.
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captions = view.findViewById(R.id.captions);
        // Read back from the arguments, which setCaptionsVisible keeps current, so a rebuilt view
        // shows the latest state.
        captions.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Stored first, so the state holds when there is no view yet and when the view is later
        // rebuilt.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);

        if (captions != null) {
            captions.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (animate) {
                // Fades from 0 to 1 when showing and from 1 to 0 when hiding, over the platform's
                // short animation time.
                AlphaAnimation fade = visible ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
                fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                captions.startAnimation(fade);
            }
        }
    }
}
