/*
 * Gives every page the common lifecycle plumbing: each Android callback pushes its FragmentEvent
 * into one BehaviorSubject, which the bind methods and the presenter layer read to end streams at
 * the right time. Setup runs in a fixed order: onAttach stores the host, onCreateView inflates the
 * layout, then onActivityCreated hands the view to initEventAndData. Back presses travel downward
 * through nested pages: BaseActivity asks the shown page, which first asks its own shown child.
 * Navigation helpers forward either to the host BaseActivity or to this page's child fragment
 * manager.
 */
package com.draronex.app.antiloster.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base page: inflates getLayoutId (none when it is not positive), then calls initEventAndData
 * once the view exists, also for a page without a view. It is its own lifecycle provider; a
 * stream bound until an event ends at that event's end (CREATE ends at DESTROY).
 */
public abstract class BaseFragment extends Fragment implements LifecycleProvider<FragmentEvent> {

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so bindToLifecycle can
     * see the current stage even if it subscribes after the event was emitted.
     */
    private final BehaviorSubject<FragmentEvent> mLifecycleSubject = BehaviorSubject.create();

    protected FragmentActivity _mActivity;
    protected Context mContext;
    private RxPermissions mRxPermissions;

    protected abstract int getLayoutId();

    protected abstract void initEventAndData(View rootView, @Nullable Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity; both fields
        // stay null until this runs.
        _mActivity = (FragmentActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A page that returns 0 or a negative id gets no view here unless it overrides this
        // method.
        return getLayoutId() > 0 ? inflater.inflate(getLayoutId(), container, false) : null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so find() works here; getView() is null for a page without a
        // view.
        initEventAndData(getView(), savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mLifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        mLifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Teardown events are emitted before super, so streams bound to them end while the page is
        // still in its previous state.
        mLifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        mLifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mLifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mLifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        mLifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @NonNull
    @Override
    public final Observable<FragmentEvent> lifecycle() {
        // hide() keeps callers from casting back to the subject and pushing events of their own.
        return mLifecycleSubject.hide();
    }

    /**
     * Binds until the end of the given event: CREATE until DESTROY, CREATE_VIEW until
     * DESTROY_VIEW, START until STOP, RESUME until PAUSE.
     */
    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        // Example: bindUntilEvent(START) completes the stream when STOP is emitted. Events without
        // a pair, such as PAUSE, end at themselves.
        FragmentEvent end;
        switch (event) {
            case ATTACH:
                end = FragmentEvent.DETACH;
                break;
            case CREATE:
                end = FragmentEvent.DESTROY;
                break;
            case CREATE_VIEW:
                end = FragmentEvent.DESTROY_VIEW;
                break;
            case START:
                end = FragmentEvent.STOP;
                break;
            case RESUME:
                end = FragmentEvent.PAUSE;
                break;
            default:
                end = event;
        }
        return RxLifecycle.bindUntilEvent(mLifecycleSubject, end);
    }

    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // The end event is derived from the latest emitted one; a stream subscribed while the page
        // is resumed ends at PAUSE.
        return RxLifecycleAndroid.bindFragment(mLifecycleSubject);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(@IdRes int id) {
        // Valid only while the view exists; the unchecked cast fails with ClassCastException at
        // the caller if the view has another type.
        return (T) getView().findViewById(id);
    }

    protected RxPermissions getRxPermissions() {
        // Created lazily, once per page, on the host activity, so it must not be called before
        // onAttach.
        if (mRxPermissions == null) {
            mRxPermissions = new RxPermissions(_mActivity);
        }
        return mRxPermissions;
    }

    /**
     * Back pressed on this page: its shown child page is asked first.
     */
    boolean dispatchBackPressed() {
        // The child manager is read only while the page is added. The search is recursive: the
        // deepest shown page decides first, and its parents get the press only if it returns
        // false.
        if (isAdded()) {
            Fragment child = BaseActivity.getTopFragment(getChildFragmentManager());
            if (child instanceof BaseFragment && ((BaseFragment) child).dispatchBackPressed()) {
                return true;
            }
        }
        return onBackPressedSupport();
    }

    /**
     * @return true when this page took the back press
     */
    public boolean onBackPressedSupport() {
        // The default false lets the press fall through to the parent page or to the activity,
        // which pops.
        return false;
    }

    public void loadRootFragment(int containerId, BaseFragment fragment) {
        // Uses the child manager, so this page holds its own stack inside containerId.
        BaseActivity.loadRootFragment(getChildFragmentManager(), containerId, fragment);
    }

    /**
     * Throws ClassCastException unless the host is a BaseActivity.
     */
    public void startWithPop(BaseFragment fragment) {
        ((BaseActivity) _mActivity).startWithPop(fragment);
    }

    public void pop() {
        // Pops the manager that holds this page, which is either the activity's manager or a
        // parent page's child manager.
        getFragmentManager().popBackStack();
    }

    public void popChild() {
        getChildFragmentManager().popBackStack();
    }

    public boolean isSHowKeyboard() {
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // True only when the input method is active and some view holds focus.
        return imm != null && imm.isActive() && _mActivity.getCurrentFocus() != null;
    }

    public void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = _mActivity.getCurrentFocus();
        // Without a focused view there is no window token to show or hide the keyboard for.
        if (imm == null || focus == null) {
            return;
        }
        if (show) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
