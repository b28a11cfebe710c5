/*
 * An Android activity that shows one module screen at a time in a single fragment container and
 * handles all navigation between the antivirus, antitheft, blacklist, web filter, optimize,
 * speed-up, parental lock, licence and settings screens. Every screen change goes through
 * addFragment, which sends paid modules to the licence screen when the licence has expired, tracks
 * the current and previous fragment, and recolours the side buttons. Navigation comes from
 * side-button clicks (onMainButtonClick, activateModule), horizontal swipes (dispatchTouchEvent,
 * onSwipe, navigateModule), back presses, the drop-down menu, permission results and notification
 * intents read in onResume. While the antivirus, optimize or speed-up module reports it is
 * running, checkButtonsLockedByModule disables navigation. Licence state comes back from
 * LicenceChecker into onLicenceResponse, and a purchase is first posted to a licence server
 * through Retrofit and then followed by a fresh licence check.
 */
package com.zalvenia.security.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.zalvenia.security.R;
import com.zalvenia.security.av.VirusResult;
import com.zalvenia.security.components.AVFrag;
import com.zalvenia.security.components.BaseFragment;
import com.zalvenia.security.components.OptimizeFrag;
import com.zalvenia.security.components.SettingsFrag;
import com.zalvenia.security.components.antitheft.AccountFragment;
import com.zalvenia.security.components.antitheft.AntitheftFrag;
import com.zalvenia.security.components.blacklist.BLAddFromCallLogFrag;
import com.zalvenia.security.components.blacklist.BLAddFromContactsFrag;
import com.zalvenia.security.components.blacklist.BLEditContactFrag;
import com.zalvenia.security.components.blacklist.BlacklistFrag;
import com.zalvenia.security.components.blacklist.phone.PhoneCallStateListener;
import com.zalvenia.security.components.licence.LicenceChecker;
import com.zalvenia.security.components.licence.LicenceFrag;
import com.zalvenia.security.components.licence.LicenceResponse;
import com.zalvenia.security.components.licence.interfaces.ILicenceHTTPResponce;
import com.zalvenia.security.components.main.MainFragment;
import com.zalvenia.security.components.plock.ParentalLockFrag;
import com.zalvenia.security.components.speedup.SpeedupFrag;
import com.zalvenia.security.components.webfilter.WebfilterFragNew;
import com.zalvenia.security.databinding.ActivityMainBinding;
import com.zalvenia.security.dialogs.RateDialog;
import com.zalvenia.security.helpers.GA;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.NotifiationLanguageReceiver;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.helpers.SimpleGestureFilter;
import com.zalvenia.security.helpers.ZLicence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Implements the ILicenceHTTPResponce callbacks (onLicenceResponse, getDeviceId_2, getContext) for
 * LicenceChecker, which gets this activity in check(this). It also implements the
 * SimpleGestureListener callbacks onSwipe and onDoubleTap for swipeDetector.
 */
public class MainActivity extends BaseActivity implements ILicenceHTTPResponce, SimpleGestureFilter.SimpleGestureListener {

	// UI elements
	@SuppressWarnings("NullableProblems")
	private ActivityMainBinding layout;

	/**
	 * These fragments are compared by identity in onBackPressed, navigateModule and
	 * onRequestPermissionsResult to decide where back, swipes and permission results go. The two
	 * add-from fragments are created anew each time their permission is granted.
	 */
	public AccountFragment accountFrag;
	public BLAddFromCallLogFrag blAddFromCallLogFragment;
	public BLAddFromContactsFrag blAddFromContactsFragment;
	private AntitheftFrag antitheftFrag;
	public BlacklistFrag blacklistFrag;
	public BLEditContactFrag blEditContactFragment;
	protected MainFragment mainFrag;
	private AVFrag antivirusFrag;
	private WebfilterFragNew webfilterFrag;
	private OptimizeFrag optimizeFrag;
	private SpeedupFrag speedupFrag;
	private ParentalLockFrag parentalLockFrag;
	private LicenceFrag licenceFrag;
	/**
	 * These two arrays run in parallel: entry i of mainImgID is the image inside button
	 * mainButtosID[i]. The highlight loops in activateModule, onBackPressed and
	 * onOptionsItemSelected rely on both arrays having the same length and order.
	 */
	private int[] mainButtosID = {R.id.main_menu_button_av, R.id.main_menu_button_antitheft, R.id.main_menu_button_blacklist, R.id.main_menu_button_firewall, R.id.main_menu_button_optimize, R.id.main_menu_button_speedup, R.id.main_menu_button_parentallock};
	private int[] mainImgID = {R.id.main_menu_button_av_img, R.id.main_menu_button_antitheft_img, R.id.main_menu_button_blacklist_img, R.id.main_menu_button_firewall_img, R.id.main_menu_button_optimize_img, R.id.main_menu_button_speedup_img, R.id.main_menu_button_parentallock_img};

	// Module navigation
	private BaseFragment[] modules;

	/**
	 * currentFragment is the fragment last passed to replace in addFragment. prevFragment takes
	 * the old value only when there was one, so it is never reset to null.
	 */
	protected BaseFragment currentFragment;
	protected BaseFragment prevFragment;
	/**
	 * Recomputed by checkButtonsLockedByModule and false while any watched module is running.
	 * onOptionsItemSelected reads it to block the home-button menu toggle.
	 */
	private boolean isButtonsEnabledByModule = false;
	/**
	 * Time in milliseconds of the last activateModule call. For example, after a switch at 1000
	 * ms, a click at 1200 ms gives 200 < 250 and is ignored, while a click at 1250 ms is accepted.
	 */
	private long lastModuleSwitchTime;

	/**
	 * Built once in onCreate and used only by onProductPurchased.
	 */
	private Retrofit retrofit;

	private SimpleGestureFilter swipeDetector;

	/**
	 * Results for the most recent touch event. When touchEventDefault is true, a view consumed the
	 * event and onSwipe ignores left and right swipes.
	 */
	private boolean touchEventSwipe;
	private boolean touchEventDefault;
	/**
	 * Holds the transaction most recently begun and committed by addFragment.
	 */
	protected FragmentTransaction fTrans;

	/**
	 * Holds the same ids in the same order as mainButtosID. checkButtonsLockedByModule and
	 * changeColorsTo index it, and changeColorsTo matches each position to the same position in
	 * its colour-name array.
	 */
	private static final int[] buttonIDs = {
			R.id.main_menu_button_av,
			R.id.main_menu_button_antitheft,
			R.id.main_menu_button_blacklist,
			R.id.main_menu_button_firewall,
			R.id.main_menu_button_optimize,
			R.id.main_menu_button_speedup,
			R.id.main_menu_button_parentallock,
	};

	/**
	 * Checks layout.maindd for null before hiding it, unlike the other methods that use it
	 * directly.
	 */
	public void hideMainDD() {
		if(layout.maindd != null) {
			layout.maindd.hide();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The binding has to exist before setMainFragment runs, because addFragment reads
		// layout.maindd on every call.
		layout = DataBindingUtil.setContentView(this, R.layout.activity_main);

		// The module fragments must be created first, because setMainFragment passes those fields
		// to addFragment.
		setupFragments();
		setMainFragment();

		// The blacklist's call listener; it acts only while the blacklist is on.
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(new PhoneCallStateListener(getApplicationContext()), PhoneStateListener.LISTEN_CALL_STATE);

		// The database update starts only when auto updates are enabled and an update is reported
		// as needed. onRequestPermissionsResult repeats the same test after storage access is
		// granted.
		tryUpdateDB();
		MOD.setupZalveniaNotification(this);
		// Run on every onCreate. ProviderInstaller returns without change when the installed
		// security provider is already current.
		updateAndroidSecurityProvider(this);

		// Init swipe detector
		swipeDetector = new SimpleGestureFilter(this, this);

		// GPOrder's path starts with "/", so Retrofit resolves it against the host of this base
		// URL and drops any base path.
		Retrofit.Builder builder = new Retrofit.Builder().baseUrl("https://api.licence-server.example").client(MOD.getNewHttpClient());
		retrofit = builder.build();
	}


	/**
	 * A repairable Play services error shows the Play services error dialog with request code 0
	 * over callingActivity. An unavailable Play services install is only logged, and the app
	 * continues with the existing provider.
	 */
	private void updateAndroidSecurityProvider(Activity callingActivity) {
		try {
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException e) {
			// Thrown when Google Play Services is not installed, up-to-date, or enabled
			GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0).show();
		} catch (GooglePlayServicesNotAvailableException e) {
			MOD.w("SecurityException", "Google Play Services not available.");
		}
	}

	/**
	 * Starts a request only when an update is due or the current licence is inactive, and a
	 * network is present. The answer arrives later in onLicenceResponse.
	 */
	private void checkLicenceStatus() {
		if ((SP.needLicenceUpdate() || !SP.getLicence(this).isActive()) && isNetworkConnected()) {
			LicenceChecker lc = new LicenceChecker();
			lc.check(this);
		}
	}

	/**
	 * Returns true whenever getActiveNetworkInfo returns any object; the isConnected state is not
	 * consulted.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}

	/**
	 * The plain icon appears only when isVirusFound is false and the stored report is null or
	 * empty. For example, a false flag with a two-entry report still shows the virus icon.
	 */
	public void checkAVReport(boolean isVirusFound) {
		ArrayList<VirusResult> report = SP.getVirusReport();
		if(!isVirusFound && (report == null || report.size() <= 0)){
			layout.mainMenuButtonAvImg.setImageResource(R.drawable.menu_antivirus_drw);
		}else{
			layout.mainMenuButtonAvImg.setImageResource(R.drawable.menu_antivirus_virus_drw);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the icon follows the stored report and a licence check can
		// start each time the activity returns to the front.
		checkAVReport(false);
		checkLicenceStatus();

		// Open screen from notifications
		Intent intent = getIntent();
		// The "viruslist" extra opens the antivirus virus list only if a non-empty report is
		// stored. The extra is then removed so that a later resume with the same intent does not
		// reopen it.
		if (intent != null) {
			try {
				boolean bVirusList = intent.getBooleanExtra("viruslist", false);
				if (bVirusList && SP.getVirusReport() != null && SP.getVirusReport().size() > 0) {
					addFragment(antivirusFrag);
					antivirusFrag.needToShowVirusList = true;
					intent.removeExtra("viruslist");
					MOD.w(">>>>>> virus list");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		// Each recognised action opens its screen and then clears the action, so a later resume
		// with the same intent does not repeat it. The tests are separate ifs, but at most one can
		// match a single action string. If the drop-down is visible, addFragment ignores the
		// request, yet the action is still cleared.
		if (intent != null) {
			String iAction = intent.getAction();
			if (iAction != null) {
				if (iAction.equals("n_main")) {
					addFragment(mainFrag);
					intent.setAction(null);
					GA.general(this, "notif main");
				}
				if (iAction.equals("n_licence")) {
					// licenceFrag is created lazily here, in onLicenceClick and in addFragment, so
					// all three paths share one instance.
					if (licenceFrag == null) {
						licenceFrag = new LicenceFrag();
					}
					addFragment(licenceFrag);
					intent.setAction(null);
					GA.general(this, "notif licence");
				}
				if (iAction.equals("n_antivirus")) {
					antivirusFrag.startScanningFromNotification = true;
					addFragment(antivirusFrag);
					intent.setAction(null);
					GA.general(this, "notif av");
				}
				if (iAction.equals("n_webfilter")) {
					addFragment(webfilterFrag);
					intent.setAction(null);
					GA.general(this, "notif webfilter");
				}
				if (iAction.equals("n_optimize")) {
					optimizeFrag.needStartFromNotification = true;
					addFragment(optimizeFrag);
					intent.setAction(null);
					GA.general(this, "notif optimize");
				}
				if (iAction.equals("n_speedup")) {
					addFragment(speedupFrag);
					intent.setAction(null);
					GA.general(this, "notif speedup");
				}
				if (iAction.equals("photo")) {
					addFragment(antitheftFrag);
					antitheftFrag.needSilentPhoto = true;
					intent.setAction(null);
				}
			}
			// The broadcast goes out whenever the intent carries langchanged set to true. This
			// extra is not removed here.
			if (intent.getBooleanExtra("langchanged", false)) {
				sendBroadcast(new Intent(this, NotifiationLanguageReceiver.class));
			}
		}
		// Runs last so that the lock state reflects any module that the steps above have just
		// opened.
		checkButtonsLockedByModule();
		MOD.w("FCMToken: %s", SP.getFCMToken());
	}

	// Permissions request result callback
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (permissions != null && (permissions == null || permissions.length != 0) && grantResults != null && (grantResults == null || grantResults.length != 0)) {
			// Only the first permission and first result are examined. Request codes 0 to 7 each
			// expect one specific permission. Empty arrays, which Android delivers when a request
			// is cancelled, skip every case.
			switch (requestCode) {
				// write SD
				case 0: {
					// When storage access is granted, MOD.init runs and then the same database
					// update test as tryUpdateDB is applied.
					if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						MOD.init(this);
						if (SP.isAutoUpdatesEnabled() && SP.needBDUpdate())
							checkDBUpdates();
					} else {
						MOD.showToastForce(this, getString(R.string.please_grant_write_external_storage));
					}
					break;
				}
				// call
				case 1: {
					if (permissions[0].equals(Manifest.permission.CALL_PHONE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// A granted call permission is routed to whichever of the blacklist or
						// antitheft screens is current. On any other screen it has no effect.
						if (currentFragment == blacklistFrag) {
							blacklistFrag.turnON();
						} else if (currentFragment == antitheftFrag) {
							antitheftFrag.permissionResult(1);
						}
						break;
					} else {
						MOD.showToastForce(this, getString(R.string.needed_blacklist_permissions));
						break;
					}
				}
				// contacts
				case 2: {
					if (permissions[0].equals(Manifest.permission.READ_CONTACTS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// A new fragment is built on each grant, so no state from an earlier
						// contacts picker carries over.
						blAddFromContactsFragment = new BLAddFromContactsFrag();
						addFragment(blAddFromContactsFragment);
						break;
					} else {
						MOD.showToastForce(this, getString(R.string.needed_blacklist_permissions));
						break;
					}
				}
				// SMS
				case 3: {
					// The SMS result goes to the current screen, checked in order: contact editor,
					// blacklist, antitheft.
					if (permissions[0].equals(Manifest.permission.RECEIVE_SMS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (currentFragment == blEditContactFragment) {
							blEditContactFragment.setSMSBlocked();
						} else if (currentFragment == blacklistFrag) {
							blacklistFrag.setTouchedSMSBlocked();
						} else if (currentFragment == antitheftFrag) {
							antitheftFrag.permissionResult(3);
						}
						break;
					} else {
						MOD.showToastForce(this, getString(R.string.needed_blacklist_permissions));
						break;
					}
				}
				// call log
				case 4: {
					if (permissions[0].equals(Manifest.permission.READ_CALL_LOG) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						blAddFromCallLogFragment = new BLAddFromCallLogFrag();
						addFragment(blAddFromCallLogFragment);
						break;
					} else {
						MOD.showToastForce(this, getString(R.string.needed_blacklist_permissions));
						break;
					}
				}
				// ACCESS_FINE_LOCATION
				case 5: {
					// Codes 5, 6 and 7 are passed to antitheftFrag.permissionResult with the same
					// code, whichever screen is current.
					if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						antitheftFrag.permissionResult(5);
						break;
					} else {
						MOD.showToastForce(this, getString(R.string.needed_gps_permissions));
						break;
					}
				}
				// CAMERA
				case 6: {
					if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						antitheftFrag.permissionResult(6);
						break;
					} else {
						MOD.showToastForce(this, getString(R.string.needed_camera_permissions));
						break;
					}
				}
				// GET_ACCOUNTS
				case 7: {
					if (permissions[0].equals(Manifest.permission.GET_ACCOUNTS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						antitheftFrag.permissionResult(7);
						break;
					} else {
						MOD.showToastForce(this, getString(R.string.needed_get_accounts_permissions));
						break;
					}
				}
			}
		}
	}

	private void tryUpdateDB() {
		if (SP.isAutoUpdatesEnabled() && SP.needBDUpdate())
			checkDBUpdates();
	}

	// UI
	private void setupFragments() {
		// One instance of each main module lives for the whole activity and is reused on every
		// switch. That reuse is what lets addFragment and the navigation methods compare fragments
		// by identity. The licence, settings and account screens are not created here.
		mainFrag = new MainFragment();
		antivirusFrag = new AVFrag();
		antitheftFrag = new AntitheftFrag();
		blacklistFrag = new BlacklistFrag();
		webfilterFrag = new WebfilterFragNew();
		optimizeFrag = new OptimizeFrag();
		speedupFrag = new SpeedupFrag();
		parentalLockFrag = new ParentalLockFrag();

		modules = new BaseFragment[] {
				antitheftFrag, antitheftFrag, blacklistFrag, webfilterFrag
				, optimizeFrag, speedupFrag, parentalLockFrag
		};
	}

	private void setMainFragment() {
		// Values 0 to 7 map to screens, shown without animation. Any other value adds nothing,
		// which leaves the container empty and currentFragment null until the first navigation.
		int initialScreen = SP.getInitialScreen();
		switch (initialScreen) {
			//Main
			case 0:
				addFragment(mainFrag, false);
				break;
			//AV
			case 1:
				addFragment(antivirusFrag, false);
				break;
			//AntiTheft
			case 2:
				addFragment(antitheftFrag, false);
				break;
			//BlackList
			case 3:
				addFragment(blacklistFrag, false);
				break;
			//FireWall
			case 4:
				addFragment(webfilterFrag, false);
				break;
			//Optimize
			case 5:
				addFragment(optimizeFrag, false);
				break;
			//SpeedUp
			case 6:
				addFragment(speedupFrag, false);
				break;
			//ParentalLock
			case 7:
				addFragment(parentalLockFrag, false);
				break;
		}
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		super.onProductPurchased(productId, details);

		// Only this one product id triggers the server check. The body has the form
		// {"transaction": purchaseToken, "order_id": orderId, "device": {"device_key":
		// ANDROID_ID}}. If a JSONException occurs, the partly built body is still posted.
		if (productId.equals("1year.subscriprion.abis.android.99")) {

			JSONObject body = new JSONObject();
			try {
				body.put("transaction", details.purchaseToken)
						.put("order_id", details.orderId)
						.put("device", new JSONObject().put("device_key", getDeviceId_2()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			GPOrder checker = retrofit.create(GPOrder.class);
			Call<ResponseBody> call = checker.check(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()));
			// A response, an error reading the body and a transport failure all end in
			// onOrderCheckResponse. The last two pass null.
			call.enqueue(new retrofit2.Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					try {
						onOrderCheckResponse(response.body().string());
					} catch (IOException e) {
						onOrderCheckResponse(null);
					}
				}
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					onOrderCheckResponse(null);
				}
			});
		}
	}

	/**
	 * The reply is only logged. A new licence check starts whatever the server said. Retrofit on
	 * Android delivers enqueue callbacks on the main thread by default, so the view update here
	 * runs on the UI thread.
	 */
	public void onOrderCheckResponse(String resp) {
		MOD.w("onOrderCheckResponse %s", resp);
		new LicenceChecker().check(this);
		layout.maindd.updateLicenceView();
	}

	/**
	 * id must be 0 or one of mainButtosID. 0 opens no module and only clears the selection
	 * highlight. lastModuleSwitchTime is stamped here so onMainButtonClick can debounce.
	 */
	private void activateModule(int id) {
		// The timestamp is taken before the switch, including for id 0, so onSettingsClick also
		// makes the module buttons ignore clicks for 250 ms.
		lastModuleSwitchTime = System.currentTimeMillis();
		switch (id) {
			case R.id.main_menu_button_av:
				// Pressing antivirus while its virus list is showing resets that screen to its
				// start state. Re-adding the same fragment would be a no-op in addFragment.
				if (currentFragment == antivirusFrag && antivirusFrag.isVirusList()) {
					antivirusFrag.setStateToStart();
				} else {
					addFragment(antivirusFrag);
				}
				break;
			case R.id.main_menu_button_antitheft:
				addFragment(antitheftFrag);
				GA.general(this, "antitheft");
				break;
			case R.id.main_menu_button_blacklist:
				addFragment(blacklistFrag);
				break;
			case R.id.main_menu_button_firewall:
				addFragment(webfilterFrag);
				break;
			case R.id.main_menu_button_optimize:
				addFragment(optimizeFrag);
				break;
			case R.id.main_menu_button_speedup:
				addFragment(speedupFrag);
				break;
			case R.id.main_menu_button_parentallock:
				addFragment(parentalLockFrag);
				break;
		}
		// All seven buttons lose their padding and selection, and the loop records the index of
		// the chosen id. For example, the blacklist id is found at i = 2, so mainImgID[2] is
		// selected and that button gets a 4 dp left padding.
		int imgId = -1;
		for (int i = 0; i < mainButtosID.length; i++) {
			layout.btnContainer.findViewById(mainButtosID[i]).setPadding(0, 0, 0, 0);
			if (mainButtosID[i] == id) {
				imgId = i;
			}
			layout.btnContainer.findViewById(mainImgID[i]).setSelected(false);
		}
		if (id != 0) {
			layout.btnContainer.findViewById(id).setPadding(MOD.dp2px(4f), 0, 0, 0);
			layout.btnContainer.findViewById(mainImgID[imgId]).setSelected(true);
		}
	}

	public void onMainButtonClick(View view) {
		// Clicks less than 250 ms after the last module switch are dropped.
		if (System.currentTimeMillis() - lastModuleSwitchTime >= 250) {
			activateModule(view.getId());
		}
	}

	@Override
	public void onBackPressed() {
		// The branches are tried in priority order: close the drop-down, then leave a module's
		// inner state, then return from a sub-screen to its parent module, then go from any other
		// screen to main with highlights cleared. Only on main, or with no screen, does the
		// default back behaviour run. The lock state is refreshed after every branch.
		if (layout.maindd.isVisible()) {
			layout.maindd.hide();
		} else if (currentFragment == blacklistFrag && blacklistFrag.isAddingNumber()) {
			blacklistFrag.setFirstScreen();
		} else if (currentFragment == antivirusFrag && antivirusFrag.isVirusList()) {
			antivirusFrag.setStateToStart();
		} else if (currentFragment == blAddFromContactsFragment) {
			blAddFromContactsFragment.stop();
			addFragment(blacklistFrag);
		} else if (currentFragment == blAddFromCallLogFragment) {
			blAddFromCallLogFragment.stop();
			addFragment(blacklistFrag);
		} else if (currentFragment == antitheftFrag && antitheftFrag.isHelpShowing()) {
			antitheftFrag.closeHelp();
		} else if (currentFragment == accountFrag) {
			addFragment(antitheftFrag);
		} else if (currentFragment == blEditContactFragment) {
			addFragment(blacklistFrag);
		} else if (currentFragment != mainFrag && currentFragment != null) {
			addFragment(mainFrag);
			for (int i = 0; i < mainButtosID.length; i++) {
				layout.btnContainer.findViewById(mainButtosID[i]).setPadding(0, 0, 0, 0);
				layout.btnContainer.findViewById(mainImgID[i]).setSelected(false);
			}
		} else {
			super.onBackPressed();
		}
		checkButtonsLockedByModule();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// The home button toggles the drop-down only while no watched module is running.
				if (isButtonsEnabledByModule) {
					toggleMainDD();
					checkButtonsLockedByModule();
				}
				break;
			case R.id.main_screen:
				// The drop-down is hidden before navigating, because addFragment does nothing
				// while it is visible. onSettingsClick and onLicenceClick follow the same order.
				layout.maindd.hide();
				if (currentFragment != mainFrag && currentFragment != null) {
					addFragment(mainFrag);
					for (int i = 0; i < mainButtosID.length; i++) {
						layout.btnContainer.findViewById(mainButtosID[i]).setPadding(0, 0, 0, 0);
						layout.btnContainer.findViewById(mainImgID[i]).setSelected(false);
					}
					GA.general(this, "go to main screen");
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void toggleMainDD() {
		if (layout.maindd.isVisible()) {
			layout.maindd.hide();
		} else {
			layout.maindd.show();
		}
	}

	public void onAboutClick(View view) {
		layout.maindd.toggleAboutPanel();
	}

	public void onDDShadowCLick(View view) {
		layout.maindd.hide();
	}

	public void onRateAppClick(View view) {
		RateDialog dlg = new RateDialog(this);
		dlg.show();
	}

	public void onUpdateDBClick(View view) {
		checkDBUpdates();
	}

	public void onSettingsClick(View view) {
		layout.maindd.hide();
		// A new settings fragment is built on each click. activateModule(0) then clears every
		// module highlight without opening a module.
		SettingsFrag settingsFrag = new SettingsFrag();
		addFragment(settingsFrag);
		activateModule(0);
	}

	public void onLicenceClick(View view) {
		layout.maindd.hide();
		// Nothing happens if the licence screen is already current, so the click is not logged
		// again.
		if (currentFragment != licenceFrag) {
			if (licenceFrag == null) {
				licenceFrag = new LicenceFrag();
			}
			addFragment(licenceFrag);
			GA.general(this, "licence click");
		}
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		super.onBillingError(errorCode, error);
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		// The title has the form "<error string>: <code>". The message line is added only when a
		// Throwable was supplied.
		bld.setTitle(String.format("%s: %d", getString(R.string.error), errorCode));
		if (error != null)
			bld.setMessage(error.getMessage());
		bld.create().show();
	}

	/**
	 * Button clicks bound in the layout reach the activity and are passed on to the fragment that
	 * owns the action.
	 */
	public void onOptimizeClick(View view) {
		optimizeFrag.onOptimizeClick(view);
	}

	public void onRAMOptimizerCleanClick(View view) {
		speedupFrag.onRAMOptimizerCleanClick(view);
	}

	public void onStartAVClick(View view) {
		antivirusFrag.onStartAVClick(view);
		// Rechecked right after the click so the buttons reflect whether antivirusFrag.isRunning()
		// now reports true.
		checkButtonsLockedByModule();
	}

	/**
	 * Navigation is enabled unless one of the three modules is running, and then the other buttons
	 * are faded to alpha 0.5. skipId leaves the running module's own button untouched. If several
	 * modules run at once, only the last one checked keeps its button: with antivirus and speed-up
	 * both running, skipId is speed-up and the antivirus button is disabled.
	 */
	public void checkButtonsLockedByModule() {
		isButtonsEnabledByModule = true;
		float alpha = 1f;
		int skipId = 0;

		if (antivirusFrag != null && antivirusFrag.isRunning()) {
			isButtonsEnabledByModule = false;
			alpha = 0.5f;
			skipId = R.id.main_menu_button_av;
		}
		if (optimizeFrag != null && optimizeFrag.isRunning()) {
			isButtonsEnabledByModule = false;
			alpha = 0.5f;
			skipId = R.id.main_menu_button_optimize;
		}
		if (speedupFrag != null && speedupFrag.isRunning()) {
			isButtonsEnabledByModule = false;
			alpha = 0.5f;
			skipId = R.id.main_menu_button_speedup;
		}

		for (int i = 0; i < buttonIDs.length; i++) {
			View v = findViewById(buttonIDs[i]);
			if (buttonIDs[i] != skipId) {
				if (v != null) {
					v.setEnabled(isButtonsEnabledByModule);
					MOD.setViewAlpha(v, alpha);
				}
			}
		}

		if (homeButton != null) {
			homeButton.setEnabled(isButtonsEnabledByModule);
			Drawable hbIcon = getResources().getDrawable(R.drawable.toolbar_app_icon);
			// mutate() keeps the alpha change of 128 out of 255, about half, from reaching other
			// users of the same drawable.
			if (!isButtonsEnabledByModule) hbIcon.mutate().setAlpha(128);
			homeButton.setIcon(hbIcon);
		}

		try {
			Drawable bbIcon = getResources().getDrawable(R.drawable.ic_action_menu);
			if (!isButtonsEnabledByModule) bbIcon.mutate().setAlpha(128);

			// Only an OutOfMemoryError while loading or setting the navigation icon is caught, and
			// then the icon stays as it was.
			toolbar.setNavigationIcon(bbIcon);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final boolean showMenu = super.onCreateOptionsMenu(menu);
		// Applies the lock state once the superclass has built the menu.
		checkButtonsLockedByModule();
		return showMenu;
	}

	public void addFragment(BaseFragment fragment, boolean needAnimation) {
		// The whole call is ignored while the drop-down is visible.
		if (!layout.maindd.isVisible()) {
			ZLicence zl = SP.getLicence(this);
			// A paid module with an expired licence is replaced by the licence screen, so that
			// screen becomes currentFragment.
			if (fragment.isPaid() && zl.isExpired()) {
				if (licenceFrag == null)
					licenceFrag = new LicenceFrag();
				fragment = licenceFrag;
			}
			// Requesting the fragment that is already current does nothing: no transaction, no
			// colour change and no lock check.
			if (currentFragment != fragment) {
				final FragmentManager fm = getSupportFragmentManager();
				fTrans = fm.beginTransaction();
				if(needAnimation) {
					fTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				}
				fTrans.replace(R.id.fragments, fragment);
				// commitAllowingStateLoss lets this run even after state has been saved, for
				// example when called from onResume or from a permission callback, without
				// throwing.
				fTrans.commitAllowingStateLoss();

				if (currentFragment != null)
					prevFragment = currentFragment;
				currentFragment = fragment;

				// Main uses the normal button colours and refreshes the lock state. Every other
				// screen uses the open colours.
				if(currentFragment == mainFrag){
					changeColorsToNormal();
					checkButtonsLockedByModule();
				}else{
					changeColorsToOpen();
				}
			}
		}
	}

	private void changeColorsToNormal(){
		// These are colour resource names, resolved by name at runtime. Their order must match
		// buttonIDs.
		String[] colors= {
				  "main_menu_button_antivirus",
				  "main_menu_button_antitheft",
				  "main_menu_button_blacklist",
				  "main_menu_button_webfilter",
				  "main_menu_button_optimize",
				  "main_menu_button_speedup",
				  "main_menu_button_parentallock"
		};
		changeColorsTo(colors);
	}

	private void changeColorsToOpen(){
		String[] colors = {
					"antivirus_open",
					"antitheft_open",
					"blacklist_open",
					"firewall_open",
					"optimize_open",
					"speedup_open",
					"parentallock_open"
		};
		changeColorsTo(colors);
	}

	private void changeColorsTo(String[] colors){
		// Each button's first child gets the colour named at the same index. For example, at i = 3
		// the web-filter button receives "firewall_open" or "main_menu_button_webfilter".
		for(int i=0; i<buttonIDs.length; i++){
			((LinearLayout) findViewById(buttonIDs[i])).getChildAt(0).setBackgroundColor(
					getResources().getColor(
                            getResources().getIdentifier(colors[i], "color", getPackageName())
                    )
			);
		}
	}


	/**
	 * The default form animates the change with TRANSIT_FRAGMENT_OPEN.
	 */
	public void addFragment(BaseFragment fragment) {
		addFragment(fragment, true);
	}

	// Listener for HTTP licence requests
	@Override
	public void onLicenceResponse(LicenceResponse ls) {
		// wasExpired is read before any update, so the restart check below can tell whether the
		// licence changed from expired to active.
		ZLicence zl = SP.getLicence(this);
		boolean wasExpired = zl.isExpired();

		try {
			// A response marked OK builds the licence from it. Any other response marks the
			// licence expired and disables the paid modules. Both get a request time and are
			// stored.
			if (ls != null) {
				if (ls.isOK()) {
					MOD.w("licence check OK");
					zl = new ZLicence(ls);
				} else {
					MOD.w("licence check BAD");
					zl = new ZLicence();
					zl.setStatus(ZLicence.Status.EXPIRED);
					disableAllPaidModules();
				}
				zl.setRequestTime(Calendar.getInstance().getTimeInMillis());
				SP.putLicence(getContext(), zl);
			} else {
				// With no response, the stored licence is reloaded and marked expired if inactive,
				// but that change is not written back.
				zl = SP.getLicence(getContext());

				if (zl != null && !zl.isActive()) {
					zl.setStatus(ZLicence.Status.EXPIRED);
					disableAllPaidModules();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			MOD.w("licence check BAD");
			zl = new ZLicence();

			zl.setStatus(ZLicence.Status.EXPIRED);
			disableAllPaidModules();
		}
		// Called on every path, including failures, so that the next licence check is scheduled
		// from now.
		SP.setLicenceUpdate();

		layout.maindd.updateLicenceView();
		if(currentFragment == licenceFrag){
			licenceFrag.updateLicenceView();
		}

		// Starting a fresh MainActivity and finishing this one rebuilds every screen once the
		// licence changes from expired to active.
		if (zl.isActive() && wasExpired) {
			final Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}

		MOD.setupZalveniaNotification(this);
	}

	@Override
	public String getDeviceId_2() {
		// This value is sent as device_key in the purchase check.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public Context getContext() {
		return this;
	}

	// Gesture detector
	@Override
	public void onSwipe(int direction) {
		// A right swipe moves to the previous module and a left one to the next, both only if no view
		// consumed the touch. An up swipe hides the drop-down menu and a down swipe shows it.
		switch (direction) {
			case SimpleGestureFilter.SWIPE_RIGHT:
				// Ignored when a view already consumed the touch, so scrolling inside a module
				// does not also switch modules.
				if (!touchEventDefault) navigateModule(false);
				break;
			case SimpleGestureFilter.SWIPE_LEFT:
				if (!touchEventDefault) navigateModule(true);
				break;
			case SimpleGestureFilter.SWIPE_UP:
				layout.maindd.hide();
				break;
			case SimpleGestureFilter.SWIPE_DOWN:
				layout.maindd.show();
				break;
		}
	}

	/**
	 * The module order is antivirus, antitheft, blacklist, web filter, optimize, speed-up,
	 * parental lock; true moves to the next module and false to the previous one. Neither end
	 * wraps around, sub-screens count as their parent module, and main, licence and settings do
	 * not react. For example, a left swipe on the contact editor opens the web filter.
	 */
	private void navigateModule(boolean direction) {
		if (currentFragment == antivirusFrag) { //AV
			if(direction) activateModule(R.id.main_menu_button_antitheft);
		} else if (currentFragment == antitheftFrag || currentFragment == accountFrag) { //AntiTheft
			if (direction) activateModule(R.id.main_menu_button_blacklist);
			else activateModule(R.id.main_menu_button_av);
		} else if (currentFragment == blacklistFrag
				|| currentFragment == blEditContactFragment
				|| currentFragment == blAddFromContactsFragment
				|| currentFragment == blAddFromCallLogFragment) { //BlackList
			if(direction) activateModule(R.id.main_menu_button_firewall);
			else activateModule(R.id.main_menu_button_antitheft);
		} else if (currentFragment == webfilterFrag) { // Webfilter
			if (direction) activateModule(R.id.main_menu_button_optimize);
			else activateModule(R.id.main_menu_button_blacklist);
		} else if (currentFragment == optimizeFrag) { //Optimize
			if (direction) activateModule(R.id.main_menu_button_speedup);
			else activateModule(R.id.main_menu_button_firewall);
		} else if (currentFragment == speedupFrag) { // SpeedUp
			if (direction) activateModule(R.id.main_menu_button_parentallock);
			else activateModule(R.id.main_menu_button_optimize);
		} else if (currentFragment == parentalLockFrag) {
			if (!direction) activateModule(R.id.main_menu_button_speedup);
		}
	}

	@Override
	public void onDoubleTap() {
		// A double tap is only logged.
		MOD.w("double tap");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Call onTouchEvent of SimpleGestureFilter class
		touchEventDefault = super.dispatchTouchEvent(me);
		// touchEventDefault is set before the detector runs, so onSwipe reads the value for the
		// same event if the detector reports a swipe during this call. The event counts as handled
		// when either a view or the detector took it.
		touchEventSwipe = swipeDetector.onTouchEvent(me);
		return touchEventDefault ? touchEventDefault : touchEventSwipe;
	}

	/**
	 * Posts the raw JSON body and returns the reply as an unparsed ResponseBody.
	 */
	private interface GPOrder {
		@POST("/api/check-transaction")
		Call<ResponseBody> check(@Body RequestBody body);
	}
}
