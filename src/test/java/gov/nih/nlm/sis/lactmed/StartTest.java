/*
 * Resolves the launcher intent through the package manager to confirm that HomeActivity is the
 * entry point, then starts it, waits for its database load to finish and checks that each button
 * opens its screen. loadsThenOpensTheListsAndInfo is shared with NavigationTest for AboutActivity.
 */
package gov.nih.nlm.sis.lactmed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its host does: the manifest's launcher activity, from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsHomeWhichLoadsTheDatabaseThenOpensEachScreen() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("gov.nih.nlm.sis.lactmed");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(HomeActivity.class.getName(), info.activityInfo.name);

		// done is static, so it is cleared before building the screen, starting it from the
		// not-done state.
		HomeActivity.done = false;
		Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		loadsThenOpensTheListsAndInfo(home);
		// After the load the database holds thirteen drug names.
		assertEquals(13, LactMedDB.getInstance(home).getDrugNameCount());
	}

	/** Waits for the background database load, then checks the buttons show and open their screens. */
	static void loadsThenOpensTheListsAndInfo(Activity home) throws InterruptedException {
		View buttons = home.findViewById(R.id.bottom_buttons);
		// The load is not finished when setup returns, so the loop sleeps and drains the main
		// looper up to 200 times, about ten seconds, until the buttons show; the checks below fail
		// if they never do.
		for (int i = 0; i < 200 && buttons.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, home.findViewById(R.id.progressbar).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, buttons.getVisibility());

		// All three buttons start their screens with ACTION_MAIN.
		int[] ids = { R.id.drug_name_button, R.id.drug_class_button, R.id.info_button };
		Class<?>[] screens = { DrugNameListActivity.class, DrugClassListActivity.class, InfoActivity.class };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			NavigationTest.assertStarted(home, screens[i], Intent.ACTION_MAIN);
		}
	}
}
