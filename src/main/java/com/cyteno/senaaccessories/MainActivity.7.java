package com.cyteno.senaaccessories;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.cyteno.senautilplus.adapter.SenaUtilArrayAdapterWDSScannedAPs;
import com.cyteno.senautilplus.comm.AsyncTaskWDSRequest;
import com.cyteno.senautilplus.data.SenaUtilAP;
import com.cyteno.senautilplus.data.SenaUtilData;
import java.net.URL;

/**
 * WDS setup pages are built by compose methods that inflate a layout into flWDS, and the matching
 * destroy methods release the references.
 */
public class MainActivity extends Activity {

	// screen height in pixels
	public static int screenHeight;
	// sena data
	public SenaUtilData data;
	public int modeWDS;

	// view member variables
	boolean wdsSettingDescriptionLeft;
	public boolean isSlideMenuExpanded;

	// onLongClickListener
	public View.OnLongClickListener longClickListener;
	// onTouchListener for setting descriptions
	public View.OnTouchListener settingDescriptionTouchListener;

	
	// WDS vars, connect
	LinearLayout llWDSAPModeConnectWDS;
	TextView tvWDSAPModeConnectWDSCancelSetup;
	
	public void composeWDSAPModeConnectWDS() {
		View v = View.inflate(this, R.layout.main_wds_apmode_connect_wds, null);
		// The page is added to flWDS before the lookups because findViewById searches the
		// activity's view hierarchy.
		flWDS.addView(v);
		llWDSAPModeConnectWDS = (LinearLayout)findViewById(R.id.ll_wds_apmode_connect_wds);
		tvWDSAPModeConnectWDSCancelSetup = (TextView)findViewById(R.id.tv_wds_apmode_connect_wds_cancel_setup);
		tvWDSAPModeConnectWDSCancelSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every handler on these pages ignores input while actions are disabled or the
				// slide menu is open.
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				moveToWDSPage(true);
			}
		});
		// Each page starts hidden and stays that way until it is shown elsewhere.
		llWDSAPModeConnectWDS.setVisibility(View.INVISIBLE);
	}
	/**
	 * Only drops the field references; the inflated views are not removed from flWDS.
	 */
	public void destroyWDSAPModeConnectWDS() {
		llWDSAPModeConnectWDS = null;
		tvWDSAPModeConnectWDSCancelSetup = null;
	}
	// WDS vars, connect, end
	
	// WDS vars, success
	LinearLayout llWDSAPModeWifiModeSuccess;
	TextView tvWDSAPModeWifiModeSuccessHeader;
	
	public void composeWDSAPModeWifiModeSuccess() {
		View v = View.inflate(this, R.layout.main_wds_apmode_wifimode_success, null);
		flWDS.addView(v);
		llWDSAPModeWifiModeSuccess = (LinearLayout)findViewById(R.id.ll_wds_apmode_wifimode_success);
		tvWDSAPModeWifiModeSuccessHeader = (TextView)findViewById(R.id.tv_wds_apmode_wifimode_success_header);
		llWDSAPModeWifiModeSuccess.setVisibility(View.INVISIBLE);
		// Composing the success page always resets btWDSClicked to false.
		btWDSClicked = false;
	}
	public void destroyWDSAPModeWifiModeSuccess() {
		llWDSAPModeWifiModeSuccess = null;
		tvWDSAPModeWifiModeSuccessHeader = null;
	}
	// WDS vars, success, end

	// WDS vars, wifi mode, settings
	LinearLayout llWDSAPModeWifiModeSettings;
	TextView tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle;
	ImageView ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate;
	LinearLayout llWDSAPModeWifiModeSettingsVoicePromptLanguage;
	TextView tvWDSAPModeWifiModeSettingsVoicePromptLanguage;
	TextView tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle;
	ImageView ivWDSAPModeWifiModeSettingsWDSMultiSupport;
	LinearLayout llWDSAPModeWifiModeSettingsWifiSettings;
	TextView tvWDSAPModeWifiModeSettingsWifiSettings;
	ImageView ivWDSAPModeWifiModeSettingDescriptionLeft;
	ImageView ivWDSAPModeWifiModeSettingDescriptionRight;

	public void composeWDSAPModeWifiModeSettings() {
		View v = View.inflate(this, R.layout.main_wds_apmode_wifimode_settings, null);
		flWDS.addView(v);
		llWDSAPModeWifiModeSettings = (LinearLayout)findViewById(R.id.ll_wds_apmode_wifimode_settings);
		tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle = (TextView)findViewById(R.id.tv_wds_apmode_wifimode_settings_auto_firmware_update_title);
		tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle.setOnLongClickListener(longClickListener);
		ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate = (ImageView)findViewById(R.id.iv_wds_apmode_wifimode_settings_auto_firmware_update);
		ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				// Flipped before the request so strArg1 carries the new value as "1" or "0".
				data.wdsAutoUpdate = !data.wdsAutoUpdate;
				showProgressBar(2, null);				
				AsyncTaskWDSRequest task = new AsyncTaskWDSRequest();
				task.setType(110);
				task.strArg1 = data.wdsAutoUpdate ? "1" : "0";
				task.execute(new URL[]{});
			}
		});
		llWDSAPModeWifiModeSettingsVoicePromptLanguage = (LinearLayout)findViewById(R.id.ll_wds_apmode_wifimode_settings_voice_prompt_language);
		llWDSAPModeWifiModeSettingsVoicePromptLanguage.setOnLongClickListener(longClickListener);
		llWDSAPModeWifiModeSettingsVoicePromptLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				openWDSLanguageDialog();
			}
		});
		tvWDSAPModeWifiModeSettingsVoicePromptLanguage = (TextView)findViewById(R.id.tv_wds_apmode_wifimode_settings_voice_prompt_language);		
		tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle = (TextView)findViewById(R.id.tv_wds_apmode_wifimode_settings_wds_multi_support_title);
		tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle.setOnLongClickListener(longClickListener);
		ivWDSAPModeWifiModeSettingsWDSMultiSupport = (ImageView)findViewById(R.id.iv_wds_apmode_wifimode_settings_wds_multi_support);
		ivWDSAPModeWifiModeSettingsWDSMultiSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				data.wdsMultiSupport = !data.wdsMultiSupport;
				// Stored only in local preferences, with no device request, unlike the auto
				// firmware update toggle.
				savePreferences();
				// This settings page serves both modeWDS 6 and 11; in any other mode the toggle is
				// saved but nothing is redrawn.
				if(modeWDS == 6) redrawWDSAPModeSettings();
				else if(modeWDS == 11) redrawWDSWifiModeSettings();
			}
		});
		
		llWDSAPModeWifiModeSettingsWifiSettings = (LinearLayout)findViewById(R.id.ll_wds_apmode_wifimode_settings_wifi_settings);
		llWDSAPModeWifiModeSettingsWifiSettings.setOnLongClickListener(longClickListener);
		llWDSAPModeWifiModeSettingsWifiSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				openWDSWifiSettingsDialog();
			}
		});
		tvWDSAPModeWifiModeSettingsWifiSettings = (TextView)findViewById(R.id.tv_wds_apmode_wifimode_settings_wifi_settings);
		// Reset on both compose and destroy, so a fresh settings page never starts with this flag
		// set.
		wdsSettingDescriptionLeft = false;
		ivWDSAPModeWifiModeSettingDescriptionLeft = (ImageView)findViewById(R.id.iv_wds_apmode_wifimode_setting_description_left);
		ivWDSAPModeWifiModeSettingDescriptionLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				openSettingDescriptionDialog();
			}
		});
		// The left and right description icons share one click action and one touch listener.
		ivWDSAPModeWifiModeSettingDescriptionLeft.setOnTouchListener(settingDescriptionTouchListener);
		ivWDSAPModeWifiModeSettingDescriptionRight = (ImageView)findViewById(R.id.iv_wds_apmode_wifimode_setting_description_right);
		ivWDSAPModeWifiModeSettingDescriptionRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				openSettingDescriptionDialog();
			}
		});
		ivWDSAPModeWifiModeSettingDescriptionRight.setOnTouchListener(settingDescriptionTouchListener);
		llWDSAPModeWifiModeSettings.setVisibility(View.INVISIBLE);		
	}
	public void destroyWDSAPModeWifiModeSettings() {
		wdsSettingDescriptionLeft = false;
		llWDSAPModeWifiModeSettings = null;
		tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle = null;
		ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate = null;
		llWDSAPModeWifiModeSettingsVoicePromptLanguage = null;
		tvWDSAPModeWifiModeSettingsVoicePromptLanguage = null;
		tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle = null;
		ivWDSAPModeWifiModeSettingsWDSMultiSupport = null;
		llWDSAPModeWifiModeSettingsWifiSettings = null;
		tvWDSAPModeWifiModeSettingsWifiSettings = null;
		ivWDSAPModeWifiModeSettingDescriptionLeft = null;
		ivWDSAPModeWifiModeSettingDescriptionRight = null;		
	}
	// WDS vars, wifi mode, settings, end
	
	// WDS vars, select AP
	LinearLayout llWDSAPModeSelectAP;
	ListView lvWDSAPModeSelectAP;
	TextView tvWDSAPModeSelectAPCancelSetup;
	
	public void composeWDSAPModeSelectAP() {
		View v = View.inflate(this, R.layout.main_wds_apmode_select_ap, null);
		flWDS.addView(v);
		llWDSAPModeSelectAP = (LinearLayout)findViewById(R.id.ll_wds_apmode_select_ap);
		lvWDSAPModeSelectAP = (ListView)findViewById(R.id.lv_wds_apmode_select_ap);
		tvWDSAPModeSelectAPCancelSetup = (TextView)findViewById(R.id.tv_wds_apmode_select_ap_cancel_setup);
		tvWDSAPModeSelectAPCancelSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				moveToWDSPage(true);
			}
		});
		SenaUtilArrayAdapterWDSScannedAPs adapterScannedAPs = new SenaUtilArrayAdapterWDSScannedAPs(
				MainActivity.this, R.layout.row_wds_scanned_aps, data.scannedAPs);
		adapterScannedAPs.setData(data);
		lvWDSAPModeSelectAP.setAdapter(adapterScannedAPs);
		// Fading edge is 9.4% of the screen height, e.g. 1920 px gives 180 px.
		lvWDSAPModeSelectAP.setFadingEdgeLength((int)(screenHeight*0.094f));
		lvWDSAPModeSelectAP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The pressed highlight is cleared before the guards below, so it never stays lit even
			// when the click is ignored.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long lIndex) {
				((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).setIndexDown(-1);
				((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).notifyDataSetChanged();
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				
				// Ignores an index outside the scanned list, such as one from a list that changed
				// between touch and click.
				if(index > -1 && index < data.scannedAPs.size()) {
					SenaUtilAP temp = data.scannedAPs.get(index);
					// Set before either branch, since both the password page and a direct connect
					// follow this selection.
					data.apIndexSelected = index;
					// Encrypted APs go on to the next page for a password; open APs connect right
					// away.
					if(temp.encryption) {
						moveToNextWDS();
					} else {
						connectAP();
					}
				}
			}
		});
		lvWDSAPModeSelectAP.setOnTouchListener(new View.OnTouchListener() {
			
			// scroll offset of the first visible row when the touch went down
			int scrollPosition = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While actions are disabled every touch is consumed, so the list neither scrolls
				// nor reports item clicks.
				if(!actionEnabled()) return true;
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN: {
	            	View first = lvWDSAPModeSelectAP.getChildAt(0);
            		// Records how far the first visible row is scrolled above the list top, e.g.
            		// getTop() of -30 stores 30; an empty list stores 0.
            		scrollPosition = first == null ? 0 : -first.getTop();
            		((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).setIndexDown(lvWDSAPModeSelectAP.pointToPosition((int)event.getX(), (int)event.getY()));
            		((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).notifyDataSetChanged();
	                break;
	            }
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_OUTSIDE: {
	                ((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).setIndexDown(-1);
	                ((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).notifyDataSetChanged();
	                break;
	            }
	            case MotionEvent.ACTION_UP: {
            		// Keeps the pressed highlight only when the finger lifts on the row it went
            		// down on and the first visible row's offset has not changed since
            		// ACTION_DOWN; any drag or scroll clears it.
            		if(lvWDSAPModeSelectAP.pointToPosition((int)event.getX(), (int)event.getY()) == ((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).getIndexDown()) {
            			View child = lvWDSAPModeSelectAP.getChildAt(0);
            			if(child != null && scrollPosition == -child.getTop()) break;
            		}
            		((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).setIndexDown(-1);
            		((SenaUtilArrayAdapterWDSScannedAPs)lvWDSAPModeSelectAP.getAdapter()).notifyDataSetChanged();
	                break;
	            }
				}
				// Returns false so the ListView still scrolls and fires onItemClick after this
				// highlight bookkeeping.
				return false;
			}
		});
		llWDSAPModeSelectAP.setVisibility(View.INVISIBLE);
	}
	public void destroyWDSAPModeSelectAP() {
		llWDSAPModeSelectAP = null;
		lvWDSAPModeSelectAP = null;
		tvWDSAPModeSelectAPCancelSetup = null;		
	}	
	// WDS vars, select AP, end

	// WDS vars, enter password
	LinearLayout llWDSAPModeEnterPassword;
	TextView tvWDSAPModeEnterPasswordContent;
	EditText etWDSAPModeEnterPasswordPassword;
	TextView tvWDSAPModeEnterPasswordChooseAnother;
	
	public void composeWDSAPModeEnterPassword() {
		View v = View.inflate(this, R.layout.main_wds_apmode_enter_password, null);
		flWDS.addView(v);
		llWDSAPModeEnterPassword = (LinearLayout)findViewById(R.id.ll_wds_apmode_enter_password);
		tvWDSAPModeEnterPasswordContent = (TextView)findViewById(R.id.tv_wds_apmode_enter_password_content);
		etWDSAPModeEnterPasswordPassword = (EditText)findViewById(R.id.et_wds_apmode_enter_password_password);
		tvWDSAPModeEnterPasswordChooseAnother = (TextView)findViewById(R.id.tv_wds_apmode_enter_password_choose_another);
		tvWDSAPModeEnterPasswordChooseAnother.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionEnabled()) return;
				if(isSlideMenuExpanded) return;
				// Goes back the same way the Back key does, with the same guards as the other
				// handlers.
				onBackPressed();
			}
		});
		llWDSAPModeEnterPassword.setVisibility(View.INVISIBLE);
	}
	public void destroyWDSAPModeEnterPassword() {
		llWDSAPModeEnterPassword = null;
		tvWDSAPModeEnterPasswordContent = null;
		etWDSAPModeEnterPasswordPassword = null;
		tvWDSAPModeEnterPasswordChooseAnother = null;
	}
	// WDS vars, enter password, end
	
	public boolean btWDSClicked;
	
	FrameLayout flWDS;		// container for the WDS pages
}
