package com.cyteno.senaaccessories;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.cyteno.senautilplus.data.SenaUtilData;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class MainActivity extends Activity {
    /**
     * Static, so every instance shares it. animateWDSPage uses it to move pages off screen.
     */
    public static int screenWidth;

    public SenaUtilData data;
    /**
     * While this is true, page actions return early. Only the slide-menu buttons still respond.
     */
    public boolean isSlideMenuExpanded;
    public View.OnClickListener dummyClickListener;
    public View.OnTouchListener slideMenuTouchListener;

    private FrameLayout flMain;

    FrameLayout flWDS;
    FrameLayout flWDSButton;
    Button btWDS;

    LinearLayout llWDSPage;
    ImageView ivWDSSlideMenu;
    ImageView ivWDSBack;
    TextView tvWDSTitle;
    ImageView ivWDSRight;
    ImageView ivWDSSettingDescriptionLeft;
    ImageView ivWDSSettingDescriptionRight;

    LinearLayout llWDSAPModeFirst;
    Button btWDSAPModeFirstRescan;
    TextView tvWDSAPModeFirstHelpfulTips;

    LinearLayout llWDSAPModeBeginWDS;
    ImageView ivWDSAPModeBeginWDS;
    TextView tvWDSAPModeBeginWDSCancelSetup;

    LinearLayout llWDSAPModeChangeConnectedAP;
    ImageView ivWDSAPModeChangeConnectedAP;
    TextView tvWDSAPModeChangeConnectedAPCancelSetup;

    LinearLayout llQuickGuideListPage;
    ImageView ivQuickGuideListSlideMenu;
    TextView tvQuickGuideListTitle;
    LinearLayout llQuickGuideListWA;
    ImageView ivQuickGuideListWANew;
    LinearLayout llQuickGuideListWC;
    ImageView ivQuickGuideListWCNew;
    LinearLayout llQuickGuideListWDS;
    ImageView ivQuickGuideListWDSNew;

    LinearLayout llPDFViewPage;
    ImageView ivPDFViewSlideMenu;
    TextView tvPDFViewTitle;
    PDFView pvPDFView;

    LinearLayout llTermsAndConditionsPage;
    ImageView ivTermsAndConditionsClose;
    WebView wvTermsAndConditions;
    CheckBox cbTermsAndConditions;
    Button btTermsAndConditionsDecline;
    Button btTermsAndConditionsAccept;

    LinearLayout llPrivacyPolicyPage;
    ImageView ivPrivacyPolicyClose;
    WebView wvPrivacyPolicy;

    LinearLayout llProfilePage;
    ImageView ivProfileClose;
    TextView tvProfileTitle;
    EditText etProfileEmail;
    Button btProfileSubmit;


    /**
     * Only clears the field references. The inflated views stay in flMain unless they are removed
     * elsewhere.
     */
    public void destroyPrivacyPolicyPage() {
        llPrivacyPolicyPage = null;
        ivPrivacyPolicyClose = null;
        wvPrivacyPolicy = null;
    }

    public void composePrivacyPolicyPage() {
        // The page is added to flMain before the findViewById calls, which search the activity's
        // view tree and find only views already attached.
        View vMainPrivacyPolicyPage = View.inflate(this, R.layout.main_privacy_policy, null);
        flMain.addView(vMainPrivacyPolicyPage);

        llPrivacyPolicyPage = findViewById(R.id.ll_privacy_policy);
        ivPrivacyPolicyClose = findViewById(R.id.iv_privacy_policy_close);
        ivPrivacyPolicyClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                onBackPressed();
            }
        });

        wvPrivacyPolicy = findViewById(R.id.wv_privacy_policy);

        // Called after addView, which places the new page above flMain's existing children.
        moveProgressToTop();
        redrawPrivacyPolicyPage();
    }

    public void destroyTermsAndConditionsPage() {
        llTermsAndConditionsPage = null;
        ivTermsAndConditionsClose = null;
        wvTermsAndConditions = null;
        cbTermsAndConditions = null;
        btTermsAndConditionsDecline = null;
        btTermsAndConditionsAccept = null;
    }

    public void composeTermsAndConditionsPage() {
        View vMainTermsAndConditionsPage = View.inflate(this, R.layout.main_terms_and_conditions, null);
        flMain.addView(vMainTermsAndConditionsPage);

        llTermsAndConditionsPage = findViewById(R.id.ll_terms_and_conditions);
        ivTermsAndConditionsClose = findViewById(R.id.iv_terms_and_conditions_close);
        ivTermsAndConditionsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                onBackPressed();
            }
        });

        wvTermsAndConditions = findViewById(R.id.wv_terms_and_conditions);

        cbTermsAndConditions = findViewById(R.id.cb_terms_and_conditions);
        btTermsAndConditionsDecline = findViewById(R.id.bt_terms_and_conditions_decline);
        btTermsAndConditionsDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                // checkTermsAndConditions receives the chosen answer. When it returns false, the
                // whole activity finishes instead of going back one page.
                if (checkTermsAndConditions(false)) onBackPressed(); else finish();
            }
        });
        btTermsAndConditionsAccept = findViewById(R.id.bt_terms_and_conditions_accept);
        btTermsAndConditionsAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                // Same rule as decline: a false return from checkTermsAndConditions finishes the
                // activity.
                if (checkTermsAndConditions(true)) onBackPressed(); else finish();
            }
        });

        moveProgressToTop();
        redrawTermsAndConditionsPage();
    }

    public void destroyQuickGuideListPage() {
        llQuickGuideListPage = null;
        ivQuickGuideListSlideMenu = null;
        tvQuickGuideListTitle = null;
        llQuickGuideListWA = null;
        ivQuickGuideListWANew = null;
        llQuickGuideListWC = null;
        ivQuickGuideListWCNew = null;
        llQuickGuideListWDS = null;
        ivQuickGuideListWDSNew = null;
    }

    public void destroyPDFViewPage() {
        llPDFViewPage = null;
        tvPDFViewTitle = null;
        ivPDFViewSlideMenu = null;
        pvPDFView = null;
    }

    public void composeQuickGuideListPage() {
        View vMainQuickGuideListPage = View.inflate(this, R.layout.main_quick_guide_list, null);
        flMain.addView(vMainQuickGuideListPage);

        llQuickGuideListPage = findViewById(R.id.ll_quick_guide_list);
        // Setting a click listener makes the page clickable. Taps on its empty areas are then
        // consumed here and do not reach views stacked below it in flMain.
        llQuickGuideListPage.setOnClickListener(dummyClickListener);
        llQuickGuideListPage.setOnTouchListener(slideMenuTouchListener);

        ivQuickGuideListSlideMenu = findViewById(R.id.iv_quick_guide_list_slide_menu);
        // There is no isSlideMenuExpanded check here because the toggle must also close an open
        // menu.
        ivQuickGuideListSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                menuLeftSlideAnimationToggle();
            }
        });
        tvQuickGuideListTitle = findViewById(R.id.tv_quick_guide_list_title);
        llQuickGuideListWA = findViewById(R.id.ll_quick_guide_list_wa);
        // List entries map to showPDFFile indices as WA 2, WC 1 and WDS 0.
        llQuickGuideListWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                showPDFFile(2);
            }
        });
        ivQuickGuideListWANew = findViewById(R.id.iv_quick_guide_list_wa_new);
        llQuickGuideListWC = findViewById(R.id.ll_quick_guide_list_wc);
        llQuickGuideListWC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                showPDFFile(1);
            }
        });
        ivQuickGuideListWCNew = findViewById(R.id.iv_quick_guide_list_wc_new);
        llQuickGuideListWDS = findViewById(R.id.ll_quick_guide_list_wds);
        llQuickGuideListWDS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                showPDFFile(0);
            }
        });
        ivQuickGuideListWDSNew = findViewById(R.id.iv_quick_guide_list_wds_new);

        moveProgressToTop();
        redrawQuickGuideListPage();
    }

    public void composePDFViewPage() {
        View vMainPDFViewPage = View.inflate(this, R.layout.main_pdf_view, null);
        flMain.addView(vMainPDFViewPage);

        llPDFViewPage = findViewById(R.id.ll_pdf_view);
        llPDFViewPage.setOnTouchListener(slideMenuTouchListener);

        tvPDFViewTitle = findViewById(R.id.tv_pdf_view_title);
        ivPDFViewSlideMenu = findViewById(R.id.iv_pdf_view_slide_menu);
        ivPDFViewSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                menuLeftSlideAnimationToggle();
            }
        });
        pvPDFView = findViewById(R.id.pv_pdf_view);
        // loadPDFFile runs only after pvPDFView is bound.
        loadPDFFile();

        moveProgressToTop();
        redrawPDFViewPage();
    }

    public void destroyProfilePage() {
        llProfilePage = null;
        ivProfileClose = null;
        tvProfileTitle = null;
        etProfileEmail = null;
        btProfileSubmit = null;
    }

    public void composeProfilePage() {
        View vMainProfilePage = View.inflate(this, R.layout.main_profile, null);
        flMain.addView(vMainProfilePage);

        llProfilePage = findViewById(R.id.ll_profile);
        ivProfileClose = findViewById(R.id.iv_profile_close);
        ivProfileClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                // Hides the keyboard before the page is left.
                hideProfileSoftInput();
                onBackPressed();
            }
        });

        tvProfileTitle = findViewById(R.id.tv_profile_title);
        etProfileEmail = findViewById(R.id.et_profile_email);
        etProfileEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String email = s.toString().trim();
                // If the text is empty after trimming, the button shows done and stays disabled.
                if ((email == null) || (email.length() < 1)) {
                    btProfileSubmit.setText(getResources().getString(R.string.done));
                    btProfileSubmit.setEnabled(false);
                }
                else {
                    // An emailIndex of -1 means there is no current email. Otherwise, text equal
                    // to the current email needs no submit.
                    if ((data.profile.emailIndex != -1) && (data.profile.emails.get(data.profile.emailIndex).email.equals(email))) {
                        btProfileSubmit.setText(getResources().getString(R.string.done));
                        btProfileSubmit.setEnabled(false);
                    }
                    else {
                        btProfileSubmit.setText(getResources().getString(R.string.submit));
                        btProfileSubmit.setEnabled(true);
                    }
                }
            }
        });
        btProfileSubmit = findViewById(R.id.bt_profile_submit);
        btProfileSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                String email = etProfileEmail.getText().toString().trim();
                // Writing the trimmed text back fires afterTextChanged, which resets the submit
                // button's label and enabled state.
                etProfileEmail.setText(email);
                if (!networkConnected()) {
                    // Selecting the whole text lets the user type over it at once.
                    etProfileEmail.setSelection(0, etProfileEmail.getText().toString().length());
                    etProfileEmail.requestFocus();
                    openProfileNetworkWarningDialog();
                }
                else if ((email == null) || (email.length() < 1)) {
                    etProfileEmail.setSelection(0, etProfileEmail.getText().toString().length());
                    etProfileEmail.requestFocus();
                }
                else {
                    int result = -1;
                    InputStream is = null;
                    URLConnection con = null;
                    // Asks the server whether the email may be used, with at most two attempts.
                    // result stays -1 when an attempt fails for any reason, including a timeout or
                    // a body that is not an integer.
                    for (int i=0; i<2; i++) {
                        try {
                            // The email is URL-encoded as UTF-8 so that characters such as '+',
                            // '&' or '@' reach the server as part of the query value.
                            String strURL = getResources().getString(R.string.url_profile_check_email) + "?email=" + URLEncoder.encode(email, "UTF-8");
                            URL url = new URL(strURL);
                            con = url.openConnection();
                            // The connect and read limits are 2000 ms each and apply to every
                            // attempt.
                            con.setConnectTimeout(2000);
                            con.setReadTimeout(2000);
                            is = con.getInputStream();
                            StringBuffer sbData = new StringBuffer();
                            byte buffer[] = new byte[128];
                            // Reads the whole body in chunks of up to 128 bytes until read returns
                            // -1 at the end of the stream.
                            while (true) {
                                int i2 = is.read(buffer);
                                if (i2 == -1)
                                    break;
                                sbData.append(new String(buffer, 0, i2));
                            }
                            // The body must be a bare integer. Whitespace, a trailing newline or
                            // any text makes parseInt throw, and that is caught and counted as a
                            // failed attempt.
                            result = Integer.parseInt(sbData.toString());
                        } catch (Exception ignored) {
                            result = -1;
                        }
                        // The stream and the connection are released after every attempt and reset
                        // to null, so the second attempt opens fresh ones. A failed close does not
                        // change the result.
                        if (is != null) try {
                            is.close();
                            is = null;
                        } catch (Exception ignored) {}
                        if (con != null) {
                            ((HttpURLConnection) con).disconnect();
                            con = null;
                        }
                        // A second attempt is made only when the first ended with a negative
                        // result.
                        if (result >= 0) break;
                    }

                    // A negative result after both attempts means the check could not be done. A
                    // positive value rejects the email, and zero accepts it.
                    if (result < 0) {
                        openProfileNetworkWarningDialog();
                    }
                    else if (result > 0) {
                        etProfileEmail.setSelection(0, etProfileEmail.getText().toString().length());
                        etProfileEmail.requestFocus();
                        openProfileEmailWarningDialog();
                    }
                    else {
                        // registerProfile runs only when the index returned by addEmail differs
                        // from the current emailIndex.
                        if (data.profile.addEmail(email) != data.profile.emailIndex)
                            registerProfile();
                    }
                }
            }
        });

        moveProgressToTop();
        redrawProfilePage();
    }

    /**
     * Clears the shared WDS page fields and then every sub-page's fields. No view is removed from
     * its parent.
     */
    public void destroyWDSPage() {
        llWDSPage = null;
        flWDS = null;
        ivWDSSlideMenu = null;
        ivWDSBack = null;
        tvWDSTitle = null;
        ivWDSRight = null;
        flWDSButton = null;
        btWDS = null;
        ivWDSSettingDescriptionLeft = null;
        ivWDSSettingDescriptionRight = null;
        destroyWDSAPModeFirst();
        destroyWDSAPModeBeginWDS();
        destroyWDSAPModeChangeConnectedAP();
        destroyWDSAPModeConnectWDS();
        destroyWDSAPModeWifiModeSuccess();
        destroyWDSAPModeWifiModeSettings();
        destroyWDSAPModeSelectAP();
        destroyWDSAPModeEnterPassword();
        destroyWDSWifiModeDashboard();
        destroyWDSWifiModeProgress();
    }

    // Releases the views of a single WDS page, selected by its page index
    public void destroyWDSPage(int pageWDS) {
        // Indices 0 and 1 share the first AP-mode page. Indices 5, 9 and 13 share the Wi-Fi mode
        // success page, and 6 and 11 share the settings page. Any other value does nothing.
        switch(pageWDS) {
            case 0:
            case 1:
                destroyWDSAPModeFirst();
                break;
            case 2:
                destroyWDSAPModeBeginWDS();
                break;
            case 3:
                destroyWDSAPModeChangeConnectedAP();
                break;
            case 4:
                destroyWDSAPModeConnectWDS();
                break;
            case 5:
                destroyWDSAPModeWifiModeSuccess();
                break;
            case 6:
                destroyWDSAPModeWifiModeSettings();
                break;
            case 7:
                destroyWDSAPModeSelectAP();
                break;
            case 8:
                destroyWDSAPModeEnterPassword();
                break;
            case 9:
                destroyWDSAPModeWifiModeSuccess();
                break;
            case 10:
                destroyWDSWifiModeDashboard();
                break;
            case 11:
                destroyWDSAPModeWifiModeSettings();
                break;
            case 12:
                destroyWDSWifiModeProgress();
                break;
            case 13:
                destroyWDSAPModeWifiModeSuccess();
                break;
        }
    }

    /**
     * Slides a WDS page four screen widths off to the left or right. With a screenWidth of 1080,
     * the target translationX is -4320 or 4320. withLayer renders the view through a hardware
     * layer while it moves.
     */
    public void animateWDSPage(View llPage, boolean left) {
        // Any exception, such as one from a null page, is ignored and leaves the page where it is.
        try {
            if (left)
                llPage.animate().translationX(-screenWidth * 4).withLayer();
            else
                llPage.animate().translationX(screenWidth * 4).withLayer();
        } catch(Exception ignored) {}
    }

    public void composeWDSAPModeFirst() {
        View vPage = View.inflate(this, R.layout.main_wds_apmode_first, null);
        // WDS sub-pages are stacked in flWDS rather than flMain.
        flWDS.addView(vPage);

        llWDSAPModeFirst = findViewById(R.id.ll_wds_apmode_first);

        btWDSAPModeFirstRescan = findViewById(R.id.bt_wds_apmode_first_rescan);
        btWDSAPModeFirstRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                moveToWDSPage(true);
            }
        });

        tvWDSAPModeFirstHelpfulTips = findViewById(R.id.tv_wds_apmode_first_helpful_tips);
        tvWDSAPModeFirstHelpfulTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                openMessageDialog(getResources().getString(R.string.wds_apmode_first_helpful_tips_message));
            }
        });

        // Each WDS sub-page starts INVISIBLE after it is composed.
        llWDSAPModeFirst.setVisibility(View.INVISIBLE);
    }

    public void destroyWDSAPModeFirst() {
        llWDSAPModeFirst = null;
        btWDSAPModeFirstRescan = null;
    }

    public void composeWDSAPModeBeginWDS() {
        View vPage = View.inflate(this, R.layout.main_wds_apmode_begin_wds, null);
        flWDS.addView(vPage);

        llWDSAPModeBeginWDS = findViewById(R.id.ll_wds_apmode_begin_wds);

        ivWDSAPModeBeginWDS = findViewById(R.id.iv_wds_apmode_begin_wds);
        ivWDSAPModeBeginWDS.setImageDrawable(SenaAccessoriesDrawables.getBdWDSAPModeBeginWDS(this));

        tvWDSAPModeBeginWDSCancelSetup = findViewById(R.id.tv_wds_apmode_begin_wds_cancel_setup);
        tvWDSAPModeBeginWDSCancelSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                moveToWDSPage(true);
            }
        });

        llWDSAPModeBeginWDS.setVisibility(View.INVISIBLE);
    }

    public void composeWDSAPModeChangeConnectedAP() {
        View vPage = View.inflate(this, R.layout.main_wds_apmode_change_connected_ap, null);
        flWDS.addView(vPage);

        llWDSAPModeChangeConnectedAP = findViewById(R.id.ll_wds_apmode_change_connected_ap);

        ivWDSAPModeChangeConnectedAP = findViewById(R.id.iv_wds_apmode_change_connected_ap);
        ivWDSAPModeChangeConnectedAP.setImageDrawable(SenaAccessoriesDrawables.getBdWDSAPModeChangeConnectedAP(this));

        tvWDSAPModeChangeConnectedAPCancelSetup = findViewById(R.id.tv_wds_apmode_change_connected_ap_cancel_setup);
        tvWDSAPModeChangeConnectedAPCancelSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionEnabled()) return;
                if (isSlideMenuExpanded) return;
                moveToWDSPage(true);
            }
        });

        llWDSAPModeChangeConnectedAP.setVisibility(View.INVISIBLE);
    }

    public void destroyWDSAPModeBeginWDS() {
        llWDSAPModeBeginWDS = null;
        ivWDSAPModeBeginWDS = null;
        tvWDSAPModeBeginWDSCancelSetup = null;
    }

    public void destroyWDSAPModeChangeConnectedAP() {
        llWDSAPModeChangeConnectedAP = null;
        ivWDSAPModeChangeConnectedAP = null;
        tvWDSAPModeChangeConnectedAPCancelSetup = null;
    }

}
