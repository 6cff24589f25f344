/*
 * Wraps the item_playing layout, exposing a FrameLayout container, a title text, a
 * VoisePlayingIcon and a cover image under a LinearLayout root. inflate builds the tree and passes
 * it to bind, which finds the four children by id in that order and throws a NullPointerException
 * naming the first one missing; bind can also wrap an existing tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.mlaya.VoisePlayingIcon;

public final class PlayingItemBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final FrameLayout container;

    @androidx.annotation.NonNull
    public final ImageView coverImage;

    @androidx.annotation.NonNull
    public final VoisePlayingIcon playingIcon;

    @androidx.annotation.NonNull
    public final TextView titleText;

    /**
     * Argument order is container, titleText, playingIcon, coverImage, differing from field order;
     * bind supplies them positionally, so changes here need the matching change there.
     */
    private PlayingItemBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull FrameLayout container, @androidx.annotation.NonNull TextView titleText, @androidx.annotation.NonNull VoisePlayingIcon playingIcon, @androidx.annotation.NonNull ImageView coverImage) {
        this.root = root;
        this.container = container;
        this.titleText = titleText;
        this.playingIcon = playingIcon;
        this.coverImage = coverImage;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static PlayingItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static PlayingItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets its layout params apply to the root while addView
        // below handles attaching; a true flag needs a non-null parent.
        View root = inflater.inflate(R.layout.item_playing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static PlayingItemBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // id is overwritten before each lookup so a break leaves it on the failed one, e.g.
        // playing_icon when container and title_text were found.
        missingId:
        {
            FrameLayout container;
            id = R.id.container;
            container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            TextView titleText;
            id = R.id.title_text;
            titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            VoisePlayingIcon playingIcon;
            id = R.id.playing_icon;
            // The lookup's generic return is cast unchecked to VoisePlayingIcon, so a view of
            // another class under playing_icon throws ClassCastException here instead of the
            // missing-view error.
            playingIcon = ViewBindings.findChildViewById(rootView, id);
            if (playingIcon == null) {
                break missingId;
            }

            ImageView coverImage;
            id = R.id.cover_image;
            coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            return new PlayingItemBinding((LinearLayout) rootView, container, titleText, playingIcon,
                    coverImage);
        }

        // Missing identifier.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
