package screen.capture.easy.screenshot;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import screen.capture.easy.screenshot.activity.ActivityMain;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void opensOnHome() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(Const.TAG_FRAGMENTMENU));
    }
}
