/*
 * Adds no methods of its own. Everything it does comes from BasePresenter, which is given the
 * dialog as a plain BaseView.
 */
package com.ximalaya.ting.himalaya.d;

import com.evbevo.ting.base.BaseView;
import com.ximalaya.ting.himalaya.presenter.BasePresenter;

/**
 * Presenter of the common bottom dialog; the dialog shows the list it was given and asks the
 * presenter for nothing else, so this only ties the dialog's lifetime to it.
 */
public class CommonBottomDialogPresenter extends BasePresenter<BaseView> {
    public CommonBottomDialogPresenter(BaseView view) {
        super(view);
    }
}
