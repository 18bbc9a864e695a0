/*
 * Binder for CategoryDetailFragment. The superclass constructor binds the app bar, status-bar
 * spacer and toolbar, and then this constructor binds the FlowLayout chip row. unbind clears the
 * chip field before calling super.unbind, which clears the inherited fields.
 */
package com.ximalaya.ting.himalaya.fragment.category;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment_ViewBinding;
import com.ximalaya.ting.himalaya.widget.FlowLayout;

public class CategoryDetailFragment_ViewBinding extends ToolBarRecycleViewFragment_ViewBinding {
  private CategoryDetailFragment target;

  @UiThread
  public CategoryDetailFragment_ViewBinding(CategoryDetailFragment target, View source) {
    super(target, source);
    this.target = target;

    // Throws if layout_tag is missing from the layout, and the message names the field.
    target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.layout_tag, "field 'mFlowLayout'", FlowLayout.class);
  }

  @Override
  public void unbind() {
    CategoryDetailFragment target = this.target;
    // This binder keeps its own target reference, so a second unbind throws here before the
    // superclass is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlowLayout = null;

    super.unbind();
  }
}
