/*
 * Checks the navigation several screens share: the options menu, the bottom list buttons, the home
 * button and InfoActivity, and that AboutActivity loads the database and opens its screens as
 * HomeActivity does. screens builds one started instance of each screen kind, and the tests click
 * through each, reading every started intent with assertStarted, which compares the target class
 * and action.
 */
package gov.nih.nlm.sis.lactmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The info screen, the options menu, the bottom and home buttons, and AboutActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	static Intent app(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** One screen of each kind that has the menu, the bottom buttons and the home button. */
	static Activity[] screens() {
		// Each screen is given just the extras it needs to come up: the record and full record a
		// document number, the alternate list one name, and the section screen none.
		return new Activity[] {
				DrugListsTest.start(DrugNameListActivity.class, app(DrugNameListActivity.class).setAction(Intent.ACTION_MAIN)),
				DrugRecordTest.record("2", "Amoxil"),
				DrugListsTest.start(FullRecordActivity.class, app(FullRecordActivity.class).putExtra(Constants.DOCNO, "2")),
				DrugListsTest.start(DrugRecordInfoActivity.class, app(DrugRecordInfoActivity.class)),
				DrugListsTest.start(AlternateDrugActivity.class, app(AlternateDrugActivity.class).putExtra(Constants.ALTERNATE_DRUG, "Cephalexin")) };
	}

	static void assertStarted(Activity from, Class<?> screen, String action) {
		// Takes the next started intent, so each call consumes one; an action of null passes only
		// when null is expected.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(action, started.getAction());
	}

	@Test
	public void infoShowsTheVersionAndGoesHome() {
		InfoActivity info = DrugListsTest.start(InfoActivity.class, app(InfoActivity.class).setAction(Intent.ACTION_MAIN));
		// The page is a version heading followed by InfoActivity.INFO.
		assertEquals("<p><b>LactMed@NIH Version 1.0</b></p>" + InfoActivity.INFO, DrugRecordTest.page(info, R.id.info_description_web));
		info.findViewById(R.id.IB_home).performClick();
		Intent home = shadowOf(info).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Home is started with CLEAR_TOP so screens above it are dropped, and the info screen
		// finishes itself.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(info.isFinishing());
	}

	@Test
	public void menuOpensTheListsAndInfo() {
		Activity[] screens = screens();
		// Only the name list and the record screen are checked for the menu.
		for (Activity screen : new Activity[] { screens[0], screens[1] }) {
			// A PopupMenu supplies a real Menu for onCreateOptionsMenu to inflate into; it is
			// never shown.
			Menu menu = new PopupMenu(screen, null).getMenu();
			assertTrue(screen.onCreateOptionsMenu(menu));
			assertEquals(3, menu.size());
			assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.browse_drug_name)));
			assertStarted(screen, DrugNameListActivity.class, Intent.ACTION_MAIN);
			assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.browse_drug_class)));
			assertStarted(screen, DrugClassListActivity.class, Intent.ACTION_MAIN);
			assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.info)));
			// The info item starts InfoActivity with no action, unlike the two list items.
			assertStarted(screen, InfoActivity.class, null);
		}
	}

	@Test
	public void bottomButtonsOpenTheListsAndHomeClearsTheStack() {
		for (Activity screen : screens()) {
			screen.findViewById(R.id.drug_name_button).performClick();
			assertStarted(screen, DrugNameListActivity.class, Intent.ACTION_MAIN);
			screen.findViewById(R.id.drug_class_button).performClick();
			assertStarted(screen, DrugClassListActivity.class, Intent.ACTION_MAIN);
			screen.findViewById(R.id.IB_home).performClick();
			Intent home = shadowOf(screen).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}

	@Test
	public void aboutLoadsTheDatabaseThenOpensTheListsAndInfo() throws Exception {
		// done is static, so it is set to false before the screen is built, which starts it from
		// the not-done state.
		AboutActivity.done = false;
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		StartTest.loadsThenOpensTheListsAndInfo(about);
	}
}
