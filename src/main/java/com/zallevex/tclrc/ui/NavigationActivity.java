/*
 * Hosts the main tabbed screen and keeps it tied to one connected device. onCreate builds the
 * views, billing, remote config, rate prompt and ad setup, and onResume and onPause open and close
 * device discovery and the device connection. Discovery callbacks reconnect to the device id
 * remembered in shared preferences. Device callbacks switch the screen between the tab content and
 * a reconnect panel, or hand off to the discovery screen on disconnect. Remote config values gate
 * the rate dialog and set the timing of interstitial ads. Lifecycle methods and delayed runnables
 * share the isForeground, isAdsActive and isAdsLoading flags, so callbacks that fire late skip
 * their work once the screen is paused.
 */
package com.zallevex.tclrc.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.utils.PermissionsHelper;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zallevex.tclrc.BaseActivity;
import com.zallevex.tclrc.BuildConfig;
import com.zallevex.tclrc.Constants;
import com.zallevex.tclrc.R;
import com.zallevex.tclrc.billing.BillingManager;
import com.zallevex.tclrc.billing.BillingProvider;
import com.zallevex.tclrc.tools.FirebaseEventsHelper;
import com.zallevex.tclrc.tools.LogUtils;
import com.zallevex.tclrc.ui.nav.NavigationPagerAdapter;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import hotchemi.android.rate.StoreType;

import java.util.List;

/**
 * Acts as the billing provider for its fragments by exposing the BillingManager and the premium
 * state held by MainViewController. It also receives clicks from the drawer menu.
 */
public class NavigationActivity extends BaseActivity implements
		BillingProvider,
		NavigationView.OnNavigationItemSelectedListener {

	private View toolbarProgressBar;
	private View content;
	private View reconnect_content;
	private TextView txtReconnectDeviceName;
	NavigationPagerAdapter navigationPagerAdapter;
	ViewPager viewPager;
	TabLayout tabLayout;
	NavigationView navigationView;

	private MainViewController mViewController;
	private BillingManager mBillingManager;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;

	private Handler handler;
	/**
	 * Set true in onResume and false in onPause. Runnables posted with a delay read it when they
	 * run, because they can fire after the screen has left the foreground.
	 */
	private boolean isForeground = false;
	/**
	 * True from the moment an interstitial is requested or shown until it is closed. It stops a
	 * second show from being started on top of the first.
	 */
	private boolean isAdsActive = false;
	/**
	 * Set when showAds schedules a show. It is cleared only when the interstitial closes or the
	 * scheduled run decides not to show, so repeated showAds calls in between do nothing.
	 */
	private boolean isAdsLoading = false;
	/**
	 * Lets getAdsPeriod use the first-interval config key exactly once. After that it always uses
	 * the second-interval key.
	 */
	private boolean isFirstCall = true;

	private DiscoveryManagerListener discoveryManagerListener;
	/**
	 * Loaded from shared preferences in setupUI, with "" when no value is stored. It is set to
	 * null on manual disconnect so discovery does not reconnect automatically.
	 */
	private String mRecentDeviceId;
	private ConnectableDeviceListener deviceListener;
	/**
	 * The device this screen listens to. onPause disconnects it and sets it to null, so onResume
	 * starts in discovery mode unless something else sets it first.
	 */
	private ConnectableDevice activeDevice;

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// Most items send an analytics event before acting. The consume item calls
		// consumePremiumAsync directly without an event.
		if (id == R.id.nav_rate) {
			FirebaseEventsHelper.sendPressRateButtonEvent(getmFirebaseAnalytics());
			rateApp();
		} else if (id == R.id.nav_like) {
			FirebaseEventsHelper.sendPressLikeButtonEvent(getmFirebaseAnalytics());
			likeApp();
		} else if (id == R.id.nav_send_feedback) {
			FirebaseEventsHelper.sendPressSendFeedbackButtonEvent(getmFirebaseAnalytics());
			composeEmail();
		} else if (id == R.id.nav_send_feedback) {
			FirebaseEventsHelper.sendPressSendFeedbackButtonEvent(getmFirebaseAnalytics());
			composeEmail();
		} else if (id == R.id.nav_privacy_policy) {
			FirebaseEventsHelper.sendStoreScreenEvent(getmFirebaseAnalytics());
			showPolicy();
		} else if (id == R.id.nav_consume_store) {
			getBillingManager().consumePremiumAsync();
		} else if (id == R.id.nav_disconnect) {
			if (getApp().getConnectableDevice() != null) {
				// The stored and cached recent device ids are cleared before disconnecting, so
				// discovery will not connect straight back to it.
				getApp().clearRecentDeviceSharedPreference();
				mRecentDeviceId = null;
				getApp().getConnectableDevice().disconnect();
			}
		}

		// The drawer closes for every item, including ids that match no branch. Returning true
		// marks the item as handled.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Because null is passed instead of savedInstanceState, the superclass gets no saved state
		// to restore on recreation.
		super.onCreate(null);
		LogUtils.LOGD("NavigationActivity: onCreate");

		// The controller is created before BillingManager because BillingManager takes the
		// controller's update listener.
		mViewController = new MainViewController(this);
		mBillingManager = new BillingManager(this, mViewController.getUpdateListener());
		// The listeners must exist before onResume, which passes them to discovery or to the
		// active device.
		initDeviceListener();

		activeDevice = getApp().getConnectableDevice();

		setupUI();
		// Remote config is initialised before initRatePopup and initAppodeal because both read it.
		// The fetch is asynchronous, so those reads see defaults or values activated earlier.
		initFirebaseRemoteConfig();
		fetchFirebaseRemoteConfig();
		initRatePopup();
		initAppodeal();
	}

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;

		LogUtils.LOGD("NavigationActivity: onResume(). activeDevice: " + activeDevice);
		LogUtils.LOGD("NavigationActivity: onResume(). isAdsActive -> " + isAdsActive);

		// The consume item is hidden on every resume.
		navigationView.getMenu().findItem(R.id.nav_consume_store).setVisible(false);

		// Purchases are refreshed only when the billing client last reported OK. This keeps the
		// premium state current after the user returns from elsewhere.
		if (mBillingManager != null
				&& mBillingManager.getBillingClientResponseCode()
				== BillingClient.BillingResponse.OK) {
			mBillingManager.queryPurchases();
		}

		// With no device the screen shows the reconnect panel and starts discovery. Otherwise it
		// shows the tabs and re-registers the device listener.
		switchStateToDiscover(activeDevice == null);

		if (activeDevice == null) {
			startDeviceDiscovery(discoveryManagerListener);
		} else {
			activeDevice.addListener(deviceListener);
		}

		// After a 10 000 ms delay, if the screen is still in front and no device has become ready,
		// the user is sent to the discovery activity.
		content.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (isForeground && activeDevice == null) {
					startDiscoveryActivity();
				}
			}
		}, 10000);
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;

		LogUtils.LOGD("NavigationActivity: onPause()");

		// Discovery stops and the device disconnects whenever the screen is paused. onResume
		// starts both again, which keeps connections from outliving the visible screen.
		stopDeviceDiscovery(discoveryManagerListener);

		if (activeDevice != null) {
			activeDevice.disconnect();
			activeDevice = null;
		}
	}

	private void setupUI() {
		setContentView(R.layout.activity_navigation);
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		content = findViewById(R.id.content);
		reconnect_content = findViewById(R.id.reconnect_content);
		toolbarProgressBar = findViewById(R.id.tbProgressAction);
		txtReconnectDeviceName = findViewById(R.id.txt_reconnect_to_device_name);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		navigationPagerAdapter = new NavigationPagerAdapter(this, getFragmentManager());
		viewPager = findViewById(R.id.pager);
		viewPager.setAdapter(navigationPagerAdapter);
		tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		// Read after the views are built, so the discovery listener has an id to match once
		// onResume starts discovery.
		mRecentDeviceId = getApp().getSharedPreferenceString("RECENT_DEVICE_ID", "");
	}

	public String getPremiumPrice() {
		return mViewController.getPremiumPrice();
	}

	@Override
	public BillingManager getBillingManager() {
		return mBillingManager;
	}

	@Override
	public boolean isPremiumPurchased() {
		return mViewController.isPremiumPurchased();
	}

	public void prepareAds() {
		// The store item is shown only while premium is not purchased.
		navigationView.getMenu().findItem(R.id.nav_store).setVisible(!isPremiumPurchased());

		showAds(3);
	}

	public void initRatePopup() {
		// Install days and launch counts come from remote config through getRatePopupValue, so
		// they follow either the XML defaults or the last activated fetch.
		AppRate.with(this)
				.setInstallDays(getRatePopupValue("prod_rate_days_until_prompt"))
				.setLaunchTimes(getRatePopupValue("prod_rate_uses_until_prompt"))
				.setRemindInterval(2)
				.setShowLaterButton(true)
				.setStoreType(StoreType.GOOGLEPLAY)
				.setDebug(false)
				.setOnClickButtonListener(new OnClickButtonListener() {
					@Override
					public void onClickButton(int which) {
						switch (which) {
							case Dialog.BUTTON_POSITIVE:
								LogUtils.LOGD("Rate it now pressed");
								FirebaseEventsHelper.sendRateAcceptToRateEvent(mFirebaseAnalytics);
								break;
							case Dialog.BUTTON_NEGATIVE:
								LogUtils.LOGD("No, Thanks pressed");
								FirebaseEventsHelper.sendRateDeclineToRateEvent(mFirebaseAnalytics);
								break;
							case Dialog.BUTTON_NEUTRAL:
								LogUtils.LOGD("Remind me later pressed");
								FirebaseEventsHelper.sendRateDidRemindLaterEvent(mFirebaseAnalytics);
								break;
						}
					}
				})
				.monitor();

		// The dialog is offered only when the remote flag is on and isPremiumPurchased returns
		// true. Even then, AppRate shows it only if its own day and launch conditions are met.
		if (mFirebaseRemoteConfig.getBoolean("prod_rate_enable") && isPremiumPurchased()) {
			FirebaseEventsHelper.sendRateDisplayAlertEvent(mFirebaseAnalytics);
			AppRate.showRateDialogIfMeetsConditions(this);
		}
	}

	/**
	 * Narrows a remote config long to an int and falls back to 10 when the value does not fit. For
	 * example, 5 gives 5, while 3000000000 is above 2147483647 and gives 10.
	 */
	private int getRatePopupValue(String key) {
		int value;
		long longValue = mFirebaseRemoteConfig.getLong(key);
		if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE) {
			value = (int) longValue;
		} else {
			value = 10;
		}
		LogUtils.LOGD("getRatePopupValue: key = " + key + ", value = " + value);
		return value;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.LOGD("NavigationActivity: onDestroy");
		// The BillingManager is released here, paired with its creation in onCreate.
		if (mBillingManager != null) {
			mBillingManager.destroy();
		}
	}

	private void initDeviceListener() {
		discoveryManagerListener = new DiscoveryManagerListener() {
			@Override
			public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
				LogUtils.LOGD("NavigationActivity: discoveryManagerListener.onDeviceAdded: " + device.getFriendlyName());

				// Reconnects automatically only when a recent id is known, the app holds no
				// connected device, and the found device's id matches it ignoring case, so "AB12"
				// matches "ab12".
				if (mRecentDeviceId != null
						&& getApp().getConnectableDevice() == null
						&& device.getId().equalsIgnoreCase(mRecentDeviceId)) {
					NavigationActivity.this.setupDevice(device, deviceListener);
				}
			}

			@Override
			public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
				LogUtils.LOGD("NavigationActivity: discoveryManagerListener.onDeviceUpdated: " + device.getFriendlyName());
			}

			@Override
			public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
				LogUtils.LOGD("NavigationActivity: discoveryManagerListener.onDeviceRemoved: " + device.getFriendlyName());
			}

			@Override
			public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
				LogUtils.LOGD("NavigationActivity: discoveryManagerListener.onDiscoveryFailed: " + error.getLocalizedMessage());
			}
		};

		deviceListener = new ConnectableDeviceListener() {
			@Override
			public void onDeviceReady(ConnectableDevice device) {
				LogUtils.LOGD("NavigationActivity: onPairingSuccess");

				// When the app already holds a device, the listener is removed from it first and
				// then added back by the addListener call after this branch, so it is registered
				// once. That device becomes active instead of the callback's argument.
				if (getApp().getConnectableDevice() != null) {
					getApp().getConnectableDevice().removeListener(deviceListener);
					activeDevice = getApp().getConnectableDevice();
				} else {
					activeDevice = device;
				}
				activeDevice.addListener(deviceListener);
				// Switches from the reconnect panel to the tab content once the device is ready.
				switchStateToDiscover(false);
			}

			@Override
			public void onDeviceDisconnected(ConnectableDevice device, Error error) {
				LogUtils.LOGD("NavigationActivity: Device Disconnected");
				// Clearing the app-wide device lets onDeviceAdded reconnect later. Setting
				// activeDevice to null lets the 10-second check in onResume send the user to
				// discovery.
				device.removeListener(deviceListener);
				getApp().setConnectableDevice(null);
				activeDevice = null;

				// The discovery screen opens only while in the foreground. In the background the
				// disconnect is only recorded.
				if (isForeground) {
					startDiscoveryActivity();
				}
			}

			@Override
			public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
				LogUtils.LOGD("NavigationActivity: Connected to "+ getApp().getConnectableDevice().getIpAddress());
			}

			@Override
			public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

			}

			@Override
			public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
				LogUtils.LOGD("NavigationActivity: onConnectFailed");
			}
		};
	}

	private void switchStateToDiscover(boolean isDiscover) {
		// true shows the reconnect panel and toolbar spinner and hides the tabs. false does the
		// reverse.
		content.setVisibility(isDiscover ? View.GONE : View.VISIBLE);
		reconnect_content.setVisibility(isDiscover ? View.VISIBLE : View.GONE);
		toolbarProgressBar.setVisibility(isDiscover ? View.VISIBLE : View.GONE);

		// The saved friendly name falls back to "DEVICE". It is used as the toolbar title when
		// connected and as the reconnect label while discovering.
		String recentDeviceName = getApp().getSharedPreferenceString("RECENT_DEVICE_FRIENDLY_NAME", "DEVICE");
		getSupportActionBar().setTitle(isDiscover ? getString(R.string.discovered_devices) : recentDeviceName);
		txtReconnectDeviceName.setText(isDiscover ? recentDeviceName : "");
	}


	private void initFirebaseRemoteConfig() {
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(false)
				.build();
		mFirebaseRemoteConfig.setConfigSettings(configSettings);
		// Loading the XML defaults means getLong and getBoolean return those values until a fetch
		// has been activated.
		mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
	}

	private void fetchFirebaseRemoteConfig() {
		if (isRemoteConfigFetchAllowed()) {
			mFirebaseRemoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (task.isSuccessful()) {
						LogUtils.LOGD("NavigationActivity: Fetch Succeeded");
						// Fetched values take effect only after activateFetched. Code that already
						// read config, such as the rate popup setup, keeps the values it read.
						mFirebaseRemoteConfig.activateFetched();
					} else {
						LogUtils.LOGD("NavigationActivity: Fetch Failed");
					}
				}
			});
		}
	}

	private boolean isRemoteConfigFetchAllowed() {
		boolean isAllowed = false;

		long lastConfigFetchTimeMillis = mFirebaseRemoteConfig.getInfo().getFetchTimeMillis();
		// getFetchTimeMillis returns -1 when no fetch has been made.
		if (lastConfigFetchTimeMillis == -1) {
			LogUtils.LOGD("NavigationActivity: No fetch attempt has been made yet. Start fetching");
			isAllowed = true;

		} else if ((System.currentTimeMillis() - lastConfigFetchTimeMillis) > 43200000) { // 12*60*60*1000 = 12 HOUR
			LogUtils.LOGD("NavigationActivity: Fetched data is outdated... Start fetching");
			isAllowed = true;

		} else {
			LogUtils.LOGD("NavigationActivity: Fetched data is OK... Skip fetching");
		}
		return isAllowed;
	}

	// <BLOCK: ADS>
	private void initAppodeal() {
		// The Handler is created here and is used by showAds and by the interstitial-loaded
		// callback, so both depend on onCreate having called initAppodeal.
		handler = new Handler();

		Appodeal.disableWriteExternalStoragePermissionCheck();
		// On API 23 and above, missing coarse location permission is requested through the ad
		// SDK's helper. The result is only logged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Appodeal.requestAndroidMPermissions(this, new PermissionsHelper.AppodealPermissionCallbacks() {
					@Override
					public void writeExternalStorageResponse(int result) {
					}

					@Override
					public void accessCoarseLocationResponse(int result) {
						if (result == PermissionChecker.PERMISSION_GRANTED) {
							LogUtils.LOGD("AppodealPermissionCallbacks, ACCESS_COARSE_LOCATION permission was granted");
						} else {
							LogUtils.LOGD("AppodealPermissionCallbacks, ACCESS_COARSE_LOCATION permission was NOT granted");
						}
					}
				});

			}
		}

		Appodeal.initialize(this, getString(R.string.appodeal_sdk_key), 3, true);

		Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
			@Override
			public void onInterstitialLoaded(boolean isPrecache) {
				LogUtils.LOGD("NavigationActivity: onInterstitialLoaded");
				LogUtils.LOGD("NavigationActivity: isAdsActive -> " + isAdsActive);
				LogUtils.LOGD("NavigationActivity: isForeground -> " + isForeground);

				// Schedules a show as soon as an interstitial loads, unless one is already active,
				// the screen is in the background, premium is owned or ads are disabled. This path
				// neither checks nor sets isAdsLoading.
				if (isAdsEnabled() && !isAdsActive && isForeground && !isPremiumPurchased()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LogUtils.LOGD("NavigationActivity: showAds() showing");

							// Foreground is checked again because the delay can outlast the
							// screen's time in front.
							if (isForeground) {
								isAdsActive = true;
								Appodeal.show(NavigationActivity.this, 3);
							} else {
								isAdsActive = false;
							}
						}
					}, getAdsPeriod());
				}
			}

			@Override
			public void onInterstitialFailedToLoad() {
				LogUtils.LOGD("NavigationActivity: onInterstitialFailedToLoad");
				FirebaseEventsHelper.sendAdsShowFailedToLoadEvent(mFirebaseAnalytics);
			}

			@Override
			public void onInterstitialShowFailed() {
				LogUtils.LOGD("NavigationActivity: onInterstitialShowFailed");
				FirebaseEventsHelper.sendAdsShowFailedEvent(mFirebaseAnalytics);
			}

			@Override
			public void onInterstitialShown() {
				LogUtils.LOGD("NavigationActivity: onInterstitialShown");
				FirebaseEventsHelper.sendAdsShowSuccessEvent(mFirebaseAnalytics);
				isAdsActive = true;
			}

			@Override
			public void onInterstitialClicked() {
				LogUtils.LOGD("NavigationActivity: onInterstitialClicked");
				FirebaseEventsHelper.sendAdsClickEvent(mFirebaseAnalytics);
			}

			@Override
			public void onInterstitialClosed() {
				LogUtils.LOGD("NavigationActivity: onInterstitialClosed");
				FirebaseEventsHelper.sendAdsDismissEvent(mFirebaseAnalytics);
				// Closing resets both flags, which lets the next showAds call schedule another
				// interstitial.
				isAdsActive = false;
				isAdsLoading = false;
			}

			@Override
			public void onInterstitialExpired() {}
		});
	}

	public void showAds(final int adsType) {
		LogUtils.LOGD("NavigationActivity: showAds() ");
		LogUtils.LOGD("NavigationActivity: isAdsActive -> " + isAdsActive);
		LogUtils.LOGD("NavigationActivity: isForeground -> " + isForeground);

		// A show is scheduled only when ads are enabled, premium is not owned, the screen is in
		// front and no earlier request is pending.
		if (isAdsEnabled() && !isPremiumPurchased() && isForeground && !isAdsLoading) {
			isAdsLoading = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// These conditions are checked again after the delay because a purchase, a
					// pause or another interstitial may have happened in the meantime.
					if (isForeground && !isAdsActive && !NavigationActivity.this.isPremiumPurchased()) {

						LogUtils.LOGD("NavigationActivity: showAds() showing INTERSTITIAL");
						isAdsActive = true;
						Appodeal.show(NavigationActivity.this, adsType);
					} else {
						// Clearing the loading flag here lets a later showAds try again, since no
						// close callback will come for a show that never started.
						isAdsLoading = false;
					}
				}
			}, getAdsPeriod());
		}
	}

	/**
	 * Remote config gives the interval in seconds, and the method returns milliseconds. For
	 * example, a value of 30 gives 30000. The first call overall, from either showAds or the
	 * loaded callback, uses the first-interval key.
	 */
	private long getAdsPeriod() {
		long adsPeriodSeconds;

		if (isFirstCall) {
			adsPeriodSeconds = mFirebaseRemoteConfig.getLong("prod_ad_first_interval");
			isFirstCall = false;
		} else {
			adsPeriodSeconds = mFirebaseRemoteConfig.getLong("prod_ad_second_interval");
		}

		LogUtils.LOGD("NavigationActivity: ADS PERIOD, SECONDS: " + adsPeriodSeconds);
		return adsPeriodSeconds * 1000;
	}

	private boolean isAdsEnabled() {
		LogUtils.LOGD("NavigationActivity: isAdsEnabled: " + mFirebaseRemoteConfig.getBoolean("prod_ad_enable"));
		return mFirebaseRemoteConfig.getBoolean("prod_ad_enable");
	}
	// </BLOCK: ADS>

	private void rateApp() {
		// Opens the store listing for this app's package id through the market scheme.
		String link = "market://details?id=" + BuildConfig.APPLICATION_ID;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	private void likeApp() {
		Uri facebookIntentUri = Uri.parse("https://www.facebook.com/exampleapp/");
		try {
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			if(applicationInfo.enabled){
				facebookIntentUri = Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/exampleapp/");
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.LOGD("FeedbackFragment, ignored message: " + e.getMessage());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, facebookIntentUri);
		startActivity(intent);
	}

	private void composeEmail() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// With ACTION_SENDTO and a mailto: URI, only email apps can take the intent. The
		// resolveActivity check stops startActivity from throwing when no email app is installed.
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, Constants.FEEDBACK_EMAILS);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, BuildConfig.VERSION_NAME));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	private void showPolicy() {
		Uri uri = Uri.parse("https://vendor.example/privacy/");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
