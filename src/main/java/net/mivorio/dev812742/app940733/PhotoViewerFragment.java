/*
 * Builds each viewer page from its arguments Bundle and nothing else: the asset path, title,
 * caption and caption visibility. The page keeps no other state, so a page the fragment manager
 * rebuilds looks the same. The caption view is held only between onCreateView and onDestroyView.
 * setCaptionState writes the visibility into the arguments first, so it also holds for a view made
 * later.
 */
package net.mivorio.dev812742.app940733;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo viewer: the photo, loaded from the assets with Glide, its title and its
 * caption, which can be hidden.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private TextView captionView;

    /**
     * The page for the asset at path. The viewer's thumbnail cache is passed along; the page
     * loads the full photo through Glide, which keeps its own cache, so it does not use it.
     */
    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsVisible, ThumbnailCache cache) {
        // Arguments go in a Bundle, not in fields, because the fragment manager rebuilds fragments
        // from their arguments.
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        // Applies the stored visibility to the new view; since captionView is already set, the
        // change takes effect here.
        setCaptionState(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);
        Glide.with(this).load("file:///android_asset/" + args.getString(ARG_PATH))
                .into((ImageView) view.findViewById(R.id.photo));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setCaptionState, called between onDestroyView and the next onCreateView,
        // only updates the arguments and does not hold or touch the old view.
        captionView = null;
    }

    /**
     * Shows or hides the caption, now if the page has its view and otherwise when it is made;
     * the state is kept in the arguments, so a page restored by the pager keeps it. The viewer
     * passes reconfigure true for the page on screen; every page is updated the same way.
     */
    public void setCaptionState(boolean visible, boolean reconfigure) {
        // Needs the arguments Bundle that newInstance sets; a page made some other way has none.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionView != null) {
            // GONE rather than INVISIBLE, so a hidden caption takes no space in the layout.
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
