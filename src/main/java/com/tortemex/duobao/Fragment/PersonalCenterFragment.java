/*
 * Shows the profile area of the signed-in user (avatar, nickname, balance and a red dot for new
 * wins) plus the size of the on-disk picture cache, and sends each menu row to another screen.
 * Rows that need an account send signed-out users to the login screen instead. onCreate registers
 * a receiver for the "refreshsuser" and "paysuccess" broadcasts, onCreateView binds the views and
 * draws the current state, and the public setSelect refetches user data and the win count. Replies
 * redraw through RefreshUser, and onDestroy unregisters the receiver and drops pending handler
 * tasks.
 */
package com.tortemex.duobao.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortemex.duobao.Imageloader.ImageLoader;
import com.tortemex.duobao.R;
import com.tortemex.duobao.model.User;
import com.tortemex.duobao.util.AccountInfo;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.util.FileUtils;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticConfig;
import com.tortemex.duobao.util.StaticMethod;
import com.tortemex.duobao.view.RoundedImageView;

import java.io.File;

import org.json.JSONObject;

public class PersonalCenterFragment extends Fragment implements
        View.OnClickListener {
    /**
     * Passed as the last argument to every RequestTool call made here.
     */
    private final String TAG = "PersonalCenterFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private RoundedImageView headview;
    private TextView userName;
    private TextView duobaobinum;
    private TextView cleartextnum;
    private Button btn_login;
    private View redpoint;
    private RelativeLayout loginout;
    private RelativeLayout userLoginLayout;
    private RelativeLayout about;

    private RelativeLayout addresslayout;

    private RelativeLayout recharge;

    private RelativeLayout winningrecorder;

    private RelativeLayout normalquestion;

    private RelativeLayout clearLayout;

    private File cacheFile;

    private UserReceiver userReceiver;

    /**
     * Runs the delayed cache-cleared toast; onDestroy clears its queue so that callback cannot
     * fire after the fragment is destroyed.
     */
    public final Handler mHandler = new Handler();

    private boolean isload;

    /**
     * Does nothing when offline or logged out; otherwise it starts two independent requests whose
     * replies may arrive in either order.
     */
    public void setSelect() {
        if (StaticMethod.getNetworkConnectionStatus(getActivity())) {
            if (AccountInfo.isLogin()) {
                getUserData();
                getIswin();
            }
        }
    }

    /**
     * Switches between the logged-in block and the login button using AccountInfo alone; it
     * dereferences the bound views directly, so it must only run after onCreateView.
     */
    private void RefreshUser() {
        if (AccountInfo.isLogin()) {
            userLoginLayout.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.GONE);
            // A new loader is built on each refresh, and the avatar is requested with type 0.
            ImageLoader imageLoader = new ImageLoader(getActivity());
            User u = AccountInfo.getUser();
            // A null or empty large-avatar URL falls back to the bundled default icon.
            if (!TextUtils.isEmpty(u.getU_headImgBig())) {
                imageLoader
                        .loadImage(u.getU_headImgBig(), headview, 0);
            } else {
                headview.setImageResource(R.mipmap.personal_headicon);
            }
            userName.setText(u.getU_nickName());
            duobaobinum.setText(u.getU_balance());
            loginout.setVisibility(View.VISIBLE);
        } else {
            // Resetting the avatar here keeps the previous user's picture from staying on screen
            // after logout.
            headview.setImageResource(R.mipmap.personal_headicon);
            userLoginLayout.setVisibility(View.GONE);
            btn_login.setVisibility(View.VISIBLE);
            loginout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with the registration on the activity in onCreate.
        getActivity().unregisterReceiver(userReceiver);
        // A null token removes every pending callback and message, including the one-second cache
        // toast posted by onClick.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The receiver lives from onCreate to onDestroy, longer than the view, and its handlers
        // call RefreshUser and getUserData, which write to views.
        userReceiver = new UserReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshsuser");
        filter.addAction("paysuccess");
        getActivity().registerReceiver(userReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_personal_center,
                container, false);

        btn_login = (Button) view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        headview = (RoundedImageView) view.findViewById(R.id.login_icon);
        userName = (TextView) view.findViewById(R.id.userName);
        duobaobinum = (TextView) view.findViewById(R.id.duobaobinum);
        cleartextnum = (TextView) view.findViewById(R.id.cleartextnum);

        redpoint = view.findViewById(R.id.redpoint);

        addresslayout = (RelativeLayout) view
                .findViewById(R.id.addresslayout);
        addresslayout.setOnClickListener(this);

        RelativeLayout duobaonote = (RelativeLayout) view
                .findViewById(R.id.duobaonote);
        duobaonote.setOnClickListener(this);

        recharge = (RelativeLayout) view.findViewById(R.id.recharge);
        recharge.setOnClickListener(this);

        about = (RelativeLayout) view.findViewById(R.id.about);
        about.setOnClickListener(this);

        winningrecorder = (RelativeLayout) view
                .findViewById(R.id.winningrecorder);
        userLoginLayout = (RelativeLayout) view
                .findViewById(R.id.userLoginLayout);
        normalquestion = (RelativeLayout) view
                .findViewById(R.id.normalquestion);
        normalquestion.setOnClickListener(this);
        loginout = (RelativeLayout) view.findViewById(R.id.loginout);
        loginout.setOnClickListener(this);

        winningrecorder.setOnClickListener(this);

        cleartextnum = (TextView) view.findViewById(R.id.cleartextnum);

        clearLayout = (RelativeLayout) view.findViewById(R.id.clearlayout);
        cacheFile = new File(StaticConfig.DUOBAOPICSTORAGE);
        clearLayout.setOnClickListener(this);

        // Both calls write to views, so they must come after every findViewById above.
        showCacheSize();

        RefreshUser();

        btn_login.setOnClickListener(this);

        return view;
    }

    /**
     * Measures the picture storage directory afresh on each call and formats the byte count; this
     * runs on the calling (UI) thread.
     */
    private void showCacheSize() {
        cleartextnum.setText(StaticMethod.FormetFileSize(FileUtils
                .getFileSize(new File(StaticConfig.DUOBAOPICSTORAGE))));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the recharge, address, record and win rows check
        // AccountInfo.isLogin and open the login screen when it is false.
        switch (v.getId()) {
            case R.id.btn_login:
                ActivityHelper.GotoLoginActivity(getActivity());
                break;

            case R.id.recharge:
                if (AccountInfo.isLogin()) {
                    ActivityHelper.GotoRecharge(getActivity());
                } else {
                    ActivityHelper.GotoLoginActivity(getActivity());
                }
                break;

            case R.id.normalquestion:
                // The page URL comes from the client_problem string resource, and the title is
                // passed literally.
                ActivityHelper.GotoWebActivity(getActivity(), getResources()
                        .getString(R.string.client_problem), "常见问题");
                break;

            case R.id.addresslayout:
                if (AccountInfo.isLogin()) {
                    ActivityHelper.GotoReceiptAddressActivity(getActivity());
                } else {
                    ActivityHelper.GotoLoginActivity(getActivity());
                }
                break;

            case R.id.duobaonote:
                if (AccountInfo.isLogin()) {
                    ActivityHelper.GotoDuobaoNote(getActivity());
                } else {
                    ActivityHelper.GotoLoginActivity(getActivity());
                }
                break;

            case R.id.winningrecorder:
                if (AccountInfo.isLogin()) {
                    // Hides the red dot at once on entering the wins screen, without waiting for a
                    // new count.
                    redpoint.setVisibility(View.GONE);
                    ActivityHelper.GotoWinningRecordActivity(getActivity());
                } else {
                    ActivityHelper.GotoLoginActivity(getActivity());
                }
                break;

            case R.id.clearlayout:
                // Deletes the cache directory on a background thread so disk I/O stays off the UI
                // thread; nothing signals when it finishes.
                new Thread() {
                    @Override
                    public void run() {
                        // 删除磁盘图片缓存
                        FileUtils
                                .deleteFile(new File(
                                        StaticConfig.DUOBAOPICSTORAGE));
                    }
                }.start();

                // The toast and size refresh run after a fixed 1000 ms delay, not after the delete
                // thread ends, so a slow delete can still show a nonzero size.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "清理缓存成功", Toast.LENGTH_SHORT).show();
                        showCacheSize();
                    }
                }, 1000);
                break;

            case R.id.about:
                ActivityHelper.GotoAboutActivity(getActivity());
                break;

            case R.id.loginout:
                // Local account state is cleared and the screen redrawn first; the server logout
                // is then sent with the "uid" value from DictionaryUtils.
                AccountInfo.clearUser();
                RefreshUser();
                LoginOut(DictionaryUtils.getInstance().getString("uid"));
                break;
        }
    }

    /**
     * Expects a reply shaped like {"data":{"count":n}}; for example, count 2 shows the red dot and
     * count 0 hides it, while a parse failure or network error also hides it.
     */
    public void getIswin() {
        RequestTool.getUserNewWinRecord(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    int count = data.getInt("count");
                    if (count > 0) {
                        redpoint.setVisibility(View.VISIBLE);
                    } else {
                        redpoint.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    redpoint.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                redpoint.setVisibility(View.GONE);
            }
        }, TAG);
    }

    /**
     * On success it stores the raw reply string under "userinfo" and then redraws; errors are
     * ignored, so the previous display stays.
     */
    public void getUserData() {
        RequestTool.getUserData(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                DictionaryUtils.getInstance().putString("userinfo",
                        response);
                RefreshUser();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, DictionaryUtils.getInstance().getString("uid"), TAG);
    }

    /**
     * Sends the logout request and does not wait for the result; both the reply and any error are
     * discarded.
     */
    public void LoginOut(String urserData) {
        RequestTool.loginout(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, urserData, TAG);
    }

    /**
     * "refreshsuser" shows a login toast and redraws from local state, while "paysuccess"
     * refetches from the server, and that reply redraws on success.
     */
    public class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("refreshsuser".equals(intent.getAction())) {
                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                RefreshUser();
            } else if ("paysuccess".equals(intent.getAction())) {
                getUserData();
            }
        }
    }
}
