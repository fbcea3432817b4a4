package net.lanranor.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.lanranor.AppTestSupport;
import net.lanranor.R;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.entry.EntryPostFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.model.Entry;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the timeline, posting to it, and the entry detail. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    private MainActivity mActivity;

    @Before
    public void freshApp() {
        mActivity = Social.start();
    }

    private ListView list() {
        return (ListView) Social.shown(mActivity).getView().findViewById(R.id.listView);
    }

    private List<Long> ids() {
        ListView list = list();
        List<Long> ids = new ArrayList<Long>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            ids.add(list.getItemIdAtPosition(i));
        }
        return ids;
    }

    @Test
    public void timelineListsPinnedFirstWithHeaderFillsCountsAndRefreshes() {
        final EntryFragment timeline = (EntryFragment) Social.shown(mActivity);
        assertEquals(1, list().getHeaderViewsCount());
        // pinned first, then newest; the entry published tomorrow is not listed yet
        List<Long> ids = ids();
        assertEquals(5001L, (long) ids.get(0));
        assertTrue(ids.indexOf(5003L) < ids.indexOf(5006L) && ids.indexOf(5006L) < ids.indexOf(5002L));
        assertFalse(ids.contains(5007L));
        // the HEAD counts of the first rows fill in: 5001 has two likes and one comment
        Social.waitFor("counts", new Callable<Boolean>() {
            public Boolean call() {
                Entry first = (Entry) list().getItemAtPosition(1);
                return first.getLikes() == 2 && first.getComments() == 1;
            }
        });

        Social.upsert("entry", "{'id':5100,'type':'news','name':'Fresh','pub_date':'{now-1m}','pin_date':0,'active':1}");
        timeline.onRefresh(); // the pull-to-refresh listener
        Social.waitFor("refreshed timeline", new Callable<Boolean>() {
            public Boolean call() {
                return ids().indexOf(5100L) == 1;
            }
        });
    }

    @Test
    public void postingNeedsLoginThenTheNewPostWithPhotoAppearsOnTheTimeline() {
        View post = Social.shown(mActivity).getView().findViewById(R.id.text_send_button);
        // logged out the button asks to log in instead of opening the form
        post.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.dismiss();
        assertTrue(Social.shown(mActivity) instanceof EntryFragment);

        assertTrue(AppTestSupport.login("ana@lanranor.example", "ana123"));
        post.performClick();
        Social.idle();
        Fragment form = Social.shown(mActivity);
        assertTrue(form instanceof EntryPostFragment);
        ((EditText) form.getView().findViewById(R.id.entry_post_text)).setText("Posted from the test");
        form.getView().findViewById(R.id.entry_post_photo_button).performClick();
        Intent picker = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(mActivity).receiveResult(picker, Activity.RESULT_OK, picked);
        form.getView().findViewById(R.id.entry_post_send_button).performClick();
        Social.waitFor("back on the timeline with the post", new Callable<Boolean>() {
            public Boolean call() {
                if (!(Social.shown(mActivity) instanceof EntryFragment)) {
                    return false;
                }
                Entry first = (Entry) list().getItemAtPosition(1 + 1); // after the pinned entry
                return "Posted from the test".equals(first.getInfo()) && first.getImage().contains("upload-");
            }
        });
    }

    @Test
    public void entryDetailLikesCommentsAndOnlyOwnerOrSuperUserDeletes() {
        // Carla neither wrote Ana's post (5004) nor is a super user: no delete item
        assertTrue(AppTestSupport.login("carla@lanranor.example", "carla123"));
        list().performItemClick(null, 1 + ids().indexOf(5004L), 5004L);
        Social.idle();
        assertTrue(Social.shown(mActivity) instanceof EntryDetailFragment);
        assertNull(Social.menuItem(mActivity, 1)); // EntryDetailFragment.MENU_DELETE
        View detail = Social.shown(mActivity).getView();

        Social.later();
        detail.findViewById(R.id.like_button).performClick();
        assertEquals("1 like", Social.text(detail, R.id.like_count));
        ((EditText) detail.findViewById(R.id.comment_text)).setText("Nice one");
        detail.findViewById(R.id.comment_send).performClick();
        Social.waitFor("comment shown", new Callable<Boolean>() {
            public Boolean call() {
                return Social.texts(Social.shown(mActivity).getView()).contains("Nice one");
            }
        });
        Social.waitFor("like and comment on the server", new Callable<Boolean>() {
            public Boolean call() {
                String counts = Social.head("/entry/5004/bookmark");
                return counts.equals("1/1");
            }
        });
        mActivity.onBackPressed();
        Social.idle();

        // Bruno is a super user: he may delete it; it leaves the detail and the timeline
        AppTestSupport.login("bruno@lanranor.example", "bruno123");
        list().performItemClick(null, 1 + ids().indexOf(5004L), 5004L);
        Social.idle();
        Social.clickMenu(mActivity, 1);
        Social.clickDialogButton(Dialog.BUTTON_POSITIVE);
        Social.waitFor("entry deleted", new Callable<Boolean>() {
            public Boolean call() {
                return Social.shown(mActivity) instanceof EntryFragment && !ids().contains(5004L);
            }
        });
        assertFalse(Social.serverHas("entry", 5004));
    }

    @Test
    public void aShortPostOpensItsOwnSection() {
        Social.upsert("entry", "{'id':5200,'type':'short_post','name':'Session starting','mode':'ongoing',"
                + "'link':'conference','pub_date':'{now-1m}','pin_date':0,'active':1}");
        NavigationManager.open(mActivity, "entry", "short_post");
        Social.idle();
        ((EntryFragment) Social.shown(mActivity)).onRefresh();
        Social.waitFor("short post listed", new Callable<Boolean>() {
            public Boolean call() {
                return ids().contains(5200L);
            }
        });
        list().performItemClick(null, list().getHeaderViewsCount() + ids().indexOf(5200L), 5200L);
        Social.idle();
        assertTrue(Social.shown(mActivity) instanceof OnGoingFragment);
        assertEquals("Conferences", mActivity.getSupportActionBar().getTitle().toString());
    }
}
