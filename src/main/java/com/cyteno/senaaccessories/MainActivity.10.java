package com.cyteno.senaaccessories;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.cyteno.senautilplus.adapter.SenaUtilArrayAdapterWDSScannedAPs;
import com.cyteno.senautilplus.data.SenaUtilData;

/**
 * Wi-Fi (WDS) part of the activity. Each redraw method sets the header icons, title, bottom button
 * and description arrows for one step of the flow.
 */
public class MainActivity extends Activity {

    public SenaUtilData data;

    public boolean isSlideMenuExpanded = false;

    // Wi-Fi

    FrameLayout flWDSButton;
    ImageView ivWDSSettingDescriptionLeft;
    ImageView ivWDSSettingDescriptionRight;
    ImageView ivWDSAPModeWifiModeSettingDescriptionLeft;
    ImageView ivWDSAPModeWifiModeSettingDescriptionRight;
    ImageView ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate;
    ImageView ivWDSAPModeWifiModeSettingsWDSMultiSupport;
    TextView tvWDSTitle;
    TextView tvWDSAPModeWifiModeSuccessHeader;

    /**
     * Compared with 12 in redrawWDSTitle to pick the update-status title.
     */
    public int modeWDS;

    /**
     * Chooses the header title from the current WDS mode, the selected Wi-Fi mode type and, in
     * mode 12, the update status.
     */
    public void redrawWDSTitle()
    {
        // An expanded slide menu is redrawn first, so every screen redraw that calls this also
        // refreshes the open menu.
        if (isSlideMenuExpanded)
            redrawSlideMenuPage();

        if (!isModeWDSWifiMode())
            tvWDSTitle.setText(getResources().getString(R.string.title_wds));
        else
        {
            // With no valid selection (index -1 or past the end of wdsWifiModes), type stays 4, so
            // the title falls back to title_wds_wa.
            int type = 4;
            if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size())
                type = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;

            if (type == 1)
                tvWDSTitle.setText(getResources().getString(R.string.title_wds_wc));
            else if (type == 2 || type == 3 || type == 4)
                tvWDSTitle.setText(getResources().getString(R.string.title_wds_wa));
            else if (type == 0)
                tvWDSTitle.setText(getResources().getString(R.string.title_wds_wds));
            else if (modeWDS == 12)
            {
                // Status 3 takes the title from wdsTypeUpdateWDS and status 2 from
                // wdsTypeUpdateBT. Any other status, or any type value other than 0 or 1, shows
                // title_wds_wa.
                if (data.wdsUpdateStatus == 3)
                {
                    if (data.wdsTypeUpdateWDS == 0)
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wds));
                    else if (data.wdsTypeUpdateWDS == 1)
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wc));
                    else
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wa));
                }
                else if (data.wdsUpdateStatus == 2)
                {
                    if (data.wdsTypeUpdateBT == 0)
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wds));
                    else if (data.wdsTypeUpdateBT == 1)
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wc));
                    else
                        tvWDSTitle.setText(getResources().getString(R.string.title_wds_wa));
                }
                else
                    tvWDSTitle.setText(getResources().getString(R.string.title_wds_wa));
            }
        }
    }

    public void redrawWDSAPModeFirst()
    {
        // Any exception skips every later step in this block and leaves the screen partly redrawn.
        // The same pattern is used in each redraw method below, so the order of steps decides what
        // still gets applied.
        try
        {
            // This is the only screen here that shows the slide menu. The back arrow is removed
            // entirely.
            ivWDSSlideMenu.setEnabled(true);
            ivWDSSlideMenu.setVisibility(View.VISIBLE);

            ivWDSBack.setEnabled(false);
            ivWDSBack.setVisibility(View.GONE);

            redrawWDSTitle();

            // INVISIBLE rather than GONE keeps the right icon's space in the header layout.
            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.wds_wifimode_dashboard_wifi_modes_new));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            // The general description arrows are hidden on every WDS screen. Only the settings
            // screen shows its own pair.
            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {

        }
    }

    public void redrawWDSAPModeBeginWDS()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(true);
            ivWDSBack.setVisibility(View.VISIBLE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.next));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {

        }
    }

    public void redrawWDSAPModeChangeConnectedAP()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(true);
            ivWDSBack.setVisibility(View.VISIBLE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.next));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {

        }
    }

    public void redrawWDSAPModeConnectWDS()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(true);
            ivWDSBack.setVisibility(View.VISIBLE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.go_to_wifi_setting));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {

        }
    }

    public void redrawWDSAPModeConnectedWDS()
    {
        try
        {
            // Neither the slide menu nor the back arrow is shown, so the header offers no way to
            // leave this step.
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(false);
            ivWDSBack.setVisibility(View.GONE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.next));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);

            // This header view is shared with redrawWDSAPModeConnectedAP, so each of the two
            // screens must set its own text.
            tvWDSAPModeWifiModeSuccessHeader.setText(getResources().getString(R.string.wds_apmode_connected_wds_header));
        }
        catch (Exception e)
        {

        }
    }

    public void redrawWDSAPModeSettings()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(false);
            ivWDSBack.setVisibility(View.GONE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.next));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);

            // Toggle states and labels are reloaded from data on every redraw, so changes made
            // elsewhere show up here.
            ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setSelected(data.wdsAutoUpdate);
            tvWDSAPModeWifiModeSettingsVoicePromptLanguage.setText(data.getWDSLanguageName());
            ivWDSAPModeWifiModeSettingsWDSMultiSupport.setSelected(data.wdsMultiSupport);
            tvWDSAPModeWifiModeSettingsWifiSettings.setText(data.wdsSSID);

            tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle.setEnabled(true);
            ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.setEnabled(true);
            llWDSAPModeWifiModeSettingsVoicePromptLanguage.setEnabled(true);
            tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle.setEnabled(true);
            ivWDSAPModeWifiModeSettingsWDSMultiSupport.setEnabled(true);
            llWDSAPModeWifiModeSettingsWifiSettings.setEnabled(true);

            // Exactly one of the two description arrows on the settings screen is visible and
            // enabled. The flag picks which one.
            if (wdsSettingDescriptionLeft)
            {
                ivWDSAPModeWifiModeSettingDescriptionLeft.setEnabled(true);
                ivWDSAPModeWifiModeSettingDescriptionLeft.setVisibility(View.VISIBLE);
                ivWDSAPModeWifiModeSettingDescriptionRight.setEnabled(false);
                ivWDSAPModeWifiModeSettingDescriptionRight.setVisibility(View.INVISIBLE);
            }
            else
            {
                ivWDSAPModeWifiModeSettingDescriptionLeft.setEnabled(false);
                ivWDSAPModeWifiModeSettingDescriptionLeft.setVisibility(View.INVISIBLE);
                ivWDSAPModeWifiModeSettingDescriptionRight.setEnabled(true);
                ivWDSAPModeWifiModeSettingDescriptionRight.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {

        }
    }

    // "Wi-Fi" MODE -> "Select AP"

    ListView lvWDSAPModeSelectAP;

    public void redrawWDSAPModeSelectAP()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(false);
            ivWDSBack.setVisibility(View.GONE);

            redrawWDSTitle();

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

            ((SenaUtilArrayAdapterWDSScannedAPs) lvWDSAPModeSelectAP.getAdapter()).notifyDataSetChanged();
        }
        catch (Exception e)
        {

        }
    }

    public void redrawWDSAPModeConnectedAP()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(false);
            ivWDSBack.setVisibility(View.GONE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.setup_complete));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);

            // Shares tvWDSAPModeWifiModeSuccessHeader with redrawWDSAPModeConnectedWDS, so this
            // text must be set on every redraw.
            tvWDSAPModeWifiModeSuccessHeader.setText(getResources().getString(R.string.wds_apmode_connected_ap_header));
        }
        catch (Exception e)
        {

        }
    }

    // "Wi-Fi" MODE -> "Select AP" -> "Enter Password"

    TextView tvWDSAPModeEnterPasswordContent;

    public void redrawWDSAPModeEnterPassword()
    {
        try
        {
            ivWDSSlideMenu.setEnabled(false);
            ivWDSSlideMenu.setVisibility(View.GONE);

            ivWDSBack.setEnabled(true);
            ivWDSBack.setVisibility(View.VISIBLE);

            redrawWDSTitle();

            ivWDSRight.setEnabled(false);
            ivWDSRight.setVisibility(View.INVISIBLE);

            flWDSButton.setVisibility(View.VISIBLE);

            btWDS.setText(getResources().getString(R.string.connect));
            btWDS.setEnabled(true);
            btWDS.setVisibility(View.VISIBLE);

            ivWDSSettingDescriptionLeft.setEnabled(false);
            ivWDSSettingDescriptionLeft.setVisibility(View.INVISIBLE);
            ivWDSSettingDescriptionRight.setEnabled(false);
            ivWDSSettingDescriptionRight.setVisibility(View.INVISIBLE);

            // This runs last because a bad apIndexSelected makes get() throw. The catch below then
            // skips only this text, and the header and button are already in place.
            tvWDSAPModeEnterPasswordContent.setText(String.format(getResources().getString(R.string.wds_apmode_enter_password_content), data.scannedAPs.get(data.apIndexSelected).ssid));
        }
        catch (Exception e)
        {

        }
    }

    // Button "WDS"

    Button btWDS;

    ImageView ivWDSSlideMenu;
    ImageView ivWDSBack;
    ImageView ivWDSRight;

    /**
     * Read only by redrawWDSAPModeSettings. True shows the left description arrow there, false the
     * right one.
     */
    boolean wdsSettingDescriptionLeft;

    // Wi-Fi Setting

    LinearLayout llWDSAPModeWifiModeSettingsVoicePromptLanguage;
    LinearLayout llWDSAPModeWifiModeSettingsWifiSettings;
    TextView tvWDSAPModeWifiModeSettingsWifiSettings;
    TextView tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle;
    TextView tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle;
    TextView tvWDSAPModeWifiModeSettingsVoicePromptLanguage;
}
