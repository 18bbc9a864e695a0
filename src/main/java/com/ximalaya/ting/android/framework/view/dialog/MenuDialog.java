/*
 * Shows a list of text options in a titled dialog, taken either from a string-array resource or
 * from a caller's list. Every constructor funnels into the five-argument one, which only stores
 * state. The views and adapter are built in onCreate, and the item click listener is attached in
 * show, once the list view exists. The adapter reads the dialog's fields directly, so changing the
 * list, an entry or the marked row and then notifying redraws the rows, and an optional callback
 * may adjust each row as it is bound.
 */
package com.ximalaya.ting.android.framework.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.R;
import com.ximalaya.ting.android.framework.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog {

	/**
	 * Icon choices read by getView only when a row view is first inflated; any other value leaves
	 * the layout's own icon image.
	 */
	public static final int TYPE_NEW = 0;
	public static final int TYPE_WIFI = 1;

	private Activity mContext;
	private List<String> mSelections;
	private OnItemClickListener mListener;
	private MenuAdapter mAdapter;
	private ListView mListView;
	/**
	 * Read only in onCreate, so setHeaderTitle has an effect only if called before the dialog is
	 * first shown.
	 */
	private String mTitle = "请选择需要的操作";
	private ExtraCallback mCallback;
	private int mDrawableType = 0;
	private boolean isPad = false;
	/**
	 * Position of the single row whose icon is visible; -1 matches no row, so every icon starts
	 * hidden.
	 */
	private int mPosition2showNewIcon = -1;

	/**
	 * entries_id names a string-array resource that getTitles turns into the option list.
	 */
	public MenuDialog(Activity context, int entries_id) {
		this(context, getTitles(context, entries_id));
	}

	public MenuDialog(Activity context, int entries_id, OnItemClickListener l) {
		this(context, getTitles(context, entries_id), l);
	}

	public MenuDialog(Activity context, int entries_id,
			OnItemClickListener l, ExtraCallback callback) {
		this(context, getTitles(context, entries_id), false, l, callback);
	}

	public MenuDialog(Activity context, int entries_id, boolean isPad,
			OnItemClickListener l) {
		this(context, getTitles(context, entries_id), isPad, l);
	}

	public MenuDialog(Activity context, int entries_id, boolean isPad,
			OnItemClickListener l, ExtraCallback callback) {
		this(context, getTitles(context, entries_id), isPad, l, callback);

	}

	public MenuDialog(Activity context, List<String> selections) {
		this(context, selections, null);
	}

	public MenuDialog(Activity context, List<String> selections, boolean isPad) {
		this(context, selections, isPad, null);
	}

	public MenuDialog(Activity context, List<String> selections, boolean isPad,
			OnItemClickListener l) {
		this(context, selections, isPad, l, null);
	}

	public MenuDialog(Activity context, List<String> selections, boolean isPad,
			OnItemClickListener l, int drawableType) {
		// The delegation passes no callback, so this form cannot combine an icon type with an
		// ExtraCallback.
		this(context, selections, isPad, l, null);
		setDrawable(drawableType);
	}

	/**
	 * 增加其他控件的回调
	 */
	public MenuDialog(Activity context, List<String> selections, boolean isPad,
			OnItemClickListener l, ExtraCallback callback) {
		// Only stores the arguments; nothing is inflated until onCreate runs on the first show.
		super(context, R.style.menuDialog);
		this.mContext = context;
		this.mSelections = selections;
		this.mListener = l;
		this.mCallback = callback;
	}

	public MenuDialog(Activity context, List<String> selections,
			OnItemClickListener l) {
		this(context, selections, false, l);
	}

	private static List<String> getTitles(Context context, int entries_id) {
		// Reads through the application context; each entry becomes a String in array order, and
		// an empty array gives an empty list.
		CharSequence[] lables = context.getApplicationContext().getResources()
				.getTextArray(entries_id);
		ArrayList<String> selections = new ArrayList<String>();
		for (CharSequence selection : lables) {
			selections.add(selection.toString());
		}
		return selections;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView installs the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_dialog);
		if (isPad) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.context_ll);
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			// On tablets the content panel is fixed at 350dp, converted to pixels for the current
			// screen density.
			lp.width = BaseUtil.dp2px(getContext(), 350.0F);
			layout.setLayoutParams(lp);
		}
		mListView = (ListView) findViewById(R.id.listview);
		((TextView) findViewById(R.id.title_tv)).setText(mTitle);
		// The anonymous adapter's only addition is to hand each bound row to mCallback, if one was
		// given.
		mAdapter = new MenuAdapter() {

			@Override
			public void refreshExtra(String select_content, ViewHolder holder) {
				if (mCallback != null) {
					mCallback.execute(select_content, holder);
				}
			}
		};
		mListView.setAdapter(mAdapter);
	}

	public void setHeaderTitle(String title) {
		mTitle = title;
	}

	public void setSelections(List<String> selections) {
		// The adapter reads this field on every call, so swapping the reference and notifying is
		// enough; before onCreate there is no adapter and the new list is simply used later.
		mSelections = selections;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public List<String> getSelections() {
		return mSelections;
	}

	public void setOnItemClickListener(OnItemClickListener clickListener) {
		mListener = clickListener;
	}

	public void setSelection(int position, String selection) {
		// A null list, or an index outside 0 to size minus one, is ignored without error.
		if ((mSelections != null) && (0 <= position)
				&& (position < mSelections.size())) {
			mSelections.set(position, selection);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void setDrawable(int i) {
		// Only affects row views inflated afterwards, since recycled rows keep the image set when
		// they were created.
		mDrawableType = i;
	}

	public void showListNewIcon(int position) {
		// For example showListNewIcon(2) makes row 2's icon visible and hides it on every other
		// row at the next redraw.
		mPosition2showNewIcon = position;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void show() {
		super.show();
		// Set after super.show because the first show runs onCreate, which creates mListView; a
		// listener changed later takes effect only at the next show.
		mListView.setOnItemClickListener(mListener);
	}

    public int getPositionShowNewIcon(){
        return mPosition2showNewIcon;
    }

	public interface ExtraCallback {
		/**
		 * Called each time any row is bound, with the row text and its views; recycled rows keep
		 * whatever it changed earlier.
		 */
		public void execute(String select_item, ViewHolder holder);
	}

	public class ViewHolder {
		public TextView title;
		public ImageView icon;
	}

	abstract class MenuAdapter extends BaseAdapter {

		public MenuAdapter() {
		}

		@Override
		public int getCount() {
			return mSelections.size();
		}

		@Override
		public Object getItem(int position) {
			return mSelections.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0, so the id passed to the click listener does not identify the
			// row; the position does.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder holder;

			// A new row is inflated only when convertView is null, with its views cached in a
			// ViewHolder tag; otherwise the tagged holder is reused.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.menu_dialog_item, null);
				holder = new ViewHolder();
				view.setTag(holder);
				holder.title = (TextView) view.findViewById(R.id.group_item);
				holder.icon = (ImageView) view.findViewById(R.id.new_feature);
				switch (mDrawableType) {
				case TYPE_NEW:
					holder.icon.setImageResource(R.drawable.new_img);
					break;
				case TYPE_WIFI:
					holder.icon
							.setImageResource(R.drawable.wifi_device_selected);
					break;
				default:
					break;
				}
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.title.setText(mSelections.get(position));

			// Visibility is set on every bind so a recycled view cannot keep the icon shown for
			// another row.
			if (position == mPosition2showNewIcon) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			refreshExtra(mSelections.get(position), holder);

			return view;
		}

		public abstract void refreshExtra(String select_content, ViewHolder holder);
	}
}
