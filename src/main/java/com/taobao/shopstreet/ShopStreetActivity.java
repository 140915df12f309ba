/*
 * Main tabbed screen. A TabFragment reports tab picks to onTabChanged, which creates each content
 * fragment on first use and afterwards hides and shows the existing ones. currentFragment tracks
 * the visible fragment, which gets onPageStart and onPageEnd calls. The personal tab needs a
 * login: without one, its fragment is removed and the login screen is opened for a result, and a
 * successful result sets needRefresh so that onResume selects that tab. onCreate also starts
 * background work: an update check whose result returns through handleMessage on the main thread,
 * device registration, and a daily token fetch.
 */
package com.taobao.shopstreet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.util.Log;

import com.taobao.shopstreet.connectorhelper.UpdateRequest;
import com.taobao.shopstreet.connectorhelper.UpdateResponse;
import com.taobao.shopstreet.fragment.AlbumFragment;
import com.taobao.shopstreet.fragment.FrontPageFragment;
import com.taobao.shopstreet.fragment.ItemFragment;
import com.taobao.shopstreet.fragment.MessageCenterFragment;
import com.taobao.shopstreet.fragment.StatFragment;
import com.taobao.shopstreet.fragment.TabChangeListener;
import com.taobao.shopstreet.fragment.TabFragment;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.tao.imagepool.ImagePool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShopStreetActivity extends FragmentActivity implements Handler.Callback,
        TabChangeListener, Runnable {

    private FrontPageFragment frontpageFragment;
    private ItemFragment itemFragment;
    private AlbumFragment albumFragment;
    private MessageCenterFragment personalFragment;
    /**
     * The visible fragment, kept current by addFragment, switchFragment and
     * removePersonalFragment; onPause and onResume call into it directly.
     */
    private StatFragment currentFragment;
    private TabFragment tabFragment;
    private Handler handler;
    /**
     * The version sent by the update check and later passed to isUpdateAvailable; run sets it
     * before the request.
     */
    private String latestVersion;
    /**
     * Written by run on the pool thread and read on the main thread only after message 1 arrives.
     */
    UpdateResponse updateInfo;

    /**
     * Set by a successful login result and consumed once by onResume.
     */
    private boolean needRefresh = false;
    
    /**
     * Blocking network call, so it is made only from run on the pool thread. It returns whatever
     * send gives, cast, and handleMessage checks the result for null.
     */
    private UpdateResponse requestUpdateInfo(String appVersion, String osVersion) {
        UpdateRequest request = new UpdateRequest();
        request.setCurrentVersion(appVersion);
        request.setOs(osVersion);
        ApiClient client = new ApiClient(ShopStreetApp.instance, null, request);
        return (UpdateResponse) client.send((byte[]) null);
    }

    /**
     * The fragment must already be added, which onTabChanged ensures by checking its field. The
     * transaction is committed before the page callbacks, and currentFragment moves last so that
     * onPageEnd goes to the outgoing fragment.
     */
    private void switchFragment(StatFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.hide(currentFragment);
        transaction.show(fragment);
        transaction.commit();
        currentFragment.onPageEnd();
        fragment.onPageStart();
        currentFragment = fragment;
    }
    
    /**
     * Used only when a fragment's field was null, so each fragment is added once. The null check
     * covers the first fragment, when there is nothing to hide. Unlike switchFragment, it makes no
     * onPageStart call.
     */
    private void addFragment(StatFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            currentFragment.onPageEnd();
        }
        transaction.add(R.id.switchable_fragment, fragment);
        transaction.commit();
        currentFragment = fragment;
    }

    /**
     * Runs DeviceRegisterTask, given this activity, on a two-slot pool whenever the
     * "device_registered" flag is not yet set.
     */
    private void checkRegistration() {
        Prefs prefs = Prefs.getInstance();
        boolean registered = prefs.getBoolean("device_registered", false);
        if (!registered) {
            ThreadPage threadPage = new ThreadPage(2);
            threadPage.setAutoDestory(true);
            threadPage.execute(new DeviceRegisterTask(this), 2);
        }
    }
    
    // The stored value is a "yy-MM-dd" date; fetch a new token unless it is today's.
    private void checkDailyLogin() {
        Prefs prefs = Prefs.getInstance();
        // The key joins the user id with "_token", so each account keeps its own date.
        String loginTime = prefs.getString(UserSession.getUserId() + "_token");
        boolean needLogin = true;
        if (loginTime != null && loginTime.length() > 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd");
            try {
                Date d = simpleDateFormat.parse(loginTime);
                Date now = new Date();
                // Compares year, month and day in local time; yesterday's stored value, for
                // example, differs in the day field and forces a fetch.
                if (now.getYear() == d.getYear() &&
                    now.getMonth() == d.getMonth() &&
                    now.getDate() == d.getDate()) {
                    needLogin = false;
                } else {
                    needLogin = true;
                }
            } catch (ParseException e) {
            }
        }
        // needLogin stays true when no date is stored or parsing fails, so those cases fetch a
        // token too.
        if (needLogin) {
            ThreadPage threadPage = new ThreadPage(2);
            threadPage.setAutoDestory(true);
            threadPage.execute(new TokenFetchTask(this), 2);
        }
    }

    private void startUpdateCheck() {
        // The Handler is created on the main thread before the pool runs run, which posts to it;
        // creating it after execute could let run find it null.
        handler = new Handler(this);
        ThreadPage threadPage = new ThreadPage(1);
        threadPage.execute(this, 1);
        threadPage.setAutoDestory(true);
    }

    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        intent.putExtra("from", 2);
        startActivityForResult(intent, 2);
    }
    
    /**
     * A forced update gets a single confirm button and cannot be dismissed. Otherwise a dialog
     * with confirm and cancel appears only when isUpdateAvailable(latestVersion) returns true.
     */
    private void showUpdateDialog() {
    	if(updateInfo.isForceUpdate()) {
    		new AlertDialog.Builder(this)
            .setTitle(R.string.version_update)
            .setMessage(updateInfo.getUpdateMessage())
            .setPositiveButton(R.string.confirm, new DownloadApkDialogListener(this))
            .setCancelable(false)
            .show();
    	} else {
    		if(updateInfo.isUpdateAvailable(latestVersion)) {
    			new AlertDialog.Builder(this)
                .setTitle(R.string.version_update)
                .setMessage(updateInfo.getUpdateMessage())
                .setPositiveButton(R.string.confirm, new DownloadApkPromptListener(this))
                .setNegativeButton(R.string.cancel, new CancelDialogListener(this))
                .setCancelable(false)
                .show();
    		}
    	}
    }
    
    /**
     * If the personal tab is visible, the front page is shown in the same transaction so a page
     * stays on screen; this needs frontpageFragment to exist. The field is cleared so the next
     * personal-tab pick builds a new fragment.
     */
    public void removePersonalFragment() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.remove(personalFragment);
        if (currentFragment == personalFragment) {
            transaction.show(frontpageFragment);
            currentFragment = frontpageFragment;
        }
        transaction.commit();
        personalFragment = null;
    }

    @Override
    public void onTabChanged(int resId) {
        switch (resId) {
        case R.id.main_tab_frontpage:
            if (frontpageFragment == null) {
                frontpageFragment = new FrontPageFragment();
                addFragment(frontpageFragment);
            } else {
                switchFragment(frontpageFragment);
            }
            break;
        case R.id.main_tab_item:
            if (itemFragment == null) {
                itemFragment = new ItemFragment();
                addFragment(itemFragment);
            } else {
                switchFragment(itemFragment);
            }
            break;
        case R.id.main_tab_album:
            if (albumFragment == null) {
                albumFragment = new AlbumFragment();
                addFragment(albumFragment);
            } else {
                switchFragment(albumFragment);
            }
            break;
        case R.id.main_tab_personal:
            // Without a login, a leftover personal fragment is dropped and the login screen opens,
            // and the tab's content is not shown.
            if (!ShopStreetApp.loggedIn) {
                if (personalFragment != null) {
                    removePersonalFragment();
                }
                gotoLogin();
                break;
            }
            if (personalFragment == null) {
                personalFragment = new MessageCenterFragment();
                addFragment(personalFragment);
            } else {
                switchFragment(personalFragment);
                // On later visits the fragment reloads its data; on first creation no startLoading
                // call is made here.
                personalFragment.startLoading();
            }
            break;
        }
    }

    public FrontPageFragment getFrontpageFragment() {
        return frontpageFragment;
    }

    public void selectTab(int id) {
        tabFragment.selectTabById(id);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main thread. Message 1 means run finished a request, and the dialog needs a
        // non-null, successful response; -1 means there was no network and is ignored.
        switch (msg.what) {
        case 1:
        	if(updateInfo != null && updateInfo.isSuccess()) {
        		showUpdateDialog();
        	}
            break;
        case -1:
            break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. Request 2 is gotoLogin's login; for request 1
        // the new nick arrives in the "nick" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                // The tab switch is left to onResume, which runs after this callback and selects
                // the personal tab.
                needRefresh = true;
                frontpageFragment.setLoginText(UserSession.getUserNick());
            } else if (requestCode == 1) {
                String nick = data.getStringExtra("nick");
                frontpageFragment.setLoginText(nick);
            } else if(requestCode == 124){
                // Result 124 carries a "delete" flag; the personal tab's items are reloaded only when
                // it is true and the tab has been built.
                boolean isDeleted = data.getBooleanExtra("delete", false);
                if(isDeleted && personalFragment != null){
                    personalFragment.refreshItems();
                }
            } else if(requestCode == 1212){
                // A successful result for request 1212 opens MyDoubleTwelve.
                Intent intent = new Intent(this, MyDoubleTwelve.class);
                startActivity(intent);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.tip_title)
            .setMessage(R.string.sure_to_quit)
            .setPositiveButton(R.string.confirm, new ClearCacheAndExitListener(this))
            .setNegativeButton(R.string.cancel, new DismissDialogListener(this))
            .show();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i("onCreate","onCreate usertrack turnlog");
        com.taobao.statistic.e.b();
        com.taobao.statistic.e.a(getString(R.string.appKey), getString(R.string.appSecret));
        com.taobao.statistic.e.b(getString(R.string.appChannel));
        com.taobao.statistic.e.a(getApplication(), new StatisticFinishListener(this));

        Log.i("onCreate","onCreate crashhandler 1");
        com.taobao.statistic.k.a(this, new StatisticNoopListener(this), 4000, 100, null, 2);
        Log.i("onCreate","onCreate crashhandler 2");

        // The stored "has_installed" flag limits this block to the first launch after install.
        if (!Prefs.getInstance().getBoolean("has_installed", false)) {
            com.taobao.statistic.x.a(ShopStreetActivity.class.getName(), "App装机量统计");
            com.taobao.statistic.x.a(ShopStreetActivity.class.getName());
            com.taobao.statistic.x.b(ShopStreetActivity.class.getName());
            com.taobao.statistic.x.c(ShopStreetActivity.class.getName());
            Prefs.getInstance().putBooleanAndCommit("has_installed", true);
        }
        
        setContentView(R.layout.shopstreet_main);
        // The tab bar is a fragment declared in the layout, so it is looked up right after
        // setContentView and given this activity as its listener.
        tabFragment = (TabFragment)getSupportFragmentManager().findFragmentById(R.id.main_tab);
        tabFragment.setTabListener(this);
        tabFragment.selectTabById(R.id.main_tab_frontpage);

        ApiRequestMgr.getInstance().init(getApplication());
        ImagePool.instance().Init(getApplication(), "adclient", "taobao");
        startUpdateCheck();
        checkRegistration();
        checkDailyLogin();
    }

    @Override
    protected void onDestroy() {
    	
        com.taobao.statistic.e.a();
    	
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // Ends the visible page; onResume starts it again unless needRefresh switches tabs.
        currentFragment.onPageEnd();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // A logout while away removes the personal fragment first. Then a pending login refresh
        // selects the personal tab in place of calling onPageStart; otherwise the current page
        // gets onPageStart.
        if (!ShopStreetApp.loggedIn && personalFragment != null) {
            removePersonalFragment();
        }
        if (needRefresh) {
            selectTab(R.id.main_tab_personal);
            needRefresh = false;
        } else {
            currentFragment.onPageStart();
        }
        super.onResume();
    }

    @Override
    public void run() {
        // Runs on the pool thread started by startUpdateCheck. It sends the fixed app version
        // "1.1.1" with the OS release and always posts exactly one message: 1 after a request, or
        // -1 when offline.
        if (NetWork.isNetworkAvailable(this)) {
        	String osVersion = Build.VERSION.RELEASE;
        	latestVersion = "1.1.1";
            updateInfo = requestUpdateInfo(latestVersion, osVersion);
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(-1);
        }
    }

}
