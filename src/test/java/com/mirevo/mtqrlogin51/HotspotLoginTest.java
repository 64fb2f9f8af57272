/*
 * Robolectric tests that launch each screen the way the launcher would, type into its fields and
 * click, then check the activity it starts and the rows saved in card_login. setUp gives every
 * test a connected Wi-Fi network named Cafe with a nonzero gateway. A test that needs another
 * gateway calls setGateway before it launches a screen. Robolectric builds a fresh application for
 * each test, so the database starts empty every time.
 */
package com.mirevo.mtqrlogin51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The app's logins and card list, each screen started as the launcher or the screen before it starts it. */
@RunWith(RobolectricTestRunner.class)
public class HotspotLoginTest {

	/**
	 * Every started link should begin with this prefix, followed by the typed values unescaped, so
	 * "it's" arrives as is.
	 */
	static final String LOGIN = "http://hotspot.lan/login?username=";

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Any nonzero gateway counts as a network here. Only
		// withNoGatewayTheErrorDialogClosesTheScreen sets it to zero.
		setGateway(0x0100007F); // 127.0.0.1
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Cafe");
		// COMPLETED makes the connection look finished, so the SSID and gateway are read as a live
		// network.
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/**
	 * Replaces the whole DhcpInfo, so every field except gateway stays zero.
	 */
	void setGateway(int gateway) {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = gateway;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	<T extends Activity> T launch(Class<T> screen) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, screen);
		// setup() takes the screen through create, start, resume and visible, so any dialog raised
		// in onCreate already exists when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Each call launches a fresh Entercode, so it can run repeatedly. It returns null when the
	 * click started nothing.
	 */
	Intent loginWithCode(String code) {
		Entercode screen = launch(Entercode.class);
		screen.Ec_code.setText(code);
		screen.Ec_trylogin.performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	List<String> savedCards() {
		List<String> cards = new ArrayList<>();
		// Ordering by the autoincrement c_no gives insertion order, oldest first.
		Cursor cur = new DBControl(app).getList("select c_cardno from card_login order by c_no ;");
		while (cur.moveToNext()) {
			cards.add(cur.getString(0));
		}
		cur.close();
		return cards;
	}

	/**
	 * The passTitle the login screens are expected to send: login_to, one space, then app_name.
	 */
	String title() {
		return app.getString(R.string.login_to) + " " + app.getString(R.string.app_name);
	}

	@Test
	public void theLauncherStartsTheThreeScreens() {
		List<String> screens = new ArrayList<>();
		// setPackage limits the match to this app. The list is compared in order, so the three
		// screens must resolve in exactly this sequence.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
			screens.add(entry.activityInfo.name);
		}
		assertEquals(Arrays.asList(Entercode.class.getName(), Enterpass.class.getName(), LastLogin.class.getName()), screens);
		assertFalse(launch(Entercode.class).isFinishing());
		assertFalse(launch(Enterpass.class).isFinishing());
		assertFalse(launch(LastLogin.class).isFinishing());
		// With a gateway set, none of the three launches shows an error dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aCardCodeIsSavedAndOpensTheLoginPage() {
		Entercode screen = launch(Entercode.class);
		// The network name is expected inside double quotes after the label.
		assertEquals(app.getString(R.string.ap_connect_to) + " \"Cafe\"", ((TextView) screen.findViewById(R.id.br_APname)).getText().toString());
		assertEquals(app.getString(R.string.gate_way_to) + " hotspot.lan", screen.Ec_gateway.getText().toString());

		// Arabic-Indic and Persian digits must come back as "1234", both in the link and in the
		// saved row.
		Intent started = loginWithCode("١٢٣۴");
		assertEquals(Umawebview.class.getName(), started.getComponent().getClassName());
		assertEquals(LOGIN + "1234", started.getStringExtra("passValue"));
		assertEquals(title(), started.getStringExtra("passTitle"));
		assertEquals(Arrays.asList("1234"), savedCards());
	}

	@Test
	public void aUsernameAndPasswordAreSavedAndOpenTheLoginPage() {
		Enterpass screen = launch(Enterpass.class);
		screen.Ep_username.setText("ali");
		// The password's digits are converted too, and the pair is saved as "ali - 56".
		screen.Ep_password.setText("٥٦");
		screen.Ep_trylogin.performClick();

		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Umawebview.class.getName(), started.getComponent().getClassName());
		assertEquals(LOGIN + "ali&password=56", started.getStringExtra("passValue"));
		assertEquals(Arrays.asList("ali - 56"), savedCards());
	}

	@Test
	public void theLastCardsAreListedNewestFirstAndOpenAgain() {
		loginWithCode("111");
		// The apostrophe checks that a quote character survives saving and listing.
		loginWithCode("it's");
		LastLogin screen = launch(LastLogin.class);
		ListView list = screen.findViewById(R.id.listview);
		// Builds the row views so that getChildAt returns real children.
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		assertEquals("it's", ((TextView) list.getChildAt(0).findViewById(R.id.cardNo)).getText().toString());
		// Newest first: row 0 holds the second login, and its cardsque reads 2.
		assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.cardsque)).getText().toString());

		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog click posted before the started activity is checked.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Umawebview.class.getName(), started.getComponent().getClassName());
		assertEquals(LOGIN + "it's", started.getStringExtra("passValue"));
	}

	@Test
	public void theLoginPageShowsItsTitleAndLoadsTheLink() {
		Intent started = loginWithCode("1234");
		// Feeds the intent Entercode produced straight into the page, as the system would.
		Umawebview page = Robolectric.buildActivity(Umawebview.class, started).setup().get();
		assertEquals(title(), page.getTitle().toString());
		WebView web = page.findViewById(R.id.webview);
		assertEquals(LOGIN + "1234", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void anEmptyFieldSavesAndStartsNothing() {
		Entercode code = launch(Entercode.class);
		code.Ec_trylogin.performClick();
		// An empty code only shows the enterData toast.
		assertEquals(app.getString(R.string.enterData), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(code).getNextStartedActivity());

		Enterpass pass = launch(Enterpass.class);
		pass.Ep_username.setText("ali");
		// A username without a password also starts nothing.
		pass.Ep_trylogin.performClick();
		assertNull(shadowOf(pass).getNextStartedActivity());
		// Neither empty attempt wrote a row.
		assertTrue(savedCards().isEmpty());
	}

	@Test
	public void withNoGatewayTheErrorDialogClosesTheScreen() {
		// Must come before launch, since the gateway is checked while the screen is created.
		setGateway(0);
		Entercode screen = launch(Entercode.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("error", shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.error_openWifi), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the error dialog finishes Entercode.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void answeringNoStartsNothing() {
		loginWithCode("111");
		LastLogin screen = launch(LastLogin.class);
		ListView list = screen.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		// Answering no must neither start the page nor leave anything pending.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
