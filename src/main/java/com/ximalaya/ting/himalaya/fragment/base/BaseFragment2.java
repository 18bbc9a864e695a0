/*
 * Base fragment that builds its empty-state page from the error-page properties enum, supplies a
 * plain network-error page, and ties loading to a progress dialog. startLoading sets the loading
 * flag, calls onRefresh, then shows the dialog; stopLoading clears the flag and dismisses the
 * dialog. The dialog is created on its first show and reused for every later load.
 */
package com.ximalaya.ting.himalaya.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.presenter.BasePresenter;
import com.ximalaya.ting.himalaya.widget.CommonProgressDialog;

public abstract class BaseFragment2<T extends BasePresenter> extends BaseFragment<T>{


    private RelativeLayout.LayoutParams layoutParams;
    private CommonProgressDialog progressDialog;
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View getNoContentView() {
        // A title or button resource id of -1 marks that element as absent. The title is then
        // hidden with GONE, while the button is left as the layout defines it and gets no
        // listener.
        ErrorPagePropertiesEnum errorPagePropertiesEnum = getErrorPageProperties();
        View view = View.inflate(getActivity(), R.layout.view_no_content, null);
        ImageView imageNoContent = (ImageView) view.findViewById(R.id.image_no_content);
        imageNoContent.setImageResource(errorPagePropertiesEnum.getDrawableResId());
        TextView tvNoContentTitle = (TextView) view.findViewById(R.id.tv_no_content_title);
        if (errorPagePropertiesEnum.getTitleResId() != -1) {
            tvNoContentTitle.setText(errorPagePropertiesEnum.getTitleResId());
            tvNoContentTitle.setVisibility(View.VISIBLE);
        } else {
            tvNoContentTitle.setVisibility(View.GONE);
        }
        if (errorPagePropertiesEnum.getBtnResId() != -1) {
            TextView btnNoContent = (TextView) view.findViewById(R.id.btn_no_content);
            btnNoContent.setVisibility(View.VISIBLE);
            btnNoContent.setText(errorPagePropertiesEnum.getBtnResId());
            // Clicks are forwarded to onNoContentButtonClick on the enclosing fragment rather than
            // handled here.
            btnNoContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseFragment2.this.onNoContentButtonClick(view);
                }
            });
        }
        return view;
    }

    @Override
    protected View getNetworkErrorView(){
        return View.inflate(getActivity(), R.layout.view_no_network, null);
    }


    /**
     * The dialog is created with the fragment's context only on the first call, so repeated loads
     * show the same instance.
     */
    private void showProgressDialog(){
        if (progressDialog == null)
            progressDialog = new CommonProgressDialog(context);
        progressDialog.show();
    }
    /**
     * Does nothing when no dialog was ever created or when it is already hidden, so it can run
     * before any load has started.
     */
    private void dismissProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected void startLoading() {
        // The flag is set before onRefresh, so it already reads true while the refresh call runs.
        loading = true;
        onRefresh();
        showProgressDialog();
    }

    @Override
    protected void stopLoading() {
        loading = false;
        dismissProgressDialog();
    }

}
