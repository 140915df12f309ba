/*
 * Runs the login screen: it reads a username, a password and, when the server asks for one, a
 * check code, then runs the login on a ThreadPage worker through run(). The worker posts its
 * result to handler, and handleMessage applies it on the UI thread: on success it updates the
 * TBLoginComp singleton, saves or clears the login token and finishes; on failure it shows a toast
 * and may fetch a check code image through ChangeCheckCode. onClick writes the username, password,
 * checkCode and checkCodeId fields before it submits the worker that reads them. onCreate needs
 * TBLoginComp.currentLoginSession to be set. onDestroy sends a failure callback unless a login
 * succeeded.
 */
package com.taobao.mtop.components.comp.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.Base64;
import android.taobao.util.DESede;
import android.taobao.util.NetWork;
import android.taobao.util.PhoneInfo;
import android.taobao.util.TaoLog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.taobao.mtop.components.comp.login.input.ShowInputLayout;
import com.taobao.mtop.components.msg.TBMsgMgr;
import com.taobao.mtop.components.msg.TBMsgPacket;
import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.connectorhelper.LoginConnectorHelper;
import com.taobao.mtop.components.system.util.Constants;
import com.taobao.mtop.components.system.util.TBDialog;
import com.taobao.mtop.components.util.StringUtil;
import com.taobao.mtop.components.util.TBResUtils;
import com.taobao.mtop.components.util.TBUserTrackProxy;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity implements android.os.Handler.Callback, OnClickListener, OnLongClickListener, Runnable
{
    /**
     * Intent extra key. onCreate and onWindowFocusChanged prefill the first saved username only
     * when this extra is "1", which is also the value used when the extra is absent.
     */
    public static final String FILL_USERNAME = "fillname";

    private AutoCompleteTextView edit_username;      //用户名输入
    EditText passwordEB;              //密码输入

    private TextView login_information_line,passwordLine;
    private RelativeLayout.LayoutParams login_line_layoutParams,passwordLayout;

    private Context context;

    /**
     * Message codes that handleMessage dispatches on. They must stay distinct, because handler is
     * built with this activity as its Callback.
     */
    public int MSG_LOGINFINSH = 0;
    public int MSG_LOGINERROR = 1;
    public int MSG_FINSH_SUCCESS = 2;
    public int MSG_CHANGEIMAGE = 3;
    public int MSG_PASSWORDFOCUS = 4;
    public int MSG_USERNAMEFOCUS = 5;

    /**
     * Set only on the success path of MSG_LOGINFINSH; onDestroy reads it to decide whether to
     * report a failed login.
     */
    private boolean loginSucess = false;

    // 用户名密码
    private String username;
    private String password;
    /**
     * Assigned only on successful login, so these stay null whenever onDestroy sends the failure
     * callback.
     */
    private String sid;
    private String ecode;
    /**
     * Read from edit_checkcode only while the check code layout is visible; otherwise it keeps its
     * previous value, which starts as null. checkCodeId comes from the latest server response.
     */
    private String checkCode = null;//校验码
    private String checkCodeId = null;
    /**
     * Kept from the last response that carried a URL, so a later response without one still lets
     * the refresh link download from the old address.
     */
    private String checkCodeUrl = null;
    private RelativeLayout checkcode_layout;
    private EditText edit_checkcode;
    private TextView changecheckcode,checkText;
    private ImageView checkcode_image;
    /**
     * The image currently shown for the check code. MSG_CHANGEIMAGE recycles the bitmap it
     * replaces; success and onDestroy recycle this one.
     */
    private Bitmap checkcode_bitmap = null;
    public static final String INIT_AUTOLOGIN = "init_autologin";
    public static final String INIT_USERNAME = "init_username";
    public static final String INIT_PASSWORD = "init_password";
    private String fillname = "1";

    private TaoBaoCombox comboBox;
    /**
     * Set when the combo box finishes a selection or when the login progress dialog is dismissed;
     * onWindowFocusChanged reads it and then resets it to false, so the typed or selected name is
     * not replaced by the first saved one.
     */
    boolean finishsellect = false;
    
    //进度对话框
    private ProgressDialog progressDlg;
    //自动登陆 复选框
    private CheckBox autoLoginCB;
    ImageButton bt_clearpw;             //清除密码按钮
    /**
     * Created in onCreate with this activity as Callback, so messages posted from worker threads
     * are handled on the main thread in handleMessage.
     */
    Handler handler;
    private TBDialog registerDialog;

    /**
     * Taken from TBLoginComp.currentLoginSession. Each TBLoginComp call gets a fresh TBSessionData
     * built from this session's handler and auth info.
     */
    TBSessionData session;

    private RelativeLayout login_layout;

    /**
     * Set first in onDestroy so that later callInput or closeInput calls do nothing.
     */
    private boolean isDestroy = false;
    /**
     * True from onCreate until the first time the window gains focus, so the initial focus choice
     * in onWindowFocusChanged runs only once.
     */
    private boolean onCreateFlag = false;


    /**
     * Created in onCreate and destroyed in onDestroy; both the login task and check code downloads
     * are submitted to it.
     */
    private ThreadPage threadpage;

    private ShowInputLayout showInputLayout;


    /**
     * Gets the ShowInputLayout bound to login_layout and passwordEB and shows it. Exceptions from
     * show are swallowed so that focus handling still goes on.
     */
    final void callInput(){

        if(!isDestroy){
            showInputLayout=ShowInputLayout.getInstance(login_layout, passwordEB, session, this);
            try {
                showInputLayout.show();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Closes the input layout only while it reports itself shown; a null layout, meaning it was
     * never called up, is skipped.
     */
    final void closeInput(){

        if(!isDestroy){
            try {
                if(showInputLayout!=null&&showInputLayout.isShow)
                    showInputLayout.close();
            } catch (Exception e) {
            }
        }
    }

    /*
     * 
     * 
     * <p> 函数作用：根据编辑框是否获得焦点调整登陆信息区域的边距
     * @param tag 是否获得焦点
     * @return 无
     * 
     */
    final void setLoginEditFocus(boolean tag){
        // Focused style: both divider lines get left and right margins of 3 times
        // Constants.screen_density, for example 6 px at density 2.0. Unfocused style: restores the
        // background and sets zero margins. It relies on the layout params captured in onCreate.
        View v = findViewById(TBResUtils.getIdResId(LoginActivity.this, "login_information_layout"));
        if(v!=null){
            if(tag){                //获得焦点，将边框缩小
                v.setPadding(0, 0, 0, 0);
                login_line_layoutParams.setMargins((int) (3 * Constants.screen_density), 0, (int) (3* Constants.screen_density), 0);
                login_information_line.setLayoutParams(login_line_layoutParams);
                passwordLayout.setMargins((int) (3 * Constants.screen_density), 0, (int) (3* Constants.screen_density), 0);
                passwordLine.setLayoutParams(passwordLayout);
            }
            else{
                v.setBackgroundResource(TBResUtils.getDrawableResId(LoginActivity.this, "tbc_common_otherinfo_items_bg"));
                v.setPadding(0, 0, 0, 0);
                login_line_layoutParams.setMargins(0, 0, 0, 0);
                login_information_line.setLayoutParams(login_line_layoutParams);
                passwordLayout.setMargins(0, 0, 0, 0);
                passwordLine.setLayoutParams(passwordLayout);
            }
        }
    }
    /**
     * GONE collapses the space the check code row takes up. onClick and handleMessage read this
     * visibility to tell whether a check code is in play.
     */
    private void showCheckCode(boolean bShow){
        if(bShow)
            checkcode_layout.setVisibility(View.VISIBLE);
        else
            checkcode_layout.setVisibility(View.GONE);
    }	
    /**
     * function <br>
     * 函数用意：当无法识别网络服务提供商时，要求用户明确选择其网络供应商（移动，电信，联通），
     * 便于将用户引导到对应的注册渠道：中国移动参数为1，中国联通参数为2，中国电信参数为3
     * <br>1. 创建对话框，提示用户进行选择
     * <br>2. 用户选择某个操作，触发事件，调用注册接口，注册函数将负责将用户所选项目进行注册
     * @param 无
     * @return 无
     */
    public void getUnKnowSIMType()
    {
        // The dialog is built once and reused. Each button passes a carrier code to
        // Register.register: positive gives 1, neutral gives 3, negative gives 2, the same codes
        // onClick passes straight through from NetWork.getNSP.
        if(registerDialog == null)
            registerDialog= new TBDialog.Builder(this)
            .setTitle(TBResUtils.getStringResId(context,"sim_type_tip_title"))
            .setMessage(TBResUtils.getStringResId(context,"sim_type_tip"))
            .setPositiveButton(TBResUtils.getStringResId(context,"sim_type_chinamobile"), new OnClickListener() {
                public void onClick(View v) {
                    Register.register(session,1);
                }
            })
            .setNeutralButton(TBResUtils.getStringResId(context,"sim_type_chinatelecom"), new OnClickListener() {
                public void onClick(View v) {
                    Register.register(session,3);
                }
            })
            .setNegativeButton(TBResUtils.getStringResId(context,"sim_type_chinaunicom"), new OnClickListener() {
                public void onClick(View v) {
                    Register.register(session,2);
                }
            }).create();
        registerDialog.show();

    }
    //登陆完成后，通知界面显示
    public boolean handleMessage(Message msg)
    {
        // msg.obj is the LoginInfo that run() produced, and it may be null. The login counts as a
        // success only when info and its sid are both non-null.
        if(msg.what == MSG_LOGINFINSH)            //登陆完成
        {
            try
            {
                if(progressDlg != null)
                {
                    // finishsellect is set only when a dialog exists to dismiss, so the next
                    // onWindowFocusChanged keeps the username already entered.
                    finishsellect = true;
                    progressDlg.dismiss();
                }
            }catch(Exception e)
            {
            }

            // Re-enables the login button that onClick disabled before it started the worker.
            findViewById(TBResUtils.getIdResId(LoginActivity.this, "login")).setClickable(true);
            LoginConnectorHelper.LoginInfo info = (LoginConnectorHelper.LoginInfo)msg.obj;
            TBSessionData session2 = new TBSessionData(LoginActivity.this, session.getHandler(), session.getAuthInfo());
            if(info != null && info.sid != null)
            {
            	
                String userNick = info.nick;
        		// An empty nick is tracked as "-" rather than as an empty account.
        		if(StringUtil.isEmpty(userNick) == true)
        		{
        			userNick = "-";
        		}
        		TBUserTrackProxy.getInstance().updateUserAccount(userNick);
                //登录成功之后，login组件更新userid usernick sid topsession ecode属性
                TBLoginComp.getInstance(session2).setUserId(info.userid);
                TBLoginComp.getInstance(session2).setUsernick(info.nick);
                TBLoginComp.getInstance(session2).setSid(info.sid);
                TBLoginComp.getInstance(session2).setEcode(info.ecode);
                TBLoginComp.getInstance(session2).setTopsession(info.topsession);
                sid = info.sid;
                ecode = info.ecode;
                // The token is encrypted with DESede using the IMSI bytes as key, then
                // Base64-encoded. ISO-8859-1 maps bytes to chars one to one, so the round trip
                // keeps every byte. If any step throws, the exception is swallowed and rid keeps
                // the plain token, which is still stored.
                if(autoLoginCB.isChecked())		//如果选中了自动登陆，保存token
                {
                    String rid = info.token;
                    try
                    {
                        byte[] key = PhoneInfo.getImsi(LoginActivity.this).getBytes();
                        rid = new String(Base64.encodeBase64(DESede.encryptMode(key, rid.getBytes("ISO-8859-1"))), "ISO-8859-1");
                    }
                    catch (Exception e)
                    {
                    }
                    TBLoginComp.getInstance(session2).setLoginToken(rid);
                }
                else
                {
                    TBLoginComp.getInstance(session2).clearLoginToken();
                }
                TBLoginComp.getInstance(session2).setAutoLogin(autoLoginCB.isChecked());
                loginSucess = true;
                // Reports success with the new sid and ecode. Because loginSucess is now true,
                // onDestroy will not also report a failure.
                TBLoginComp.getInstance(session2).userLoginCB(1, sid, ecode);
                comboBox.AddUserName(username);					//在登陆列表中增加新的登陆用户

                // Finishing is delayed by 600 ms through MSG_FINSH_SUCCESS. Meanwhile the check
                // code image is detached and its bitmap recycled.
                handler.sendEmptyMessageDelayed(MSG_FINSH_SUCCESS, 600);
                if(checkcode_image!=null){
                    if(checkcode_image.getBackground()!=null)
                        checkcode_image.getBackground().setCallback(null);
                    checkcode_image.setImageBitmap(null);
                }
                if(checkcode_bitmap != null&&!checkcode_bitmap.isRecycled()){
                    checkcode_bitmap.recycle();
                }
            }
            else           //登陆失败
            {
                String err = null;
                if(info != null && info.errinfo != null && info.errinfo.length() > 0)
                {
                    // && binds tighter than ||, so this holds when errCode is
                    // ERROR_NEED_CHECK_CODE, or on any error while the check code row is already
                    // visible; for example, a wrong password with the row showing still fetches a
                    // fresh image.
                    if(info.errCode != null && info.errCode.equals("ERROR_NEED_CHECK_CODE") || (checkcode_layout.getVisibility() == View.VISIBLE))				//服务器返回校验码错误，要求手动输入校验码
                    {
                        checkCodeId = info.checkCodeId;
                        if(info.checkCodeUrl != null)
                            checkCodeUrl = info.checkCodeUrl;
                        // Without a network the row is hidden and the server message is replaced
                        // by the network error text, which is then what the toast shows.
                        if(NetWork.isNetworkAvailable(this))
                        {
                            showCheckCode(true);
                            // The refresh link stays unclickable until MSG_CHANGEIMAGE handling
                            // turns it back on, so downloads do not overlap.
                            changecheckcode.setClickable(false);
                            threadpage.execute(new ChangeCheckCode(checkCodeUrl), 1);
                        }
                        else
                        {
                            showCheckCode(false);
                            info.errinfo = this.getResources().getString(TBResUtils.getStringResId(this, "networkerr"));
                        }
                    }
                    // The old check code input is cleared after every failure that carries an
                    // error message.
                    edit_checkcode.setText("");
                    err = info.errinfo;
                }
                else
                {
                    // Fallback text, used when the worker returned no info or an empty error
                    // message.
                    err = this.getResources().getString(TBResUtils.getStringResId(this, "notice_loadfailed"));
                }
                Toast tst = Toast.makeText(session.getApplicationContext(), err, 5000);
                TBLoginComp.getInstance(session2).setErrorInfo(err);
                tst.setGravity(Gravity.CENTER, 0, 0);
                tst.show();
            }
        }
        else if(msg.what == MSG_LOGINERROR)                    //登陆失败 显示登陆错误框
        {
            try
            {
                if(progressDlg != null)
                {
                    progressDlg.dismiss();
                }
            }catch(Exception e)
            {
            }

            findViewById(TBResUtils.getIdResId(LoginActivity.this, "login")).setClickable(true);
            String err = this.getResources().getString(TBResUtils.getStringResId(this, "networkerr"));

            Toast tst = Toast.makeText(session.getApplicationContext(), err, 5000);
            TBSessionData session2 = new TBSessionData(LoginActivity.this, session.getHandler(), session.getAuthInfo());
            TBLoginComp.getInstance(session2).setErrorInfo(err);
            tst.setGravity(Gravity.CENTER, 0, 0);
            tst.show();
        }
        else if(msg.what == MSG_FINSH_SUCCESS)
        {
            // finish() leads to onDestroy with loginSucess already true.
            finish();
        }
        else if(msg.what == MSG_CHANGEIMAGE)
        {
            // The old bitmap is kept and recycled only after the ImageView has its replacement, so
            // the view never draws a recycled bitmap. A null obj, meaning decoding failed, shows
            // the error drawable.
            Bitmap old = checkcode_bitmap;
            if(msg.obj != null)
                checkcode_bitmap = (Bitmap)msg.obj;
            else
                checkcode_bitmap = null;
            if(checkcode_bitmap == null)
                checkcode_image.setImageResource(TBResUtils.getDrawableResId(LoginActivity.this, "tbc_login_checkcodeerr"));
            else
                checkcode_image.setImageBitmap(checkcode_bitmap);
            if(old != null&&!old.isRecycled()){
                old.recycle();
            }
            changecheckcode.setClickable(true);
        }
        else if(msg.what == MSG_PASSWORDFOCUS)
        {
            // Moves focus to the password field and shows the custom input layout instead of the
            // system keyboard.
            edit_username.clearFocus();
            passwordEB.requestFocus();
            
            callInput();
            setLoginEditFocus(true);
        }
        else if(msg.what == MSG_USERNAMEFOCUS)
        {
            edit_username.requestFocus();
            // The username field uses the system soft keyboard, so it is shown explicitly.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit_username, 0);
        }
        // Returning false lets Handler's own handleMessage also run after this callback.
        return false;
    }

    /**
     * The first chain switches between the custom input layout and the system keyboard for every
     * click. The second chain then runs the action. Login, register, checkText and the checkbox
     * fall into the else branch, which closes the input layout and restores the unfocused style.
     */
    public void onClick(View v)
    {
        //edittext通知软键盘输入法切换
        if(v.getId()==TBResUtils.getIdResId(LoginActivity.this, "edit_username") || v.getId()==TBResUtils.getIdResId(LoginActivity.this, "btn_username")){
            closeInput();
            setLoginEditFocus(true);
        }else if(v.getId()==TBResUtils.getIdResId(LoginActivity.this, "edit_password")){
            callInput();          
            setLoginEditFocus(true);
        }else if(v.getId()==TBResUtils.getIdResId(LoginActivity.this, "edit_checkcode")){
            closeInput();
            setLoginEditFocus(true);
        }else if(v.getId()==TBResUtils.getIdResId(LoginActivity.this, "changecheckcode")) {
            closeInput();
            changecheckcode.setClickable(false);
            threadpage.execute(new ChangeCheckCode(checkCodeUrl), 1);
        }
        else{
            closeInput();
            setLoginEditFocus(false);
        }
        if (v.getId() == TBResUtils.getIdResId(LoginActivity.this, "login"))			//登陆按钮处理
        {
            TBUserTrackProxy.getInstance().ctrlClicked("LoginActivity", "Button", "Login");
            // The username is trimmed but the password is used exactly as typed.
            username = comboBox.getText();
            username = username.trim();
            password = passwordEB.getText().toString();
            if(checkcode_layout.getVisibility() == View.VISIBLE)
                checkCode = edit_checkcode.getText().toString();
            if (LoginHelper.isNotEmpty(username) && LoginHelper.isNotBlank(password))
            {
                // Disabling the button blocks a second concurrent login. MSG_LOGINFINSH or
                // MSG_LOGINERROR turns it back on.
                findViewById(TBResUtils.getIdResId(LoginActivity.this, "login")).setClickable(false);
                // The dialog cannot be cancelled; only handleMessage dismisses it once the worker
                // reports.
                progressDlg = new ProgressDialog(context);
                progressDlg.setTitle(TBResUtils.getStringResId(this, "tip_title"));
                progressDlg.setMessage(this.getResources().getString(TBResUtils.getStringResId(this, "notice_logingtip")));
                progressDlg.setCancelable(false);
                if (Constants.isLephoen(session)) {
                }
                progressDlg.show();
                // run() executes on the worker and reads the fields assigned just above.
                threadpage.execute(this, 1);
            }
            else
                //用户名或者密码位空，不进行登陆
            {
                // Instead of logging in, a shake animation on the input area signals that the
                // checks failed.
                Animation amin = AnimationUtils.loadAnimation(context, TBResUtils.getAnimResId(LoginActivity.this, "tbc_common_shake"));
                View lin = findViewById(TBResUtils.getIdResId(LoginActivity.this, "login_information_layout"));
                lin.startAnimation(amin);
            }
        }
        else if(v.getId() == TBResUtils.getIdResId(LoginActivity.this, "register"))			//创建新帐号按钮处理 
        {
            TBUserTrackProxy.getInstance().ctrlClicked("LoginActivity", "Button", "Register");
            //判断无sim卡
            if(this.getResources().getString(TBResUtils.getStringResId(this, "no_sim")).endsWith("1"))            //平板没有sim卡，无法获得nsp
            {
                Toast tst = Toast.makeText(session.getApplicationContext(), "您好，平板设备暂无自动注册功能，请到浏览器或PC端进行注册", 1);
                tst.setGravity(Gravity.CENTER, 0, 0);
                tst.show();
            }
            else
            {
                //检测网络提供商，查看是否是中国电信，中国联通，中国移动
                int ret = NetWork.getNSP(context, null);
                if (ret == -2 || ret == -1)          //未知的SIM提供商 无sim卡返回值是-1
                {
                    TaoLog.Loge("LoginActivity" , " ================ -2");
                    getUnKnowSIMType();
                }
                else                      //中国电信，中国联通，中国移动之一
                {
                    // ret is passed through unchanged, so it uses the same code space as the
                    // dialog buttons in getUnKnowSIMType.
                    TBSessionData session2 = new TBSessionData(LoginActivity.this, session.getHandler(), session.getAuthInfo());
                    Register.register(session2, ret);          //调用注册组件
                }
            }
        }
        else if(v.getId() == TBResUtils.getIdResId(LoginActivity.this, "checkText"))			//点击文字框触发自动登陆框选择
            autoLoginCB.setChecked(autoLoginCB.isChecked() ? false : true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        TBUserTrackProxy.getInstance().create(LoginActivity.class.getName(), "Login");
        onCreateFlag = true;
        // With no session, an error packet carrying code 10203 goes to TBMsgMgr and the activity
        // finishes. The views and threadpage are never set up, so onDestroy relies on its null
        // checks.
        session = TBLoginComp.currentLoginSession;
        // 如果没有session，则表示是非法调用组件，直接返回
        if (session == null)
        {
            TaoLog.Loge("LoginActivity", "ILLEGAL CALL");
            TBMsgPacket msg = new TBMsgPacket();
            msg.setSessionData(session);
            msg.setParam("非法调用组件");
            Message m = Message.obtain();
            m.what = 3;
            m.arg1 = 10203;
            m.obj = msg;
            TBMsgMgr.getInstance().sendMessage(m);
            finish();
        }
        else {

            context = this;
            threadpage = new ThreadPage(1);
            threadpage.setSimulTask(2);
            Intent intent = getIntent();
            // A missing extra falls back to "1", which enables prefilling the first saved
            // username.
            fillname = intent.getStringExtra(FILL_USERNAME);
            if(fillname == null)
                fillname = "1";

            setContentView(TBResUtils.getLayoutResId(LoginActivity.this, "tbc_login"));

            ImageButton btn = (ImageButton) findViewById(TBResUtils.getIdResId(LoginActivity.this, "btn_username"));
            btn.setImageResource(TBResUtils.getDrawableResId(LoginActivity.this, "tbc_login_comboxbtn"));

            comboBox = (TaoBaoCombox) findViewById(TBResUtils.getIdResId(LoginActivity.this,"username"));
            comboBox.createChildControls(new TBSessionData(LoginActivity.this, session.getHandler(),session.getAuthInfo()));
            comboBox.setOnFinishSellect(new OnFinishListener()
            {
                public void onFinish()
                {
                    TaoLog.Logd("LoginActivity", "onFinish");
                    finishsellect = true;
                    handler.sendEmptyMessage(MSG_PASSWORDFOCUS);
                }
            });

            edit_username = (AutoCompleteTextView)findViewById(TBResUtils.getIdResId(LoginActivity.this,"edit_username"));
            // The INIT_USERNAME extra then overwrites this unconditionally; if it is absent,
            // setText(null) leaves the field empty. With fillname "1" and saved names,
            // onWindowFocusChanged later restores the first saved name on the first focus.
            if(comboBox.getUserNameCount() > 0 && fillname.equals("1"))
                edit_username.setText(comboBox.getFirstUserName());		
            edit_username.setText(intent.getStringExtra(INIT_USERNAME));

            edit_username.setOnClickListener(this);
            Button login = (Button) findViewById(TBResUtils.getIdResId(LoginActivity.this,"login"));
            login.setOnClickListener(this);

            passwordEB = (EditText) findViewById(TBResUtils.getIdResId(LoginActivity.this,"edit_password"));

            // The text is set before the TextWatcher below is attached, which is why the clear
            // button's starting visibility is set by hand further down.
            passwordEB.setText(intent.getStringExtra(INIT_PASSWORD));			//口令框自动填充
            passwordEB.setOnLongClickListener(this);
            passwordEB.setOnClickListener(this);
            // Focus changes mirror the click handling: gaining focus shows the custom input
            // layout, losing it closes the layout.
            passwordEB.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    TaoLog.Logd("LoginActivity", "passwordEB fouce" + hasFocus);
                    if(hasFocus){
                        callInput();
                        setLoginEditFocus(true);
                    }else{
                        closeInput();
                    }
                }
            });
            passwordEB.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // bt_clearpw is looked up only after this watcher is attached, so the null
                    // check covers any text change before that.
                    if(null == bt_clearpw)
                        return;
                    String currentstr = passwordEB.getText().toString();
                    if(null == currentstr)
                        return;

                    if(currentstr.equals("")) {
                        bt_clearpw.setVisibility(View.INVISIBLE);
                    } else {
                        bt_clearpw.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            }); 

            bt_clearpw = (ImageButton)findViewById(TBResUtils.getIdResId(LoginActivity.this,"btn_clearpw"));
            bt_clearpw.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != passwordEB) {
                        passwordEB.setText("");
                        bt_clearpw.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Shows the clear button only when a non-empty password was prefilled.
            if(intent.getStringExtra(INIT_PASSWORD) == null || intent.getStringExtra(INIT_PASSWORD).equals(""))
                bt_clearpw.setVisibility(View.INVISIBLE);
            else
                bt_clearpw.setVisibility(View.VISIBLE);


            autoLoginCB = (CheckBox) findViewById(TBResUtils.getIdResId(LoginActivity.this, "Check"));
            autoLoginCB.setOnClickListener(this);      
            // Auto-login defaults to checked when the caller gives no value.
            autoLoginCB.setChecked(intent.getBooleanExtra(INIT_AUTOLOGIN, true));      
            findViewById(TBResUtils.getIdResId(LoginActivity.this,"register")).setOnClickListener(this);

            handler = new Handler(this);

            checkText=(TextView)findViewById(TBResUtils.getIdResId(LoginActivity.this,"checkText"));
            checkText.setOnClickListener(this);	

            edit_checkcode = (EditText)findViewById(TBResUtils.getIdResId(LoginActivity.this,"edit_checkcode"));
            changecheckcode = (TextView)findViewById(TBResUtils.getIdResId(LoginActivity.this,"changecheckcode"));
            checkcode_image = (ImageView)findViewById(TBResUtils.getIdResId(LoginActivity.this,"checkcode_image"));
            edit_checkcode.setOnClickListener(this);
            changecheckcode.setOnClickListener(this);

            // These layout params are mutated in place and reassigned by setLoginEditFocus.
            login_information_line = (TextView)findViewById(TBResUtils.getIdResId(LoginActivity.this,"anchor"));
            login_line_layoutParams = (RelativeLayout.LayoutParams)login_information_line.getLayoutParams();
            passwordLine = (TextView)findViewById(TBResUtils.getIdResId(LoginActivity.this,"password_line"));
            passwordLayout = (RelativeLayout.LayoutParams)passwordLine.getLayoutParams();
            checkcode_layout = (RelativeLayout)findViewById(TBResUtils.getIdResId(LoginActivity.this,"checkcode_layout"));
            login_layout = (RelativeLayout)findViewById(TBResUtils.getIdResId(LoginActivity.this,"login_information_layout"));
            // The check code row starts hidden; handleMessage shows it when the server asks for a
            // code.
            showCheckCode(false);
        }
    }
    protected void onResume()
    {	
        super.onResume(); 
        TBUserTrackProxy.getInstance().enter(this.getClass().getName());

        Constants.onAllActivityResume(session, this);
    }	

    protected void onPause()
    {
        TBUserTrackProxy.getInstance().leave(this.getClass().getName());
        super.onPause();
    }

    /**
     * Closes the input layout before the state is saved; any failure is swallowed so that saving
     * still goes on.
     */
    protected void onSaveInstanceState(Bundle icicle)
    {
        try {
            closeInput();
        } catch (Exception e) {
        }
        super.onSaveInstanceState(icicle);
    }

    protected void onStop()
    {
        // Closes without checking isShow, unlike closeInput.
        if(showInputLayout!=null)
            showInputLayout.close();
        super.onStop();
    }

    protected void onDestroy()
    {
        this.isDestroy = true;
        // Detaches the dialog's button listeners.
        if(registerDialog != null)
        {
            registerDialog.setNeutralButton(null);
            registerDialog.setNegativeButton(null);
            registerDialog.setPositiveButton(null);
        }

        Constants.onAllActivityDestroy(session, (LoginActivity)this, -1);
        if(edit_username!=null)
            edit_username.setOnClickListener(null);
        if(passwordEB!=null){
            passwordEB.setOnLongClickListener(this);
            passwordEB.setOnClickListener(this);
        }
        // Detaches the check code drawable and recycles the bitmap if the success path has not
        // done so already.
        if(checkcode_image!=null){
            if(checkcode_image.getBackground()!=null)
                checkcode_image.getBackground().setCallback(null);
            checkcode_image.setImageBitmap(null);
        }
        if(checkcode_bitmap != null&&!checkcode_bitmap.isRecycled())
        {
            checkcode_bitmap.recycle();
        }
        // close, destroy and clearing the field happen in that order, so nothing later in the
        // activity holds a destroyed layout.
        if(showInputLayout!=null){
            showInputLayout.close();
            showInputLayout.destroy();
            showInputLayout=null;
        }

        TaoLog.Loge("LoginActivity" , "OnDestroy:" + loginSucess);
        TBSessionData session2 = null;
        // Reports failure exactly once when no login succeeded; sid and ecode are null here, since
        // only success assigns them.
        if(loginSucess == false && session!=null)
        {
            session2 = new TBSessionData(LoginActivity.this, session.getHandler(), session.getAuthInfo());
            //登录失败通知
            TBLoginComp.getInstance(session2).userLoginCB(0, sid, ecode);
        }
        // Stops the worker pool before the superclass teardown.
        if(threadpage!=null)
            threadpage.destroy();
        super.onDestroy();
        TBUserTrackProxy.getInstance().destroy(LoginActivity.class.getName());
    }

    /**
     * On the first focus gain after onCreate, this may refill the first saved username, then posts
     * MSG_PASSWORDFOCUS if the username field has text, or MSG_USERNAMEFOCUS if it is empty. For
     * example, with fillname "1", saved names, no selection and onCreateFlag true, the field gets
     * the first saved name and the password field takes focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        TaoLog.Logd("LoginActivity", String.format("onWindowFocusChanged() hasFocus = %b", hasFocus));
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (comboBox.getUserNameCount() > 0 && fillname.equals("1") || finishsellect || edit_username.getEditableText().length() > 0) {
                TaoLog.Logd("LoginActivity", String.format(
                                "onWindowFocusChanged() MSG_PASSWORDFOCUS finishsellect=%b, name=%s, usrCount=%d, EditableText=%s",
                                finishsellect, fillname, comboBox.getUserNameCount(), edit_username.getEditableText()));
                // The refill is skipped after a combo selection or a dismissed progress dialog,
                // because finishsellect is then true; finishsellect is reset below either way.
                if(!finishsellect && comboBox.getFirstUserName() != null && !comboBox.getFirstUserName().equals("") && (edit_username.getEditableText().length() > 0 || fillname.equals("1")) && this.onCreateFlag) {
                    edit_username.setText(comboBox.getFirstUserName());
                }
                finishsellect = false;
            }

            if (onCreateFlag) {
                if (edit_username.getEditableText().length() > 0) {
                    // 用户名已填充
                    TaoLog.Logd("LoginActivity", "onWindowFocusChanged() MSG_PASSWORDFOCUS");
                    this.handler.sendEmptyMessage(MSG_PASSWORDFOCUS);
                }
                // 指定焦点
                else {
                    TaoLog.Logd("LoginActivity", "onWindowFocusChanged() MSG_USERNAMEFOCUS");
                    this.handler.sendEmptyMessage(MSG_USERNAMEFOCUS);
                }

                onCreateFlag = false;
            }
        }
    }
    //屏蔽长按
    public boolean onLongClick(View v)
    {
        return true;
    }

    //登陆线程
    public void run()
    {
        TaoLog.Logi("login", "login thread runned");
        if(NetWork.isNetworkAvailable(this))
        {
            TaoLog.Logi("login", "network is ok");
            TBSessionData session2 = new TBSessionData(LoginActivity.this, session.getHandler(), session.getAuthInfo());
            LoginConnectorHelper.LoginInfo info = LoginHelper.login(session2,username, password, 
                    PhoneInfo.getImei(this), PhoneInfo.getImsi(this),checkCode,checkCodeId);
            TaoLog.Logi("login", "login finshed");
            Message msg = Message.obtain();
            msg.obj = info;
            msg.what = MSG_LOGINFINSH;
            handler.sendMessage(msg);
        }
        else
        {
            TaoLog.Logi("login", "network is not available");
            handler.sendEmptyMessage(MSG_LOGINERROR);
        }
    }

    /**
     * Downloads the check code image from the URL it was given when created, a snapshot of
     * checkCodeUrl at submit time, and posts the decoded bitmap as MSG_CHANGEIMAGE.
     */
    class ChangeCheckCode implements Runnable
    {
        String imageurl;

        public ChangeCheckCode(String imageurl)
        {
            this.imageurl = imageurl;
        }
        public void run()
        {
            InputStream instream = null;
            HttpURLConnection con = null;
            try
            {
                URL aURL = new URL(imageurl);
                TaoLog.Loge("login", aURL.toString());
                con = (HttpURLConnection)aURL.openConnection();

                // Redirects are followed, and connect and read each time out after 3 seconds.
                con.setInstanceFollowRedirects(true); 
                con.setRequestProperty("User-Agent", "anclient");
                con.setConnectTimeout(3000);
                con.setReadTimeout(3000);
                con.connect();
                instream = con.getInputStream();
                try
                {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_CHANGEIMAGE;
                    Options options = new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888; a 100x40 image
                    // takes 8000 bytes rather than 16000.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // decodeStream returns null for data it cannot decode; handleMessage then
                    // shows the error drawable.
                    msg.obj = BitmapFactory.decodeStream(instream, null, options);
                    handler.sendMessage(msg);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            } 
            finally
            {	//释放输入流和连接
                // Runs on every path, so the stream is closed and the connection released even
                // when decoding or connecting throws.
                if(instream != null)
                {
                    try
                    {
                        instream.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if(con != null)
                    con.disconnect();
            }
        }
    }
}
