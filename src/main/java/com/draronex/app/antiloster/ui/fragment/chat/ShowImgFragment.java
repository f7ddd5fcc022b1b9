/*
 * Shows one image loaded from the URL passed in, with a placeholder drawable, and closes the
 * fragment when the image or its container is tapped. It needs no presenter.
 */
package com.draronex.app.antiloster.ui.fragment.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.base.BaseMvpFragment;
import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.utils.Utils;

/**
 * 显示图片，点击退出.
 */

public class ShowImgFragment extends BaseMvpFragment {



    public static ShowImgFragment newInstance(String url) {
        ShowImgFragment fragment = new ShowImgFragment();
        Bundle args = new Bundle();
        args.putString("im_img_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_show_img;
    }

    @Override
    public IBasePresenter initPresenter() {
        // No presenter is created, because this screen only displays an image.
        return null;
    }

    @Override
    protected void initEventAndData(View view, @Nullable Bundle savedInstanceState) {
        ImageView iv = find(R.id.iv_img);
        // A missing URL argument becomes an empty string rather than null.
        String url = getArguments().getString("im_img_url", "");
        Utils.showPicture(mContext,iv,url,R.drawable.ic_photo);

        // Taps on the container and on the image both pop this fragment off the stack.
        find(R.id.ll_img).setOnClickListener(view1 -> {
            pop();
        });

        iv.setOnClickListener(view1 -> {
            pop();
        });
    }

}
