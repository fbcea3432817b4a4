/*
 * Starts the app as after a new install, against the stub server. Once the first sync has
 * finished, it checks that the content frame holds an EntryFragment and that the action bar reads
 * "News".
 */
package net.lanranor;

import android.support.v4.app.Fragment;

import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartSyncsTheEventAndShowsItsFirstScreen() {
        MainActivity activity = AppTestSupport.startApp();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof EntryFragment);
        assertEquals("News", activity.getSupportActionBar().getTitle().toString());
    }
}
