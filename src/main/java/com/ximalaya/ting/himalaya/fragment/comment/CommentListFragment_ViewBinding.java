/*
 * Wires CommentListFragment's views and send button. The constructor first lets the toolbar
 * binding set its fields, then finds each required view by id (failing if one is missing or of the
 * wrong type) and routes taps on tv_send to onClickSend through a debouncing listener. unbind
 * clears the fields and the listener, then the parent's bindings, and a second call throws.
 */
package com.ximalaya.ting.himalaya.fragment.comment;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment_ViewBinding;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;

/**
 * Butter Knife binding of CommentListFragment: its views by id and its click handlers.
 */
public class CommentListFragment_ViewBinding extends ToolBarFragment_ViewBinding {
  private CommentListFragment target;

  private View viewTvSend;

  @UiThread
  public CommentListFragment_ViewBinding(final CommentListFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    target.mEtComment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'mEtComment'", EditText.class);
    target.mTvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'mTvSend'", TextView.class);
    // The send view is found again and kept, so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.tv_send, "method 'onClickSend'");
    viewTvSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend();
      }
    });
  }

  @Override
  public void unbind() {
    CommentListFragment target = this.target;
    // target also serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;
    target.mEtComment = null;
    target.mTvSend = null;

    // The listener captured the fragment, so removing it drops that reference.
    viewTvSend.setOnClickListener(null);
    viewTvSend = null;

    super.unbind();
  }
}
