/*
 * Opens IntroduceActivity, checks that the first child of its back area shows the back string, and
 * checks that clicking the area finishes the screen.
 */
package cn.draromex.browser.activities;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.draromex.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {

    @Test
    public void showsItsLayoutAndBackCloses() {
        IntroduceActivity activity = Robolectric.setupActivity(IntroduceActivity.class);
        ViewGroup back = (ViewGroup) activity.findViewById(R.id.introduceBack);
        assertEquals(activity.getString(R.string.back), ((TextView) back.getChildAt(0)).getText().toString());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
