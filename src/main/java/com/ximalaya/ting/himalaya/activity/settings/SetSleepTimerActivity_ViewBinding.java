/*
 * Extends the toolbar binding with the list view of SetSleepTimerActivity: the parent binds and
 * clears the toolbar, and this class handles the list.
 */
package com.ximalaya.ting.himalaya.activity.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.base.ToolBarActivity_ViewBinding;

/**
 * Butter Knife binding of SetSleepTimerActivity: its views by id.
 */
public class SetSleepTimerActivity_ViewBinding extends ToolBarActivity_ViewBinding {
  private SetSleepTimerActivity target;

  @UiThread
  public SetSleepTimerActivity_ViewBinding(SetSleepTimerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetSleepTimerActivity_ViewBinding(final SetSleepTimerActivity target, View source) {
    // The parent binds the toolbar first, and throws if it is missing, before the list is looked
    // up.
    super(target, source);

    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    SetSleepTimerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    // This class's own field is cleared before the parent's, the reverse of the binding order;
    // each level keeps its own target, so each one checks for a repeated unbind.
    super.unbind();
  }
}
