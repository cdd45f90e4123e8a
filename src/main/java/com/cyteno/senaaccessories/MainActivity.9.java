package com.cyteno.senaaccessories;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.cyteno.senautilplus.comm.AsyncTaskWDSRequest;
import com.cyteno.senautilplus.data.SenaUtilData;
import java.net.URL;

/**
 * Modes: 0 intro, 1 WDS, 2 terms and conditions, 3 privacy policy, 4 quick guide list, 5 PDF view,
 * 6 profile. modeWDS tracks the step inside the WDS page.
 */
public class MainActivity extends Activity {
    public SenaUtilData data;
    public boolean btWDSClicked;
    /**
     * Distance a hidden vertical page is moved down, keeping it off screen until shown again.
     */
    public static int screenHeight;
    RelativeLayout rlIntroPage;
    LinearLayout llTermsAndConditionsPage, llPrivacyPolicyPage,
            llProfilePage, llQuickGuideListPage, llPDFViewPage,
            llWDSPage, llWDSAPModeFirst, llWDSAPModeBeginWDS, llWDSAPModeChangeConnectedAP,
            llWDSAPModeConnectWDS, llWDSAPModeSelectAP, llWDSAPModeEnterPassword,
            llWDSAPModeWifiModeSuccess, llWDSAPModeWifiModeProgress, llWDSAPModeWifiModeSettings;
    FrameLayout flWDSWifiModeDashboard;
    TextView tvWDSAPModeEnterPasswordContent;
    EditText etWDSAPModeEnterPasswordPassword;
    Handler handler;
    int modeAfterTermsAndConditions;
    public int modePrevious, mode;
    public int modeWDS, modeWDSPrevious;
    boolean termsAndConditionsCalledFromStartUp, termsAndConditionsAccepted;

    /**
     * Slides a page in or out vertically; the mode passed is destroyed only on hide, after the
     * animation, and a null view is ignored.
     */
    public void showPageVertically(View vFinal, boolean show, final int modeToDestroyFinal) {
        if (vFinal == null) {
            return;
        }

        if (show) {
            vFinal.setVisibility(View.VISIBLE);
            vFinal.animate().translationY(0).withLayer();
        } else {
            // The page fades out first; after 500 ms it is made invisible, moved down by
            // screenHeight and given alpha 1 again, so the next show slides up from below at full
            // opacity.
            vFinal.animate().alpha(0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vFinal.setVisibility(View.INVISIBLE);
                    vFinal.animate().translationY(screenHeight).withLayer();
                    vFinal.animate().alpha(1);
                    destroyPage(modeToDestroyFinal);
                }
            }, 500);
        }
    }

    public void switchMode() {
        // termsAndConditionsCalledFromStartUp is cleared on every switch to mode 2 and set again
        // below only when the previous mode is 0, so it is true only for terms opened from the
        // intro page.
        if (mode == 2) {
            termsAndConditionsCalledFromStartUp = false;
        }
        // Hiding previous page, if modes are different.
        if (mode != modePrevious) {
            switch (modePrevious) {
                case 0:
                    if (mode == 2) {
                        termsAndConditionsCalledFromStartUp = true;
                    }
                    showPage(rlIntroPage, false, 0);
                    break;
                case 1:
                    // Profile, privacy policy and terms pages open on top of the WDS flow, so the
                    // WDS page is only hidden and its target and ping state are kept for the
                    // return.
                    if (mode == 6 || mode == 3 || mode == 2) {
                        // Keep the WDS state, only hide the page.
                        llWDSPage.setVisibility(View.GONE);
                    } else {
                        data.wdsWifiModeTarget = null;
                        data.wdsDoPing = false;
                        hideAllWDSPages();
                        showPage(llWDSPage, false, 1);
                    }
                    break;
                case 2:
                    // Leaving the terms page only works once the terms are accepted; otherwise
                    // mode 2 is requested again and the mode left from is kept in
                    // modeAfterTermsAndConditions.
                    if (checkTermsAndConditions(termsAndConditionsAccepted)) {
                        showPageVertically(llTermsAndConditionsPage, false, 2);
                    } else {
                        setMode(2);
                        modeAfterTermsAndConditions = modePrevious;
                    }
                    break;
                case 3:
                    showPageVertically(llPrivacyPolicyPage, false, 3);
                    break;
                case 6:
                    showPageVertically(llProfilePage, false, 6);
                    break;
                case 4:
                    showPage(llQuickGuideListPage, false, 4);
                    break;
                case 5:
                    // modePrevious is 5 in this case, so the PDF view page is destroyed.
                    showPage(llPDFViewPage, false, modePrevious);
                    break;
            }
        }

        // Showing selected page.
        switch (mode) {
            case 0:
                composeIntroPage();
                rlIntroPage.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Modes 6, 3 and 2 (unless reached from the intro page) only set the WDS page to
                // GONE when leaving mode 1, so its WDS state is still there and it is just made
                // visible instead of being rebuilt.
                if (modePrevious == 6 || modePrevious == 3 || (modePrevious == 2 && !termsAndConditionsCalledFromStartUp)) {
                    // The WDS page was only hidden, show it again as it was.
                    llWDSPage.setVisibility(View.VISIBLE);
                } else {
                    composeWDSPage();
                    showPage(llWDSPage, true, -1);
                }
                break;
            case 2:
                composeTermsAndConditionsPage();
                showPageVertically(llTermsAndConditionsPage, true, -1);
                break;
            case 3:
                composePrivacyPolicyPage();
                showPageVertically(llPrivacyPolicyPage, true, -1);
                break;
            case 6:
                composeProfilePage();
                showPageVertically(llProfilePage, true, -1);
                break;
            case 4:
                composeQuickGuideListPage();
                showPage(llQuickGuideListPage, true, -1);
                break;
            case 5:
                composePDFViewPage();
                showPage(llPDFViewPage, true, -1);
                break;
            // Any mode not listed falls back to a freshly built WDS page.
            default:
                composeWDSPage();
                showPage(llWDSPage, true, -1);
                break;
        }
    }

    /**
     * Back navigation assigns modeWDS directly, not through setModeWDS. Modes 0, 1, 5, 6, 7, 9 and
     * 10 have no back step here.
     */
    public void moveToPreviousWDS() {
        switch (modeWDS) {
            case 0:
            case 1:
                break;
            case 2:
                // Show WDS Page
                moveToWDSPage(true);
                break;
            case 3:
                // Go back to begin wds page.
                showWDSPage(llWDSAPModeChangeConnectedAP, false, true, false, 3);
                composeWDSAPModeBeginWDS();
                redrawWDSAPModeBeginWDS();
                animateWDSPage(llWDSAPModeBeginWDS, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeBeginWDS, true, false, false, -1);
                        modeWDS = 2;
                        modeWDSPrevious = 1;
                    }
                }, 100);
                break;
            case 4:
                // Move to change connected ap settings page.
                showWDSPage(llWDSAPModeConnectWDS, false, true, false, 4);
                composeWDSAPModeChangeConnectedAP();
                redrawWDSAPModeChangeConnectedAP();
                animateWDSPage(llWDSAPModeChangeConnectedAP, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeChangeConnectedAP, true, false, false, -1);
                        modeWDS = 3;
                        modeWDSPrevious = 2;
                    }
                }, 100);
                break;
            case 5:
            case 6:
            case 7:
                break;
            case 8:
                // Hide keyboard whenever moving from this view.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etWDSAPModeEnterPasswordPassword.getWindowToken(), 0);
                // Move to select ap page
                showWDSPage(llWDSAPModeEnterPassword, false, true, false, 8);
                composeWDSAPModeSelectAP();
                redrawWDSAPModeSelectAP();
                animateWDSPage(llWDSAPModeSelectAP, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeSelectAP, true, false, false, -1);
                        modeWDS = 7;
                        modeWDSPrevious = 6;
                    }
                }, 100);
                break;
            case 9:
            case 10:
                break;
            case 11:
                // Marks the dashboard as entered from the settings page before it is redrawn.
                data.wdsWifiModeDashboardFromWhere = 2;
                // Back from wifi mode settings to the dashboard.
                showWDSPage(llWDSAPModeWifiModeSettings, false, true, false, 11);
                composeWDSWifiModeDashboard();
                redrawWDSWifiModeDashboard();
                animateWDSPage(flWDSWifiModeDashboard, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(flWDSWifiModeDashboard, true, false, false, -1);
                        modeWDS = 10;
                        modeWDSPrevious = 9;
                    }
                }, 100);
                break;
            case 12:
                // Show dashboard and request the ap mode settings again.
                showWDSPage(llWDSAPModeWifiModeProgress, false, true, false, 12);
                composeWDSWifiModeDashboard();
                redrawWDSWifiModeDashboard();
                animateWDSPage(flWDSWifiModeDashboard, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(flWDSWifiModeDashboard, true, false, false, -1);
                        modeWDS = 10;
                        modeWDSPrevious = 9;
                        setWdsPacketRetriedCount();
                        showProgressBar(2, null);
                        AsyncTaskWDSRequest request = new AsyncTaskWDSRequest();
                        request.setType(106);
                        request.execute(new URL[0]);
                    }
                }, 100);
                break;
            case 13:
                // Go back to the dashboard.
                showWDSPage(llWDSAPModeWifiModeSuccess, false, true, false, 13);
                composeWDSWifiModeDashboard();
                redrawWDSWifiModeDashboard();
                animateWDSPage(flWDSWifiModeDashboard, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(flWDSWifiModeDashboard, true, false, false, -1);
                        modeWDS = 10;
                        modeWDSPrevious = 9;
                    }
                }, 100);
                break;
        }
    }

    /**
     * Returns to the WDS first page with modeWDS at 0. switchMode runs 100 ms later, and both
     * branches clear the target and ping flag.
     */
    public void moveToWDSPage(boolean initialize) {
        setMode(1);
        modeWDS = 0;
        modeWDSPrevious = 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchMode();
            }
        }, 100);
        if (initialize) {
            data.wdsWifiModeTarget = null;
            data.wdsDoPing = false;
            // Start packet retrieve task.
            startWDSPacket(0, true);
        } else {
            data.wdsWifiModeTarget = null;
            data.wdsDoPing = false;
        }
    }

    public void moveToWDSAPModeConnectWDS() {
        // Valid only from select AP (7) or enter password (8); from any other mode nothing
        // happens.
        if (modeWDS == 8) {
            showWDSPage(llWDSAPModeEnterPassword, false, true, true, 8);
        } else if (modeWDS == 7) {
            showWDSPage(llWDSAPModeSelectAP, false, true, true, 7);
        } else {
            return;
        }
        composeWDSAPModeConnectWDS();
        redrawWDSAPModeConnectWDS();
        animateWDSPage(llWDSAPModeConnectWDS, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWDSPage(llWDSAPModeConnectWDS, true, false, false, -1);
                setModeWDS(4);
                // modeWDSPrevious is 3, so back from here goes to the change connected AP page.
                modeWDSPrevious = 3;
            }
        }, 100);
    }

    /**
     * Jumps from the first page straight to the dashboard, skipping modes 2 to 9; back from 10 is
     * not handled in moveToPreviousWDS.
     */
    public void moveToWDSWifiModeDashboard() {
        showWDSPage(llWDSAPModeFirst, false, true, true, 1);
        composeWDSWifiModeDashboard();
        redrawWDSWifiModeDashboard();
        animateWDSPage(flWDSWifiModeDashboard, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWDSPage(flWDSWifiModeDashboard, true, false, false, -1);
                setModeWDS(10);
                modeWDSPrevious = 1;
            }
        }, 100);
    }

    public void moveToWDSWifiModeSettings() {
        showWDSPage(flWDSWifiModeDashboard, false, true, true, 10);
        composeWDSAPModeWifiModeSettings();
        redrawWDSWifiModeSettings();
        animateWDSPage(llWDSAPModeWifiModeSettings, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWDSPage(llWDSAPModeWifiModeSettings, true, false, false, -1);
                setModeWDS(11);
                modeWDSPrevious = 10;
            }
        }, 100);
    }

    /**
     * Goes from select AP (7) straight to the connected page (9) without the password step.
     */
    public void moveToWDSAPModeConnectedAP() {
        showWDSPage(llWDSAPModeSelectAP, false, true, true, 7);
        composeWDSAPModeWifiModeSuccess();
        redrawWDSAPModeConnectedAP();
        animateWDSPage(llWDSAPModeWifiModeSuccess, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, -1);
                setModeWDS(9);
                modeWDSPrevious = 7;
            }
        }, 100);
    }

    /**
     * Forward steps go 0/1 → 2 → 3 → 4 → 5 → 6 → 7 → 8 → 9 → 10 → 12 → 13, and 13 goes back to 12.
     * Mode 11 is reached only through moveToWDSWifiModeSettings.
     */
    public void moveToNextWDS() {
        switch (modeWDS) {
            case 0:
            case 1:
                // Show begin wds page.
                showWDSPage(llWDSAPModeFirst, false, true, true, 1);
                composeWDSAPModeBeginWDS();
                redrawWDSAPModeBeginWDS();
                animateWDSPage(llWDSAPModeBeginWDS, false);
                // modeWDS changes only when this runnable runs, 100 ms later, so a call made
                // before then still sees the old mode and repeats the same step.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeBeginWDS, true, false, false, -1);
                        setModeWDS(2);
                        modeWDSPrevious = 1;
                    }
                }, 100);
                break;
            case 2:
                // Show change connected ap page.
                showWDSPage(llWDSAPModeBeginWDS, false, true, true, 2);
                composeWDSAPModeChangeConnectedAP();
                redrawWDSAPModeChangeConnectedAP();
                animateWDSPage(llWDSAPModeChangeConnectedAP, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeChangeConnectedAP, true, false, false, -1);
                        setModeWDS(3);
                    }
                }, 100);
                break;
            case 3:
                // Show connect wds page.
                showWDSPage(llWDSAPModeChangeConnectedAP, false, false, false, 3);
                composeWDSAPModeConnectWDS();
                redrawWDSAPModeConnectWDS();
                animateWDSPage(llWDSAPModeConnectWDS, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeConnectWDS, true, false, false, -1);
                        setModeWDS(4);
                    }
                }, 100);
                break;
            case 4:
                // Move to WDS connected page.
                showWDSPage(llWDSAPModeConnectWDS, false, false, false, 4);
                composeWDSAPModeWifiModeSuccess();
                redrawWDSAPModeConnectedWDS();
                // llWDSAPModeWifiModeSuccess is shared by modes 5, 9 and 13; the redraw method
                // called before it (connected WDS, connected AP or updated) decides what it shows.
                animateWDSPage(llWDSAPModeWifiModeSuccess, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, -1);
                        setModeWDS(5);
                    }
                }, 100);
                break;
            case 5:
                // Move to Settings page.
                showWDSPage(llWDSAPModeWifiModeSuccess, false, false, false, 5);
                composeWDSAPModeWifiModeSettings();
                redrawWDSAPModeSettings();
                animateWDSPage(llWDSAPModeWifiModeSettings, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeSettings, true, false, false, -1);
                        setModeWDS(6);
                    }
                }, 100);
                break;
            case 6:
                // Move to Select AP page.
                showWDSPage(llWDSAPModeWifiModeSettings, false, false, false, 6);
                composeWDSAPModeSelectAP();
                redrawWDSAPModeSelectAP();
                animateWDSPage(llWDSAPModeSelectAP, false);
                // Scan AP
                scanAP();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeSelectAP, true, false, false, -1);
                        setModeWDS(7);
                    }
                }, 100);
                break;
            case 7:
                // Move to Enter Password page.
                showWDSPage(llWDSAPModeSelectAP, false, true, true, 7);
                composeWDSAPModeEnterPassword();
                redrawWDSAPModeEnterPassword();
                animateWDSPage(llWDSAPModeEnterPassword, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeEnterPassword, true, false, false, -1);
                        // Each visit clears the password. On empty text the selection is 0..0, and
                        // the keyboard is opened only after the page is visible.
                        etWDSAPModeEnterPasswordPassword.setText("");
                        etWDSAPModeEnterPasswordPassword.setSelection(0, etWDSAPModeEnterPasswordPassword.getText().toString().length());
                        etWDSAPModeEnterPasswordPassword.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etWDSAPModeEnterPasswordPassword, 0);
                        setModeWDS(8);
                    }
                }, 100);
                break;
            case 8:
                // Move to Connected AP page.
                showWDSPage(llWDSAPModeEnterPassword, false, false, false, 8);
                composeWDSAPModeWifiModeSuccess();
                redrawWDSAPModeConnectedAP();
                animateWDSPage(llWDSAPModeWifiModeSuccess, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, -1);
                        setModeWDS(9);
                    }
                }, 100);
                break;
            case 9:
                // Move to Wifi Mode Dashboard page.
                showWDSPage(llWDSAPModeWifiModeSuccess, false, false, false, 9);
                composeWDSWifiModeDashboard();
                redrawWDSWifiModeDashboard();
                animateWDSPage(flWDSWifiModeDashboard, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(flWDSWifiModeDashboard, true, false, false, -1);
                        setModeWDS(10);
                    }
                }, 100);
                break;
            case 10:
                showWDSPage(flWDSWifiModeDashboard, false, true, true, 10);
                composeWDSWifiModeProgress();
                redrawWDSWifiModeUpdating();
                animateWDSPage(llWDSAPModeWifiModeProgress, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeProgress, true, false, false, -1);
                        setModeWDS(12);
                    }
                }, 100);
                break;
            case 12:
                // Go to Next Page as it was successful.
                showWDSPage(llWDSAPModeWifiModeProgress, false, false, false, 12);
                composeWDSAPModeWifiModeSuccess();
                redrawWDSWifiModeUpdated();
                animateWDSPage(llWDSAPModeWifiModeSuccess, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeSuccess, true, false, false, -1);
                        setModeWDS(13);
                    }
                }, 100);
                break;
            case 13:
                // Start over
                showWDSPage(llWDSAPModeWifiModeSuccess, false, true, false, 13);
                composeWDSWifiModeProgress();
                redrawWDSWifiModeUpdating();
                animateWDSPage(llWDSAPModeWifiModeProgress, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWDSPage(llWDSAPModeWifiModeProgress, true, false, false, -1);
                        setModeWDS(12);
                    }
                }, 100);
                break;
        }
    }

    public void clickBtWDS() {
        switch (modeWDS) {
            case 0:
            case 1:
            case 2:
            case 3:
                moveToNextWDS();
                break;
            case 4:
                // In mode 4 the button opens Wi-Fi settings instead of advancing; the next step is
                // taken elsewhere.
                startWifiSetting();
                break;
            case 5:
                moveToNextWDS();
                break;
            case 6:
                moveToNextWDS();
                break;
            case 7:
                // In mode 7 the button scans again; picking an AP moves on.
                scanAP();
                break;
            case 8:
                // The password is trimmed before checking: "  " becomes "" and shows the page's
                // content text as a toast, while " abc " is stored as "abc".
                String s = etWDSAPModeEnterPasswordPassword.getText().toString().trim();
                if (s.length() < 1) {
                    // The trimmed text is written back and selected, so spaces-only input is
                    // cleared and the next typing replaces it.
                    etWDSAPModeEnterPasswordPassword.setText(s);
                    etWDSAPModeEnterPasswordPassword.setSelection(0, etWDSAPModeEnterPasswordPassword.getText().toString().length());
                    Toast.makeText(this, tvWDSAPModeEnterPasswordContent.getText(), Toast.LENGTH_LONG).show();
                } else {
                    data.apPassword = s;
                    connectAP();
                }
                break;
            case 9:
                moveToNextWDS();
                break;
            case 10:
                // Advancing needs an index in 0..size-1. Otherwise, including the -1 default and
                // an empty list, the WDS flow restarts from the first page.
                if (data.wdsWifiModeSelectedIndex > -1 && data.wdsWifiModeSelectedIndex < data.wdsWifiModes.size()) {
                    moveToNextWDS();
                } else {
                    moveToWDSPage(true);
                }
                break;
            // On the settings page the button acts like back, which leads to the dashboard through
            // moveToPreviousWDS.
            case 11:
                onBackPressed();
                break;
            case 13:
                // Restart wds packet for ping checking.
                btWDSClicked = true;
                showProgressBar(2, null);
                startWDSPacket(2000, true, 10);
                break;
        }
    }
}
