/*
 * Shows one image full size: newInstance stores the link in the fragment's arguments, and
 * onCreateView reads it back and hands it to the shared ImageLoader, which fills the ImageView.
 * PhotoPagerFragment creates one of these for each page.
 */
package net.lanranor.appgrade.obsolete.photo;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;

public class PhotoFragment extends ContentFragment {
    
    private static final int MAIN_COLOR = AppgradeApplication.mainColor;
    
    public static PhotoFragment newInstance(String imageLink) {

        PhotoFragment photoFragment = new PhotoFragment();

        Bundle args = new Bundle();
        // The key must match the one read in onCreateView. A fragment made without newInstance has
        // no arguments, and getArguments() returns null there.
        args.putString("imageLink", imageLink);
        photoFragment.setArguments(args);

        return photoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_photo, null);
        
        ImageView imageView = (ImageView)view.findViewById(R.id.image);
        
        ProgressBar bar = ( ProgressBar )view.findViewById( R.id.loading );
        // Tints only the spinner's indeterminate drawable with the app color; SRC_ATOP keeps the
        // drawable's shape and replaces its colors.
        bar.getIndeterminateDrawable().setColorFilter(MAIN_COLOR, android.graphics.PorterDuff.Mode.SRC_ATOP);
        
        String imageLink = getArguments().getString("imageLink");
        
        ImageLoader.getInstance().displayImage(imageLink, imageView);
        
        return view;
    }

}
