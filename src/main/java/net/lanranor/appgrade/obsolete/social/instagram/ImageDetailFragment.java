/*
 * Displays one image from a URL, with the user name and caption below it. newInstance stores the
 * three values in the fragment's arguments, and onCreate copies them into fields. onCreateView
 * tints the loading spinner and looks up the views. onActivityCreated runs after the views exist;
 * it hands the URL to the shared image loader and fills in the text.
 */
package net.lanranor.appgrade.obsolete.social.instagram;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * Shows a single Instagram image with its user name and caption.
 */
public class ImageDetailFragment extends Fragment {
    /**
     * Argument keys that newInstance writes and onCreate reads; the two must match.
     */
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private static final String IMAGE_USERNAME = "username";
    private static final String IMAGE_CAPTION = "caption";

    private String mImageUrl;
    private String mImageUsername;
    private String mImageCaption;
    private ImageView mImageView;
    private TextView mTextViewCaption;
    private TextView mTextViewUsername;

    private static final int MAIN_COLOR = AppgradeApplication.mainColor;

    //empty constructor as per Fragment docs.
    public ImageDetailFragment() {}

    /**
     * The values go into the arguments bundle rather than fields, so they are restored when the
     * system recreates the fragment through the empty constructor.
     */
    public static ImageDetailFragment newInstance(String imageUrl, String username, String caption) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        args.putString(IMAGE_USERNAME, username);
        args.putString(IMAGE_CAPTION, caption);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields are null, so both text views show empty text and the
        // loader is given a null URL.
        mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
        mImageUsername = getArguments() != null ? getArguments().getString(IMAGE_USERNAME) : null;
        mImageCaption = getArguments() != null ? getArguments().getString(IMAGE_CAPTION) : null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.instagram_image_detail_fragment, container, false);
        // Set the loading indicator to the main color.
        final ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.loading);
        // SRC_ATOP paints the color only over the drawable's opaque pixels, so the spinner keeps
        // its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(MAIN_COLOR, PorterDuff.Mode.SRC_ATOP);
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        mTextViewCaption = (TextView) v.findViewById(R.id.textViewCaption);
        mTextViewUsername = (TextView)v.findViewById(R.id.textViewUserName);
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(mImageUrl, mImageView);
        mTextViewCaption.setText(mImageCaption);
        mTextViewUsername.setText(mImageUsername);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the drawable drops the view's reference to the loaded bitmap. The null check
        // covers a fragment destroyed before its view was created.
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
        }
    }
}
