/*
 * Connects CommentReplyListFragment to its layout through Butter Knife. The constructor finds the
 * swipe layout, reply list, comment box, send button and the name and content labels by id and
 * stores them in the fragment's fields. It also routes taps on the send button to onClickSend.
 * unbind undoes this once; after it runs, the fragment holds none of these views.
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
 * Butter Knife binding of CommentReplyListFragment: its views by id and its click handlers.
 */
public class CommentReplyListFragment_ViewBinding extends ToolBarFragment_ViewBinding {
  /**
   * Set in the constructor and nulled by unbind; a null value is how a second unbind is detected.
   */
  private CommentReplyListFragment target;

  private View viewTvSend;

  @UiThread
  public CommentReplyListFragment_ViewBinding(final CommentReplyListFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has the wrong type; the
    // quoted text only names the field in that error.
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_common, "field 'mRecyclerView'", RefreshLoadMoreRecyclerView.class);
    target.mEtComment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'mEtComment'", EditText.class);
    target.mTvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'mTvSend'", TextView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    // The send button is fetched again as the click target. viewTvSend keeps it so unbind can
    // detach the listener, which holds the fragment.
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
    CommentReplyListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mRecyclerView = null;
    target.mEtComment = null;
    target.mTvSend = null;
    target.mTvName = null;
    target.mTvContent = null;

    viewTvSend.setOnClickListener(null);
    viewTvSend = null;

    super.unbind();
  }
}
