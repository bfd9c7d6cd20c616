package start;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.aliyun.iot.ilop.demo.DemoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void theManifestsApplicationStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DemoApplication);
        // onCreate ran to its end: the singleton is set and the SDK setup stored the default area
        assertSame(RuntimeEnvironment.getApplication(), DemoApplication.getInstance());
        assertTrue(DemoApplication.getInstance().getValueBySharedPreferences("SELECT_AREA_INFO").length() > 0);
    }
}
