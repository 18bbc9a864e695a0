/*
 * Binds the album count text view into MyAlbumsFragment when created and clears it in unbind,
 * after the base bindings are set up and before they are released.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment_ViewBinding;

public class MyAlbumsFragment_ViewBinding extends ToolBarRecycleViewFragment_ViewBinding
{
  private MyAlbumsFragment target;

  @UiThread
  public MyAlbumsFragment_ViewBinding(MyAlbumsFragment target, View source)
  {
    super(target, source);
    this.target = target;
    target.mTvAlbumCount = Utils.findRequiredViewAsType(source, R.id.tv_album_count, "field 'mTvAlbumCount'", TextView.class);
  }

  @Override
  public void unbind()
  {
    MyAlbumsFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mTvAlbumCount = null;
    super.unbind();
  }
}
