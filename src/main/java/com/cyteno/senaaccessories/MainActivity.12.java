package com.cyteno.senaaccessories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.cyteno.senautilplus.comm.AsyncTaskWDSRequest;
import com.cyteno.senautilplus.data.SenaUtilData;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity that drives the app's pages through mode and, inside the WDS flow, modeWDS. Only the
 * modeWDS values 0 to 13 handled below draw a page.
 */
public class MainActivity extends Activity {
    public int mode;

    public int modeWDS;

    public SenaUtilData data;

    LinearLayout llWDSAPModeFirst;
    LinearLayout llWDSAPModeBeginWDS;
    LinearLayout llWDSAPModeChangeConnectedAP;
    LinearLayout llWDSAPModeConnectWDS;
    LinearLayout llWDSAPModeWifiModeSuccess;
    LinearLayout llWDSAPModeWifiModeSettings;
    LinearLayout llWDSAPModeSelectAP;
    LinearLayout llWDSAPModeEnterPassword;
    LinearLayout llWDSAPModeWifiModeProgress;
    FrameLayout flWDSWifiModeDashboard;

    boolean showTermsAndConditionsOnStartUp;
    CheckBox cbTermsAndConditions;
    
    static String fileNamePDFView;

    WebView wvTermsAndConditions;
    WebView wvPrivacyPolicy;

    ImageView ivQuickGuideListWDSNew;
    ImageView ivQuickGuideListWCNew;
    ImageView ivQuickGuideListWANew;
    
    EditText etProfileEmail;
    Button btProfileSubmit;

    /**
     * Hides every WDS container. Modes 9 and 13 reuse the mode 5 container and mode 11 reuses the
     * mode 6 container, so ten calls cover all fourteen modes.
     */
    public void hideAllWDSPages() {
        // hide wds pages
        showWDSPage(llWDSAPModeFirst, false, false, false, 1);
        showWDSPage(llWDSAPModeBeginWDS, false, false, false, 2);
        showWDSPage(llWDSAPModeChangeConnectedAP, false, false, false, 3);
        showWDSPage(llWDSAPModeConnectWDS, false, false, false, 4);
        showWDSPage(llWDSAPModeWifiModeSuccess, false, false, false, 5);
        showWDSPage(llWDSAPModeWifiModeSettings, false, false, false, 6);
        showWDSPage(llWDSAPModeSelectAP, false, false, false, 7);
        showWDSPage(llWDSAPModeEnterPassword, false, false, false, 8);
        showWDSPage(flWDSWifiModeDashboard, false, false, false, 10);
        showWDSPage(llWDSAPModeWifiModeProgress, false, false, false, 12);
    }
    
    /**
     * Refreshes only the contents of the current page. Nothing is composed, animated, shown or
     * hidden, and a modeWDS outside 0 to 13 does nothing.
     */
    public void redrawWDSPageJust() {
        switch(modeWDS) {
        case 0:
        case 1:
            redrawWDSAPModeFirst();
            break;
        case 2:  
            redrawWDSAPModeBeginWDS();
            break;
        case 3:
            redrawWDSAPModeChangeConnectedAP();
            break;
        case 4:
            redrawWDSAPModeConnectWDS();
            break;
        case 5:
            redrawWDSAPModeConnectedWDS();
            break;
        case 6:
            redrawWDSAPModeSettings();
            break;
        case 7:
            redrawWDSAPModeSelectAP();
            break;
        case 8:
            redrawWDSAPModeEnterPassword();
            break;
        case 9:
            redrawWDSAPModeConnectedAP();
            break;
        case 10:
            redrawWDSWifiModeDashboard();
            break;
        case 11:
            redrawWDSWifiModeSettings();
            break;
        case 12:
            redrawWDSWifiModeUpdating();
            break;
        case 13:
            redrawWDSWifiModeUpdated();
            break;
        }

    }

    /**
     * Full page switch. Everything is hidden first so that at most one container stays visible. A
     * modeWDS outside 0 to 13 leaves every WDS page hidden.
     */
    public void redrawWDSPage() {
    
        hideAllWDSPages();
        
        switch(modeWDS) {
        case 0:
        case 1:
            composeWDSAPModeFirst();
            redrawWDSAPModeFirst();
            // Modes 0 and 1 are the only ones that pass true to animateWDSPage.
            animateWDSPage(llWDSAPModeFirst, true);
            showWDSPage(llWDSAPModeFirst, true, false, false, modeWDS);
            break;
        case 2:  
            composeWDSAPModeBeginWDS();
            redrawWDSAPModeBeginWDS();
            animateWDSPage(llWDSAPModeBeginWDS, false);
            showWDSPage(llWDSAPModeBeginWDS, true, false, false, modeWDS);
            break;
        case 3:
            composeWDSAPModeChangeConnectedAP();
            redrawWDSAPModeChangeConnectedAP();
            animateWDSPage(llWDSAPModeChangeConnectedAP, false);
            showWDSPage(llWDSAPModeChangeConnectedAP, true, false, false, modeWDS);
            break;
        case 4:
            composeWDSAPModeConnectWDS();
            redrawWDSAPModeConnectWDS();
            animateWDSPage(llWDSAPModeConnectWDS, false);
            showWDSPage(llWDSAPModeConnectWDS, true, false, false, modeWDS);
            break;
        case 5:
            composeWDSAPModeWifiModeSuccess();
            redrawWDSAPModeConnectedWDS();
            animateWDSPage(llWDSAPModeWifiModeSuccess, false);
            showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, modeWDS);
            break;
        case 6:
            composeWDSAPModeWifiModeSettings();
            redrawWDSAPModeSettings();
            animateWDSPage(llWDSAPModeWifiModeSettings, false);
            showWDSPage(llWDSAPModeWifiModeSettings, true, false, false, modeWDS);
            break;
        case 7:
            composeWDSAPModeSelectAP();
            redrawWDSAPModeSelectAP();
            animateWDSPage(llWDSAPModeSelectAP, false);
            showWDSPage(llWDSAPModeSelectAP, true, false, false, modeWDS);
            break;
        case 8:
            composeWDSAPModeEnterPassword();
            redrawWDSAPModeEnterPassword();
            animateWDSPage(llWDSAPModeEnterPassword, false);
            showWDSPage(llWDSAPModeEnterPassword, true, false, false, modeWDS);
            break;
        case 9:
            // Modes 5, 9 and 13 share the success container and differ only in the redraw call.
            composeWDSAPModeWifiModeSuccess();
            redrawWDSAPModeConnectedAP();
            animateWDSPage(llWDSAPModeWifiModeSuccess, false);
            showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, modeWDS);
            break;
        case 10:
            composeWDSWifiModeDashboard();
            redrawWDSWifiModeDashboard();
            animateWDSPage(flWDSWifiModeDashboard, false);
            showWDSPage(flWDSWifiModeDashboard, true, false, false, modeWDS);
            break;
        case 11:
            // Mode 11 shows the settings container composed for mode 6, filled by a different
            // redraw.
            composeWDSAPModeWifiModeSettings();
            redrawWDSWifiModeSettings();
            animateWDSPage(llWDSAPModeWifiModeSettings, false);
            showWDSPage(llWDSAPModeWifiModeSettings, true, false, false, modeWDS);
            break;
        case 12:
            composeWDSWifiModeProgress();
            redrawWDSWifiModeUpdating();
            animateWDSPage(llWDSAPModeWifiModeProgress, false);
            showWDSPage(llWDSAPModeWifiModeProgress, true, false, false, modeWDS);
            break;
        case 13:
            composeWDSAPModeWifiModeSuccess();
            redrawWDSWifiModeUpdated();
            animateWDSPage(llWDSAPModeWifiModeSuccess, false);
            showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, modeWDS);
            break;
        }
    }
    
    public void moveToQuickGuideListPage() {
        setMode(4);
        switchMode();
    }
    
    /**
     * Index 0 picks the WDS guide, 1 the WC guide, and any other value the WA guide. The static
     * name is set before switchMode so that the PDF page can read it.
     */
    public void moveToPDFViewPage(int index) {
        fileNamePDFView = null;
        if (index == 0)
            fileNamePDFView = getResources().getString(R.string.qsg_wds_file_name);
        else if (index == 1)
            fileNamePDFView = getResources().getString(R.string.qsg_wc_file_name);
        else
            fileNamePDFView = getResources().getString(R.string.qsg_wa_file_name);
        setMode(5);
        switchMode();
    }
    
    public void moveToProfilePage() {
        setMode(6);
        switchMode();
        // The warning is opened after the switch so it appears over the profile page.
        if (!networkConnected())
            openProfileNetworkWarningDialog();
    }
    
    /**
     * A file exists if the asset can be opened. The stream is closed at once, and any exception,
     * including a missing file, gives false.
     */
    public boolean existInAssetsWith(String fileName) {
        AssetManager assetManager = this.getResources().getAssets();
        try {
            InputStream inputStream = assetManager.open(fileName);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void moveToPrivacyPolicyPage() {
        setMode(3);
        switchMode();
    }
    
    public void moveToTermsAndConditionsPage() {
        setMode(2);
        switchMode();
    }

    /**
     * The language-specific file name comes from a format string with the language inserted. If no
     * such asset exists, the default file is used.
     */
    public void redrawPrivacyPolicyPage() {
        
        wvPrivacyPolicy.setBackgroundColor(getResources().getColor(R.color.background_main));
        String language = getLanguageString(this);     // try language specific privacy policy first 
        String filePrivacyPolicy = String.format(getResources().getString(R.string.privacy_policy_file_name_language), language);
        if (!existInAssetsWith(filePrivacyPolicy))
            filePrivacyPolicy = getResources().getString(R.string.privacy_policy_file_name);    // fall back to the default file if the language specific one does not exist 
        wvPrivacyPolicy.loadUrl("file:///android_asset/" + filePrivacyPolicy);
        // loadUrl returns before the page is drawn, so the scroll to the top is posted 500 ms
        // later instead of being done right away.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wvPrivacyPolicy.scrollTo(0, 0);
            }
        }, 500);
    }
    
    public void redrawTermsAndConditionsPage() {

        // The box is checked when the terms are not to be shown at start-up, so it holds the
        // inverse of the flag.
        cbTermsAndConditions.setChecked(!showTermsAndConditionsOnStartUp);
        wvTermsAndConditions.setBackgroundColor(getResources().getColor(R.color.background_main));
        String language = getLanguageString(this);     // try language specific terms of use first 
        // Despite its name, this variable holds the terms of use file, not the privacy policy.
        String filePrivacyPolicy = String.format(getResources().getString(R.string.terms_of_use_file_name_language), language);
        if (!existInAssetsWith(filePrivacyPolicy))
            filePrivacyPolicy = getResources().getString(R.string.terms_of_use_file_name);    // fall back to the default file if the language specific one does not exist 
        wvTermsAndConditions.loadUrl("file:///android_asset/" + filePrivacyPolicy);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    wvTermsAndConditions.scrollTo(0, 0);
                    
                } catch (Exception e) {
                }
            }
        }, 500);
    }
    
    public void redrawQuickGuideListPage() {
        
        // A guide is new when its stored URL is null, empty or different from the current one. For
        // example, a stored "" always shows the badge. WC and WA can only be new when supported.
        boolean wdsNew = (data.quickStartGuideURLWDS == null || data.quickStartGuideURLWDS.length() < 1 || !data.quickStartGuideURLWDS.equals(data.getQuickStartGuideURLWDS())) ? true : false;
        boolean wcNew = (data.isWCSupported() && (data.quickStartGuideURLWC == null || data.quickStartGuideURLWC.length() < 1 || !data.quickStartGuideURLWC.equals(data.getQuickStartGuideURLWC()))) ? true : false;
        boolean waNew = (data.isWASupported() && (data.quickStartGuideURLWA == null || data.quickStartGuideURLWA.length() < 1 || !data.quickStartGuideURLWA.equals(data.getQuickStartGuideURLWA()))) ? true : false;
        
        // INVISIBLE keeps the badge's space in the layout, so rows do not shift when it is hidden.
        if (wdsNew)
            ivQuickGuideListWDSNew.setVisibility(View.VISIBLE);
        else
            ivQuickGuideListWDSNew.setVisibility(View.INVISIBLE);
        
        if (wcNew)
            ivQuickGuideListWCNew.setVisibility(View.VISIBLE);
        else
            ivQuickGuideListWCNew.setVisibility(View.INVISIBLE);

        if (waNew)
            ivQuickGuideListWANew.setVisibility(View.VISIBLE);
        else
            ivQuickGuideListWANew.setVisibility(View.INVISIBLE);
        
    }
    
    public void redrawProfilePage() {
        String email = "";
        // An emailIndex of -1 means no email is selected, and the field starts empty.
        if (data.profile.emailIndex != -1)
            email = data.profile.emails.get(data.profile.emailIndex).email;
        etProfileEmail.setText(email);
        // The whole text is selected so that typing replaces it.
        etProfileEmail.setSelection(0, etProfileEmail.getText().toString().length());
        etProfileEmail.requestFocus();
        btProfileSubmit.setText(getResources().getString(R.string.done));
        // Submit starts disabled each time the page is redrawn.
        btProfileSubmit.setEnabled(false);
    }
    
    
    // --- dialogs ---

    private void openMessageDialog(final String title, final String message) {
        // The dialog cannot be cancelled, so only OK closes it. A null title sets none.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(SenaUtilData.replaceCRLF(message));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // When OK is pressed in mode 1 on WDS page 7 or 8, it calls
                        // moveToWDSAPModeConnectWDS.
                        if (mode == 1 && (modeWDS == 8 || modeWDS == 7)) {
                            moveToWDSAPModeConnectWDS();
                        }
                    }
                });
      
        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        alert.show();
    }
    
    private void openMessageDialog(final String message) {
        openMessageDialog(null, message);
    }
    
    public void openWDSLanguageDialog() {
        // Pinging stops while the dialog is open. Each button decides whether it restarts.
        data.wdsDoPing = false;
        // Picking a row writes data.wdsLanguage at once, so the value is saved here for Cancel to
        // restore.
        final int wdsLanguageOriginal = data.wdsLanguage;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        showProgressBar(2, null);
                        AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
                        request.setType(111);
                        request.strArg1 = data.getWDSLanguageCode();
                        request.execute();
                        // After sending the language code as request 111, pinging restarts with 5
                        // if the selected mode supports the unit language, and with 15 otherwise.
                        // It restarts only when the selected index is within wdsWifiModes.
                        if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
                            if (data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).supportUnitLanguage())
                                doPing(5);
                            else
                                doPing(15);
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        data.wdsLanguage = wdsLanguageOriginal;
                        dialog.cancel();
                        if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size())
                            doPing();
                    }
                });

        int index = 0;
        CharSequence[] s = new CharSequence[data.wdsLanguageName.length];
        for (String elem : data.wdsLanguageName)
            s[index++] = elem;
        // An out-of-range language is set to 0 so that the checked row exists. This runs after the
        // original value was saved.
        if (data.wdsLanguage <= -1 || data.wdsLanguage >= data.wdsLanguageName.length)
            data.wdsLanguage = 0;
        
        builder.setSingleChoiceItems(s, data.wdsLanguage, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                data.wdsLanguage = id;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    
    public void openWDSWifiSettingsDialog() {
        data.wdsDoPing = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings));
        builder.setCancelable(false);


        // Modes of type 2, 3 or 4 get the WA message, type 1 gets the WC message, and every other
        // type gets the WDS message. With no valid selection, the generic message is used.
        if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
            int wifiModeType = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
            if (wifiModeType == 2 || wifiModeType == 3 || wifiModeType == 4)
                builder.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wa));
            else if (wifiModeType == 1)
                builder.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wc));
            else
                builder.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wds));
        } else
            builder.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message));

        final EditText input = new EditText(this);
        input.setSingleLine();
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(input);

        input.setText(data.wdsSSID);
        input.setSelection(0, input.getText().toString().length());
        input.requestFocus();
        
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                        if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size())
                            doPing();
                    }
                });

        // No click listener is given here, because the builder's listener always closes the
        // dialog. The real handler is attached in onShow, once the button exists, so invalid input
        // can keep the dialog open.
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), null);

        final AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The name is trimmed, then must be 4 to 20 characters long. The first and
                        // last characters must be a letter, digit or hyphen, and spaces are
                        // allowed only in between. For example, "My WDS" passes, "abc" is too
                        // short, and " ab c " trims to "ab c" and passes.
                        String s = input.getText().toString().trim();
            
                        Pattern pattern = Pattern.compile("^[A-Za-z0-9\\-][A-Za-z0-9 \\-]{2,18}[A-Za-z0-9\\-]$");
                        Matcher matcher = pattern.matcher(s);

                        if (matcher.matches()) {
                            showProgressBar(2, null);
                            AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
                            // Request 125 carries the new name, and pinging then restarts with 15.
                            request.setType(125);
                            request.strArg1 = s;
                            request.execute();
                            if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
                                doPing(15);
                            }
                            alert.dismiss();
                        } else {
                            // On invalid input the dialog stays open, the text is selected again,
                            // and the error is appended to the message that matches the mode type.
                            input.setSelection(0, input.getText().toString().length());
                            if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
                                int wifiModeType = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
                                if (wifiModeType == 2 || wifiModeType == 3 || wifiModeType == 4)
                                    alert.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wa) + "\n" + getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_error));
                                else if (wifiModeType == 1)
                                    alert.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wc) + "\n" + getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_error));
                                else
                                    alert.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message_wds) + "\n" + getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_error));
                            } else
                                alert.setMessage(getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_message) + "\n" + getResources().getString(R.string.wds_apmode_wifimode_settings_wifi_settings_error));
                        }
                    }
                });
            }
        });
        // Shows the soft keyboard together with the dialog.
        alert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }
    

    /**
     * The selected index must already be valid, because it is used without a range check. Types 0
     * to 4 choose the message directly. Any other type falls back to the stored wdsTypeUpdateWDS:
     * 0 gives WDS, 1 gives WC, and anything else gives WA.
     */
    public void openWDSUpdateWDSWarningDialog() {      
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        int wifiModeType = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;  
        if (wifiModeType == 2 || wifiModeType == 3 || wifiModeType == 4)
            builder.setMessage(getString(R.string.warning_wds_update_wa));
        else if (wifiModeType == 1)
            builder.setMessage(getString(R.string.warning_wds_update_wc));
        else if (wifiModeType == 0)
            builder.setMessage(getString(R.string.warning_wds_update_wds));
        else if (data.wdsTypeUpdateWDS == 0)
            builder.setMessage(getString(R.string.warning_wds_update_wds));
        else if (data.wdsTypeUpdateWDS == 1)
            builder.setMessage(getString(R.string.warning_wds_update_wc));
        else
            builder.setMessage(getString(R.string.warning_wds_update_wa));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // The type being updated is saved to preferences before request 113 is
                        // sent, so it is kept even if the app is restarted during the update.
                        data.wdsTypeUpdateWDS = data.wdsWifiModes.get(data.wdsWifiModeSelectedIndex).type;
                        savePreferences();
                        data.wdsUpdateStatusExpected = 3;
                        // The screen is kept on while the update runs.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        showProgressBar(2, null);
                        AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
                        request.setType(113);
                        request.execute();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        alert.show();
    }
}
