/*
 * Builds one combined list of a user's local companions from two DAOs, the love-device list
 * followed by the friend list, and hands it to the attached IQueryFriendView. The queries run on
 * an io-scheduler thread, and the result arrives on the Android main thread, bound to the view's
 * lifecycle.
 */
package com.draronex.app.antiloster.presenter;

import android.content.Context;

import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.FriendDao;
import com.draronex.app.antiloster.model.data.db.dao.LoveDeviceDao;
import com.draronex.app.antiloster.presenter.contract.QueryFriendContract;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.ResourceObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class QueryFriendPresenter extends BasePresenter<QueryFriendContract.IQueryFriendView>
        implements QueryFriendContract.IQueryFriendPresenter {
    private FriendDao mFriendDao;
    private LoveDeviceDao mLoveDeviceDao;

    /**
     * Both DAOs come from the same database instance; the context is used for nothing else.
     */
    public QueryFriendPresenter(Context context) {
        mFriendDao = AntiLostDatabase.getInstance(context).getFriendDao();
        mLoveDeviceDao = AntiLostDatabase.getInstance(context).getLoveDao();
    }

    @Override
    public void getLocalFriendList(String owenMobile) {
        Observable.create(new ObservableOnSubscribe<List<ICompanion>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ICompanion>> e) throws Exception {
                // Love devices are added before friends, so the view sees them first. For example,
                // 2 devices and 3 friends give a 5-item list with the devices at indexes 0 and 1.
                // When both queries come back empty, an empty list is still emitted.
                List<ICompanion> companions = new ArrayList<>();

                companions.addAll(mLoveDeviceDao.getAllLoveList(owenMobile));

                companions.addAll(mFriendDao.getAllFriends(owenMobile));

                e.onNext(companions);
            }
        }).compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<List<ICompanion>>() {
                    @Override
                    public void onNext(List<ICompanion> friendList) {
                        getV().getLocalFriendSuccess(friendList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query is only printed, and the view gets no callback.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
