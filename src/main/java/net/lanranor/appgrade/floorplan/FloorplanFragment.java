/*
 * Reads the plan extent, every stand and the plan image URL from the local database, and feeds
 * them into a FloorplanView that it returns as its whole view. The plan size is set before the
 * stands are added. The image loads asynchronously and is applied only if the view still exists. A
 * tap on a stand goes back to the database to find the stand's company and opens it through
 * NavigationManager.
 */
package net.lanranor.appgrade.floorplan;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Floorplan;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

/**
 * The floorplan: the plan image (meta background_image) with every place drawn at its x, y,
 * width and height, the given places highlighted. A tap on a stand opens its company.
 */
public class FloorplanFragment extends ContentFragment {

    /**
     * Argument key for the ids of the places to highlight.
     */
    private static final String PLACE_IDS = "placeIds";

    private FloorplanView mFloorplanView;

    public static FloorplanFragment newInstance(long[] placeIds) {
        FloorplanFragment fragment = new FloorplanFragment();
        Bundle args = new Bundle();
        args.putLongArray(PLACE_IDS, placeIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar(ResourceManager.getTitle(Floorplan.retrieveFloorplanType()));
        final AppgradeDatabase database = AppgradeDatabase.getInstance();
        mFloorplanView = new FloorplanView(inflater.getContext());

        // Plan size is MAX_X plus MAX_WIDTH by MAX_Y plus MAX_HEIGHT; MAX_X 900 with MAX_WIDTH 100
        // gives a width of 1000. If the cursor has no row the size stays 0, and FloorplanView
        // falls back to the image size.
        Cursor size = database.retrieveMapMaxSize();
        if (size.moveToFirst()) {
            mFloorplanView.setPlanSize(size.getFloat(size.getColumnIndex("MAX_X")) + size.getFloat(size.getColumnIndex("MAX_WIDTH")),
                    size.getFloat(size.getColumnIndex("MAX_Y")) + size.getFloat(size.getColumnIndex("MAX_HEIGHT")));
        }
        size.close();

        // newInstance always stores an array, which is empty when nothing is highlighted, so the
        // loop below works without a null check.
        long[] highlighted = getArguments().getLongArray(PLACE_IDS);
        Cursor stands = database.retrieveAllStands();
        while (stands.moveToNext()) {
            long id = stands.getLong(stands.getColumnIndex("_id"));
            float x = stands.getFloat(stands.getColumnIndex("x"));
            float y = stands.getFloat(stands.getColumnIndex("y"));
            RectF rect = new RectF(x, y, x + stands.getFloat(stands.getColumnIndex("width")), y + stands.getFloat(stands.getColumnIndex("height")));
            boolean isHighlighted = false;
            // Linear scan per stand: the stand is highlighted if any id matches its _id.
            for (long placeId : highlighted) {
                isHighlighted |= placeId == id;
            }
            // A stand counts as having a company when its company__id column is not null. Only
            // those stands respond to taps.
            mFloorplanView.addStand(id, stands.getString(stands.getColumnIndex("name")), stands.getString(stands.getColumnIndex("type")),
                    rect, isHighlighted, !stands.isNull(stands.getColumnIndex("company__id")));
        }
        stands.close();

        Cursor image = database.retrieveFloorplanImageUrl();
        // Without an image URL the plan is drawn from the stands alone on the white background.
        if (image.moveToFirst() && !TextUtils.isEmpty(image.getString(0))) {
            ImageLoader.getInstance().loadImage(image.getString(0), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The load can finish after onDestroyView has cleared the field; it is then
                    // ignored.
                    if (mFloorplanView != null) {
                        mFloorplanView.setImage(loadedImage);
                    }
                }
            });
        }
        image.close();

        mFloorplanView.setOnStandClickListener(new FloorplanView.OnStandClickListener() {
            @Override
            public void onStandClick(long placeId) {
                // Opens the first company row found for the stand; with no row the tap does
                // nothing. The cursor is closed in both cases.
                Cursor company = database.retrieveCompanyByStandId(placeId);
                if (company.moveToFirst()) {
                    NavigationManager.open(getBaseActivity(), "company", company.getLong(company.getColumnIndex("_id")));
                }
                company.close();
            }
        });
        return mFloorplanView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference makes a late image callback do nothing.
        mFloorplanView = null;
        super.onDestroyView();
    }

    @Override
    protected String getPageName() {
        return "Floorplan";
    }
}
