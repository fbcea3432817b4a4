/*
 * Pages through a list of image links, one PhotoFragment per page, starting at a chosen position.
 * newInstance packs the position and the links into arguments. onCreateView unpacks them into
 * mImageLinks, which the anonymous adapter reads for its count and its items. PhotoSetFragment
 * opens this screen when a grid cell is tapped.
 */
package net.lanranor.appgrade.obsolete.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;

public class PhotoPagerFragment extends ContentFragment {
    
    private ArrayList<String> mImageLinks;
    
    public static PhotoPagerFragment newInstance(int position, ArrayList<String> imageLinks) {

        PhotoPagerFragment photoPagerFragment = new PhotoPagerFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putStringArrayList("imageLinks", imageLinks );
        photoPagerFragment.setArguments(args);

        return photoPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.photo));
        View view = inflater.inflate(R.layout.fragment_pager, null);
        
        // Must be set before the adapter is attached, because getCount and getItem read this
        // field.
        mImageLinks = getArguments().getStringArrayList( "imageLinks" );
        
        
        int position = getArguments().getInt("position");
        
        ViewPager pager = (ViewPager)view.findViewById(R.id.viewPager);
        
        // Uses the child fragment manager so the page fragments belong to this fragment.
        // FragmentPagerAdapter calls getItem only for a position whose fragment it doesn't already
        // hold.
        pager.setAdapter( new FragmentPagerAdapter(getChildFragmentManager()) {
            
            @Override
            public int getCount() {
                return mImageLinks.size();
            }
            
            @Override
            public Fragment getItem(int position) {
                return  PhotoFragment.newInstance( mImageLinks.get(position) );
            }
        });
        
        // Called after setAdapter so the pager has items to move to; for example, position 3 opens
        // on the fourth link.
        pager.setCurrentItem( position );
        
        
        return view;
    }
    
    @Override
    protected String getPageName() {
        return "Photo Detail";
    }
}
