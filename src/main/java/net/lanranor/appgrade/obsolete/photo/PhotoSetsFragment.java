/*
 * Lists a user's Flickr photo sets and opens the grid for the set that is tapped. onCreateView
 * shows a wait layout and starts FlickrAsyncTask. The task fetches the sets for the user id in the
 * string resources and parses them off the UI thread. onPostExecute then hides the wait layout and
 * either fills the list with FlickrPhotoSetArrayAdapter or shows a single "empty" row. A tap
 * passes the set's id to PhotoSetFragment.
 */
package net.lanranor.appgrade.obsolete.photo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.obsolete.photo.flickr.json.JsonDownloader;
import net.lanranor.appgrade.obsolete.photo.flickr.model.FlickrPhotoSet;
import net.lanranor.appgrade.obsolete.photo.flickr.parser.FlickrPhotoSetsJsonParser;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoSetsFragment extends ContentFragment {

    /**
     * Taken from a color resource when the class loads, unlike the other photo screens, which read
     * AppgradeApplication.mainColor.
     */
    private static final int MAIN_COLOR = ResourceManager.getColor(R.color.main_bar_color);
    private ListView mListView;
    private LinearLayout mLinearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.photo));
        View view = inflater.inflate(R.layout.fragment_photo_sets, null, false);

        mListView = (ListView) view.findViewById(R.id.listView);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutWait);

        ProgressBar bar = (ProgressBar) view.findViewById(R.id.loading);
        bar.getIndeterminateDrawable().setColorFilter(MAIN_COLOR, android.graphics.PorterDuff.Mode.SRC_ATOP);

        // A new task starts each time the view is created, so coming back to this screen downloads
        // the list again.
        new FlickrAsyncTask().execute();

        return view;
    }

    @Override
    protected String getPageName() {
        return "Photo Album List";
    }

    class FlickrAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when reading the stream throws IOException, and onPostExecute treats that
         * null as a failed download.
         */
        private List<FlickrPhotoSet> mSets;

        @Override
        protected Void doInBackground(Void... prms) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // getList asks for the sets owned by the user_id given below rather than for one set's
            // photos.
            params.add(new BasicNameValuePair("method", "flickr.photosets.getList"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("api_key", "YOUR_FLICKR_API_KEY"));
            params.add(new BasicNameValuePair("user_id", ResourceManager.getString(R.string.flickr_user_id)));
            params.add(new BasicNameValuePair("nojsoncallback", "1"));

            String url = "https://www.flickr.com/services/rest/";

            InputStream is = JsonDownloader.downloadJson(params, url);
            FlickrPhotoSetsJsonParser parser = new FlickrPhotoSetsJsonParser();
            try {
                mSets = parser.readJsonStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Skips all UI work when the fragment is detached and getActivity() is null. A failed
            // download leaves the wait indicator showing and tells so in a toast.
            if (mSets != null && getActivity() != null) {
                mLinearLayout.setVisibility(View.GONE);

                // Binds each set's title into text1 and its cover thumbnail into imagePhoto of
                // cell_imageview_textview.
                FlickrPhotoSetArrayAdapter flickrPhotoSetArrayAdapter = new FlickrPhotoSetArrayAdapter(getActivity(), R.layout.cell_imageview_textview, R.id.text1);

                // A successful but empty result takes the else branch instead: a one-row adapter
                // holding the photo_empty string and no click listener, so tapping that row does
                // nothing.
                if (mSets.size() > 0) {

                    for (FlickrPhotoSet flickrPhotoSet : mSets) {
                        flickrPhotoSetArrayAdapter.add(flickrPhotoSet);
                    }

                    mListView.setAdapter(flickrPhotoSetArrayAdapter);

                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Takes the adapter from the click's parent, so the item is the one
                            // shown at that position.
                            FlickrPhotoSetArrayAdapter adapter = (FlickrPhotoSetArrayAdapter) parent.getAdapter();

                            getBaseActivity().switchContent(PhotoSetFragment.newInstance(adapter.getItem(position).getId()));
                        }
                    });

                } else {
                    ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(getActivity(), R.layout.cell_single_text, R.id.text1);
                    // Looks up the message by its resource name rather than by an R.string id.
                    emptyAdapter.add(ResourceManager.getString("photo_empty"));
                    mListView.setAdapter(emptyAdapter);
                }
            } else if (mSets == null) {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.photo_no_connection), android.widget.Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Rows for the list: each shows a set's title and a thumbnail link built from its getPrimary()
     * value, server and secret.
     */
    class FlickrPhotoSetArrayAdapter extends ArrayAdapter<FlickrPhotoSet> {

        private int mResource;
        private int mTextViewResourceId;

        public FlickrPhotoSetArrayAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
            mResource = resource;
            mTextViewResourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when the ListView has none to recycle; either way, both views
            // are rebound for the new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(mResource, null);

            }

            TextView title = (TextView) convertView.findViewById(mTextViewResourceId);
            title.setText(getItem(position).getTitle());

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imagePhoto);
            // The cover link puts getPrimary() where the grid puts a photo id and uses the small
            // "_s" size.
            ImageLoader.getInstance().displayImage(
                    RestManager.resolve("https://farm8.staticflickr.com/" + getItem(position).getServer() + "/" + getItem(position).getPrimary() + "_" + getItem(position).getSecret() + "_s.jpg"), imageView);

            return convertView;
        }
    }
}
