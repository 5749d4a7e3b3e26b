/*
 * Edits the user's single receipt address. On create it fetches the saved address, fills the form
 * and copies province, city and district into the DictionaryUtils keys "province", "city" and
 * "town"; those keys are the state that this activity, the nested SetAddressDialog and the save
 * step share. Tapping the region row opens SetAddressDialog, which loads each level with
 * RequestTool.getCitys and writes every pick back to those keys; when it closes, it calls this
 * activity's onDismiss to relabel the row and reload the cached lists. Saving validates the form
 * and then adds or updates, depending on whether the fetch set c_consigRid.
 */
package com.tortemex.duobao.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.model.City;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.util.FMHttpResponse;
import com.tortemex.duobao.util.JsonTool;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticMethod;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements onFragmentDismiss so it can register itself with each SetAddressDialog it opens and
 * be told when that dialog closes.
 */
public class ReceiptAddressActivity extends BaseActivity implements View.OnClickListener, onFragmentDismiss {
    /**
     * Volley tag passed with every request here, including the dialog's getcitys calls, so that
     * onDestroy can cancel them all at once.
     */
    public static final String TAG = "ReceiptAddressActivity";
    private Button saveAndUse;

    private EditText et_name, et_phonenum, et_realaddress;

    private TextView setaddress;

    private RelativeLayout setaddresslayout;

    /**
     * Province list from the level "1" reply of getcitys; handed to the dialog so it can show
     * earlier choices without refetching.
     */
    private ArrayList<City> provinceList;

    /**
     * Cities under the stored province, from the chained level "2" reply; null until that reply
     * arrives.
     */
    private ArrayList<City> cityList;

    /**
     * Towns under the stored city, from the chained level "3" reply.
     */
    private ArrayList<City> townList;

    /**
     * The most recent picker; a new one replaces it on every tap of the region row.
     */
    private SetAddressDialog setadd;

    /**
     * The region names from the fetched address; saving reads the DictionaryUtils keys instead of
     * these fields.
     */
    private String province;

    private String city, c_dist;

    private ScrollView mainscrollview;

    /**
     * Id of the fetched address; it stays null when no address was loaded, which makes save call
     * AddReceptAddress instead of updateReceptAddress.
     */
    private String c_consigRid;
    private boolean isaddnull;

    /**
     * Called whenever the picker closes, including through its close button. The picker writes
     * each level to DictionaryUtils as it is chosen, so the label is rebuilt from there and not
     * from the dialog; until a town is stored it shows "请选择".
     */
    @Override
    public void onDismiss() {
        String province = DictionaryUtils.getInstance().getString("province");
        String city = DictionaryUtils.getInstance().getString("city");
        String town = DictionaryUtils.getInstance().getString("town");

        StringBuilder b = new StringBuilder();
        // Names are joined with no separator, so "A", "B", "C" becomes "ABC", the same format
        // GetReceptAddress uses.
        b.append(province).append(city).append(town);
        // The placeholder doubles as the "no region chosen" marker that the save check in onClick
        // compares against, so both strings must stay identical.
        setaddress.setText(TextUtils.isEmpty(town) ? "请选择" : b.toString());

        // Restarts the chain from level 1 so the cached lists follow the newly stored province and
        // city before the picker opens again.
        getcitys("1", "");
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Posts the scroll on the given view 300 ms later; ScrollView.scrollTo clamps a y beyond the
     * content to its maximum scroll, so height plus 50 always lands at the bottom of the form.
     */
    private void changeScrollView(View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainscrollview.scrollTo(0, mainscrollview.getHeight()+ 50);
            }
        }, 300L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // found there.
        super.setContentView(R.layout.activity_receipt_address);
        initActionBarTitleLeft(getResources().getString(R.string.receptaddress));
        initView();
        initEvent();
        StaticMethod.hideKeyboard(this);
        // The address is fetched only when a connection is reported; otherwise the form stays
        // empty, the region label keeps its layout text and the DictionaryUtils keys keep whatever
        // was stored earlier.
        if (StaticMethod.getNetworkConnectionStatus(this)){
            GetReceptAddress();
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void initView() {
        super.initView();
        saveAndUse = (Button) findViewById(R.id.saveanduse);

        et_name = (EditText) findViewById(R.id.et_name);
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_realaddress = (EditText) findViewById(R.id.et_realaddress);

        setaddress = (TextView) findViewById(R.id.setaddress);

        setaddresslayout = (RelativeLayout) findViewById(R.id.setaddresslayout);

        mainscrollview = (ScrollView) findViewById(R.id.mainscrollview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests still pending under TAG, the dialog's included, when the activity
        // goes away.
        DuobaoApplication.getAppContext().cancelPendingRequests(TAG);
    }

    /**
     * 更新收货地址
     */
    public void updateReceptAddress(String info){
        // Sends the address with c_consigRid, which names the address to update. Volley errors
        // show the network message.
        RequestTool.updateReceptAddress(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An exception while parsing the reply is caught and ignored, and an empty reply
                // or a null parse result shows no toast either.
                try {
                    if (!TextUtils.isEmpty(response)){
                        FMHttpResponse br = RequestTool.parseBaseHttpResponse(response);
                        if (br != null) {
                            int code = br.getCode();
                            if (RequestTool.httpResponseSuccess(code)){
                                Toast.makeText(ReceiptAddressActivity.this, "更新地址成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ReceiptAddressActivity.this, "更新地址失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                } catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ReceiptAddressActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }, info, c_consigRid, TAG);
    }

    /**
     * Fetches one level of the region tree and chains the next level by matching the stored name.
     * Example: with "province" = P and "city" = C stored, the level 1 reply fills provinceList and
     * the entry named P supplies its code to a level 2 request. The entry named C in that reply
     * then supplies the code for level 3, which fills townList. Any level string other than "1" or
     * "2" is handled as the town level.
     */
    public void getcitys(String level, String parentCode) {
        RequestTool.getCitys(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    FMHttpResponse br = RequestTool.parseBaseHttpResponse(response);
                    if (br != null) {
                        int code = br.getCode();
                        if (RequestTool.httpResponseSuccess(code)) {

                            JsonElement data = br.getData();
                            Type type = new TypeToken<ArrayList<City>>() {
                            }.getType();
                            ArrayList<City> citylist = JsonTool.parseArrayList(data.toString(), type);
                            if (level.equals("1")) {
                                provinceList = citylist;
                                for (City city : citylist) {
                                    // With no stored province, the handler returns after caching
                                    // provinceList, and cityList and townList keep their earlier
                                    // contents.
                                    String province = DictionaryUtils.getInstance().getString("province");
                                    if (TextUtils.isEmpty(province)) {
                                        return;
                                    } else {
                                        // Names are matched exactly; if none matches, no deeper
                                        // request is made.
                                        if (city.getName().equals(province)) {
                                            getcitys("2", city.getCode());
                                        }
                                    }
                                }

                            } else if (level.equals("2")) {
                                cityList = citylist;
                                String citys = DictionaryUtils.getInstance().getString("city");
                                for (City city : citylist) {
                                    if (city.getName().equals(citys)) {
                                        getcitys("3", city.getCode());
                                    }
                                }
                            } else {
                                townList = citylist;
                            }
                        }
                    }
                } catch (Exception e){
                    // Parse failures are only printed, and Volley errors below do nothing, so the
                    // cached lists simply keep their previous values.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, level, parentCode, TAG);
    }

    /**
     * Used only when no address was loaded. Volley errors show the network message.
     */
    public void AddReceptAddress(String info){
        RequestTool.addReceptAddress(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // This uses the same reply handling as updateReceptAddress: an empty reply, a
                    // null parse or an exception shows nothing.
                    if (!TextUtils.isEmpty(response)){
                        FMHttpResponse br = RequestTool.parseBaseHttpResponse(response);
                        if (br != null) {
                            int code = br.getCode();
                            if (RequestTool.httpResponseSuccess(code)){
                                Toast.makeText(ReceiptAddressActivity.this, "添加地址成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ReceiptAddressActivity.this, "添加地址失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ReceiptAddressActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }, info, TAG);
    }

    /**
     * Loads the saved address for the stored "uid". On a success code it fills the form, stores
     * the three region names in DictionaryUtils and keeps c_consigRid. On any other code it blanks
     * those keys so the picker starts at the province page. Both branches then call getcitys("1",
     * "") to rebuild the cached lists from the stored names.
     */
    public void GetReceptAddress(){
        RequestTool.getReceptAddress(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (!TextUtils.isEmpty(response)){
                        FMHttpResponse br = RequestTool.parseBaseHttpResponse(response);
                        if (br != null) {
                            int code = br.getCode();
                            if (RequestTool.httpResponseSuccess(code)){
                                isaddnull = false;
                                JsonElement data = br.getData();
                                JsonObject object = data.getAsJsonObject();
                                // Fields are read in order; an exception on any of them ends the
                                // try block, so the later fields, c_consigRid and the list reload
                                // are skipped.
                                et_name.setText(object.get("c_consignerName").getAsString());
                                et_phonenum.setText(object.get("c_mobile").getAsString());
                                et_realaddress.setText(object.get("c_address").getAsString());
                                province = object.get("c_province").getAsString();
                                city = object.get("c_city").getAsString();
                                c_dist = object.get("c_dist").getAsString();
                                // These keys feed the picker's starting state and the body built
                                // on save.
                                DictionaryUtils.getInstance().putString("province",province);
                                DictionaryUtils.getInstance().putString("city", city);
                                DictionaryUtils.getInstance().putString("town", c_dist);
                                StringBuilder b = new StringBuilder();
                                b.append(province).append(city).append(c_dist);
                                setaddress.setText(b.toString());
                                // Set after the label; it decides whether the next save updates
                                // this address or adds a new one.
                                c_consigRid = object.get("c_consigRid").getAsString();
                                getcitys("1", "");
                            } else {
                                // Stored as empty strings; the dialog and onDismiss test them with
                                // TextUtils.isEmpty, so empty means nothing is chosen.
                                DictionaryUtils.getInstance().putString("province","");
                                DictionaryUtils.getInstance().putString("city", "");
                                DictionaryUtils.getInstance().putString("town", "");
                                getcitys("1", "");
                                Toast.makeText(ReceiptAddressActivity.this, "您还没有设置收货地址，请先设置收货地址", Toast.LENGTH_SHORT).show();
                                // Setting the placeholder makes the save check ask for a region
                                // until the picker stores a town.
                                setaddress.setText("请选择");
                                isaddnull = true;
                            }
                        }

                    }
                } catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ReceiptAddressActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }, DictionaryUtils.getInstance().getString("uid"),TAG);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        saveAndUse.setOnClickListener(this);
        setaddresslayout.setOnClickListener(this);
        // et_realaddress has both a click listener and a touch listener; the touch listener
        // returns false, so the EditText still takes focus and the click still reaches onClick.
        et_realaddress.setOnClickListener(this);

        // Touching the phone field also scrolls to the bottom; et_realaddress is passed only as
        // the view to post the delayed scroll on.
        et_phonenum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeScrollView(et_realaddress);
                return false;
            }
        });

        et_realaddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeScrollView(et_realaddress);
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setaddresslayout:
                if (StaticMethod.getNetworkConnectionStatus(this)) {
                    // A fresh dialog is built on every tap from the current keys and cached lists;
                    // commitAllowingStateLoss lets the commit go through even after the activity's
                    // state has been saved.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    String province = DictionaryUtils.getInstance().getString("province");
                    String city = DictionaryUtils.getInstance().getString("city");
                    String town = DictionaryUtils.getInstance().getString("town");
                    // The lists may still be null if getcitys has not answered;
                    // CityAdapter.getCount treats a null list as empty.
                    setadd = SetAddressDialog.newInstance(province, city, town, provinceList, cityList, townList);
                    setadd.setonFragmentDismiss(this);
                    ft.add(setadd, "setAddress");
                    ft.commitAllowingStateLoss();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.et_realaddress:
                changeScrollView(et_realaddress);
                break;

            // Checks run in this order: name, phone non-empty, StaticMethod.isMobile on the
            // untrimmed phone text, region label not the placeholder, then street address. The
            // first failing check shows its toast and nothing is sent.
            case R.id.saveanduse:
                try {
                    if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                        Toast.makeText(this, "收货人姓名不能为空！", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(et_phonenum.getText().toString().trim())) {
                        Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_LONG).show();
                    } else if (!StaticMethod.isMobile(et_phonenum.getText().toString())) {
                        Toast.makeText(this, "手机号不合法！", Toast.LENGTH_LONG).show();
                    } else if (setaddress.getText().toString().equals("请选择")) {
                        Toast.makeText(this, "请选择您所在的地区！", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(et_realaddress.getText().toString().trim())) {
                        Toast.makeText(this, "收货地址不能为空！", Toast.LENGTH_LONG).show();
                    } else {
                        // The region comes from the DictionaryUtils keys, not from the label text.
                        // The zipcode is fixed at "100000", and community, telephone and email are
                        // sent as empty strings.
                        JSONObject obj = new JSONObject();
                        String province = DictionaryUtils.getInstance().getString("province");
                        String city = DictionaryUtils.getInstance().getString("city");
                        String town = DictionaryUtils.getInstance().getString("town");
                        obj.put("c_province", province);
                        obj.put("c_city", city);
                        obj.put("c_dist", town);
                        obj.put("c_community", "");
                        obj.put("c_address", et_realaddress.getText().toString());
                        obj.put("c_zipcode", "100000");
                        obj.put("c_consignerName", et_name.getText().toString());
                        obj.put("c_telePhone", "");
                        obj.put("c_mobile", et_phonenum.getText().toString());
                        obj.put("c_email", "");
                        // With no id loaded, the address is added; otherwise the one named by
                        // c_consigRid is updated.
                        if (TextUtils.isEmpty(c_consigRid)){
                            AddReceptAddress(obj.toString());
                        } else {
                            updateReceptAddress(obj.toString());
                        }
                    }
                } catch (Exception e){

                }
                break;
        }
    }


    /**
     * Bottom-sheet picker with three ViewPager pages, province, city and town, each a ListView fed
     * by CityAdapter. The tabs above the pager switch pages, and an underline cursor moves under
     * the chosen tab. Each pick is written straight to DictionaryUtils, and the dismissal is
     * reported through onFragmentDis.
     */
    public static class SetAddressDialog extends DialogFragment {

        /**
         * Set through setonFragmentDismiss after newInstance, not through the arguments Bundle;
         * when it is null, onDismiss skips the callback.
         */
        private onFragmentDismiss onFragmentDis;
        private TextView citytext, provincetext, towntext;
        private ListView provinceListview, townListview, cityListview;
        private ArrayList<City> provinceList;
        private ArrayList<City> citylist;
        private ArrayList<City> TownList;
        /**
         * The last list received by any getcitys call, whatever its level.
         */
        private ArrayList<City> citylists;
        private ViewPager mViewPager;
        /**
         * The three pages in pager order: 0 province, 1 city, 2 town. onCreateView fills the list,
         * and MyAdapter serves pages from it by position.
         */
        public final  ArrayList<View> viewList = new ArrayList<View>();
        /**
         * Selected names from the arguments. A province tap overwrites province, while city and
         * town keep their argument values; getView uses all three to decide which row is
         * highlighted.
         */
        private String province;
        private String city;
        private String town;
        private View view2, view3;
        private MyAdapter mAdapter;
        private ImageView cursor;
        private int currIndex = 0;

        public void setonFragmentDismiss(onFragmentDismiss onFragmentDis){
            this.onFragmentDis = onFragmentDis;
        }

        /**
         * level picks which list field and ListView receive the reply. from is the page index
         * given to the new CityAdapter, so its row taps act for that level. Each reply installs a
         * new adapter instead of updating the old one, and failures leave the page as it was.
         */
        public void getcitys(String level, String parentCode, final int from) {
            RequestTool.getCitys(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        FMHttpResponse br = RequestTool.parseBaseHttpResponse(response);
                        if (br != null) {
                            int code = br.getCode();
                            if (RequestTool.httpResponseSuccess(code)) {
                                JsonElement data = br.getData();
                                Type type = new TypeToken<ArrayList<City>>() {
                                }.getType();
                                citylists = JsonTool.parseArrayList(data.toString(), type);
                                CityAdapter ad = new CityAdapter(citylists, from);
                                if (level.equals("1")) {
                                    provinceList = citylists;
                                    provinceListview.setAdapter(ad);
                                } else if (level.equals("2")) {
                                    citylist = citylists;
                                    cityListview.setAdapter(ad);
                                } else {
                                    TownList = citylists;
                                    townListview.setAdapter(ad);
                                }
                            }
                        }
                    } catch (Exception e){

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, level, parentCode, TAG);
        }

        /**
         * The lists travel as Parcelable array lists in the arguments, which requires City to be
         * Parcelable; a null list is stored as null.
         */
        public static SetAddressDialog newInstance(String province, String city, String town, ArrayList<City> provinceList, ArrayList<City> citylist, ArrayList<City> TownList) {
            SetAddressDialog fragment = new SetAddressDialog();
            Bundle args = new Bundle();
            args.putString("province", province);
            args.putString("city", city);
            args.putString("town", town);
            args.putParcelableArrayList("provincelist", provinceList);
            args.putParcelableArrayList("citylist", citylist);
            args.putParcelableArrayList("TownList", TownList);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 设置显示
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialogTheme);
            Bundle arguments = getArguments();
            // Without arguments all fields stay null, and onCreateView then takes the
            // empty-province branch and loads level 1.
            if (arguments != null) {
                province = arguments.getString("province");
                city = arguments.getString("city");
                town = arguments.getString("town");
                provinceList = arguments.getParcelableArrayList("provincelist");
                citylist = arguments.getParcelableArrayList("citylist");
                TownList = arguments.getParcelableArrayList("TownList");
            }
        }

        /**
         * 监听dialog消失
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs on every dismissal: the close button, a town pick, or any other way the dialog
            // is closed.
            super.onDismiss(dialog);
            if (onFragmentDis != null){
                onFragmentDis.onDismiss();
            }
        }

        /**
         * Serves the three fixed pages from viewList. Returning POSITION_NONE from getItemPosition
         * makes the pager drop and re-add every page whenever the data set is refreshed.
         */
        public class MyAdapter extends PagerAdapter {

            public int getCount() {
                return viewList.size();
            }


            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            /**
             * Uses the View-based callbacks, casting the container to ViewPager and removing the
             * page at the same index.
             */
            @Override
            public void destroyItem(View view, int position, Object object) {
                ((ViewPager) view).removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(View view, int position) {
                ((ViewPager) view).addView(viewList.get(position), 0);
                return viewList.get(position);
            }
        }

        /**
         * 头 监听
         */
        public class MyChangListener implements ViewPager.OnPageChangeListener {

            private int textViewW;

            @Override
            public void onPageScrollStateChanged(int index) {
            }

            @Override
            public void onPageScrolled(int index, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                if (index == 0) {

                    InitImageView(cursor, provincetext);

                } else if (index == 1) {

                    InitImageView(cursor, citytext);
                } else {
                    InitImageView(cursor, towntext);

                }
            }
        }

        /**
         * Changes the LayoutParams only when the width differs, which avoids a needless layout
         * request; the cursor's parent must be a LinearLayout or the cast throws.
         */
        private void setImageViewWidth(int width, ImageView iv){
            if (width != iv.getWidth()){
                LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
                laParams.width = width;
                iv.setLayoutParams(laParams);
            }
        }

        /**
         * The work is posted on towntext so it runs after layout, when the tab's getWidth and
         * getLocationInWindow return real values. The cursor is then sized to the tab and animated
         * to the tab's x position in window coordinates.
         */
        private void InitImageView(final ImageView iv, final TextView view) {
            towntext.post(new Runnable() {
                @Override
                public void run() {
                    // 游标宽度与选中标签一致，并移动到标签下方
                    setImageViewWidth(view.getWidth(), iv);
                    int[] position = new int[2];
                    view.getLocationInWindow(position);
                    iv.animate().translationX(position[0]);
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The window gravity and size are set before the content view is inflated.
            Window window = getDialog().getWindow();

            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            // 使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // 设置Content前设定
            float scale = getResources().getDisplayMetrics().density;
            // 450 dp converted to pixels; with density 2.0 that gives 900 px, and the cast
            // truncates any fraction.
            params.height = (int) (450 * scale);
            View v = inflater.inflate(R.layout.setaddressdialog, container, false);

            mViewPager = (ViewPager) v.findViewById(R.id.city_viewpager);
            // A limit of 2 keeps all three pages alive, so adapters set on pages that are not
            // shown are not lost.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.addOnPageChangeListener(new MyChangListener());

            provincetext = (TextView) v.findViewById(R.id.provincetext);
            cursor = (ImageView) v.findViewById(R.id.cursontext);
            citytext = (TextView) v.findViewById(R.id.citytext);
            towntext = (TextView) v.findViewById(R.id.towntext);

            // The cursor starts under the town tab, which matches the saved-address case that
            // opens on page 2.
            InitImageView(cursor, towntext);

            // The same list layout is inflated three times, one per level, and each ListView is
            // looked up in its own page.
            final View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.citylistview, null);
            view2 = LayoutInflater.from(getActivity()).inflate(R.layout.citylistview, null);
            view3 = LayoutInflater.from(getActivity()).inflate(R.layout.citylistview, null);
            provinceListview = (ListView) view1.findViewById(R.id.citylistview);
            cityListview = (ListView) view2.findViewById(R.id.citylistview);
            townListview = (ListView) view3.findViewById(R.id.citylistview);
            viewList.add(view1);
            viewList.add(view2);
            viewList.add(view3);
            mAdapter = new MyAdapter();
            mViewPager.setAdapter(mAdapter);

            ImageView closedialog = (ImageView) v.findViewById(R.id.closedialog);

            closedialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // With no province stored, only a red province tab is shown and level 1 is fetched.
            // Otherwise the saved names fill the tabs, the pager opens on the town page, and the
            // cached lists fill the three pages without a request.
            if (TextUtils.isEmpty(province)) {
                provincetext.setText("请选择");
                citytext.setVisibility(View.GONE);
                towntext.setVisibility(View.GONE);
                provincetext.setTextColor(getResources().getColor(R.color.normal_red));
                getcitys("1", "", 0);
            } else {
                provincetext.setText(province);

                citytext.setText(city);

                towntext.setText(town);

                mViewPager.setCurrentItem(2);
                provinceListview.setAdapter(new CityAdapter(provinceList, 0));
                cityListview.setAdapter(new CityAdapter(citylist, 1));
                townListview.setAdapter(new CityAdapter(TownList, 2));
                towntext.setTextColor(getResources().getColor(R.color.normal_red));
            }

            provincetext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InitImageView(cursor, provincetext);
                    mViewPager.setCurrentItem(0);

                    // Provinces are refetched only when none are cached; the city and town tabs
                    // never trigger a request.
                    if (provinceList == null || provinceList.size() == 0) {
                        getcitys("1", "", 0);
                    }
                }
            });

            citytext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InitImageView(cursor, citytext);
                    mViewPager.setCurrentItem(1);
                }
            });

            towntext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InitImageView(cursor, towntext);
                    mViewPager.setCurrentItem(2);
                }
            });

            return v;
        }

        /**
         * Row views cached in the convertView tag so findViewById runs only when a row is first
         * inflated.
         */
        class ViewHolder{
            TextView cityname;

            ImageView select;
        }

        /**
         * Lists one level; from (0 province, 1 city, 2 town) decides what a row tap does and which
         * selected name is highlighted.
         */
        public class CityAdapter extends BaseAdapter {

            private final ArrayList<City> cityList;
            private final LayoutInflater inflate;
            private final int from;
            /**
             * Shared holder that each getView call reassigns to the row it is binding.
             */
            private ViewHolder mHolder;

            public CityAdapter(ArrayList<City> list, int from) {
                this.cityList = list;
                inflate = LayoutInflater.from(getActivity());
                this.from = from;
            }

            public int getCount() {
                return cityList == null ? 0 : cityList.size();
            }


            public Object getItem(int position) {
                return cityList.get(position);
            }


            public long getItemId(int position) {
                return position;
            }


            /**
             * Reuses the holder of a recycled row and attaches a new click listener on every call,
             * so each listener holds that row's City. If anything throws, the method returns null.
             */
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                try {
                    final City city = cityList.get(position);

                    if (convertView == null) {
                        mHolder = new ViewHolder();
                        convertView = inflate.inflate(R.layout.item_setaddress, null);
                        mHolder.cityname = (TextView) convertView.findViewById(R.id.cityname);

                        mHolder.select = (ImageView) convertView.findViewById(R.id.setselectimg);

                        convertView.setTag(mHolder);
                    } else {
                        mHolder = (ViewHolder) convertView.getTag();
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            if (from == 0) {
                                try {
                                    // Empties the loaded city and town lists so the previous
                                    // province's rows disappear until the level 2 reply arrives;
                                    // if citylist is null, the exception skips the rest of this
                                    // try and province stays unchanged.
                                    citylist.clear();
                                    province = city.getName();

                                    TownList.clear();
                                } catch (Exception e) {

                                }

                                if (citylist != null && citylist.size() > 0) {

                                    if (province.equals(city.getName())) {

                                        citytext.setVisibility(View.VISIBLE);
                                        citytext.setTextColor(getResources().getColor(R.color.normal_red));

                                    } else {
                                        citytext.setVisibility(View.VISIBLE);
                                        citytext.setText("请选择");
                                        towntext.setVisibility(View.GONE);
                                        citytext.setTextColor(getResources().getColor(R.color.normal_red));

                                        mViewPager.setCurrentItem(1);

                                        getcitys("2", city.getCode(), 1);
                                    }

                                } else {
                                    // Shows the city tab with the placeholder, hides the town tab,
                                    // opens page 1 and requests the cities under the tapped
                                    // province's code; that reply installs a new adapter on page
                                    // 1.
                                    citytext.setVisibility(View.VISIBLE);
                                    citytext.setText("请选择");
                                    towntext.setVisibility(View.GONE);
                                    citytext.setTextColor(getResources().getColor(R.color.normal_red));

                                    mViewPager.setCurrentItem(1);

                                    getcitys("2", city.getCode(), 1);
                                }

                                // Stores the province and blanks the lower levels, so until a town
                                // is picked the activity's onDismiss shows the placeholder and the
                                // save check refuses.
                                DictionaryUtils.getInstance().putString("province", city.getName());
                                DictionaryUtils.getInstance().putString("city", "");
                                DictionaryUtils.getInstance().putString("town", "");
                                provincetext.setText(city.getName());
                                provincetext.setTextColor(getResources().getColor(R.color.top_text_color));
                            } else if (from == 1) {

                                // A city tap stores the city, blanks the town and shows the town
                                // tab with the placeholder.
                                citytext.setText(city.getName());
                                citytext.setTextColor(getResources().getColor(R.color.top_text_color));
                                towntext.setVisibility(View.VISIBLE);
                                DictionaryUtils.getInstance().putString("city", city.getName());
                                DictionaryUtils.getInstance().putString("town", "");
                                towntext.setText("请选择");

                                // Removing all pages and setting the adapter again re-adds the
                                // three views from viewList before switching to page 2.
                                mViewPager.removeAllViews();
                                mViewPager.setAdapter(mAdapter);

                                towntext.setTextColor(getResources().getColor(R.color.normal_red));
                                mViewPager.setCurrentItem(2);

                                // Requests the towns under the tapped city's code and binds them
                                // to page 2 with from = 2.
                                getcitys("3", city.getCode(), 2);
                            } else {

                                // A town pick completes the choice: the name is stored and the
                                // dialog closes, and the activity then builds its label from the
                                // three stored keys.
                                DictionaryUtils.getInstance().putString("town", city.getName());
                                dismiss();
                            }

                        }
                    });

                    mHolder.cityname.setText(city.getName());

                    // The highlight compares against province, which a province tap updates, while
                    // city and town still hold the values the dialog opened with.
                    if (from == 0) {
                        if (city.getName().equals(province)) {
                            mHolder.select.setVisibility(View.VISIBLE);
                            mHolder.cityname.setTextColor(getResources().getColor(R.color.normal_red));
                        } else {
                            mHolder.select.setVisibility(View.GONE);
                            mHolder.cityname.setTextColor(getResources().getColor(R.color.top_text_color));
                        }

                    } else if (from == 1) {
                        // Qualified with SetAddressDialog.this because the local city shadows the
                        // field.
                        if (city.getName().equals(SetAddressDialog.this.city)) {
                            mHolder.select.setVisibility(View.VISIBLE);
                            mHolder.cityname.setTextColor(getResources().getColor(R.color.normal_red));
                        } else {
                            mHolder.select.setVisibility(View.GONE);
                            mHolder.cityname.setTextColor(getResources().getColor(R.color.top_text_color));
                        }

                    } else {
                        if (city.getName().equals(town)) {
                            mHolder.select.setVisibility(View.VISIBLE);
                            mHolder.cityname.setTextColor(getResources().getColor(R.color.normal_red));
                        } else {
                            mHolder.select.setVisibility(View.GONE);
                            mHolder.cityname.setTextColor(getResources().getColor(R.color.top_text_color));
                        }

                    }
                    view = convertView;
                } catch (Exception e){

                }


                return view;
            }

        }

    }

}
