/*
 * Checks that the manifest's application class is BaseApplication and that it stores the longitude
 * and latitude from LocationClient's first location once the main looper runs. After the longitude
 * is cleared, startLo asks again and the value returns.
 */
package application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

	@Test
	public void theManifestsApplicationStartsAndTakesTheFirstFix() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
		BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
		// Location callbacks arrive through the main looper, so it is idled before the values are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LocationClient.LONGITUDE + "", application.getLongitude());
		assertEquals(LocationClient.LATITUDE + "", application.getLatitude());

		application.setLongitude("");
		application.startLo();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LocationClient.LONGITUDE + "", application.getLongitude());
	}
}
