/*
 * Main screen: a map showing the location of one selected care device, a toolbar button that opens
 * the device list, a refresh button and a call button for the selected device. The presenter's
 * getLoveList reply reaches getLoveListSuccess, which rebuilds mLoveDataList (an "add device"
 * entry at index 0 followed by the server's entries), picks currentLoveEntity, and has
 * updateMarker draw it and fill the location panel. RxBus events from other screens, such as the
 * one AddLoveFragment posts after adding a device, trigger the same reload. A version check at
 * startup either shows an update dialog or goes straight to a store or an APK download. The
 * MapView's lifecycle is forwarded from the fragment's own callbacks.
 */
package com.draronex.app.antiloster.ui.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseActivity;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.core.map.MapHelper;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.LoveEntity;
import com.draronex.app.antiloster.model.data.entity.VersionEntity;
import com.draronex.app.antiloster.presenter.HomePresenter;
import com.draronex.app.antiloster.presenter.contract.HomeContract;
import com.draronex.app.antiloster.ui.widgets.dialog.CommonDialog;
import com.draronex.app.antiloster.ui.widgets.dialog.LoveListDialog;
import com.draronex.app.antiloster.ui.widgets.dialog.SelectPkgPopupWindow;
import com.draronex.app.antiloster.ui.widgets.dialog.UpdateVersionDialog;
import com.draronex.app.antiloster.ui.widgets.toolbar.OptionsButton;
import com.draronex.app.antiloster.ui.widgets.toolbar.ToolBarOptions;
import com.draronex.app.antiloster.utils.AppManager;
import com.draronex.app.antiloster.utils.AppUtil;
import com.draronex.app.antiloster.utils.DownloadApkManager;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.ToastUtil;
import com.draronex.app.antiloster.utils.ToolbarUtil;
import com.draronex.app.antiloster.utils.UpdateVersionHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class HomeFragment extends BaseMvpFragment<HomePresenter> implements HomeContract.IHomeView {

    private MapView mMapView;
    private ImageView mIvRefresh, mIvCallPhone;
    private Toolbar mToolbar;
    private LinearLayout mLlLocationInfo;
    private TextView mTvLocationTime, mTvLocationType, mTvLocationAddress;

    private MapHelper mMapHelper;
    private LoveListDialog mLoveListDialog;
    /**
     * Passed to LoveListDialog; index 0 is always the placeholder from initLoveList, so server
     * entries start at index 1, which is why the dialog callback treats position 0 as "add".
     */
    private List<LoveEntity> mLoveDataList;
    /**
     * The device drawn on the map and dialled by the call button; null after an empty or failed
     * list reply.
     */
    private LoveEntity currentLoveEntity;
    private DownloadApkManager mApkManager;
    private UpdateVersionDialog mVersionDialog;
    private RelativeLayout mRlHome;
    private SelectPkgPopupWindow mPkgPopupWindow;
    private CommonDialog mCommonDialog;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    @Override
    public HomePresenter initPresenter() {
        return new HomePresenter();
    }


    /**
     * @return 页面布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.frag_home;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If no positive layout id is given, nothing is inflated and null is returned.
        View parentView = null;
        if (getLayoutId() > 0) {
            parentView = inflater.inflate(getLayoutId(), null);
            mMapView = parentView.findViewById(R.id.map_view);
            mIvRefresh = parentView.findViewById(R.id.iv_refresh_location);
            mIvCallPhone = parentView.findViewById(R.id.iv_call_phone);
            mToolbar = parentView.findViewById(R.id.toolbar);
            mLlLocationInfo = parentView.findViewById(R.id.ll_location_info);
            mTvLocationTime = parentView.findViewById(R.id.tv_location_time);
            mTvLocationType = parentView.findViewById(R.id.tv_location_type);
            mTvLocationAddress = parentView.findViewById(R.id.tv_location_address);
            mRlHome = parentView.findViewById(R.id.rl_home);

            // The MapView must receive onCreate with the saved state before initMap builds a
            // MapHelper on it.
            mMapView.onCreate(savedInstanceState);
        }

        return parentView;

    }


    @Override
    protected void initEventAndData(View rootView, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView.
        mApkManager = new DownloadApkManager(_mActivity);
        mApkManager.register();

        initTitle();
        initMap();//初始化地图
        initData();
        initListener();

    }


    /**
     * 初始化标题
     */
    private void initTitle() {
        new ToolbarUtil().setToolBar(
                _mActivity,
                mToolbar,
                new ToolBarOptions()
                        .isNeedNavigate(false)
                        .titleId(R.string.main_bottom_tx_love)
                        .addOptionsButton(new OptionsButton() {
                            @Override
                            public void onClick(Context context, View view, String label) {
                                //点击查看关爱列表
                                showLoveListDialog();
                            }
                        }.iconId(R.drawable.ic_more_vertical_dot))
                ,
                false
        );

    }


    /**
     * 初始化数据
     */
    private void initData() {
        // The list must exist before initLoveList inserts the placeholder, and both must be in
        // place before the presenter's reply clears and refills them.
        mLoveDataList = new ArrayList<>();
        initLoveList();
        mPresenter.getLoveList();//获取关爱人员列表

        mPresenter.checkVersion(
                mContext.getPackageName(),
                AppUtil.getVersionName(mContext),
                1
        );

    }


    /**
     * 初始化地图
     */
    private void initMap() {
        mMapHelper = new MapHelper(mContext, mMapView);
        mMapHelper.setUpMap();
    }


    /**
     * 初始化监听器
     */
    private void initListener() {
        //刷新定位
        mIvRefresh.setOnClickListener(
                view -> mPresenter.getLoveList()
        );


        //拨打电话
        mIvCallPhone.setOnClickListener(view -> getRxPermissions()
                .request(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // RxPermissions emits true only when both requested permissions
                                // are granted.
                                if (granted) {
                                    //有权限
                                    if (null != currentLoveEntity) {
                                        // The dialog is shown only once a device has been
                                        // selected, since its confirm action dials
                                        // currentLoveEntity's phone.
                                        showCallPhoneDialog();
                                    } else {
                                        ToastUtil.showDef(mContext, getString(R.string.hint_no_love));
                                    }
                                } else {
                                    //无权限
                                    ToastUtil.showDef(mContext, getString(R.string.hint_permissions));
                                }
                            }
                        }
                ));


        //增加关爱设备、删除关爱设备、修改昵称、切换电话号码事件
        RxBus.getDefault().toObservable(Events.class)
                .compose(bindUntilEvent(FragmentEvent.CREATE))
                .subscribe(new RxBusSubscriber<Events>() {
                    @Override
                    protected void onEvent(Events events) {
                        // All four tags lead to the same full reload; any other tag is ignored.
                        switch (events.getTag()) {
                            case "add_love_device":
                            case "delete_love_device":
                            case "change_love_phone":
                            case "change_mark":
                                //刷新数据
                                mPresenter.getLoveList();
                                break;
                        }
                    }
                });
    }


    /**
     * 弹出关爱列表
     */
    private void showLoveListDialog() {
        //Toolbar高度
        int measuredHeight = mToolbar.getHeight();
        // A new dialog is built on each tap from the current list, so it lists the latest data;
        // the toolbar height is passed to it.
        mLoveListDialog = new LoveListDialog(
                mContext,
                measuredHeight,
                mLoveDataList,
                (position, loveEntity) -> {
                    // Position 0 is the placeholder and opens the add page; any other position
                    // selects that device and redraws it the same way updateMarker does.
                    if (position == 0) {
                        //跳转到添加关爱设备页面
                        ((BaseActivity) _mActivity).start(AddLoveFragment.newInstance());//添加关爱设备
                    } else {
                        //当前选择人员定位
                        currentLoveEntity = loveEntity;
                        mMapHelper.clearMarker();//清除覆盖物
                        mMapHelper.addMarker(loveEntity);//添加覆盖物

                        //移动地图
                        mMapHelper.updateCamera(
                                loveEntity.getLatitude(),
                                loveEntity.getLongitude(),
                                16.0F,
                                30.0F,
                                0.0F);
                        showLocationInfo(
                                false,
                                loveEntity.getUpdateTime(),
                                loveEntity.getLatitude(),
                                loveEntity.getLongitude()
                        );
                    }
                }
        );

        //显示关爱列表
        if (mLoveListDialog.isShowing()) {
            mLoveListDialog.dismiss();
        } else {
            mLoveListDialog.show();
        }

    }


    /**
     * 拨打电话
     */
    private void showCallPhoneDialog() {
        String message = getString(R.string.tx_hint_call_phone);
        // Built once and reused; confirm reads currentLoveEntity when it is clicked, so it dials
        // whichever device is selected at that moment.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext, message, new CommonDialog.OnCallback() {
                @Override
                public void confirm() {
                    Intent intent = new Intent(
                            Intent.ACTION_CALL,
                            Uri.parse("tel:" + currentLoveEntity.getPhone())
                    );
                    startActivity(intent);
                }
            });
        }

        if (mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        } else {
            mCommonDialog.show();
        }
    }


    /**
     * 更新位置信息
     *
     * @param isHide     是否隐藏
     * @param updateTime 定位时间
     * @param latitude   纬度
     * @param longitude  经度
     */
    private void showLocationInfo(boolean isHide,
                                  long updateTime,
                                  String latitude,
                                  String longitude) {

        // INVISIBLE hides the panel while keeping its space in the layout.
        if (isHide) {
            mLlLocationInfo.setVisibility(View.INVISIBLE);
        } else {
            mLlLocationInfo.setVisibility(View.VISIBLE);
            //定位信息
            if (0 == updateTime) {
                mTvLocationTime.setText(getString(R.string.tx_location_time, ""));
                mTvLocationType.setText(getString(R.string.tx_location_type, ""));
                mTvLocationAddress.setText("");
            } else {
                String datetime = Kits.Date.getYmdhm(updateTime);
                mTvLocationTime.setText(getString(R.string.tx_location_time, datetime));
                // The location type is always shown as network location.
                mTvLocationType.setText(getString(R.string.tx_location_type,
                        getString(R.string.tx_network_location)));

                //位置信息
                if (Kits.Empty.check(latitude) || Kits.Empty.check(longitude)) {
                    mTvLocationAddress.setText("");
                } else {
                    // MapHelper writes the resolved address into mTvLocationAddress itself; it is
                    // skipped when either coordinate string is empty.
                    mMapHelper.getLocationAddress(
                            mContext,
                            Double.valueOf(latitude),
                            Double.valueOf(longitude),
                            mTvLocationAddress
                    );
                }
            }
        }
    }


    /**
     * 展示版本升级对话框
     */
    private void showUpdateVersionDialog(VersionEntity entity) {
        // Created once with the first entity it is given; later calls reuse that dialog and its
        // callback.
        if (mVersionDialog == null) {
            mVersionDialog = new UpdateVersionDialog(
                    mContext,
                    entity.getUpdateContent(),
                    new UpdateVersionDialog.OnCallback() {

                        @Override
                        public void updateVersion() {
                            mVersionDialog.dismiss();
                            goToMarket(entity);
                        }

                    });
        }

        if (mVersionDialog.isShowing()) {
            mVersionDialog.dismiss();
        } else {
            mVersionDialog.show();
        }
    }


    /**
     * 初始化关爱列表
     */
    private void initLoveList() {
        // Inserted at index 0 with the flag set to true, which marks it apart from the server
        // entries.
        mLoveDataList.add(
                0,
                new LoveEntity(getString(R.string.tx_add_love), true)
        );
    }


    /**
     * 跳转到应用商店
     */
    public void goToMarket(VersionEntity entity) {
        // With no store app installed, the APK is downloaded directly if a URL is given, and
        // otherwise nothing happens; with exactly one store, its detail page opens; with several,
        // a chooser pops up at the bottom of mRlHome.
        List<ApplicationInfo> infoList = UpdateVersionHelper.filterInstalledMarketList(mContext);
        if (Kits.Empty.check(infoList)) {
            if (!Kits.Empty.check(entity.getAppUrl())) {
                //手机没有安装应用商店
                String appName = mContext.getString(R.string.app_name);
                String desc = mContext.getString(R.string.download_desc);
                mApkManager.downloadApk(entity.getAppUrl(), appName, desc);
            }
        } else {
            if (infoList.size() == 1) {
                UpdateVersionHelper.launchAppDetail(
                        (mContext),
                        mContext.getPackageName(),
                        infoList.get(0).packageName);
            } else {
                //弹出一个popupWindow选择应用商店
                if (mPkgPopupWindow == null) {
                    mPkgPopupWindow = new SelectPkgPopupWindow(
                            mContext,
                            infoList, new SelectPkgPopupWindow.OnCallback() {
                        @Override
                        public void selectPkg(int position, String pkg) {
                            UpdateVersionHelper.launchAppDetail(
                                    (mContext),
                                    mContext.getPackageName(),
                                    pkg);
                        }
                    });
                }
                if (mPkgPopupWindow.isShowing()) {
                    mPkgPopupWindow.dismiss();
                } else {
                    mPkgPopupWindow.showAtLocation(
                            mRlHome,
                            Gravity.BOTTOM,
                            0,
                            0);
                }
            }
        }
    }


    /**
     * The list and markers are reset before the reply code is checked, so a failed reply leaves
     * only the placeholder and an empty map.
     */
    @Override
    public void getLoveListSuccess(BaseModel<List<LoveEntity>> baseModel) {
        //清空所有覆盖物
        mLoveDataList.clear();
        initLoveList();
        mMapHelper.clearMarker();

        if (baseModel.getCode() != 0) {
            ToastUtil.showDef(mContext, getString(R.string.hint_no_love));
            showLocationInfo(true, 0L, "", "");
            currentLoveEntity = null;
            return;
        }

        List<LoveEntity> result = baseModel.getResult();
        if (Kits.Empty.check(result)) {
            showLocationInfo(true, 0L, "", "");
            currentLoveEntity = null;
        } else {
            // Server entries follow the placeholder, keeping it at index 0.
            mLoveDataList.addAll(result);//更新数据
            //找到上次定位的设备
            for (LoveEntity loveEntity : result) {
                if (currentLoveEntity != null) {
                    if (loveEntity.getMtkDevice()
                            .equals(currentLoveEntity.getMtkDevice())) {
                        currentLoveEntity = loveEntity;
                    }
                }
            }

            // Keeps the device selected before the reload if one in the result has the same
            // getMtkDevice(); otherwise it falls back to the last entry. For example, if B was
            // selected and the result is [A, B, C], i=1 matches and the loop stops; if D was
            // selected, or nothing was, i reaches 2 and C is chosen.
            int size = result.size();
            for (int i = 0; i < size; i++) {
                if (currentLoveEntity != null
                        && result.get(i)
                        .getMtkDevice()
                        .equals(currentLoveEntity.getMtkDevice())) {
                    currentLoveEntity = result.get(i);
                    break;
                } else if (i == size - 1) {
                    currentLoveEntity = result.get(i);
                }
            }

            // Never null here, because the loop always assigns an entry when the result is
            // non-empty.
            updateMarker(currentLoveEntity);
        }
    }

    /**
     * Clears the old marker first, so only the selected device is ever drawn.
     */
    private void updateMarker(LoveEntity currentLoveEntity) {
        //清除覆盖物
        mMapHelper.clearMarker();
        mMapHelper.addMarker(currentLoveEntity);//添加覆盖物
        //移动地图
        mMapHelper.updateCamera(
                currentLoveEntity.getLatitude(),
                currentLoveEntity.getLongitude(),
                16.0F,
                30.0F,
                0.0F);

        showLocationInfo(
                false,
                currentLoveEntity.getUpdateTime(),
                currentLoveEntity.getLatitude(),
                currentLoveEntity.getLongitude()
        );
    }

    @Override
    public void getLoveListFailed(String errMsg) {
        // A failed request hides the panel but leaves the list and markers as they were.
        showLocationInfo(true, 0L, "", "");
        Logger.e(errMsg);
    }


    @Override
    public void getVersionSuccess(BaseModel<VersionEntity> baseModel) {
        if (baseModel.getCode() != 0) {
            ToastUtil.showDef(mContext, baseModel.getMsg());
            return;
        }

        VersionEntity result = baseModel.getResult();
        // An upgrade value of 1 shows the update dialog, 2 goes straight to goToMarket without
        // asking, and any other value does nothing.
        switch (result.getUpgrade()) {
            case 1:
                showUpdateVersionDialog(result);
                break;
            case 2:
                goToMarket(result);
                break;
            default:
                break;
        }


    }

    @Override
    public void onFailed(String err) {
        Logger.e(err);
    }


    @Override
    public boolean onBackPressedSupport() {
        // Back closes the first open overlay, checked in this order; with none open, every
        // activity is finished, and the press is always consumed.
        if (null != mLoveListDialog && mLoveListDialog.isShowing()) {
            mLoveListDialog.dismiss();
            return true;
        } else if (null != mVersionDialog && mVersionDialog.isShowing()) {
            mVersionDialog.dismiss();
            return true;
        } else if (null != mPkgPopupWindow && mPkgPopupWindow.isShowing()) {
            mPkgPopupWindow.dismiss();
            return true;
        } else if (null != mCommonDialog && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
            return true;
        }

        AppManager.getInstance().finishAllActivity();
        return true;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The MapView has no lifecycle of its own, so it is forwarded onResume, onPause,
        // onSaveInstanceState and onDestroy from the fragment.
        mMapView.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initEventAndData.
        if (mApkManager != null) mApkManager.unregister();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is torn down in onDestroy rather than onDestroyView, and then the MapHelper is
        // deactivated.
        mMapView.onDestroy();
        mMapHelper.deactivate();
    }

}
