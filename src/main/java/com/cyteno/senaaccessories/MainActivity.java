package com.cyteno.senaaccessories;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.cyteno.senautilplus.comm.WDSPacketReceiver;
import com.cyteno.senautilplus.data.SenaUtilData;
import java.util.ArrayList;

public class MainActivity extends Activity {
    /**
     * Download type values run 0 to 2 with no gaps, one per guide kind.
     */
    public static final int DOWNLOAD_TYPE_QUICK_START_GUIDE_WDS = 0;
    public static final int DOWNLOAD_TYPE_QUICK_START_GUIDE_WC = 1;
    public static final int DOWNLOAD_TYPE_QUICK_START_GUIDE_WA = 2;
    public static final int SUP_MODE_WDS_START = 0;
    boolean hideProgressIndicator;
    Button btProgressBarCancelDownloading;
    /**
     * Static, so all instances share one pair of screen sizes and the last write wins.
     */
    public static int screenWidth;
    public static int screenHeight;
    private DisplayMetrics metrics;
    private int slideMenuWidth;
    private int mainWidth;
    /**
     * Static but not final, so an assignment anywhere changes it for every instance. The same
     * applies to the slide duration and the scroll limits below.
     */
    static float SUP_SLIDE_MENU_RATIO = 1.00f;
    private static final int LONG_CLICK_DURATION = 800;
    static float SUP_SLIDE_MENU_DURATION = 250;
    /**
     * Int fields start at 0 until assigned. That equals SUP_MODE_INTRO here, and modeWDS likewise
     * starts equal to SUP_MODE_WDS_START.
     */
    public int mode;
    public int modePrevious;
    public int modeWDS;
    public int modeWDSPrevious;
    /**
     * These touch flags are static, so every MainActivity instance shares them. They keep their
     * values when the activity is recreated in the same process.
     */
    private static boolean downChecked = false;
    private static boolean scrollingChecked = false;
    private static boolean scrolling = false;
    private static boolean scrollingY = false;

    /**
     * Has no initializer, so it reads false until something sets it, and like the flags above it
     * is shared by all instances.
     */
    private static boolean scrollingYEnabled;
    public static float scrollLimitX = 8.0f;
    public static float scrollLimitY = 40.0f;
    private static boolean longClick = false;
    public static float scrollLimitJogDial = 16.0f;
    public static float scrollLimitVolumeButton = 80.0f;
    boolean newWDSQSGWarningDisplayed;
    boolean newQSGWarningDisplayed;
    boolean newManualWarningDisplayed;
    String appVerLatest;

    public SenaUtilData data;

    //============ Slide Menu ================//
    public static final boolean support_profile = true;
    ImageView ivPDFViewSlideMenu;
    ImageView ivQuickGuideListSlideMenu;
    public boolean isSlideMenuExpanded;
    private float slidePosition;

    private float currentSlidePosition;

    private android.widget.FrameLayout.LayoutParams slideMenuLayoutPrams;
    private FrameLayout flMain;
    private LinearLayout llMain, llSlideMenu;

    int menuIndexToMoveTo;

    private TextView tvSlideMenuSSID;
    private TextView tvSlideMenuName;
    public TextView tvSlideMenuQuickGuideWDSDivider, tvSlideMenuQuickGuideWCDivider, tvSlideMenuQuickGuideWADivider;
    public TextView tvSlideMenuQuickGuideWDSWCMargin;
    private ImageView ivSlideMenuClose;
    public ImageView ivSlideMenuQuickGuideWDSNew, ivSlideMenuQuickGuideWCNew, ivSlideMenuQuickGuideWANew;
    public ImageView ivSlideMenuQuickGuideNew;
    public ImageView ivSlideMenuProfile;
    public LinearLayout llSlideMenuHome;
    public LinearLayout llSlideMenuProfile;
    public ImageView ivSlideMenuQuickGuide;
    public TextView tvSlideMenuQuickGuide;
    public LinearLayout llSlideMenuQuickGuide;
    public LinearLayout llSlideMenuQuickGuideWDS, llSlideMenuQuickGuideWC, llSlideMenuQuickGuideWA;
    public ImageView ivSlideMenuPrivacyPolicy;
    public LinearLayout llSlideMenuPrivacyPolicy;
    public ImageView ivSlideMenuTermsAndConditions;
    public LinearLayout llSlideMenuTermsAndConditions;
    public View.OnTouchListener slideMenuTouchListener;

    //========= Intro Page ===========//
    ImageView ivIntro;
    RelativeLayout rlIntroPage;

    //============= Quick Guide List Page ===============//
    static final String KEY_APP_VER_SAVED = "KeyAppVerSaved";
    static final String KEY_APP_VER_LATEST = "KeyAppVerLatest";
    static final String KEY_MODE_ON_PAUSE = "KeyModeOnPause";
    static final String KEY_MODE_WDS_ON_PAUSE = "KeyModeWDSOnPause";

    LinearLayout llQuickGuideListPage;
    TextView tvQuickGuideListTitle;
    LinearLayout llQuickGuideListWDS, llQuickGuideListWC, llQuickGuideListWA;
    ImageView ivQuickGuideListWDSNew, ivQuickGuideListWCNew, ivQuickGuideListWANew;

    //============= PDFView Page ===============//
    static String fileNamePDFView;
    LinearLayout llPDFViewPage;
    TextView tvPDFViewTitle;
    PDFView pvPDFView;

    //============= WDS Page ===================//
    LinearLayout llWDSPage;
    TextView tvWDSTitle;
    ImageView ivWDSSlideMenu, ivWDSRight, ivWDSBack;
    FrameLayout flWDS, flWDSButton, flWDSWifiModeDashboard;

    //=========== WDS AP Mode Pages ============//
    LinearLayout llWDSAPModeFirst, llWDSAPModeBeginWDS, llWDSAPModeChangeConnectedAP;
    LinearLayout llWDSAPModeConnectWDS, llWDSAPModeSelectAP, llWDSAPModeEnterPassword;
    LinearLayout llWDSAPModeWifiModeProgress, llWDSAPModeWifiModeSuccess;
    TextView tvWDSAPModeFirstHelpfulTips, tvWDSAPModeBeginWDSCancelSetup;
    TextView tvWDSAPModeChangeConnectedAPCancelSetup,tvWDSAPModeConnectWDSCancelSetup, tvWDSAPModeSelectAPCancelSetup,tvWDSAPModeEnterPasswordChooseAnother;
    TextView tvWDSAPModeWifiModeProgressBarRate, tvWDSAPModeWifiModeSuccessHeader;
    ImageView ivWDSAPModeChangeConnectedAP, ivWDSAPModeBeginWDS, ivWDSAPModeWifiModeProgress;
    Button btWDSAPModeFirstRescan;
    ProgressBar pbWDSAPModeWifiModeProgressBar;
    public boolean btWDSClicked;
    EditText etWDSAPModeEnterPasswordPassword;
    TextView tvWDSAPModeEnterPasswordContent;

    LinearLayout llWDSAPModeWifiModeSettings,llWDSAPModeWifiModeSettingsVoicePromptLanguage,llWDSAPModeWifiModeSettingsWifiSettings;
    TextView tvWDSAPModeWifiModeSettingsVoicePromptLanguage,tvWDSAPModeWifiModeSettingsWifiSettings;
    boolean wdsUpdating;
    TextView tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle,tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle;
    ImageView ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate,ivWDSAPModeWifiModeSettingsWDSMultiSupport;

    boolean readXMLFromWeb;

    LinearLayout llWDSWifiModeDashboard;
    Button btWDS;
    TextView tvWDSWifiModeDashboardWifiModesNew;

    public WDSPacketReceiver wdsPacketReceiver;

    //Retry
    int wdsPacketRetriedCount;
    int wdsPacketRetriedCountLimit;
    /**
     * Both limits are static and mutable. The start limit of 1 is lower than the general limit of
     * 5.
     */
    static int WDS_PACKET_RETRIED_COUNT_LIMIT = 5;
    static int START_WDS_PACKET_RETRIED_COUNT_LIMIT = 1;


    //For WDS setting description
    ImageView ivWDSSettingDescriptionLeft,ivWDSSettingDescriptionRight;
    ImageView ivWDSAPModeWifiModeSettingDescriptionLeft,ivWDSAPModeWifiModeSettingDescriptionRight;
    boolean wdsSettingDescriptionLeft;
    public View.OnTouchListener settingDescriptionTouchListener;

    /**
     * These are blank finals, so every constructor must assign each of them exactly once or the
     * class does not compile.
     */
    private final int HANDLER_REFRESH_PROFILE_PAGE;
    private final int HANDLER_PROFILE_REGISTRATION_DIALOG;
    private final int HANDLER_WDS_UPDATE_PROGRESS;
    private final int HANDLER_DOWNLOAD_SUCCEEDED;
    private final int HANDLER_DOWNLOAD_FAILED;
    private final int HANDLER_DOWNLOAD_CANCELLED;
    //============ Profile Page ================//
    LinearLayout llProfilePage;
    TextView tvProfileTitle;
    ImageView ivProfileClose;
    EditText etProfileEmail;
    Button btProfileSubmit;
    static final int INIT_MENU_POSITION_SIZE = 3;
    boolean showProfilePage;
    //============ Terms and Conditions Page =======================================================================//
    static final String KEY_SHOW_TERMS_AND_CONDITIONS_ON_START_UP = "KeyShowTermsAndConditionsOnStartUp";
    static final String KEY_TERMS_AND_CONDITIONS_ACCEPTED = "KeyTermsAndConditionsAccepted";
    static final String KEY_TERMS_AND_CONDITIONS_NEED_CALLING_ON_START_UP = "KeyTermsAndConditionsNeedCallingOnStartUp";
    static final String CHARSET_ENCODING_NAME = "UTF-8";
    boolean showTermsAndConditionsOnStartUp, termsAndConditionsAccepted, termsAndConditionsNeedCallingOnStartUp, termsAndConditionsCalledFromStartUp, clearWebViewHistory;
    LinearLayout llTermsAndConditionsPage, llPrivacyPolicyPage;
    ImageView ivTermsAndConditionsClose, ivPrivacyPolicyClose;
    WebView wvTermsAndConditions, wvPrivacyPolicy;
    CheckBox cbTermsAndConditions;
    Button btTermsAndConditionsAccept, btTermsAndConditionsDecline;
    int modeAfterTermsAndConditions;
    ArrayList<String> webViewURLs;

    public static final int SUP_MODE_INTRO = 0;
    public static final int SUP_MODE_CRADLE_SETTING = 1;
    public static final int SUP_MODE_TERMS_AND_CONDITIONS = 2;
    public static final int SUP_MODE_PRIVACY_POLICY = 3;
    public static final int SUP_MODE_QUICK_GUIDE_LIST = 4;
    public static final int SUP_MODE_QUICK_GUIDE = 5;
    public static final int SUP_MODE_PROFILE = 6;
    /**
     * The WDS step values reuse the numbers of the page modes above. For example, 1 is both
     * SUP_MODE_WDS_APMODE_FIRST and SUP_MODE_CRADLE_SETTING, so a bare number does not tell the
     * two sets apart.
     */
    public static final int SUP_MODE_WDS_APMODE_FIRST = 1;
    public static final int SUP_MODE_WDS_APMODE_BEGIN_WDS = 2;
    public static final int SUP_MODE_WDS_APMODE_CHANGE_CONNECTED_AP = 3;
    public static final int SUP_MODE_WDS_APMODE_CONNECT_WDS = 4;
    public static final int SUP_MODE_WDS_APMODE_CONNECTED_WDS = 5;
    public static final int SUP_MODE_WDS_APMODE_SETTINGS = 6;
    public static final int SUP_MODE_WDS_APMODE_SELECT_AP = 7;
    public static final int SUP_MODE_WDS_APMODE_ENTER_PASSWORD = 8;
    public static final int SUP_MODE_WDS_APMODE_CONNECTED_AP = 9;
    public static final int SUP_MODE_WDS_WIFIMODE_DASHBOARD = 10;
    public static final int SUP_MODE_WDS_WIFIMODE_SETTINGS = 11;
    public static final int SUP_MODE_WDS_WIFIMODE_UPDATING = 12;
    public static final int SUP_MODE_WDS_WIFIMODE_UPDATED = 13;



    /**
     * Source indexes run 0 to 2: settings, then assets, then web.
     */
    static final int INDEX_XML_FROM_SETTINGS = 0;
    static final int INDEX_XML_FROM_ASSETS = 1;
    static final int INDEX_XML_FROM_WEB = 2;
    static final String KEY_DATE_FORMAT = "KeyDateFormat";
    String downloadPath;
    boolean connectivityActionReceived;
    boolean networkConnectedStatusOnPause;
    public static final int OPEN_EDIT_TEXT_DIALOG_NONE = 0;
    /**
     * Starts at 0, the same value as OPEN_EDIT_TEXT_DIALOG_NONE, before any assignment.
     */
    int openEditTextDialogType;
    boolean paused;
    boolean networkWarningDisplayed, showNewAppVerAvailable;
    LinearLayout llProgressBarCancelDownloading, llWDSWifiModeDashboardWifiModes;
    ListView lvWDSWifiModeDashboardWifiModes, lvWDSAPModeSelectAP;
    TextView tvProgressBar, tvWDSWifiModeDashboardProduct, tvWDSWifiModeDashboardWDS;
    RelativeLayout rlProgressBar, rlWDSWifiModeDashboardWDSUpdate, rlWDSWifiModeDashboardProductUpdate;
    TextView tvWDSWifiModeDashboardWDSLatestVersion, tvWDSWifiModeDashboardProductLatestVersion, tvWDSWifiModeDashboardWDSCurrentVersion, tvWDSWifiModeDashboardProductCurrentLanguage, tvWDSWifiModeDashboardProductCurrentVersion, tvWDSWifiModeDashboardProductWDSLanguage;
    Handler handler;
    BroadcastReceiver broadcastReceiver;
    ThreadDownload threadDownload;
    ThreadRegisterProfile threadRegisterProfile;
    public ThreadWDSPacket threadWDSPacket;
    /**
     * Storage values start at 1, so 0 matches neither storage kind.
     */
    static final int STORAGE_INTERNAL = 1;
    static final int STORAGE_EXTERNAL = 2;
    static final int VOLUME_SEEK_BAR_SKIP_COUNT = 3;
    static final int VOLUME_SEEK_BAR_SKIP_COUNT_FMRADIO = 3;
    static final int VOLUME_SEEK_BAR_SKIP_COUNT_MUSIC = 3;
    /**
     * Starts at 0, the value of DOWNLOAD_TYPE_QUICK_START_GUIDE_WDS, so an unset type reads as
     * that guide rather than as no type.
     */
    int downloadType;
    static final int SUBACTIVITY_WIFI_SETTING = 1002;
    boolean downloadThenOpen;

    public View.OnLongClickListener longClickListener;
    public View.OnClickListener dummyClickListener;

}
