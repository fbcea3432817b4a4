/*
 * Fetches the recent media for the configured hashtag on a background AsyncTask, turns each entry
 * into an Image, and on the main thread fills a GridView with their thumbnails. The parsed list is
 * published through the static ImageList.imageList, which is also the list the grid's ArrayAdapter
 * shows. The click listener reads the tapped entry from that same list and switches to
 * ImageDetailFragment. If the fetch or the parsing fails, the wait layout stays visible and a
 * no-connection toast is shown.
 */
package net.lanranor.appgrade.obsolete.social.instagram;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.obsolete.social.instagram.util.Image;
import net.lanranor.appgrade.obsolete.social.instagram.util.ImageList;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Grid of the recent Instagram pictures for the event hashtag (R.string.hashtag). A tap opens
 * the picture with its author and caption.
 */
public class ImageGridFragment extends ContentFragment {

    /**
     * The %s is filled with the URL-encoded tag, without its "#".
     */
    private static final String TAG_MEDIA_URL = "https://api.instagram.com/v1/tags/%s/media/recent";

    private GridView mGridView;
    private View mWaitLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        mGridView = (GridView) view.findViewById(R.id.gridView);
        mWaitLayout = view.findViewById(R.id.linearLayoutWait);
        ((ProgressBar) view.findViewById(R.id.loading)).getIndeterminateDrawable()
                .setColorFilter(AppgradeApplication.mainColor, android.graphics.PorterDuff.Mode.SRC_ATOP);

        // For a hashtag resource "#expo2024" the task receives "expo2024", which doInBackground
        // then encodes into the URL.
        new InstagramAsyncTask().execute(ResourceManager.getString(R.string.hashtag).replace("#", ""));
        return view;
    }

    @Override
    protected String getPageName() {
        return "Social Instagram";
    }

    /**
     * Reads {"data":[{"images":{"low_resolution":{"url"},"standard_resolution":{"url"}},
     * "caption":{"text"},"user":{"username"}}]}. The result stays null when the request fails.
     */
    class InstagramAsyncTask extends AsyncTask<String, Void, ArrayList<Image>> {

        @Override
        protected ArrayList<Image> doInBackground(String... tags) {
            try {
                // The tag is encoded as UTF-8 before formatting, so spaces or non-ASCII letters
                // cannot break the path. The formatted URL is passed through RestManager.resolve
                // before it is opened.
                URL url = new URL(RestManager.resolve(String.format(TAG_MEDIA_URL, URLEncoder.encode(tags[0], "UTF-8"))));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // The inner try/finally disconnects the connection whether parsing returns
                // normally or throws.
                try {
                    JsonObject root = new JsonParser().parse(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonObject();
                    ArrayList<Image> images = new ArrayList<>();
                    // Any missing field in an entry ("images", a resolution, "url", "user")
                    // throws. The outer catch turns that into a null result, so one bad entry
                    // discards the whole list.
                    for (JsonElement element : root.getAsJsonArray("data")) {
                        JsonObject media = element.getAsJsonObject();
                        JsonObject pictures = media.getAsJsonObject("images");
                        // The argument order matches Image(url, thumbnail, username, caption):
                        // standard_resolution is the full image and low_resolution is the grid
                        // thumbnail. A caption that is JSON null or absent fails isJsonObject and
                        // becomes "".
                        images.add(new Image(
                                pictures.getAsJsonObject("standard_resolution").get("url").getAsString(),
                                pictures.getAsJsonObject("low_resolution").get("url").getAsString(),
                                media.getAsJsonObject("user").get("username").getAsString(),
                                media.get("caption").isJsonObject() ? media.getAsJsonObject("caption").get("text").getAsString() : ""));
                    }
                    return images;
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Null is the failure signal that onPostExecute checks for.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Image> images) {
            // The task can finish after the fragment has been detached. Without an activity,
            // neither the toast nor the adapter could be built.
            if (getActivity() == null) {
                return;
            }
            // On failure the wait layout stays visible and the grid stays empty.
            if (images == null) {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.no_connection_message), android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            mWaitLayout.setVisibility(View.GONE);
            // The static list is assigned before the adapter and the click listener are created.
            // Both of them read ImageList.imageList.
            ImageList.imageList = images;

            // The same placeholder is used while loading, for an empty URI and on failure, so
            // every cell shows something. Images are cached in memory and on disk.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.photos_placeholder).showImageForEmptyUri(R.drawable.photos_placeholder)
                    .showImageOnFail(R.drawable.photos_placeholder).cacheInMemory(true).cacheOnDisk(true).build();

            mGridView.setAdapter(new ArrayAdapter<Image>(getActivity(), R.layout.item_grid_photo, ImageList.imageList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Grid cells are recycled, so a cell layout is inflated only when no
                    // convertView is supplied.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_photo, parent, false);
                    }
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.imagePhoto);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The cell shows the low-resolution thumbnail. The detail screen gets the
                    // standard-resolution url instead.
                    ImageLoader.getInstance().displayImage(getItem(position).getThumbnail(), imageView, options);
                    return convertView;
                }
            });
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions are indexes into the same list the adapter shows.
                    Image image = ImageList.imageList.get(position);
                    getBaseActivity().switchContent(ImageDetailFragment.newInstance(image.getUrl(), image.getUsername(), image.getCaption()));
                }
            });
        }
    }
}
