/*
 * Checks that starting AppActivity places an AdView carrying the banner unit id from resources
 * inside the layout it sets as content.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.googleplay.lianai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startPutsTheBannerOnItsScreen() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content's first child is the layout from onCreate; the banner is expected as that
        // layout's first child.
        AdView banner = (AdView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.admob_banner_unit_id), banner.getAdUnitId());
    }
}
