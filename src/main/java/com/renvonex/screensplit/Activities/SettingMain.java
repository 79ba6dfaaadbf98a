/*
 * Main settings screen, built around one master switch tied to the app's accessibility service.
 * The switch listener and onResume keep three things in step: the switch, whether the settings
 * rows are enabled, and the flags stored in shared preferences. They also send start or stop
 * actions to the service. onResume runs on every return, for example after the user comes back
 * from the system accessibility screen, and re-reads the real service state. A sliding side menu
 * opens help, the privacy policy, a rate dialog and a share sheet. The vibration dialog is built
 * once in initialization and only shown from onClick.
 */
package com.renvonex.screensplit.Activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvonex.screensplit.Adapter.AdapterVibration;
import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Services.AccessibilityService;
import com.renvonex.screensplit.Util.AppUtil;
import com.renvonex.screensplit.Util.Prefs;
import com.suke.widget.SwitchButton;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

public class SettingMain extends AppCompatActivity implements View.OnClickListener {
	

	/**
	 * Overlay with a status message, shown by disableSettings and hidden by enableSettings.
	 */
	View disable_enable_layout;
	LinearLayout Floating_btn_settings;
	LinearLayout Notification_btn_settings;
	LinearLayout vibration_manager;
	AdapterVibration adapterVibration;
	RecyclerView recycler_vibration;
	/**
	 * Built in initViews and filled in initialization, so onClick assumes both ran in onCreate.
	 */
	Dialog dialog_vibration;
	LinearLayout long_press_button;


	TextView service_text;
	/**
	 * Set from Prefs.get at the start of initialization. onResume and the switch listener use it
	 * without null checks.
	 */
	SharedPreferences sp;
	Context mContext;

	/**
	 * Its checked state mirrors the service: onResume sets it, and the listener reacts to user
	 * toggles.
	 */
	SwitchButton switch_button_main;
	private SlidingRootNav slidingRootNav;

	ImageView menu_close;
	LinearLayout share_app, rate_us, privacy_policy, help_click;
	ImageView menu_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_main);
		View view = getWindow().getDecorView();
		view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		mContext = SettingMain.this;
		// FINDID must run before initialization and onResume, because enableSettings() and
		// disableSettings() use the views it looks up.
		FINDID();
		initialization();


		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);


		// Passing savedInstanceState lets the drawer restore whether it was open after recreation.
		slidingRootNav = new SlidingRootNavBuilder(this)
				.withMenuOpened(false)
				.withContentClickableWhenMenuOpened(false)
				.withSavedState(savedInstanceState)
				.withMenuLayout(R.layout.menu_left_drawer)
				.inject();


		menu_close = findViewById(R.id.menu_close);
		share_app = findViewById(R.id.share_app);
		rate_us = findViewById(R.id.rate_us);
		privacy_policy = findViewById(R.id.privacy_policy);
		help_click = findViewById(R.id.help_click);

		help_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtil.isClickable()) {
					slidingRootNav.closeMenu();
					Intent intent = new Intent(getApplicationContext(), SlideActivity.class);
					startActivity(intent);
				}
			}
		});

		privacy_policy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtil.isClickable()) {
					slidingRootNav.closeMenu();
					Intent intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
					startActivity(intent);
				}
			}
		});

		rate_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtil.isClickable()) {
					slidingRootNav.closeMenu();

					// Back can cancel the dialog, but a tap outside cannot. The transparent window
					// background lets the layout's own shape show.
					final Dialog dialog = new Dialog(SettingMain.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
					Window window = dialog.getWindow();

					window.setLayout(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					window.setGravity(Gravity.CENTER);

					LayoutInflater inflater = getLayoutInflater();
					View dialogLayout = inflater.inflate(R.layout.activity_layout_rate_us, null);
					TextView never = dialogLayout.findViewById(R.id.never);
					TextView rateNow = dialogLayout.findViewById(R.id.rate_now);
					LinearLayout ll_later = dialogLayout.findViewById(R.id.ll_later);
					// The later option is hidden, so only never and rate now remain.
					ll_later.setVisibility(View.GONE);

					never.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});

					rateNow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Opens the store page for this package. If no app handles the market
							// URI, nothing opens and the dialog still closes.
							Uri uri = Uri.parse("market://details?id=" + getPackageName());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
							}
							dialog.dismiss();
						}
					});

					dialog.setContentView(dialogLayout);
					dialog.show();
				}
			}
		});

		share_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtil.isClickable()) {
					slidingRootNav.closeMenu();

					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					// Shared text is the app name, then " :", then the store link built from the
					// package name.
					String message = getResources().getString(R.string.app_name) + " :";
					String app_link = " https://play.google.com/store/apps/details?id=" + getPackageName();
					shareIntent.putExtra(Intent.EXTRA_TEXT, message + app_link);
					startActivity(Intent.createChooser(shareIntent, "Share"));
				}
			}
		});

		menu_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				slidingRootNav.closeMenu();
			}
		});
	}

	private int color(@ColorRes int res) {
		return ContextCompat.getColor(this, res);
	}


	/**
	 * Looks up the rows and registers this activity as their click handler. onClick then tells
	 * them apart by view id.
	 */
	public void FINDID() {

		service_text = findViewById(R.id.service_text);
		menu_img = findViewById(R.id.menu_img);
		menu_img.setOnClickListener(this);
		long_press_button = findViewById(R.id.long_press_button);
		long_press_button.setOnClickListener(this);
		disable_enable_layout = findViewById(R.id.disable_enable_layout);
		Floating_btn_settings = findViewById(R.id.Floating_btn_settings);
		Floating_btn_settings.setOnClickListener(this);
		Notification_btn_settings = findViewById(R.id.Notification_btn_settings);
		Notification_btn_settings.setOnClickListener(this);
		vibration_manager = findViewById(R.id.vibration_manager);
		vibration_manager.setOnClickListener(this);

	}


	/**
	 * Hides the overlay and lets the four rows respond to taps again.
	 */
	public void enableSettings() {
		disable_enable_layout.setVisibility(View.GONE);
		long_press_button.setEnabled(true);
		Notification_btn_settings.setEnabled(true);
		Floating_btn_settings.setEnabled(true);
		vibration_manager.setEnabled(true);
	}

	/**
	 * The message differs by real service state. If the service is on, the switch is off but the
	 * service is enabled; otherwise the service itself is off. In both cases the overlay shows and
	 * the rows stop taking taps.
	 */
	public void disableSettings() {
		if (AppUtil.isAccessibilityServiceEnabled(getApplicationContext(), AccessibilityService.class)) {
			service_text.setText(getResources().getString(R.string.main_disable_service_on));
			disable_enable_layout.setVisibility(View.VISIBLE);
		} else {
			service_text.setText(getResources().getString(R.string.main_disable_service_of));
			disable_enable_layout.setVisibility(View.VISIBLE);
		}
		long_press_button.setEnabled(false);
		Notification_btn_settings.setEnabled(false);
		Floating_btn_settings.setEnabled(false);
		vibration_manager.setEnabled(false);
	}

	@Override
	public void onClick(View view) {

		Intent intent;

		// Only long_press_button skips the AppUtil.isClickable() gate, so a tap on it always opens
		// its screen.
		switch (view.getId()) {
			case R.id.menu_img:
				slidingRootNav.openMenu();

				break;
			case R.id.long_press_button:
				intent = new Intent(SettingMain.this, ButtonClickActivity.class);
				startActivity(intent);
				break;
			case R.id.Floating_btn_settings:
				if (AppUtil.isClickable()) {
					intent = new Intent(getApplicationContext(), FloatingViewSettings.class);
					startActivity(intent);
				}
				break;
			case R.id.Notification_btn_settings:
				if (AppUtil.isClickable()) {
					intent = new Intent(getApplicationContext(), NotificationSplitActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.vibration_manager:
				if (AppUtil.isClickable()) {
					dialog_vibration.show();
				}
				break;

		}
	}

	private void initialization() {
		sp = Prefs.get(mContext);
		// initViews must run before the listener is attached, because it assigns
		// switch_button_main.
		initViews();
		switch_button_main.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				if (isChecked) {
					// When the service is not yet enabled in system settings, the switch only
					// sends the user there. Rows and flags stay as they are until onResume sees
					// the service enabled.
					if (!AppUtil.isAccessibilityServiceEnabled(getApplicationContext(), AccessibilityService.class)) {
						SettingMain.accessibilityRedirect(mContext);
						Log.e("onCheckedChanged___", "11_onCheckedChanged: ");
					} else {
						Log.e("onCheckedChanged___", "22_onCheckedChanged: ");
						enableSettings();
						sp.edit().putBoolean("PREF_OVERLAY_NOTIFICATION", true).apply();
						sp.edit().putBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true).apply();

						//start service
						Intent intent = new Intent(SettingMain.this, AccessibilityService.class);
						intent.setAction("ACTION_START_FOREGROUND_SERVICE");
						// From Android O on, a background-started service must be started with
						// startForegroundService.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
							startForegroundService(intent);
						} else {
							startService(intent);
						}
					}
				} else {
					disableSettings();
					sp.edit().putBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", false).apply();
					sp.edit().putBoolean("PREF_OVERLAY_NOTIFICATION", false).apply();

					// The stop action is sent only if the service is running, so turning the
					// switch off while it is stopped does not start it.
					if (AppUtil.isMyServiceRunning(SettingMain.this, AccessibilityService.class)) {
						Intent intent = new Intent(SettingMain.this, AccessibilityService.class);
						intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
							startForegroundService(intent);
						} else {
							startService(intent);
						}
					}
				}
			}
		});
		// The popup is inflated without a parent because the dialog becomes its parent through
		// setContentView.
		View view = LayoutInflater.from(mContext).inflate(R.layout.vibrate_popup, null);
		initfromDialog(view);
		dialog_vibration.setContentView(view);
		dialog_vibration.setCancelable(true);
	}


	/**
	 * Tries a vendor-specific accessibility screen first, then the platform's accessibility
	 * settings. If neither resolves, it shows a toast and returns without starting anything.
	 */
	private static void accessibilityRedirect(Context mContext) {

		Intent intent = new Intent("com.samsung.accessibility.installed_service");
		if (intent.resolveActivity(mContext.getPackageManager()) == null) {
			intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			if (intent.resolveActivity(mContext.getPackageManager()) == null) {
				Toast.makeText(mContext, "Missing Accessibility Service", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Component name used to highlight this service in the settings screen
		String componentName = mContext.getPackageName() + "/" + AccessibilityService.class.getName();

		// The component name goes in both as a direct extra and inside the show_fragment_args
		// bundle. Example value:
		// "com.renvonex.screensplit/com.renvonex.screensplit.Services.AccessibilityService".
		final Bundle bundle = new Bundle();
		bundle.putString(":settings:fragment_args_key", componentName);
		intent.putExtra(":settings:fragment_args_key", componentName);
		intent.putExtra(":settings:show_fragment_args", bundle);
		// NEW_TASK is needed because this static method may get a non-activity Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtil.firstTimeScreen(this);
		// The branches below choose the UI from the real service state and two flags. Enabled with
		// PREF_MAIN_SERVICE_CALL false forces the switch on and starts the service. Enabled with
		// it true follows the saved toggle, which defaults to true. Not enabled always shows the
		// switch off with rows disabled.
		boolean enabled = AppUtil.isAccessibilityServiceEnabled(mContext, AccessibilityService.class);
		Log.e("onResume__tt", "onResume: " + enabled);
		if (enabled) {

			Log.e("onResume__tt", "enabled:___1__ " + sp.getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true));

			if (!sp.getBoolean("PREF_MAIN_SERVICE_CALL", false)) {

				Log.e("onResume__tt", "enabled:___2__ " + sp.getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true));

				switch_button_main.setChecked(true);
				enableSettings();
				sp.edit().putBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true).apply();
				//start service
				Intent intent = new Intent(this, AccessibilityService.class);
				intent.setAction("ACTION_START_FOREGROUND_SERVICE");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(intent);
				} else {
					startService(intent);
				}
			} else {
				if (sp.getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true)) {

					Log.e("onResume__tt", "enabled:___3__ " + sp.getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true));

					enableSettings();

					switch_button_main.setChecked(sp.getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true));

					// Both saved-toggle branches reset the overlay-notification flag to false,
					// whichever way the toggle points.
					sp.edit().putBoolean("PREF_OVERLAY_NOTIFICATION", false).apply();
				} else {

					Log.e("onResume__tt", "enabled:___3__else " + sp.getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true));

					disableSettings();

					switch_button_main.setChecked(sp.getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true));

					sp.edit().putBoolean("PREF_OVERLAY_NOTIFICATION", false).apply();
				}
			}
		} else {

			Log.e("onResume__tt", "enabled:___4__ " + sp.getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true));

			// The switch stays usable so the user can turn it on, which leads to the settings
			// redirect.
			switch_button_main.setEnabled(true);
			switch_button_main.setChecked(false);
			disableSettings();
			Log.e("onCheckedChanged___", "resume_else_onCheckedChanged: ");
		}
	}

	private void initfromDialog(View view) {
		recycler_vibration = view.findViewById(R.id.recycler_vibration);
		initRecycler();
	}

	/**
	 * The item callback only dismisses the dialog after the user picks a vibration entry.
	 */
	private void initRecycler() {
		adapterVibration = new AdapterVibration(this, AppUtil.vibrationData(), new AdapterVibration.ItemModelInterface() {
			@Override
			public void vibrateModel(AdapterVibration.ModelVibration model) {
				dialog_vibration.dismiss();
			}
		});
		recycler_vibration.setLayoutManager(new LinearLayoutManager(this));
		recycler_vibration.setAdapter(adapterVibration);
	}

	private void initViews() {
		dialog_vibration = new Dialog(this);
		switch_button_main = findViewById(R.id.switch_button_main);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the open drawer. Otherwise it opens ExitActivity and does not call
		// super, so back alone never finishes this screen.
		if (slidingRootNav.isMenuOpened()) {
			slidingRootNav.closeMenu();
		} else {
			startActivity(new Intent(this, ExitActivity.class));
		}

	}
}
