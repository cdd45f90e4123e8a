package com.cyteno.senaaccessories;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cyteno.senautilplus.data.SenaUtilData;
import com.cyteno.senautilplus.data.SenaUtilDocument;
import com.cyteno.senautilplus.data.SenaUtilProfileDevice;
import com.cyteno.senautilplus.data.SenaUtilProfileEmail;
import com.cyteno.senautilplus.data.SenaUtilSenaDeviceVersion;

public class MainActivity extends Activity {

    public SenaUtilData data;

    public int mode;
    public int modeWDS;
    public boolean isSlideMenuExpanded;
    boolean wdsSettingDescriptionLeft;
    boolean showProfilePage;

    boolean termsAndConditionsNeedCallingOnStartUp;

    boolean termsAndConditionsAccepted;
    boolean showTermsAndConditionsOnStartUp;
    boolean showNewAppVerAvailable;
    String appVerLatest;

    ImageView ivWDSAPModeWifiModeSettingsWDSMultiSupport;
    TextView tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle;

    ImageView ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate;
    TextView tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle;
    LinearLayout llWDSAPModeWifiModeSettingsVoicePromptLanguage;
    LinearLayout llWDSAPModeWifiModeSettingsWifiSettings;

    public void savePreferences()
    {
        // Store settings in shared preferences
        SharedPreferences settings = getSharedPreferences(getText(R.string.app_name).toString(), 0); // mode 0 = private
        SharedPreferences.Editor spe;
        spe = settings.edit();
        // Clearing first matters because readData reads each indexed list until the first missing
        // key. Without it, a list that shrank would leave old higher-numbered entries behind, and
        // they would be loaded back.
        spe.clear();

        spe.putString("KeyAppVerLatest", appVerLatest);
        String stringIntroDescription = getResources().getString(R.string.intro_description);
        // The saved app version is the text from the first 'v' in intro_description. "v0.0" is
        // stored when there is no 'v'.
        int indexOfVersion = stringIntroDescription.indexOf('v');
        String appVerSaved = null;
        if (indexOfVersion > -1) {
            appVerSaved = stringIntroDescription.substring(indexOfVersion);
        }
        else {
            appVerSaved = "v0.0";
        }
        spe.putString("KeyAppVerSaved", appVerSaved);
        spe.putBoolean("KeyTermsAndConditionsNeedCallingOnStartUp", termsAndConditionsNeedCallingOnStartUp);

        spe.putBoolean("KeyShowTermsAndConditionsOnStartUp", showTermsAndConditionsOnStartUp);
        spe.putBoolean("KeyTermsAndConditionsAccepted", termsAndConditionsAccepted);

        spe.putBoolean("KeyWDSMultiSupport", data.wdsMultiSupport);

        spe.putBoolean("KeyShowProfilePage", showProfilePage);
        spe.putInt("KeyWDSTypeUpdateBT", data.wdsTypeUpdateBT);
        spe.putString("KeyHSProductIDUpdateBT", data.hsProductIDUpdateBT);
        spe.putInt("KeyWDSTypeUpdateWDS", data.wdsTypeUpdateWDS);
        spe.putInt("KeyVersionXML", data.versionXML);
        spe.putString("KeyQuickStartGuideURLWDS", data.quickStartGuideURLWDS);
        // The WC and WA guide URLs are only written when that product is supported. readData
        // applies the same check, so both sides stay in step.
        if (data.isWCSupported()) {
            spe.putString("KeyQuickStartGuideURLWC", data.quickStartGuideURLWC);
        }
        if (data.isWASupported()) {
            spe.putString("KeyQuickStartGuideURLWA", data.quickStartGuideURLWA);
        }

        if (data.profile.nickname != null) {
            // Storing a null string through SharedPreferences.Editor removes the key. A null
            // email, device address or document language therefore ends that list when it is read
            // back.
            spe.putString("KeyProfileNickname", data.profile.nickname);
        }
        spe.putInt("KeyProfileEmailIndex", data.profile.emailIndex);
        int numOfEmails = data.profile.emails.size();
        for (int i = 0; i < numOfEmails; i++) {
            // Keys carry a two-digit index, so email 3 is stored as "KeyProfileEmailEmail03".
            // Indices must run unbroken from 00, because the reader stops at the first gap.
            spe.putString(String.format("%s%02d", "KeyProfileEmailEmail", i), data.profile.emails.get(i).email);
            spe.putBoolean(String.format("%s%02d", "KeyProfileEmailCaseSent", i), data.profile.emails.get(i).caseSent);
            int numOfDevices = data.profile.emails.get(i).devices.size();
            for (int j = 0; j < numOfDevices; j++) {
                // Device keys append the email index and then the device index. Device 2 of email
                // 1 becomes "KeyProfileDeviceBDAddress0102".
                spe.putString(String.format("%s%02d%02d", "KeyProfileDeviceBDAddress", i, j), data.profile.emails.get(i).devices.get(j).deviceBDAddress);
                spe.putString(String.format("%s%02d%02d", "KeyProfileDeviceName", i, j), data.profile.emails.get(i).devices.get(j).deviceName);
                spe.putBoolean(String.format("%s%02d%02d", "KeyProfileDeviceCaseSent", i, j), data.profile.emails.get(i).devices.get(j).caseSent);
            }
        }


        int numOfDocuments = data.quickStartGuideURLsWDS.size();
        for (int i = 0; i < numOfDocuments; i++) {
            spe.putString(String.format("%s%02d", "KeyDocumentLanguageWDS", i), data.quickStartGuideURLsWDS.get(i).language);
            spe.putString(String.format("%s%02d", "KeyDocumentURLWDS", i), data.quickStartGuideURLsWDS.get(i).url);
            spe.putString(String.format("%s%02d", "KeyDocumentSizeWDS", i), data.quickStartGuideURLsWDS.get(i).size);
        }
        numOfDocuments = data.quickStartGuideURLsWC.size();
        for (int i = 0; i < numOfDocuments; i++) {
            spe.putString(String.format("%s%02d", "KeyDocumentLanguageWC", i), data.quickStartGuideURLsWC.get(i).language);
            spe.putString(String.format("%s%02d", "KeyDocumentURLWC", i), data.quickStartGuideURLsWC.get(i).url);
            spe.putString(String.format("%s%02d", "KeyDocumentSizeWC", i), data.quickStartGuideURLsWC.get(i).size);
        }
        numOfDocuments = data.quickStartGuideURLsWA.size();
        for (int i = 0; i < numOfDocuments; i++) {
            spe.putString(String.format("%s%02d", "KeyDocumentLanguageWA", i), data.quickStartGuideURLsWA.get(i).language);
            spe.putString(String.format("%s%02d", "KeyDocumentURLWA", i), data.quickStartGuideURLsWA.get(i).url);
            spe.putString(String.format("%s%02d", "KeyDocumentSizeWA", i), data.quickStartGuideURLsWA.get(i).size);
        }
        spe.commit();
    }



    public void readData()
    {
        data = new SenaUtilData(this);
        showProgressBar(2, null);
        int[] versionXMLsArray = new int[]{0, 0, 0};
        data.initializeQuickStartGuideAndManualURLs();
        SharedPreferences settings = getSharedPreferences(getText(R.string.app_name).toString(), 0); // mode 0 = private
        appVerLatest = settings.getString("KeyAppVerLatest", null);
        String appVerSaved;
        appVerSaved = settings.getString("KeyAppVerSaved", null);

        showTermsAndConditionsOnStartUp = settings.getBoolean("KeyShowTermsAndConditionsOnStartUp", true);
        termsAndConditionsAccepted = settings.getBoolean("KeyTermsAndConditionsAccepted", false);
        // The start-up terms call is dropped only when the user has both turned off the start-up
        // display and accepted. With nothing saved, the defaults (show = true, accepted = false)
        // keep it.
        if (termsAndConditionsNeedCallingOnStartUp) {
            if (!showTermsAndConditionsOnStartUp && termsAndConditionsAccepted) {
                termsAndConditionsNeedCallingOnStartUp = false;
            }
        }
        data.wdsMultiSupport = settings.getBoolean("KeyWDSMultiSupport", false);

        showProfilePage = settings.getBoolean("KeyShowProfilePage", true);
        data.wdsTypeUpdateBT = settings.getInt("KeyWDSTypeUpdateBT", -1);
        data.hsProductIDUpdateBT = settings.getString("KeyHSProductIDUpdateBT", null);
        data.wdsTypeUpdateWDS = settings.getInt("KeyWDSTypeUpdateWDS", -1);
        // Slot 0 holds the XML version saved in preferences. With nothing saved it is 0.
        versionXMLsArray[0] = settings.getInt("KeyVersionXML", 0);
        String stringIntroDescription = getResources().getString(R.string.intro_description);
        int indexOfVersion = stringIntroDescription.indexOf('v');
        String appVerCurrent = null;
        if (indexOfVersion > -1)
            appVerCurrent = stringIntroDescription.substring(indexOfVersion);
        SenaUtilSenaDeviceVersion v1 = new SenaUtilSenaDeviceVersion();
        SenaUtilSenaDeviceVersion v2 = new SenaUtilSenaDeviceVersion();
        SenaUtilData.getVersionFromString(v1, appVerCurrent);
        SenaUtilData.getVersionFromString(v2, appVerSaved);
        // If the saved app version differs from the current one, the stored XML version is
        // discarded. It falls back to 0.
        if (!v2.equalsWith(v1, true))
            versionXMLsArray[0] = 0; //app version changed, so the saved XML version is reset
        data.quickStartGuideURLWDS = settings.getString("KeyQuickStartGuideURLWDS", null);
        if (data.isWCSupported()) {
            data.quickStartGuideURLWC = settings.getString("KeyQuickStartGuideURLWC", null);
        }
        if (data.isWASupported()) {
            data.quickStartGuideURLWA = settings.getString("KeyQuickStartGuideURLWA", null);
        }

        data.profile.nickname = settings.getString("KeyProfileNickname", null);
        // -1 is used when no email index has been saved.
        data.profile.emailIndex = settings.getInt("KeyProfileEmailIndex", -1);

        int i = 0;
        String email;
        SenaUtilProfileEmail profileEmail;
        // Emails are read back in index order until the first missing "KeyProfileEmailEmailNN".
        // Their devices are read the same way per email.
        for (;;) {
            email = settings.getString(String.format("%s%02d", "KeyProfileEmailEmail", i), null);
            if (email == null)
                break;
            profileEmail = new SenaUtilProfileEmail();
            profileEmail.email = email;
            profileEmail.caseSent = settings.getBoolean(String.format("%s%02d", "KeyProfileEmailCaseSent", i), false);
            int j;
            String deviceBDAddress;
            SenaUtilProfileDevice profileDevice;
            for (j = 0;; j++) {
                deviceBDAddress = settings.getString(String.format("%s%02d%02d", "KeyProfileDeviceBDAddress", i, j), null);
                if (deviceBDAddress == null)
                    break;
                profileDevice = new SenaUtilProfileDevice();
                profileDevice.deviceBDAddress = deviceBDAddress;
                profileDevice.deviceName = settings.getString(String.format("%s%02d%02d", "KeyProfileDeviceName", i, j), null);
                profileDevice.caseSent = settings.getBoolean(String.format("%s%02d%02d", "KeyProfileDeviceCaseSent", i, j), false);
                profileEmail.devices.add(profileDevice);
            }
            data.profile.emails.add(profileEmail);
            i++;
        }
        i = 0;
        String language;
        SenaUtilDocument document;
        String url;
        String size;
        // Each document list ends at the first missing language key. URL and size may come back
        // null without ending the list.
        for (;;) {
            language = settings.getString(String.format("%s%02d", "KeyDocumentLanguageWDS", i), null);
            if (language == null)
                break;
            document = new SenaUtilDocument();
            document.language = language;
            url = settings.getString(String.format("%s%02d", "KeyDocumentURLWDS", i), null);
            document.url = url;
            size = settings.getString(String.format("%s%02d", "KeyDocumentSizeWDS", i), null);
            document.size = size;
            data.quickStartGuideURLsWDS.add(document);
            i++;
        }
        i = 0;
        for (;;) {
            language = settings.getString(String.format("%s%02d", "KeyDocumentLanguageWC", i), null);
            if (language == null)
                break;
            document = new SenaUtilDocument();
            document.language = language;
            url = settings.getString(String.format("%s%02d", "KeyDocumentURLWC", i), null);
            document.url = url;
            size = settings.getString(String.format("%s%02d", "KeyDocumentSizeWC", i), null);
            document.size = size;
            data.quickStartGuideURLsWC.add(document);
            i++;
        }
        i = 0;
        for (;;) {
            language = settings.getString(String.format("%s%02d", "KeyDocumentLanguageWA", i), null);
            if (language == null)
                break;
            document = new SenaUtilDocument();
            document.language = language;
            url = settings.getString(String.format("%s%02d", "KeyDocumentURLWA", i), null);
            document.url = url;
            size = settings.getString(String.format("%s%02d", "KeyDocumentSizeWA", i), null);
            document.size = size;
            data.quickStartGuideURLsWA.add(document);
            i++;
        }
        // readXMLs returns which slot of versionXMLsArray to use. Only a nonzero index rewrites
        // the preferences, which stores the new versionXML.
        i = readXMLs(versionXMLsArray);
        data.versionXML = versionXMLsArray[i];
        if (i != 0)
            savePreferences();
        // appVerCurrent is derived again from intro_description in the same way as before
        // readXMLs.
        stringIntroDescription = getResources().getString(R.string.intro_description);
        indexOfVersion = stringIntroDescription.indexOf('v');
        appVerCurrent = null;
        if (indexOfVersion > -1)
            appVerCurrent = stringIntroDescription.substring(indexOfVersion);
        SenaUtilSenaDeviceVersion v3 = new SenaUtilSenaDeviceVersion();
        SenaUtilSenaDeviceVersion v4 = new SenaUtilSenaDeviceVersion();
        SenaUtilData.getVersionFromString(v3, appVerCurrent);
        SenaUtilData.getVersionFromString(v4, appVerLatest);
        // The "new version available" flag is set only when the latest version is strictly greater
        // than the current one.
        int diff = v4.compare(v3, true);
        if (diff > 0)
            showNewAppVerAvailable = true;
        else
            showNewAppVerAvailable = false;
    }

    /**
     * The flag is set before the redraw so the menu is drawn in its new state.
     */
    private void setSlideMenuExpanded(boolean expanded) {
        isSlideMenuExpanded = expanded;
        redrawSlideMenuPage();
    }

    /**
     * Clears a pressed state left on the view. A view that is not pressed is left unchanged.
     */
    private void applySwipe(View view) //currently used to cancel a pressed view
    {
        if (view.isPressed())
            view.setPressed(false);
    }

    /**
     * Info dialogs open only in mode 1 on WDS screens 6 and 11. Long clicks anywhere else are
     * ignored.
     */
    public void applyLongClick(View view) {
        if (mode == 1) {
            if (modeWDS == 6 || modeWDS == 11) {
                if (view == tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle || view == ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate) {
                    String strTitle = getResources().getString(R.string.wds_apmode_wifimode_settings_auto_firmware_update);
                    String strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_auto_firmware_update_info);
                    openInfoDialog(strTitle, strMessage);
                }
                else if (view == llWDSAPModeWifiModeSettingsVoicePromptLanguage) {
                    String strTitle = getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language);
                    String strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_info);
                    openInfoDialog(strTitle, strMessage);
                }
                else if (view == tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle || view == ivWDSAPModeWifiModeSettingsWDSMultiSupport) {
                    String strTitle = getResources().getString(R.string.wds_apmode_wifimode_settings_wds_multi_support);
                    String strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_wds_multi_support_info);
                    openInfoDialog(strTitle, strMessage);
                }
                else if (view == llWDSAPModeWifiModeSettingsWifiSettings) {
                    String strTitle = getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings);
                    String strMessage = "";
                    // The selected index is range-checked before use. A negative or out-of-range
                    // selection shows the general wifi settings text.
                    if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
                        int type = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
                        // Types 2, 3 and 4 share the WA text and type 1 uses the WC text. Any
                        // other type gets the WDS text.
                        if (type == 2 || type == 3 || type == 4) {
                            strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_info_wa);
                        }
                        else if (type == 1) {
                            strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_info_wc);
                        }
                        else {
                            strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_info_wds);
                        }
                    }
                    else {
                        strMessage = getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_info);
                    }
                    openInfoDialog(strTitle, strMessage);
                }
            }
        }
    }

    /**
     * The flag is always flipped. Only screens 6 and 11 are redrawn, so on other screens the
     * change shows at their next redraw.
     */
    public void switchSettingDescription() {
        wdsSettingDescriptionLeft = !wdsSettingDescriptionLeft;
        if (modeWDS == 6) {
            redrawWDSAPModeSettings();
        }
        else if (modeWDS == 11) {
            redrawWDSWifiModeSettings();
        }
    }


};
