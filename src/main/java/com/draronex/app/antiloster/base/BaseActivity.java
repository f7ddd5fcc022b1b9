package com.draronex.app.antiloster.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.draronex.app.antiloster.utils.AppManager;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.List;

/**
 * Base activity: inflates getLayout and hosts the app's page stack. Pages are fragments in one
 * container; each entry of the fragment back stack is named and tagged with its class name.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    /**
     * Container that start adds pages to. It is set only by loadRootFragment and stays 0 until
     * then, so start must not come first.
     */
    private int mContainerId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with AppManager before the layout is set, and removed again in onDestroy.
        AppManager.getInstance().addActivity(this);
        setContentView(getLayout());
        initEventAndData(savedInstanceState);
    }

    protected abstract int getLayout();

    protected abstract void initEventAndData(Bundle savedInstanceState);

    /**
     * Loads the first page into the container; a page already added (after a restore) stays.
     */
    public void loadRootFragment(int containerId, BaseFragment fragment) {
        mContainerId = containerId;
        loadRootFragment(getSupportFragmentManager(), containerId, fragment);
    }

    static void loadRootFragment(FragmentManager fm, int containerId, BaseFragment fragment) {
        // A null page, or one already added after a restore, is skipped so it is not added twice.
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        // The class name is both the tag and the back stack name, so findFragment looks pages up
        // by class. Two pages of one class share a tag, and only one of them is found.
        String tag = fragment.getClass().getName();
        // Allows committing after onSaveInstanceState without an exception; the transaction may
        // then be lost on restore.
        fm.beginTransaction().add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseFragment> T findFragment(Class<T> fragmentClass) {
        // Null when no page of that class is added.
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /**
     * Pushes a page over the top one, which is hidden until the new page is popped.
     */
    public void start(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Runs pending transactions first so getTopFragment sees pages added or popped by earlier
        // calls; otherwise the wrong page could be hidden.
        fm.executePendingTransactions();
        Fragment top = getTopFragment(fm);
        String tag = fragment.getClass().getName();
        android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
        if (top != null) {
            // Hidden, not removed, so the page keeps its view and state; popping this entry shows
            // it again.
            transaction.hide(top);
        }
        transaction.add(mContainerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * Replaces the top page with this one, so back does not return to the replaced page.
     */
    public void startWithPop(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();
        // Pops right away, so start treats the page below as the top. On an empty stack nothing is
        // popped.
        fm.popBackStackImmediate();
        start(fragment);
    }

    public void pop() {
        // Asynchronous: the pop happens when the manager next runs its transactions.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        Fragment top = getTopFragment(getSupportFragmentManager());
        // The shown page, and through it its shown child pages, may take the press first.
        if (top instanceof BaseFragment && ((BaseFragment) top).dispatchBackPressed()) {
            return;
        }
        onBackPressedSupport();
    }

    /**
     * Back that no page took: pops the top page, or closes the activity at the last one.
     */
    public void onBackPressedSupport() {
        // At one entry the root page stays and the activity finishes, rather than leaving an empty
        // container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * The last added page of this manager that is shown.
     */
    static Fragment getTopFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        // Searched from the end, so the most recently added shown page wins. Hidden pages and
        // pages that are not BaseFragment are skipped; null when none qualifies.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && !fragment.isHidden() && fragment instanceof BaseFragment) {
                return fragment;
            }
        }
        return null;
    }
}
