/*
 * Acts as the central coordinator of an Android usage-tracking SDK. It is a lazily created
 * singleton that sets up configuration, the native trace layer, network and timestamp helpers,
 * then turns page lifecycle calls, custom events, push, download, search and account updates into
 * events. Nearly every entry point funnels into the six-argument commitEvent. That method resolves
 * a page name, turns empty arguments into "-", notifies EventListenerManager and hands a pooled
 * EventItem to EventDispatcher. Calls share the inited, sdkLoaded and enabled flags, an exit-lock
 * counter and web-page tracking fields. commitEvent does nothing until enabled is set, by initSdk
 * or setEnabled, and each uninit undoes one initSdk.
 */
package com.taobao.statistic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.taobao.statistic.event.EventLogParser;
import com.taobao.statistic.library.connection.ConnectionChangeReceiver;
import com.taobao.statistic.library.traffic.NetworkTraffic;
import com.taobao.statistic.library.traffic.TrafficMonitor;
import com.taobao.statistic.library.Depository;
import com.taobao.statistic.util.ActivityUtils;
import com.taobao.statistic.util.AndroidVersion;
import com.taobao.statistic.util.DeviceIdUtils;
import com.taobao.statistic.util.FileUtils;
import com.taobao.statistic.util.NetworkUtil;
import com.taobao.statistic.util.StringUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

class Statistics {

    /**
     * Single shared instance, built on first getInstance and set back to null by a full uninit, so
     * the next getInstance starts from fresh field values.
     */
    private static Statistics instance = null;
    /**
     * Guards creation of instance in getInstance; only the creation path takes it.
     */
    private static ReentrantLock instanceLock = new ReentrantLock();

    /**
     * True only after the native trace layer initialized in initSdk; while it is false,
     * updateEnabled refuses to enable, flush does nothing and uninit skips its teardown.
     */
    private boolean sdkLoaded = false;

    /**
     * When true, onPageBegin logs entry time, class name and control duration in debug mode;
     * nothing in this class sets it to false.
     */
    private boolean perfLogEnabled = true;
    /**
     * Cleared by disableUploadService; startUploadService then starts nothing and returns false.
     */
    private boolean uploadServiceEnabled = true;

    /**
     * Obtained in initSdk and registered there as the TraceWriter listener.
     */
    private UploadClient uploadClient = null;

    /**
     * Set by initSdk both on success and on native-layer failure (result 3), so later initSdk
     * calls take the early path; setKey, turnDebug and turnLog act only while it is false.
     */
    private boolean inited = false;
    /**
     * Gate for commitEvent, flush, initCrashHandler and updateUserAccount; updateEnabled keeps it
     * false while sdkLoaded is false, but setEnabled writes it directly.
     */
    private boolean enabled = false;
    /**
     * Stops the connectivity receiver from being registered twice or unregistered when it never
     * was.
     */
    private boolean receiverRegistered = false;
    private ConnectionChangeReceiver connectionReceiver = null;
    /**
     * Trace file name given to the native layer and the upload service; an empty value makes
     * initSdk fail with code 3, and setSaveTracesFilename replaces it only with a valid name.
     */
    private String traceFilename = "resource.config";

    /**
     * Counts initSdk calls not yet matched by uninit. uninit tears down fully only when the count,
     * after its own decrement, is zero or less. Example: two initSdk calls give 2; the first
     * uninit leaves 1 and returns early; the second leaves 0 and tears down.
     */
    private int exitLockCount = 0;

    /**
     * Set once the launch event has been handled, so commitInitPage reports at most once per init
     * cycle; uninit clears it.
     */
    private boolean initPageCommitted = false;

    /**
     * Application uid from ApplicationInfo, handed to NetworkTraffic when the receiver is
     * registered.
     */
    private int uid = 0;

    /**
     * True while the user is on a native page; enterWebPage clears it on the first URL and
     * onPageEnd sets it back when the web content is left.
     */
    private boolean atNativePage = true;
    /**
     * Class of the native page that was current when web content was first entered; onPageEnd
     * compares against it to detect leaving the web content.
     */
    private String lastPageClassName = "";

    /**
     * True while a foreground event (1009) still needs committing; set by initSdk when the app
     * started in background and by uninit after it commits 1010, cleared by the next onPageBegin.
     */
    private boolean initReportPending = false;
    /**
     * Wall-clock formatter for the debug performance log in onPageBegin.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Class most recently passed to recordPage; onPageBegin clears it when a different class
     * begins.
     */
    private String pendingClassName = "";

    /**
     * 启动上传服务[启动方式根据是否获取到网络时间戳决定]
     *
     * @return true:已启动,false:未启动
     */
    private boolean startUploadService() {
        // Two start modes. With a valid network timestamp, the service gets only the trace file
        // name (mode 0). Otherwise the queued delayed events and the session string travel in the
        // intent (mode 1). Returns false when uploads are disabled, there is no context, the
        // delayed pool yields null, there is no session or the session string is empty.
        boolean result = false;
        if (uploadServiceEnabled && StatConfig.getInstance().getContext() != null) {
            if (TimestampSync.getInstance().isValid()) {
                Intent intent = new Intent(StatConfig.getInstance().getContext(), Yolanda.class);
                intent.putExtra("startservicemode", 0);
                intent.putExtra("filename", traceFilename);

                StatConfig.getInstance().getContext().startService(intent);

                result = true;
                Logger.info("TBStatistic", "Open upload service.[Get network timestamp success!]");
            } else {
                //获取网络时间戳失败时,将延迟事件池中的记录连同Session一起传给上传服务
                ArrayList<String> itemsList = DelayEventItemPool.getInstance().collectMessages();
                if (itemsList != null) {
                    if (PageTracker.getInstance().hasSession()) {
                        String sessionString = PageTracker.getInstance().getSessionString();
                        if (!StringUtils.isEmpty(sessionString)) {
                            Intent intent = new Intent(StatConfig.getInstance().getContext(), Yolanda.class);
                            intent.putExtra("filename", traceFilename);
                            intent.putExtra("sessionstring", sessionString);
                            intent.putStringArrayListExtra("tracesbuffer", itemsList);

                            intent.putExtra("startservicemode", 1);

                            StatConfig.getInstance().getContext().startService(intent);
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Double-checked creation: the unlocked null check skips locking once an instance exists, and
     * the second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    static Statistics getInstance() {
        if (instance == null) {
            try {
                instanceLock.lock();
                if (instance == null) {
                    instance = new Statistics();
                }
            } finally {
                instanceLock.unlock();
            }
        }

        return instance;
    }

    /**
     * 判断是否是内部客户端
     *
     * @return 是否是内部客户端
     */
    private boolean checkInternalClient() {
        // Resolving the class by name decides the result: when it resolves, the config is marked
        // started and true is returned; a ClassNotFoundException is printed and passed on, and
        // false is returned.
        boolean result = false;

        try {
            Class<?> cls = Class.forName("com.taobao.statistic.y");
            if (cls != null) {
                result = true;
                StatConfig.getInstance().markStarted();
                Logger.info("RuntimeInfo", "IsInternalClient=True");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            y.reportException(e);
        }

        return result;
    }

    /**
     * 停止上传服务
     */
    private void stopUploadService() {
        // Stops the service only when it is reported as running, so a call with no running service
        // does nothing.
        if (AndroidVersion.isServiceRunning(StatConfig.getInstance().getContext(), Yolanda.class.getName())) {
            StatConfig.getInstance().getContext().stopService(
                new Intent(StatConfig.getInstance().getContext(), Yolanda.class));
        }
    }

    /**
     * 页面内容改变触发
     */
    void PageContentChange(Object paramFirst, Object eventId, Object arg1,String... keyValues) {
        // Goes through the page-less commitEvent overload, so event 20003 is filed under the
        // tracker's current page, with paramFirst, eventId and arg1 as its three argument values.
        commitEvent(20003, paramFirst, eventId, arg1,
            keyValues);

    }

    /**
     * 提交启动统计事件
     */
    private void commitInitPage() {
        // Runs under the instance lock, so two init paths cannot both report. incrementStartCount
        // returns the count before its increment, so a first result of 0 means no earlier launch
        // and commits 1002; otherwise 1003 is committed. The flag is set even when the context is
        // null.
        synchronized (this) {
            if (!this.initPageCommitted && StatConfig.getInstance().getContext() != null) {
                //首次启动
                if (incrementStartCount(StatConfig.getInstance().getContext()) == 0) {
                    commitEvent("Page_UsertrackInitPage", 1002);
                }
                //非首次启动
                else if (incrementStartCount(StatConfig.getInstance().getContext()) > 0) {
                    commitEvent("Page_UsertrackInitPage", 1003);
                }
            }

            this.initPageCommitted = true;
        }
    }

    /**
     * 提交退出时的上网流量统计数据
     */
    private void commitUninitStats() {
        // 更新流量
        NetworkTraffic.getInstance().finish();

        // 提交网络流量指标
        long mobileTotal = NetworkTraffic.getInstance().getMobileTotal();
        // finish() runs first so the totals include traffic up to now; arg1 is the combined total,
        // arg2 mobile and arg3 Wi-Fi, and the four rx/tx figures travel as key=value strings.
        // Example: 300 mobile and 700 Wi-Fi bytes give arg1 "1000".
        long wifiTotal = NetworkTraffic.getInstance().getWifiTotal();
        long mobileRx = NetworkTraffic.getInstance().getMobileRx();
        long mobileTx = NetworkTraffic.getInstance().getMobileTx();
        long wifiRx = NetworkTraffic.getInstance().getWifiRx();
        long wifiTx = NetworkTraffic.getInstance().getWifiTx();

        String values[] = new String[4];
        values[0] = "mobile_rx=" + mobileRx;
        values[1] = "mobile_tx=" + mobileTx;
        values[2] = "wifi_rx=" + wifiRx;
        values[3] = "wifi_tx=" + wifiTx;

        commitEvent("Page_UsertrackUninitPage", 4007, mobileTotal + wifiTotal + "",
                mobileTotal + "", wifiTotal + "", values);
    }

    /**
     * 检查appkey的合法性
     *
     * @param progressListener  初始化过程监听
     * @return                  true:有效,false:无效
     */
    private boolean checkAppKey(ProgressListener progressListener) {
        // An app key of "-" counts as missing, just like an empty one. On failure the listener
        // gets progress code 2, matching initSdk's return value; in debug mode an exception is
        // built and caught only to print a stack trace.
        boolean result = true;

        String appKey = StatConfig.getInstance().getAppKey();
        if (StringUtils.isEmpty(appKey) || appKey.equals("-")) {
            result = false;

            Logger.info("TBStatistic", "Appkey is empty!");

            //调试模式下提示设置appkey
            if (StatConfig.getInstance().isDebug()) {
                try {
                    throw new Exception("Please use the method setKey to set a valid appkey.");
                } catch (Exception e) {
                    e.printStackTrace();
                    y.reportException(e);
                }
            }

            //通知监听者初始化错误信息
            if (progressListener != null) {
                progressListener.onProgress(2);
            }
        }

        return result;
    }

    /**
     * 递增启动次数[在每次调用init API的地方调用]
     *
     * @param context 上下文
     * @return 递增前的次数,初始值为0;context为空时返回-1
     */
    private int incrementStartCount(Context context) {
        // Returns the count before incrementing and stores count+1 with a synchronous commit, so
        // the new value is written before the caller goes on. Example: a stored 4 writes 5 and
        // returns 4; a missing entry reads as 0.
        int startedCount = -1;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("usertrackstartedcount", Context.MODE_PRIVATE);
            startedCount = sp.getInt("usertrackstartedcount", 0);

            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("usertrackstartedcount", startedCount + 1);
            editor.commit();
        }

        return startedCount;
    }

    /**
     * 注册网络监听
     *
     * @param context 上下文
     */
    private void registerConnectionReceiver(Context context) {
        // Also gives the app uid to NetworkTraffic before registering. PageTracker and
        // NetworkTraffic are both added as listeners; init receives the configured context while
        // registration uses the argument.
        if (context != null && !receiverRegistered) {
            uid = context.getApplicationInfo().uid;
            NetworkTraffic.getInstance().setUid(uid);

            IntentFilter conntivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            connectionReceiver = new ConnectionChangeReceiver();
            connectionReceiver.addListener(PageTracker.getInstance()).addListener(NetworkTraffic.getInstance());
            connectionReceiver.init(StatConfig.getInstance().getContext());

            context.registerReceiver(connectionReceiver, conntivityFilter);
            receiverRegistered = true;
        }
    }

    /**
     * receiverRegistered is cleared only after a successful unregisterReceiver; if the call
     * throws, the flag stays true and the exception is passed on.
     */
    private void unregisterConnectionReceiver(Context context) {
        if (context != null && receiverRegistered) {
            if (connectionReceiver != null) {
                try {
                    context.unregisterReceiver(connectionReceiver);
                    receiverRegistered = false;
                    Logger.info("TBStatistic", "unregisterReceiver");
                } catch (Exception e) {
                    y.reportException(e);

                }
            }
        }
    }

    /**
     * The key is stored as the app key that checkAppKey reads; an empty key is ignored.
     */
    void setAppKey(String appKey) {
        if (!StringUtils.isEmpty(appKey)) {
            StatConfig.getInstance().setAppKey(appKey);
            Logger.info("setAppkey", appKey);
        }
    }

    /**
     * Returns a status that is also sent to the listener: 0 for success or already initialized, 1
     * for no context, 2 for an invalid app key, 3 for an empty trace file name or a native-layer
     * failure. Synchronized so concurrent callers cannot both run the full setup. Each call that
     * ends in success, including the early path, adds one exit lock that uninit must remove.
     */
    synchronized int initSdk(ProgressListener progressListener) {
        // 已经初始化过了
        if (inited) {
            // A repeat call still counts as a user of the SDK, so it adds an exit lock and retries
            // the launch event; commitInitPage reports only if uninit has reset its flag.
            addExitLock();
            commitInitPage();

            if (progressListener != null) {
                progressListener.onProgress(0);
            }

            return 0;
        }

        int result = 0;

        if (StatConfig.getInstance().getContext() == null) {
            result = 1;
            Logger.error("Context", "is null");

            if (progressListener != null) {
                progressListener.onProgress(1);
            }

            Logger.info2("Error", "传递给TBS.init或TBS.syncInit的Context为空"
                    + "[解决方法:传递Application的Context给Init或SyncInit]");
        } else if (!checkAppKey(progressListener)) {
            result = 2;
        } else {
            Context context = StatConfig.getInstance().getContext();
            // Clears every entry in the usertrack_depository preferences before Depository is
            // initialized.
            SharedPreferences sharedPreferences = context.getSharedPreferences("usertrack_depository",
                    Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.clear();
                    editor.commit();
                }
            }

            //停止已在运行的上传服务
            stopUploadService();

            // The native layer is initialized only when a trace file name exists. On failure the
            // SDK is marked inited but stays disabled, so event commits become no-ops and a later
            // initSdk returns 0 through the early path.
            if (StringUtils.isEmpty(traceFilename) || !NDKIIPLayer.java_side_init(StatConfig.getInstance().getContext())) {
                sdkLoaded = false;
                updateEnabled(false);

                inited = true;

                if (progressListener != null) {
                    progressListener.onProgress(3);
                }

                result = 3;
            } else {
                Depository.getInstance().init(StatConfig.getInstance().getContext());

                StatConfig.getInstance().setDeviceId(StatConfig.getInstance().getAppKey());
                StatConfig.getInstance().setImsi(StatConfig.getInstance().getImsi());

                StatConfig.getInstance().setUserId(StatConfig.getInstance().getUserId());
                StatConfig.getInstance().setChannel(StatConfig.getInstance().getChannel());

                StatConfig.getInstance().getSession().setDeviceId(
                        DeviceIdUtils.getImei(StatConfig.getInstance().getContext()));
                StatConfig.getInstance().getSession().setAppKey(
                        DeviceIdUtils.getSubscriberId2(StatConfig.getInstance().getContext()));

                //启用调试日志输出
                if (checkInternalClient()) {
                    // Verbose event logging only when checkInternalClient finds the class.
                    EventLogParser.enableVerbose();
                }
                //记录应用是否在后台启动,用于之后补交前台事件
                initReportPending = ActivityUtils.isInBackground(StatConfig.getInstance().getContext());

                Logger.info("Traces filename.", traceFilename);
                // Initializes the native trace layer with the package name and trace file; the two
                // numeric arguments are passed as given.
                NDKIIPLayer.Init(2048L, 10240L,
                        StatConfig.getInstance().getContext().getPackageName(), traceFilename);

                // sdkLoaded must be true before updateEnabled(true), because updateEnabled forces
                // enabled to false while sdkLoaded is false.
                sdkLoaded = true;

                //初始化完毕后允许统计可用
                updateEnabled(true);

                registerConnectionReceiver(StatConfig.getInstance().getContext());

                {
                    // The delayed-event pool is set as the timestamp listener before startSync, so
                    // it is in place when sync begins.
                    TimestampSync.getInstance().setListener(DelayEventItemPool.getInstance());
                    TimestampSync.getInstance().startSync();
                }

                {
                    PageTracker.getInstance().init(StatConfig.getInstance().getContext());
                }

                uploadClient = UploadClient.getInstance();
                TraceWriter.getInstance().setListener(uploadClient);

                // inited and enabled are both true before commitInitPage and the 1009 commit
                // below, since commitEvent drops events while enabled is false.
                inited = true;

                //提交启动统计
                commitInitPage();

                //应用不在后台时立即提交前台事件
                if (!ActivityUtils.isInBackground(StatConfig.getInstance().getContext())) {
                    // Foreground event at once when the app is in front; otherwise
                    // initReportPending, set earlier, lets onPageBegin send it later.
                    commitEvent("Page_UsertrackInitPage", 1009);
                }

                {
                    if (progressListener != null) {
                        progressListener.onProgress(0);
                    }
                }

                //处理延迟事件池
                DelayEventItemPool.getInstance().doMode();

                //初始化锁计数的递增
                addExitLock();
                //记录启动时的日志文件大小
                UploadStatistics.reportFileSizeOnBoot(NDKIIPLayer.GetTracePackageSize());
            }
        }

        return result;
    }

    void initCrashHandler(Activity mainActivity, Callback callback, int homeBtnImgId, int backBtnImgId, String rightBtnText,
                          int logoImgId) {
        // Crash handling is wired only while statistics are enabled; otherwise the call does
        // nothing and the callback is not set.
        if (enabled) {
            CrashHandler.getInstance().init(StatConfig.getInstance().getContext(), mainActivity, homeBtnImgId,
                    backBtnImgId, rightBtnText, logoImgId).setCallback(callback);
            Logger.info2("TurnCrashHandler", "On");
        }
    }

    void commitCustomCount(String strPageName, String strEventName, int intEventCount, boolean checkEventName) {
        commitCustomCount(strPageName, strEventName, intEventCount, false, null);
    }

    /**
     * Prefixes the event name with the page name and a dash, and files event 2102 under the
     * tracker's current page, with the count as arg3. Since 2102 is a control event, commitEvent
     * turns arg1 into a control name. Example: page "Page_Home", event "Buy", count 3 and current
     * page "Page_Cart" give arg1 "Page_Home-Buy", arg3 "3" and control name
     * "Page_Cart_Page_Home-Buy".
     */
    void commitCustomCount(String strPageName, String strEventName, int intEventCount, boolean checkEventName,
                           String... keyValues) {
        if (!StringUtils.isEmpty(strEventName)) {
            strEventName = strPageName + "-" + strEventName;

        }

        commitEvent(PageTracker.getInstance().getCurrentPageName(), 2102, strEventName, null, intEventCount + "",
                keyValues);
    }

    void commitCustomCountTo(String targetPage, String strPageName, String strEventName, int intEventCount,
                             boolean checkEventName) {
        commitCustomCountTo(targetPage, strPageName, strEventName, intEventCount, false, null);
    }

    /**
     * Same as commitCustomCount, but filed under targetPage, which commitEvent may resolve as a
     * class name or prefix with Page_.
     */
    void commitCustomCountTo(String targetPage, String strPageName, String strEventName, int intEventCount,
                             boolean checkEventName, String... keyValues) {
        if (!StringUtils.isEmpty(strEventName)) {
            strEventName = strPageName + "-" + strEventName;

        }

        commitEvent(targetPage, 2102,
                strEventName, null, intEventCount + "", keyValues);
    }

    void commitCustomEvent(String targetPage, String strPageName, String strEventName, boolean checkEventName) {
        commitCustomEvent(targetPage, strPageName, strEventName, false, null);
    }

    /**
     * Event 2101 with the prefixed name as arg1 and no arg2 or arg3; commitEvent fills those with
     * "-".
     */
    void commitCustomEvent(String targetPage, String strPageName, String strEventName, boolean checkEventName,
                           String... keyValues) {
        if (!StringUtils.isEmpty(strEventName)) {
            strEventName = strPageName + "-" + strEventName;

        }

        commitEvent(targetPage, 2101, strEventName,null, null, keyValues);
    }

    void commitCustomEventCurrentPage(String strPageName, String strEventName, boolean checkEventName) {
        commitCustomEventCurrentPage(strPageName, strEventName, false,null);
    }

    /**
     * As commitCustomEvent, filed under the tracker's current page name.
     */
    void commitCustomEventCurrentPage(String strPageName, String strEventName, boolean checkEventName,
                                      String... keyValues) {
        if (!StringUtils.isEmpty(strEventName)) {
            strEventName = strPageName + "-" + strEventName;

        }

        commitEvent(PageTracker.getInstance().getCurrentPageName(), 2101,
                strEventName, null, null, keyValues);
    }

    void commitCustomUpdate(String targetPage, String strPageName, String strEventName, boolean checkEventName) {
        commitCustomUpdate(targetPage, strPageName, strEventName, false, null);
    }

    /**
     * Event 2103, otherwise built like commitCustomEvent.
     */
    void commitCustomUpdate(String targetPage, String strPageName, String strEventName, boolean checkEventName,
                            String... keyValues) {
        if (!StringUtils.isEmpty(strEventName)) {
            strEventName = strPageName + "-" + strEventName;
        }

        commitEvent(targetPage, 2103, strEventName,
                null, null, keyValues);
    }

    void commitCustomUpdateCurrentPage(String strPageName, String strEventName, boolean checkEventName) {
        commitCustomUpdateCurrentPage(strPageName, strEventName, false, null);
    }

    /**
     * Event 2103 under the tracker's current page.
     */
    void commitCustomUpdateCurrentPage(String strPageName, String strEventName, boolean checkEventName,
                                       String... keyValues) {
        if (!StringUtils.isEmpty(strEventName)) {
            strEventName = strPageName + "-" + strEventName;
        }

        commitEvent(PageTracker.getInstance().getCurrentPageName(), 2103,
                strEventName, null, null, keyValues);
    }

    /**
     * Records entry into a page. It fills in a missing end for the previous page, commits time
     * spent (2003), moves the tracker to the new page and commits 2001 with where the user came
     * from. A pending foreground event from a background start is sent first, once. An empty
     * pageName only logs, and an empty className skips all tracking.
     */
    void onPageBegin(String className, String pageName, String... keyValues) {
        // 补交应用在后台启动时未提交的前台事件
        if (initReportPending) {
            commitEvent("Page_UsertrackInitPage", 1009);
            initReportPending = false;
        }

        if (StringUtils.isEmpty(pageName)) {
            Logger.info2("TBStatistic", "Page name is unvalid.");
        } else {
            // 页面名称上报时,增加名称前缀
            if (!pageName.startsWith("Page_")) {
                // Example: "Home" becomes "Page_Home"; "Page_Home" is left as is.
                pageName = "Page_" + pageName;
            }

            if (!StringUtils.isEmpty(className)) {
                // 检查空名称页面
                if (!StringUtils.isEmpty(PageTracker.getInstance().getCurrentPageName())) {
                    // When the previous page never got onPageEnd and a different class is
                    // beginning, its end is committed now so its duration is not lost; beginning
                    // the same class again does not end it.
                    String path = PageTracker.getInstance().getCurrentPageClassName();
                    // 上一页面缺失结束事件时补交
                    if (!PageTracker.getInstance().isCurrentPageEnded() && !className.equals(path)) {
                        onPageEnd(path);
                    }
                }

                // 如果是首次进入,需要获取上一页面名称;否则使用当前页面名称
                String lastPageName = "";
                // Returning to the entry page class reports the tracker's last page name as the
                // source; any other class reports the current page, which is still the previous
                // one because setCurrentPage runs later.
                if (PageTracker.getInstance().getEntryPageClassName().equals(className)) {
                    lastPageName = PageTracker.getInstance().getLastPageName();
                } else {
                    lastPageName = PageTracker.getInstance().getCurrentPageName();
                }

                // Missing names become "-" so the event fields are never empty.
                lastPageName = StringUtils.isEmpty(lastPageName) ? "-" : lastPageName;

                String lastEventName = PageTracker.getInstance().getCurrentControlName();
                lastEventName = StringUtils.isEmpty(lastEventName) ? "-" : lastEventName;

                //提交当前的控件时长,提交页面的停留时长
                long currentTime = 0;
                String pageDur = "-";
                String controlDur = "-";

                //仅在已记录开始时间时计算时长
                long pageStartTime = PageTracker.getInstance().getPageStartTime();
                long controlStartTime = PageTracker.getInstance().getControlStartTime();
                // A start time of 0 means it was never recorded, so that duration stays "-".
                // Example: a page start of 10000 ms and now 12500 ms give pageDur "2500". Event
                // 2003 is committed only when at least one start time exists.
                if (pageStartTime > 0 || controlStartTime > 0) {
                    currentTime = System.currentTimeMillis();

                    if (pageStartTime > 0) {
                        pageDur = (currentTime - pageStartTime) + "";
                    }

                    if (controlStartTime > 0) {
                        controlDur = (currentTime - controlStartTime) + "";
                    }

                    //提交页面的停留时长
                    commitEvent(pageName, 2003, pageDur,controlDur);

                    if (perfLogEnabled) {
                        Date date = new Date(System.currentTimeMillis());
                        String intoTime = timeFormat.format(date);
                        if (StatConfig.getInstance().isDebug()) {
                            Logger.info("PerfActivity", intoTime+"|"+className + "|" +controlDur);
                        }
                    }
                }

                //主动设置当前页面的名称
                PageTracker.getInstance().setCurrentPage(className, pageName);

                // setCurrentPage ran just above; a pendingClassName from recordPage survives only
                // if it names the page just begun.
                if (!pendingClassName.equals(className)) {
                    pendingClassName = "";
                }

                // Kept key-values for this class are appended after the caller's: caller {"a=1"}
                // and kept {"b=2"} give {"a=1","b=2"}. With no kept values, or null caller values,
                // whichever array exists is used alone.
                String keys[] = null;
                keys = PageTracker.getInstance().getKeptKeys(className);
                String allKVs[] = null;
                if (keys != null) {
                    allKVs = PageTracker.getInstance().getKeptKvs(keys);
                    if (allKVs != null) {
                        if (keyValues != null) {
                            String allKVs_temp[] = new String[allKVs.length + keyValues.length];
                            System.arraycopy(keyValues, 0, allKVs_temp, 0, keyValues.length);
                            System.arraycopy(allKVs, 0, allKVs_temp, keyValues.length, allKVs.length);
                            allKVs = allKVs_temp;
                        }
                    } else {
                        allKVs = keyValues;
                    }
                } else {
                    allKVs = keyValues;
                }

                // After a return from background, the 2001 event names "Page_Background" as the
                // source instead of the previous page, then a foreground event follows if the app
                // is in front; the flag is cleared so the next page reports normally.
                if (PageTracker.getInstance().wasInBackground()) {
                    commitEvent(PageTracker.getInstance().getCurrentPageName(), 2001,
                            "Page_Background", lastEventName, null, allKVs);
                    // 不在后台时提交前台事件
                    if (!ActivityUtils.isInBackground(StatConfig.getInstance().getContext())) {
                        commitEvent(PageTracker.getInstance().getCurrentPageName(), 1009);
                    }

                    PageTracker.getInstance().clearBackgroundFlag();
                } else {
                    //提交新页面来自上一页面的名称和上一页面的末次控件名称的数据
                    commitEvent(pageName, 2001, lastPageName,lastEventName,null,allKVs);
                }

                // 尚未提交启动统计时清除后台标记
                if (!initPageCommitted) {
                    // Drops any background mark while initPageCommitted is false, that is between
                    // an uninit reset and the next launch event.
                    PageTracker.getInstance().clearBackgroundFlag();
                }
            }
        }
    }

    /**
     * Each increment is paired with a removeExitLock in uninit; the count is read and written
     * under the instance lock.
     */
    void addExitLock() {
        synchronized (this) {
            ++exitLockCount;
            Logger.info("addAExitLock", exitLockCount + "");
        }
    }

    void removeExitLock() {
        synchronized (this) {
            --exitLockCount;
            Logger.info("removeAExitLock", exitLockCount + "");
        }
    }

    /**
     * Logged on every read; uninit calls it right after removeExitLock.
     */
    int getExitLockCount() {
        synchronized (this) {
            Logger.info("getExitLockMount", exitLockCount + "");
            return exitLockCount;
        }
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * Stops both direct uploads by UploadClient and the start of the upload service at uninit.
     */
    void disableUpload() {
        UploadClient.setUploadDisabled(true);
        Logger.info2("upload", "disabled");

        disableUploadService();
    }

    void disableUploadService() {
        this.uploadServiceEnabled = false;
        Logger.info2("uploadService", "disabled");
    }

    /**
     * Looks up the page name recorded for the class and passes it, possibly empty, to onPageBegin,
     * which ignores an empty name.
     */
    void onPageBeginByClassName(String className, String... keyValues) {
        if (!StringUtils.isEmpty(className)) {
            String pageName = PageTracker.getInstance().getPageByClassName(className);
            Logger.info("getPageByClassName", pageName);
            onPageBegin(className, pageName, keyValues);
        }
    }

    /**
     * Overload chain: each shorter form fills missing arguments with null until it reaches the
     * six-argument commitEvent; the int-first forms pass a null page, which resolves to the
     * tracker's current page.
     */
    void commitEvent(int eventId) {
        commitEvent(eventId, null);
    }

    void commitEvent(int eventId, Object arg1) {
        commitEvent(eventId, arg1, null);
    }

    void commitEvent(int eventId, Object arg1, Object arg2) {
        commitEvent(eventId, arg1, arg2, null);
    }

    void commitEvent(int eventId, Object arg1, Object arg2, Object arg3) {
        commitEvent(eventId, arg1, arg2, arg3, null);
    }

    void commitEvent(int eventId, Object arg1, Object arg2, Object arg3, String... keyValues) {
        commitEvent(null, eventId, arg1, arg2, arg3, keyValues);
    }

    /**
     * Page-first forms of the same chain.
     */
    void commitEvent(String pageName, int eventId) {
        commitEvent(pageName, eventId, null);
    }

    void commitEvent(String pageName, int eventId, Object arg1) {
        commitEvent(pageName, eventId, arg1, null);
    }

    void commitEvent(String pageName, int eventId, Object arg1, Object arg2) {
        commitEvent(pageName, eventId, arg1, arg2, null);
    }

    void commitEvent(String pageName, int eventId, Object arg1, Object arg2, Object arg3) {
        commitEvent(pageName, eventId, arg1, arg2, arg3, null);
    }

    /**
     * Does nothing while enabled is false. A non-empty name without the Page_ prefix is treated as
     * a class name and looked up. If that yields nothing or "-", the given name is kept and then
     * prefixed with Page_. A null or empty name falls back to the tracker's current page. Example:
     * "com.x.Main" with no mapping becomes "Page_com.x.Main".
     */
    void commitEvent(String pageName, int eventId, Object arg1, Object arg2, Object arg3, String... keyValues) {
        if (StatConfig.getInstance().isDebug()) {
            UploadStatistics.getInstance().markStart();
        }

        if (enabled) {
            // 传入类名时转换为页面名称
            String page;
            if (!StringUtils.isEmpty(pageName) && !pageName.startsWith("Page_")) {
                page = PageTracker.getInstance().getPageByClassName(pageName);
            } else {
                page = pageName;
            }

            if (StringUtils.isEmpty(page) || page.equals("-")) {
                page = pageName;
            }

            if (!StringUtils.isEmpty(page)) {
                if (!page.startsWith("Page_")) {
                    page = "Page_" + page;
                }
            } else {
                page = PageTracker.getInstance().getCurrentPageName();
            }

            // Events without a usable page are dropped, with a stack trace in debug mode; empty
            // argument values become "-" before listeners and the dispatcher see them.
            if (!StringUtils.isEmpty(page) && !page.equals("-")) {
                String value1 = StringUtils.valueOf(arg1);
                String value2 = StringUtils.valueOf(arg2);
                String value3 = StringUtils.valueOf(arg3);
                if (StringUtils.isEmpty(value1)) {
                    value1 = "-";
                }
                if (StringUtils.isEmpty(value2)) {
                    value2 = "-";
                }
                if (StringUtils.isEmpty(value3)) {
                    value3 = "-";
                }

                // Listeners are notified before a pooled item is obtained, so they see the event
                // even when the pool returns no item.
                EventListenerManager.getInstance().notifyEvent(page, eventId, value1, value2, value3, keyValues);

                // 控件类事件(2101-2103)需要控件名称
                if (eventId <= 2200 && eventId >= 2100 && (eventId & 0x834) == 2100) {
                    // Control events need a control name in arg1; it is stored as page + "_" +
                    // arg1, e.g. "Page_Home_Buy", and becomes the tracker's current control name
                    // only after a successful dispatch.
                    if (!StringUtils.isEmpty(value1) && !value1.equals("-")) {
                        String controlName = page + "_" + value1;
                        if (StringUtils.isEmpty(PageTracker.getInstance().getCurrentControlName())) {}

                        String keys[] = null;
                        // Kept key-values are added only when pageName is a class name starting
                        // with "com." or equals the current page name; other pages send just the
                        // caller's values.
                        if (pageName != null) {
                            if (pageName.startsWith("com.")) {
                                keys = PageTracker.getInstance().getKeptKeys(pageName);
                            } else if (pageName.equals(PageTracker.getInstance().getCurrentPageName())) {
                                keys = PageTracker.getInstance().getKeptKeys(
                                        PageTracker.getInstance().getCurrentPageClassName());
                            }
                        }

                        String allKVs[] = null;
                        if (keys != null) {
                            allKVs = PageTracker.getInstance().getKeptKvs(keys);
                            if (allKVs != null) {
                                if (keyValues != null) {
                                    String allKVs_temp[] = new String[allKVs.length + keyValues.length];
                                    System.arraycopy(keyValues, 0, allKVs_temp, 0, keyValues.length);
                                    System.arraycopy(allKVs, 0, allKVs_temp, keyValues.length, allKVs.length);
                                    allKVs = allKVs_temp;
                                }
                            } else {
                                allKVs = keyValues;
                            }
                        } else {
                            allKVs = keyValues;
                        }

                        // A null pooled item drops the event with a log line; nothing is retried.
                        EventItem item = EventItemPool.getInstance().obtain();
                        if (item == null) {
                            Logger.info("EventItemObjectPool", "getItem:null");
                        } else {
                            item.set(page, eventId, controlName, value2, value3, allKVs);
                            EventDispatcher.getInstance().dispatch(item);
                            if (StatConfig.getInstance().isDebug()) {
                                UploadStatistics.getInstance().markComplete();
                            }
                            PageTracker.getInstance().setCurrentControlName(controlName);
                        }
                    } else if (StatConfig.getInstance().isDebug()) {
                        try {
                            throw new Exception("You have to set a control name to arg1 for the enventID of PAGE_CTL type.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            y.reportException(e);
                        }
                    }
                } else {
                    // Non-control events dispatch the caller's key-values without kept values.
                    EventItem item = EventItemPool.getInstance().obtain();
                    if (item == null) {
                        Logger.info("EventItemObjectPool", "getItem:null");
                    } else {
                        item.set(page, eventId, value1, value2, value3, keyValues);
                        EventDispatcher.getInstance().dispatch(item);
                        if (StatConfig.getInstance().isDebug()) {
                            UploadStatistics.getInstance().markComplete();
                        }
                    }
                }
            } else if (StatConfig.getInstance().isDebug()) {
                try {
                    throw new Exception("The page's name must be defined.");
                } catch (Exception e) {
                    e.printStackTrace();
                    y.reportException(e);
                }
            }
        }
    }

    /**
     * Closes a page. It decides whether the app has moved to another package, reports a pending
     * web-page exit and commits the page duration (2002). With no context, or no top activity
     * found, the page counts as still inside the app. Only classes the tracker contains are
     * handled.
     */
    void onPageEnd(String className, String... keyValues) {
        boolean isPageExited = false;
        if (StatConfig.getInstance().getContext() != null) {
            ComponentName cn = ActivityUtils.getTopActivity(StatConfig.getInstance().getContext());
            if (cn != null) {
                if (!cn.getPackageName().equals(StatConfig.getInstance().getContext().getPackageName())) {
                    // 当前页面退出至其它应用
                    isPageExited = true;
                } else {
                    // 当前页面仍在本应用内
                    isPageExited = false;
                }
            }
        }

        //检查页面栈的有效性
        if (!StringUtils.isEmpty(className)) {
            if (PageTracker.getInstance().containsPage(className)) {
                //离开网页时补交一次网页跳转事件
                if (!atNativePage && !lastPageClassName.equals(className)) {
                    atNativePage = true;
                    String currentPageName = PageTracker.getInstance().getCurrentPageName();
                    String lastLoadUrl = PageTracker.getInstance().getLastLoadUrl();
                    commitEvent(currentPageName, 4006, PageTracker.getInstance().getCurrentPageName(), lastLoadUrl);
                }

                // mobileTotal holds the sum of the monitor's mobile and Wi-Fi totals; it is 0
                // without a monitor and goes out as arg2 of the duration event. The per-direction
                // figures are only logged.
                long mobileTotal = 0;
                TrafficMonitor monitor = NetworkTraffic.getInstance().getMonitor();
                if (monitor != null) {
                    mobileTotal = monitor.getMobileTotal() + monitor.getWifiTotal();
                    long mobileRx = monitor.getMobileRx();
                    long mobileTx = monitor.getMobileTx();
                    long wifiRx = monitor.getWifiRx();
                    long wifiTx = monitor.getWifiTx();

                    Logger.info("PageTrafficStatistic", String.format("Total:%dB Mobile(Rx:%dB,Tx:%dB) Wifi(Rx:%dB Tx:%dB)", mobileTotal,
                            mobileRx, mobileTx, wifiRx, wifiTx));
                }

                // A duration of 0 or less means no resume was recorded, so no 2002 event is sent
                // below.
                long pageResumeTime = PageTracker.getInstance().getPageDuration(className);
                String keys[] = null;
                keys = PageTracker.getInstance().getKeptKeys(className);
                String allKVs[] = null;

                // Merged as in onPageBegin: caller values first, then kept values.
                if (keys != null) {
                    allKVs = PageTracker.getInstance().getKeptKvs(keys);
                    if (allKVs != null) {
                        if (keyValues != null) {
                            String allKVs_temp[] = new String[allKVs.length + keyValues.length];
                            System.arraycopy(keyValues, 0, allKVs_temp, 0, keyValues.length);
                            System.arraycopy(allKVs, 0, allKVs_temp, keyValues.length, allKVs.length);
                            allKVs = allKVs_temp;
                        }
                    } else {
                        allKVs = keyValues;
                    }
                } else {
                    allKVs = keyValues;
                }

                // Leaving the app files the duration under the current page class name, or "-"
                // when it is empty. If the app is not in background, it also commits the session
                // duration (1010) and the traffic totals. The page is then ended and traces
                // flushed.
                if (isPageExited) {
                    String currentPageClassName = PageTracker.getInstance().getCurrentPageClassName();
                    currentPageClassName = StringUtils.isEmpty(currentPageClassName) ? "-" : currentPageClassName;
                    if (pageResumeTime > 0) {
                        commitEvent(currentPageClassName, 2002, pageResumeTime + "", mobileTotal, "",allKVs);
                    }

                    if (!ActivityUtils.isInBackground(StatConfig.getInstance().getContext())) {
                        commitEvent(currentPageClassName, 1010, PageTracker.getInstance().getSessionDuration());
                        commitUninitStats();
                    }

                    // 结束当前的页面统计
                    PageTracker.getInstance().endCurrentPage();
                    // 上传数据
                    flush();
                } else {
                    // Staying inside the app only commits the duration under the ending class
                    // name, which commitEvent resolves to its page name.
                    if (pageResumeTime > 0) {
                        commitEvent(className, 2002, pageResumeTime + "", mobileTotal, "", allKVs);
                    }
                }
            }
        }
    }

    /**
     * Download record under Page_UserTrack (4008): item, firstValue and secondValue fill arg1 to
     * arg3, while start, finish, resume and category travel as key=value strings such as
     * "continue=true".
     */
    void download(String category, String item, long firstValue, long secondValue, String start, String finish,
                  boolean resume) {
        commitEvent("Page_UserTrack", 4008, item, firstValue, secondValue, "start=" + start, "finish=" + finish,
                "continue=" + resume, "category=" + category);
    }

    /**
     * Same event without the start and finish times.
     */
    void download(String category, String item, long firstValue, long secondValue, boolean resume) {
        commitEvent("Page_UserTrack", 4008, item, firstValue, secondValue, "continue=" + resume,
                "category=" + category);
    }

    /**
     * Event 2004 carrying only the control duration; it is skipped when the class has no page
     * name, its page is not active or the duration is 0 or less.
     */
    void commitDuration(String className, String... keyValues) {
        String pageTag = PageTracker.getInstance().getPageByClassName(className);
        long controlDuration = PageTracker.getInstance().getControlDuration(className);

        if (!StringUtils.isEmpty(pageTag) && PageTracker.getInstance().isPageActive(className)) {
            if (controlDuration > 0) {
                //只要有控件Duration即可,不需要页面Duration
                commitEvent(pageTag, 2004, controlDuration + "", "", "", keyValues);
            }
        }
    }

    /**
     * Commits 4006 with the new URL and the previous one, skipping a URL equal to the last loaded.
     * The first URL after a native page reports the last page name instead and remembers that
     * page's class for onPageEnd. Example: from last page P, loading A reports (A, P); B then
     * reports (B, A); loading B again commits nothing.
     */
    void enterWebPage(String url) {
        if (!StringUtils.isEmpty(url)) {
            // 过滤重复加载的Url
            if (!url.equals(PageTracker.getInstance().getLastLoadUrl())) {
                String page = PageTracker.getInstance().getCurrentPageName();

                String lastLoadUrl = "";
                if (atNativePage) {
                    lastLoadUrl = PageTracker.getInstance().getLastPageName();
                    lastPageClassName = PageTracker.getInstance().getLastPageClassName();
                    atNativePage = false;
                } else {
                    lastLoadUrl = PageTracker.getInstance().getLastLoadUrl();
                }

                PageTracker.getInstance().setLastLoadUrl(url);
                commitEvent(page, 4006, url, lastLoadUrl);
            }
        }
    }

    /**
     * 创建页名称与页类名的映射
     *
     * @param className 页面类名
     * @param pageName  页面名称
     */
    void recordPage(String className, String pageName) {
        // Unlike onPageBegin, an empty pageName is stored without a prefix. The call also
        // refreshes traffic counters and marks the class pending until a different class begins.
        if (!StringUtils.isEmpty(pageName)) {
            // 页面名称上报时,增加名称前缀
            if (!pageName.startsWith("Page_")) {
                pageName = "Page_" + pageName;
            }
        }

        PageTracker.getInstance().putPageName(className, pageName);

        NetworkTraffic.getInstance().refresh();

        pendingClassName = className;
    }

    /**
     * The page of this class is destroyed (onDestroy): its name mapping and kept key-values go.
     */
    void destroyPage(String className) {
        PageTracker.getInstance().removePage(className);
    }

    void flush() {
        // Flushes only with the native layer loaded and statistics enabled; this uses
        // flush(false), while the full uninit uses flush(true).
        if (sdkLoaded && enabled) {
            Logger.info("TBStatistic", "Flush");
            TraceFlusher.getInstance().flush(false);
        }
    }

    void setContext(Context context) {
        StatConfig.getInstance().setContext(context);
    }

    String[] getNetworkType() {
        // Returns null when no context is configured.
        if (StatConfig.getInstance().getContext() != null) {
            return NetworkUtil.getNetworkType(StatConfig.getInstance().getContext());
        }

        return null;
    }

    void goBack() {
        // The next page begin reports "Button_SystemBack" as the last control of the page being
        // left.
        PageTracker.getInstance().setCurrentControlName("Button_SystemBack");
    }

    /**
     * Enabling is refused while the native layer is not loaded: with sdkLoaded false the flag is
     * forced to false whatever is passed.
     */
    void updateEnabled(boolean paramEnable) {
        if (!sdkLoaded) {
            Logger.info("TBStatistic-setEnable", "So Library doesn't exists!");
            enabled = false;
        } else {
            enabled = paramEnable;
        }
    }

    void setEnabled(boolean paramEnable) {
        // Writes the flag directly, without the sdkLoaded check that updateEnabled applies.
        this.enabled = paramEnable;
    }

    void keepKvs(String className, String... keyValues) {
        // Key-values kept here are appended after the caller's in onPageBegin, onPageEnd and some
        // control events.
        PageTracker.getInstance().keepKvs(className, keyValues);
    }

    void onCaughException(Throwable throwable) {
        if ((CrashHandler.getInstance()) != null) {
            CrashHandler.getInstance().onCaughException(throwable);
        }
    }

    /**
     * Push events 4002, 4003 and 4004 under Page_UserTrack carry the push text as arg1; empty text
     * commits nothing.
     */
    void pushArrive(String push) {
        if (!StringUtils.isEmpty(push)) {
            commitEvent("Page_UserTrack", 4002, push);
        }
    }

    void pushDisplay(String push) {
        if (!StringUtils.isEmpty(push)) {
            commitEvent("Page_UserTrack", 4003, push);
        }
    }

    void pushView(String push) {
        if (!StringUtils.isEmpty(push)) {
            commitEvent("Page_UserTrack", 4004, push);
        }
    }

    void searchKeyword(String category, String keyword) {
        // An empty keyword is sent as "Empty". The single-argument URLEncoder.encode encodes with
        // the platform default charset; for example, "red shoes" becomes "red+shoes".
        keyword = StringUtils.isEmpty(keyword) ? "Empty" : keyword;
        commitEvent("Page_UserTrack", 4005, category, URLEncoder.encode(keyword));
    }

    void setChannel(String channel) {
        if (!StringUtils.isEmpty(channel)) {
            // For a value like "store@42", with text before "@", the whole string becomes the user
            // id and "store" the channel. When "@" is missing or comes first, the whole string is
            // the channel.
            int indexOf = channel.indexOf("@");
            if (indexOf > 0) {
                StatConfig.getInstance().setUserId(channel);
                StatConfig.getInstance().setChannel(channel.substring(0, indexOf));
                Logger.info("setChannel", channel.substring(0, indexOf));
            } else {
                StatConfig.getInstance().setChannel(channel);
                Logger.info("setChannel", channel);
            }
        }
    }

    void setKey(String appKey, String extInfo) {
        // Acts only before initialization; the key also becomes the device id and extInfo is
        // stored as the IMSI value, both read again by initSdk.
        if (!this.inited) {
            setAppKey(appKey);
            StatConfig.getInstance().setDeviceId(appKey);
            StatConfig.getInstance().setImsi(extInfo);
        }
    }

    void setSaveTracesFilename(String filename) {
        // An empty or invalid name keeps the previous file name, "resource.config" by default;
        // debug mode prints a stack trace.
        if (StringUtils.isEmpty(filename) || !FileUtils.isValidFileName(filename)) {
            if (StatConfig.getInstance().isDebug()) {
                try {
                    throw new Exception("Invalid file name.");
                } catch (Exception e) {
                    e.printStackTrace();
                    y.reportException(e);
                }
            }
            return;
        }

        this.traceFilename = filename;
    }

    void turnDebug() {
        // Debug mode also switches on logging; both act only before init.
        if (!this.inited) {
            StatConfig.getInstance().setDebug(true);

            turnLog();

            Logger.setDebug(true);
        }
    }

    void turnLog() {
        if (!this.inited) {
            Logger.setDebugEnabled(true);
        }
    }

    void turnOffLogFriendly() {
        TraceFlusher.getInstance().turnOffLogFriendly();
    }

    void unKeepKvs(String className, String... keyValues) {
        PageTracker.getInstance().unKeepKvs(className, keyValues);
    }

    /**
     * Undoes one initSdk. Each call removes an exit lock and commits the exit events and crash
     * records. While other locks remain, it flushes and returns with the instance kept. Otherwise
     * it unregisters the receiver, stops dispatching, closes the native layer, may start the
     * upload service, resets each helper singleton and drops this instance. The config reset at
     * the end runs after full teardown or when nothing was initialized, not after the early
     * return.
     */
    synchronized void uninit() {
        com.taobao.statistic.library.Logger.info("TBStatistic", "un");

        // 已初始化且库已加载时执行清理
        if (inited && sdkLoaded) {
            removeExitLock();

            initPageCommitted = false;

            // Event 1010 is committed once per cycle; setting initReportPending also makes the
            // next onPageBegin send 1009.
            if (!initReportPending) {
                commitEvent("Page_UsertrackUninitPage", 1010, "" + PageTracker.getInstance().getSessionDuration());
                initReportPending = true;
            }

            // Crash records and the page-cost event are wrapped, so a failure there still lets the
            // teardown continue.
            try {
                //上报崩溃记录
                if (CrashHandler.getInstance() != null) {
                    CrashHandler.getInstance().reportCrashRecords();
                }

                commitEvent(PageTracker.getInstance().getCurrentPageName(), 1004,
                        PageTracker.getInstance().getPageCost() + "");
            } catch (Exception e) {
                y.reportException(e);
            }

            // Read after this call's removeExitLock: a positive count means another initSdk user
            // remains, so the SDK stays initialized and only pending data is flushed. The
            // dispatcher thread is stopped and released but not disabled.
            int lockCount = getExitLockCount();
            if (lockCount > 0) {
                // 网络指标上报
                commitUninitStats();

                EventDispatcher.getInstance().stopThread();
                TraceFlusher.getInstance().flush(false);

                if (StatConfig.getInstance().isDebug()) {
                    Logger.info("PerformanceInfo", "commitEvent:" + UploadStatistics.getInstance().getStatsSummary());
                    Logger.info("PerformanceInfo", "Upload:" + UploadStatistics.getInstance().getUploadStatsSummary());
                }

                EventDispatcher.getInstance().releaseThread();

                UploadStatistics.getInstance().reset();
                UploadStatistics.getInstance().resetInstance();
                return;
            }

            // Last user: the receiver goes first, then the dispatcher is disabled, then traffic is
            // committed and the traces are flushed with flush(true).
            unregisterConnectionReceiver(StatConfig.getInstance().getContext());

            EventDispatcher.getInstance().setEnabled(false);

            // 网络指标上报
            commitUninitStats();

            EventDispatcher.getInstance().stopThread();
            TraceFlusher.getInstance().flush(true);

            if (StatConfig.getInstance().isDebug()) {
                Logger.info("PerformanceInfo", "commitEvent:" + UploadStatistics.getInstance().getStatsSummary());
                Logger.info("PerformanceInfo", "Upload:" + UploadStatistics.getInstance().getUploadStatsSummary());
            }

            // The trace package size is read before Uninit closes the native layer. The upload
            // service starts when trace data exists or when no network timestamp was obtained,
            // which is the case that hands over delayed events.
            long tracePackageSize = NDKIIPLayer.GetTracePackageSize();
            NDKIIPLayer.Uninit();

            // 日志文件非空或未取得网络时间戳时启动上传服务
            if (tracePackageSize != 0 || !TimestampSync.getInstance().isValid()) {
                startUploadService();
            } else {
                Logger.info("TBStatistic","Skip to start upload service," +
                        "because the traces file size is equals 0.");
            }

            {
                // Each helper singleton is stopped or reset so a later initSdk starts from empty
                // state.
                TimestampSync.getInstance().setSyncStopped(true);
                TimestampSync.resetInstance();
            }

            {
                PageTracker.getInstance().reset();
            }

            {
                UploadClient.resetInstance();
            }
            {
                TraceFlusher.resetInstance();
            }
            {
                // 网络流量统计
                NetworkTraffic.getInstance().reset();
            }
            if (StatConfig.getInstance().isDebug()) {
                UploadStatistics.getInstance().resetInstance();
            }

            {
                EventDispatcher.getInstance().reset();
            }

            {
                DelayEventItemPool.getInstance().reset();
            }

            {
                Depository.getInstance().reset();
            }

            // Clearing instance makes the next getInstance build a new object; callers still
            // holding this one see it disabled.
            enabled = false;
            inited = false;
            instance = null;
        }

        {
            // 重置配置
            StatConfig.getInstance().setContext(null);
            StatConfig.getInstance().reset();
        }

        Logger.info("TBStatistic", "uninit success");
    }

    /**
     * Acts only while enabled and returns false otherwise. Moving to an empty or "-" account
     * commits 1008 with the old value. Moving to a real account commits 1008 for a real old
     * account, then 1007 for the new one. An unchanged account commits nothing but is still
     * stored. Example: "u1" to "u2" gives 1008 "u1", then 1007 "u2".
     */
    boolean updateUserAccount(String userAccount) {
        // 统计未启用时不做处理
        if (enabled) {
            String oldUserAccount = StatConfig.getInstance().getSession().getUserAccount();
            // Null-aware comparison: null to null counts as unchanged, null to a value as a
            // change.
            if (userAccount == null ? oldUserAccount != null : !userAccount.equals(oldUserAccount)) {
                if (StringUtils.isEmpty(userAccount) || userAccount.equals("-")) {
                    commitEvent("Page_UserTrack", 1008, oldUserAccount);
                } else {
                    if (!(StringUtils.isEmpty(oldUserAccount) || oldUserAccount.equals("-"))) {
                        commitEvent("Page_UserTrack", 1008, oldUserAccount);
                    }

                    commitEvent("Page_UserTrack", 1007, userAccount);
                }
            }

            PageTracker.getInstance().setUserAccount(userAccount);
            return true;
        }

        return false;
    }

    void userRegister(String nick) {
        // Event 1006 with the nickname; an empty nick is not filtered here.
        commitEvent("Page_UserTrack", 1006, nick);
    }

    void weiboShare(String weiboId, String via) {
        if (!StringUtils.isEmpty(via)) {
            // Only the via text is required, and it is URL-encoded; weiboId is sent as given.
            commitEvent("Page_UserTrack", 5001, weiboId, URLEncoder.encode(via));
        }
    }
}
