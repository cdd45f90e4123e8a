package com.cyteno.senaaccessories;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyteno.senautilplus.adapter.SenaUtilArrayAdapterWDSWifiModes;
import com.cyteno.senautilplus.comm.AsyncTaskWDSRequest;
import com.cyteno.senautilplus.data.SenaUtilData;
import com.cyteno.senautilplus.data.SenaUtilSenaDeviceVersion;
import com.cyteno.senautilplus.data.SenaUtilWDSWifiMode;

public class MainActivity extends Activity {

	/* UI controls */
	Handler handler = new Handler();
	
	/* WDS Wifi Mode */
	boolean wdsSettingDescriptionLeft = true;
	/**
	 * While true, redrawWDSWifiModeUpdating recomputes progress instead of showing the stored
	 * value.
	 */
	boolean wdsUpdating;
	ImageView ivWDSSlideMenu;
	ImageView ivWDSBack;
	ImageView ivWDSRight;
	FrameLayout flWDSButton;
	Button btWDS;
	LinearLayout llWDSWifiModeDashboard;
	RelativeLayout rlWDSWifiModeDashboardProductUpdate;
	RelativeLayout rlWDSWifiModeDashboardWDSUpdate;
	TextView tvWDSWifiModeDashboardProduct;
	TextView tvWDSWifiModeDashboardProductCurrentVersion;
	TextView tvWDSWifiModeDashboardProductLatestVersion;
	TextView tvWDSWifiModeDashboardProductCurrentLanguage;
	TextView tvWDSWifiModeDashboardProductWDSLanguage;
	TextView tvWDSWifiModeDashboardWDS;
	TextView tvWDSWifiModeDashboardWDSCurrentVersion;
	TextView tvWDSWifiModeDashboardWDSLatestVersion;
	ListView lvWDSWifiModeDashboardWifiModes;
	LinearLayout llWDSWifiModeDashboardWifiModes;
	ImageView ivWDSSettingDescriptionLeft;
	ImageView ivWDSSettingDescriptionRight;
	LinearLayout llWDSAPModeWifiModeSettingsVoicePromptLanguage;
	LinearLayout llWDSAPModeWifiModeSettingsWifiSettings;
	TextView tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle;
	TextView tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle;
	TextView tvWDSAPModeWifiModeSettingsVoicePromptLanguage;
	TextView tvWDSAPModeWifiModeSettingsWifiSettings;
	ImageView ivWDSAPModeWifiModeSettingDescriptionLeft;
	ImageView ivWDSAPModeWifiModeSettingDescriptionRight;
	ImageView ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate;
	ImageView ivWDSAPModeWifiModeSettingsWDSMultiSupport;
	TextView tvWDSAPModeWifiModeSuccessHeader;
	ImageView ivWDSAPModeWifiModeProgress;
	TextView tvWDSAPModeWifiModeProgressBarRate;
    ProgressBar pbWDSAPModeWifiModeProgressBar;
    /**
     * Each retry adds 5 seconds to the estimated update time.
     */
    int wdsPacketRetriedCount = 0;
	/* Data */
    public SenaUtilData data; 


	/**
	 * Redraws the dashboard for the selected wifi mode, or the mode list when nothing valid is
	 * selected. Any exception is swallowed, so a failure midway leaves the views partly updated.
	 */
	public void redrawWDSWifiModeDashboard() {
		try {
			ivWDSSlideMenu.setEnabled(true);
			ivWDSSlideMenu.setVisibility(View.VISIBLE);
			ivWDSBack.setEnabled(false);
			ivWDSBack.setVisibility(View.GONE);
			redrawWDSTitle();
			// Only an index inside the list draws the dashboard. Anything else, including -1 and
			// an empty list, shows the mode list with a rescan button.
			if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
				// Status 0 allows the right button. Status 2 shows the updating progress, moves on
				// and polls after 1 second. Any other status shows a busy message and polls after
				// 10 seconds.
				if (data.wdsUpdateStatus == 0) {
					ivWDSRight.setEnabled(true);
					ivWDSRight.setVisibility(View.VISIBLE);
				}
				else if (data.wdsUpdateStatus == 2) {
					ivWDSRight.setEnabled(false);
					ivWDSRight.setVisibility(View.INVISIBLE);
					showProgressBar(1, getResources().getString(R.string.wds_apmode_wifimode_progress_bar_updating));
					moveToNextWDS();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setWdsPacketRetriedCount();
							AsyncTaskWDSRequest async = new AsyncTaskWDSRequest();
							// Request type 114 is the same poll used in the 10-second branch
							// below.
							async.setType(114);
							async.execute();
						}
					}, 1000);
					// Returning here skips the whole field redraw and panel switch below, so the
					// screen keeps whatever it showed before.
					return;
				}
				else {
					ivWDSRight.setEnabled(false);
					ivWDSRight.setVisibility(View.INVISIBLE);
					int type = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
					// Types 2, 3 and 4 share the WA message. Type 1 is WC and type 0 is WDS. Any
					// other type falls back on wdsTypeUpdateBT, where 0 is WDS, 1 is WC and
					// anything else is WA.
					if (type == 2 ||
							type == 3 ||
							type == 4) {
						showProgressBar(1, getResources().getString(R.string.progress_bar_description_wa_busy));
					}
					else if (type == 1) {
						showProgressBar(1, getResources().getString(R.string.progress_bar_description_wc_busy));
					}
					else if (type == 0) {
						showProgressBar(1, getResources().getString(R.string.progress_bar_description_wds_busy));
					}
					else {
						if (data.wdsTypeUpdateBT == 0) {
							showProgressBar(1, getResources().getString(R.string.progress_bar_description_wds_busy));
						}
						else if (data.wdsTypeUpdateBT == 1) {
							showProgressBar(1, getResources().getString(R.string.progress_bar_description_wc_busy));
						}
						else {
							showProgressBar(1, getResources().getString(R.string.progress_bar_description_wa_busy));
						}
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setWdsPacketRetriedCount();
							AsyncTaskWDSRequest async = new AsyncTaskWDSRequest();
							async.setType(114);
							async.execute();
						}
					}, 10000);
				}
				flWDSButton.setVisibility(View.GONE);
				btWDS.setEnabled(false);
				btWDS.setVisibility(View.INVISIBLE);
				ivWDSSettingDescriptionLeft.setEnabled(false);
				ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
				ivWDSSettingDescriptionRight.setEnabled(false);
				ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
				String strHSProduct = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).getHSProductName();
				// Did not get product name.
				if (strHSProduct == null) {
					strHSProduct = getResources().getString(R.string.product_name_unidentified);
				}
				
				tvWDSWifiModeDashboardProduct.setText(strHSProduct);
				// With no current headset version, the product name set above is overwritten with
				// the unidentified text, even if a name was found.
				if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent == null) {
					String strUnidentified = getResources().getString(R.string.product_name_unidentified);
					tvWDSWifiModeDashboardProduct.setText(strUnidentified);
					tvWDSWifiModeDashboardProductCurrentVersion.setText(getResources().getString(R.string.version_empty));
				}
				else {
					tvWDSWifiModeDashboardProductCurrentVersion.setText(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent);
				}
				if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest == null) {
					tvWDSWifiModeDashboardProductLatestVersion.setText(getResources().getString(R.string.version_empty));
					tvWDSWifiModeDashboardProductLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
				}
				else {
					tvWDSWifiModeDashboardProductLatestVersion.setText(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest);
					if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent != null) {
						// The latest version is highlighted only when it is newer than the current
						// one. Without a current version it stays white.
						int version_compared = SenaUtilSenaDeviceVersion.compare(
								data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent, 
								data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest);
						if (version_compared < 0) {
							tvWDSWifiModeDashboardProductLatestVersion.setTextColor(getResources().getColor(R.color.text_wds_highlighted));
						}
						else {
							tvWDSWifiModeDashboardProductLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
						}
					}
					else {
						tvWDSWifiModeDashboardProductLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
					}
				}
				String strCurrentLanguage = data.getCurrentHSLanguageName();
				// A missing language name is shown as empty text.
				if (strCurrentLanguage == null) { 
					strCurrentLanguage = "";
				}
				
				tvWDSWifiModeDashboardProductCurrentLanguage.setText(strCurrentLanguage);
				data.getWDSLanguageName();
				tvWDSWifiModeDashboardProductWDSLanguage.setText(data.getWDSLanguageName());
				// Highlights the WDS language when it differs from the headset's language.
				if (data.wdsLanguage != data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsLanguage) {
					tvWDSWifiModeDashboardProductWDSLanguage.setTextColor(getResources().getColor(R.color.text_wds_highlighted));
				}
				else {
					tvWDSWifiModeDashboardProductWDSLanguage.setTextColor(getResources().getColor(R.color.text_white));
				}
				if (data.wdsUpdateStatus == 0) {
					if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent != null &&
							data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest != null) {
						int version_compared = SenaUtilSenaDeviceVersion.compare(
								data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionCurrent, 
								data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsVersionLatest);
						// The product update panel is shown only in status 0, with both versions
						// known and either an older current version or a language mismatch. Even
						// then, auto update hides it.
						if (version_compared >= 0 && data.wdsLanguage == data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsLanguage) {
							rlWDSWifiModeDashboardProductUpdate.setVisibility(View.INVISIBLE);
						}
						else {
							if (data.wdsAutoUpdate) {
								rlWDSWifiModeDashboardProductUpdate.setVisibility(View.INVISIBLE);		// not to show, if auto update.
							}
							else {
								rlWDSWifiModeDashboardProductUpdate.setVisibility(View.VISIBLE);
							}
						}
					}
					else {
						rlWDSWifiModeDashboardProductUpdate.setVisibility(View.INVISIBLE);
					}
				}
				else {
					rlWDSWifiModeDashboardProductUpdate.setVisibility(View.INVISIBLE);
				}
				// Type starts at 4, so an unusable index is titled as WA. Outside WDS wifi mode
				// the plain WDS title is used instead.
				if (isModeWDSWifiMode() == true) {
					int type = 4;
					// If the selected index is not valid.
					if (data.wdsWifiModeSelectedIndex <= -1 || data.wdsWifiModeSelectedIndex >= data.wdsWifiModes.size()) {
						type = 4;
					}
					else {
						type = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type; 
					}
					if (type == 2 ||
							type == 3 ||
							type == 4) {
						tvWDSWifiModeDashboardWDS.setText(getResources().getString(R.string.title_wds_wa));
					}
					else if (type == 1) {
						tvWDSWifiModeDashboardWDS.setText(getResources().getString(R.string.title_wds_wc));
					}
					else {
						tvWDSWifiModeDashboardWDS.setText(getResources().getString(R.string.title_wds_wds));
					}
				}
				else {
					tvWDSWifiModeDashboardWDS.setText(getResources().getString(R.string.title_wds));
				}
				if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent == null) {
					tvWDSWifiModeDashboardWDSCurrentVersion.setText(getResources().getString(R.string.version_empty));
				}
				else {
					tvWDSWifiModeDashboardWDSCurrentVersion.setText(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent);
				}
				if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest == null) {
					tvWDSWifiModeDashboardWDSLatestVersion.setText(getResources().getString(R.string.version_empty));
					tvWDSWifiModeDashboardWDSLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
				}
				else {
					tvWDSWifiModeDashboardWDSLatestVersion.setText(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest);
					if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent != null) {
						// WDS versions are compared as case-insensitive strings, not with
						// SenaUtilSenaDeviceVersion.compare. Any difference, even a latest that is
						// older, is highlighted.
						int update_needed = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent.equalsIgnoreCase(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest) ? 0 : 1;
						if (update_needed == 0) {
							tvWDSWifiModeDashboardWDSLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
						}
						else {
							tvWDSWifiModeDashboardWDSLatestVersion.setTextColor(getResources().getColor(R.color.text_wds_highlighted));
						}
					}
					else {
						tvWDSWifiModeDashboardWDSLatestVersion.setTextColor(getResources().getColor(R.color.text_white));
					}
				}
				if (data.wdsUpdateStatus == 0) {
					if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent != null &&
							data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest != null) {
						// update_needed is true when the versions match, so a match hides the WDS
						// update panel and any difference shows it.
						boolean update_needed = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionCurrent.equalsIgnoreCase(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).wdsVersionLatest);
						if (update_needed) {
							rlWDSWifiModeDashboardWDSUpdate.setVisibility(View.INVISIBLE);
						}
						else {
							rlWDSWifiModeDashboardWDSUpdate.setVisibility(View.VISIBLE);
						}
					}
					else {
						rlWDSWifiModeDashboardWDSUpdate.setVisibility(View.INVISIBLE);
					}
				}
				else {
					rlWDSWifiModeDashboardWDSUpdate.setVisibility(View.INVISIBLE);
				}
				llWDSWifiModeDashboardWifiModes.setVisibility(View.INVISIBLE);
				llWDSWifiModeDashboard.setVisibility(View.VISIBLE);
			}
			else {
				// Resets the selection so later redraws and index checks see no selected mode.
				data.wdsWifiModeSelectedIndex = -1;
	            ivWDSRight.setEnabled(false);
	            ivWDSRight.setVisibility(View.INVISIBLE);
	            flWDSButton.setVisibility(View.VISIBLE);
	            btWDS.setText(getResources().getString(R.string.rescan));
	            btWDS.setEnabled(true);
	            btWDS.setVisibility(View.VISIBLE);
				ivWDSSettingDescriptionLeft.setEnabled(false);
				ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
				ivWDSSettingDescriptionRight.setEnabled(false);
				ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
				((SenaUtilArrayAdapterWDSWifiModes)lvWDSWifiModeDashboardWifiModes.getAdapter()).notifyDataSetChanged();
				llWDSWifiModeDashboard.setVisibility(View.INVISIBLE);
				llWDSWifiModeDashboardWifiModes.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * -1 means no elapsed time is known, so progress is estimated from the retry count.
	 */
	public void redrawWDSWifiModeUpdating() {
		redrawWDSWifiModeUpdating(-1);
	}
	/**
	 * Redraws the update progress screen. Progress is recomputed only while wdsUpdating is set;
	 * otherwise the stored progress and step values are shown as they are.
	 */
	public void redrawWDSWifiModeUpdating(int _second) {
		try {
			ivWDSSlideMenu.setEnabled(false);
			ivWDSSlideMenu.setVisibility(View.GONE);
			ivWDSBack.setEnabled(false);
			ivWDSBack.setVisibility(View.GONE);
			redrawWDSTitle();
			ivWDSRight.setEnabled(false);
			ivWDSRight.setVisibility(View.INVISIBLE);
			flWDSButton.setVisibility(View.VISIBLE);
			btWDS.setEnabled(false);
			btWDS.setVisibility(View.INVISIBLE);
			ivWDSSettingDescriptionLeft.setEnabled(false);
			ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
			ivWDSSettingDescriptionRight.setEnabled(false);
			ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
			if (wdsUpdating == true) {
				int progress = 0;
				if (_second > -1) {
					// Progress is the share of a 32-second budget, in int arithmetic. With _second
					// given, 16 s gives 16000*100/32000 = 50. With -1, the estimate is 30 s plus 5
					// s per packet retry: 0 retries give 93, and 1 retry gives 109, which is
					// capped below.
					progress = ((_second * 1000) * 100) / 32000;
				}
				else {
					// base time plus extra time per retry, in milliseconds
					progress = 
							((30000 + 
									(wdsPacketRetriedCount * 5000)) * 100) / 
							32000;
				}
				// Capped at 99 so the bar never reads complete while wdsUpdating is set. Any retry
				// count of 1 or more hits this cap.
				if (progress > 99) { progress = 99; }
				data.wdsUpdateStepProgress = progress;
				// Marks the current step as the last one, so the text reads, for example, "50%
				// (3/3)".
				data.wdsUpdateStepCurrent = data.wdsUpdateStepsCount;
			}
			// Status 3 picks the image from the selected mode's type: 1 and 2 give WC, 3 and 4
			// give WAN, 0 gives WDS. This grouping differs from the dashboard's. Outside WDS wifi
			// mode, or with no valid selection, wdsTypeUpdateWDS decides, and unknown values show
			// WC.
			if (data.wdsUpdateStatus == 3) {
				int type = -1;
				if (isModeWDSWifiMode() && data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
					type = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
				}
				if (type == 1 || type == 2) {
					ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wc));
				}
				else if (type == 3 ||
						type == 4) {
					ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wan));
				}
				else if (type == 0) {
					ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wds));
				}							
				else {
					if (data.wdsTypeUpdateWDS == 0) {
						ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wds));
					}
					else if (data.wdsTypeUpdateWDS == 1) {
						ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wc));
					}
					else if (data.wdsTypeUpdateWDS == 3 || data.wdsTypeUpdateWDS == 4) {
						ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wan));
					}
					else {
						ivWDSAPModeWifiModeProgress.setImageDrawable(getResources().getDrawable(R.drawable.wds_firmware_update_wc));
					}
				}
			}
			else {
				// This index is not range-checked. An invalid index throws, the catch swallows it,
				// and the bar and text below are not updated. An empty or null product ID falls
				// back on hsProductIDUpdateBT.
				if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsProductID == null || data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).hsProductID.length() < 1) {
					ivWDSAPModeWifiModeProgress.setImageDrawable(SenaUtilWDSWifiMode.getHSProductDrawableFromHSProductID(this, data.hsProductIDUpdateBT));
				}
				else {
					ivWDSAPModeWifiModeProgress.setImageDrawable(data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).getHSProductDrawable(this));
				}
			}
			pbWDSAPModeWifiModeProgressBar.setProgress(data.wdsUpdateStepProgress);
			tvWDSAPModeWifiModeProgressBarRate.setText(String.format("%d%% (%d/%d)", data.wdsUpdateStepProgress, data.wdsUpdateStepCurrent, data.wdsUpdateStepsCount));
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Shows the success screen with a confirm button. Navigation stays hidden so the user can only
	 * confirm.
	 */
	public void redrawWDSWifiModeUpdated() {
		try {
			ivWDSSlideMenu.setEnabled(false);
			ivWDSSlideMenu.setVisibility(View.GONE);
			ivWDSBack.setEnabled(false);
			ivWDSBack.setVisibility(View.GONE);
			redrawWDSTitle();
			ivWDSRight.setEnabled(false);
			ivWDSRight.setVisibility(View.INVISIBLE);
			btWDS.setText(getResources().getString(R.string.confirm));
			flWDSButton.setVisibility(View.VISIBLE);
			btWDS.setEnabled(true);
			btWDS.setVisibility(View.VISIBLE);
			ivWDSSettingDescriptionLeft.setEnabled(false);
			ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
			ivWDSSettingDescriptionRight.setEnabled(false);
			ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
			tvWDSAPModeWifiModeSuccessHeader.setText(getResources().getString(R.string.wds_wifimode_updated));
		}
		catch (Exception e) {
			
		}
	}

	/**
	 * Shows the settings screen with back navigation, filled from data. The settings can be edited
	 * only while wdsUpdateStatus is 0.
	 */
	public void redrawWDSWifiModeSettings() {
		try {
			ivWDSSlideMenu.setEnabled(false);
			ivWDSSlideMenu.setVisibility(View.GONE);
			ivWDSBack.setEnabled(true);
			ivWDSBack.setVisibility(View.VISIBLE);
			redrawWDSTitle();
			ivWDSRight.setEnabled(false);
			ivWDSRight.setVisibility(View.INVISIBLE);
			flWDSButton.setVisibility(View.VISIBLE);
			btWDS.setEnabled(false);
			btWDS.setVisibility(View.INVISIBLE);
			ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setSelected(data.wdsAutoUpdate);
			tvWDSAPModeWifiModeSettingsVoicePromptLanguage.setText(data.getWDSLanguageName());
			ivWDSAPModeWifiModeSettingsWDSMultiSupport.setSelected(data.wdsMultiSupport);
			tvWDSAPModeWifiModeSettingsWifiSettings.setText(data.wdsSSID);
			if (data.wdsUpdateStatus == 0) {
				tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle.setEnabled(true);
				ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setEnabled(true);
				llWDSAPModeWifiModeSettingsVoicePromptLanguage.setEnabled(true);
				tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle.setEnabled(true);
				ivWDSAPModeWifiModeSettingsWDSMultiSupport.setEnabled(true);
				llWDSAPModeWifiModeSettingsWifiSettings.setEnabled(true);
			}
			else {
				tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle.setEnabled(false);
				ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setEnabled(false);
				llWDSAPModeWifiModeSettingsVoicePromptLanguage.setEnabled(false);
				tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle.setEnabled(false);
				ivWDSAPModeWifiModeSettingsWDSMultiSupport.setEnabled(false);
				llWDSAPModeWifiModeSettingsWifiSettings.setEnabled(false);
			}
			// The AP-mode description arrows are always hidden here. Only one of the general
			// arrows is shown, chosen by wdsSettingDescriptionLeft.
			ivWDSAPModeWifiModeSettingDescriptionLeft.setEnabled(false);
			ivWDSAPModeWifiModeSettingDescriptionLeft.setVisibility(View.INVISIBLE);
			ivWDSAPModeWifiModeSettingDescriptionRight.setEnabled(false);
			ivWDSAPModeWifiModeSettingDescriptionRight.setVisibility(View.INVISIBLE);
			if (wdsSettingDescriptionLeft == true) {
				ivWDSSettingDescriptionLeft.setEnabled(true);
				ivWDSSettingDescriptionLeft.setVisibility(View.VISIBLE);
				ivWDSSettingDescriptionRight.setEnabled(false);
				ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
			}
			else {
				ivWDSSettingDescriptionLeft.setEnabled(false);
				ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
				ivWDSSettingDescriptionRight.setEnabled(true);
				ivWDSSettingDescriptionRight.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {
			
		}
	}
}
