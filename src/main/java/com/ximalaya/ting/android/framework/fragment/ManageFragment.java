/*
 * Keeps an ordered stack of child fragments in one container and drives opening, back navigation
 * and removal through the child FragmentManager. mStacks records the order, with the bottom at
 * index 0 and the top last. Each push, pop and removal edits it, commits a matching transaction
 * and then tells the StackChangeListeners. The back key is offered to the top fragment first; if
 * it is not consumed, the fragment beneath is shown before the top is popped. The host activity
 * gets onPauseMy when the first fragment is pushed and onResumeMy when the last one is popped.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ximalaya.ting.android.framework.R;
import com.ximalaya.ting.android.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.framework.activity.IBaseActivityExtra;
import com.ximalaya.ting.android.framework.manager.XDCSCollectUtil;
import com.ximalaya.ting.android.framework.util.CustomToast;
import com.ximalaya.ting.android.framework.util.FragmentUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManageFragment extends BaseFragment {
	/**
	 * Set by onBackPressed: true when the top fragment consumed the press itself, false when it
	 * was popped.
	 */
	private boolean isFragmentInsideBack = false;
	/**
	 * Set to true by each onBackPressed that finds a live top fragment; only the setter resets it.
	 */
	private boolean isCurFragmentFinish = false;

	/**
	 * Soft references let the collector clear fragments under memory pressure, so readers here
	 * check get() for null and then prune, skip or drop such entries.
	 */
	public List<SoftReference<Fragment>> mStacks = new ArrayList<SoftReference<Fragment>>();
	// 入退栈监听
	private ArrayList<StackChangeListener> mStackChangeListeners;

	private IManageFragmeStateChange mManageFragmeStateChange;

	/**
	 * 清除栈内所有的Fragment
	 */
	public void clearAllFragmentFromStacks() {
		if (mStacks.size() > 0) {
			// One transaction removes all live entries and is committed even after state is saved,
			// so it may be lost on restore rather than throwing. Listeners and the activity's
			// onResumeMy are not called here.
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			for (SoftReference<Fragment> stack : mStacks) {
				Fragment fragment = stack.get();
				if (fragment != null) {
					transaction.remove(fragment);
					((BaseFragment) fragment).setIsAdd(false);
				}
			}
			transaction.commitAllowingStateLoss();
			mStacks.clear();
		}
	}

	/**
	 * 入退栈监听
	 *
	 */
	public interface StackChangeListener {
		public void onEntryAdd(Fragment fragment);

		public void onEntryRemove(Fragment fragment);
	}

	/**
	 * The list is created on first use. The same listener can be added twice and is then called
	 * once per registration.
	 */
	public void addStackChangeListener(StackChangeListener stackChangeListener) {
		if (stackChangeListener != null) {
			if (mStackChangeListeners == null) {
				mStackChangeListeners = new ArrayList<StackChangeListener>();
			}
			mStackChangeListeners.add(stackChangeListener);
		}
	}

	public void removeStackChangeListener(StackChangeListener stackChangeListener) {
		if (stackChangeListener != null && mStackChangeListeners != null) {
			mStackChangeListeners.remove(stackChangeListener);
		}
	}

	// 内存不足时从栈底开始移除非高优先级的Fragment
	public void cleanFragmentsAsLowMemory() {
		// Keeps at least the top entry. i counts visited entries, and the loop stops after
		// size - 1 of them, so the top entry is never removed here.
		int iSize = mStacks.size();
		if (iSize > 1) {
			Iterator<SoftReference<Fragment>> it = mStacks.iterator();
			int i = 0;
			while (it.hasNext() && i++ != iSize - 1) {
				SoftReference<Fragment> stack = it.next();
				Fragment fragment = stack.get();
				if (fragment == null) {
					it.remove();
					continue;
				}
				// High-priority BaseFragments survive the trim. The others are removed with no
				// animation and without notifying listeners.
				if (fragment instanceof BaseFragment && ((BaseFragment) fragment).isHighPriority()) {
					continue;
				}
				it.remove();
				removeFragment(fragment, false);
			}
		}
	}

	public Fragment getCurrentFragment() {
		// Returns null both for an empty stack and for a top entry whose fragment was already
		// collected.
		return mStacks.size() > 0 ? mStacks.get(mStacks.size() - 1).get() : null;
	}

	public int getFragmentCount() {
		if (mStacks == null) {
			return 0;
		}
		return mStacks.size();
	}

	public void init() {
		if (mStacks == null) {
			mStacks = new ArrayList<SoftReference<Fragment>>();
		}
	}

	public boolean isFragmentInsideBack() {
		return isFragmentInsideBack;
	}

	public void setCurFragmentFinish(boolean isCurFragmentFinish) {
		this.isCurFragmentFinish = isCurFragmentFinish;
	}

	public boolean getCurFragmentFinish() {
		return this.isCurFragmentFinish;
	}

	public boolean onBackPressed() {
		// 将返回事件先交给栈顶的Fragment处理
		boolean backHandled = false;
		if (mStacks.size() > 0) {
			// Every stacked fragment is assumed to be a BaseActivityLikeFragment here; any other
			// type fails the cast.
			BaseActivityLikeFragment tempFragment = (BaseActivityLikeFragment) getCurrentFragment();
			if (tempFragment == null) {
				// A top entry cleared under memory pressure is dropped, and the back press goes to
				// the entry below it.
				mStacks.remove(mStacks.size() - 1);
				return onBackPressed();
			}
			setCurFragmentFinish(true);
			if (!tempFragment.onBackPressed()) {
				// The reveal runs while the leaving fragment is still stacked, so
				// showPreFragment's index size-2 points at the fragment beneath it. Running it
				// after removeTopFragment would target the wrong entry.
				showPreFragment(tempFragment.getUnderThisHasPlayFragment(), false);
				removeTopFragment();
				isFragmentInsideBack = false;
			} else {
				isFragmentInsideBack = true;
			}
			backHandled = true;
		}
		// false only when the stack is empty.
		return backHandled;
	}

	@Override
	protected View getLoadingView() {
		return null;
	}

	@Override
	protected View getNetworkErrorView() {
		return null;
	}

	@Override
	protected View getNoContentView() {
		return null;
	}

	@Override
	protected void initUi(Bundle savedInstanceState) {
		// Fires once the UI is built; nothing happens if no listener was set by then.
		if (mManageFragmeStateChange != null) {
			mManageFragmeStateChange.onCreated();
		}
	}

	protected void loadData() {
	}

	@Override
	public int getContainerLayoutId() {
		return R.layout.fra_manage;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void pushFragment(Fragment fragment, int inAnim, int outAnim) {
		// 打开Fragment时先移除栈中已有的同类Fragment
		removeFragmentFromStacks(fragment, true);

		// The stack was empty before this push, so the activity's onPauseMy is called.
		// removeTopFragment balances it with onResumeMy when the stack empties again.
		if (mStacks.size() <= 0) {
			FragmentActivity activity = getActivity();
			if ((activity != null) && !activity.isFinishing() && activity instanceof IBaseActivityExtra) {
				((IBaseActivityExtra) activity).onPauseMy();
			}
		}

		if (fragment != null) {
			if (fragment instanceof BaseFragment) {
				// When isAddFix() is true the push stops here, after the same-class removal above
				// has already run.
				if (((BaseFragment) fragment).isAddFix()) {
					return;
				}
				((BaseFragment) fragment).setIsAdd(true);
			}
			mStacks.add(new SoftReference<Fragment>(fragment));

			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// If either value is 0, the default slide animations are used. If both are set and
			// neither is -1, that pair is used and stored in the arguments. If either is -1, no
			// custom animation is set, and the values are stored so removal skips animating too.
			// Example: (0, id) gives the default slide, while (-1, id) gives none on push or
			// removal.
			if (inAnim == 0 || outAnim == 0) {
				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else if (inAnim != -1 && outAnim != -1) {
				transaction.setCustomAnimations(inAnim, outAnim, inAnim, outAnim);
				Bundle bundle = fragment.getArguments();
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.putInt("in_anim", inAnim);
				bundle.putInt("out_anim", outAnim);
				fragment.setArguments(bundle);
			} else {
				Bundle bundle = fragment.getArguments();
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.putInt("in_anim", inAnim);
				bundle.putInt("out_anim", outAnim);
				fragment.setArguments(bundle);
			}

			transaction.add(R.id.base_manage_layout, fragment);
			transaction.commitAllowingStateLoss();
			// Listeners run right after commit, which is asynchronous, so the fragment may not be
			// attached yet when they are called.
			execStackAddCallback(fragment);

		}
	}

	private void execStackRemoveCallback(Fragment fragment) {
		if (mStackChangeListeners != null) {
			Iterator<StackChangeListener> it = mStackChangeListeners.iterator();
			while (it.hasNext()) {
				StackChangeListener listener = it.next();
				listener.onEntryRemove(fragment);
			}
		}
	}

	private void execStackAddCallback(Fragment fragment) {
		if (mStackChangeListeners != null) {
			Iterator<StackChangeListener> it = mStackChangeListeners.iterator();
			while (it.hasNext()) {
				StackChangeListener listener = it.next();
				listener.onEntryAdd(fragment);
			}
		}
	}

	/**
	 * With setAnim, the pair saved by pushFragment picks the animation. Missing arguments or keys
	 * read as 0 and give the default slide, while -1 in either value gives none. Also clears the
	 * added flag that pushFragment set.
	 */
	private void removeFragment(Fragment fragment, boolean setAnim) {
		if (null != fragment) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			if (setAnim) {
				final Bundle bundle = fragment.getArguments();
				int inAnim = 0;
				int outAnim = 0;
				if (bundle != null) {
					inAnim = bundle.getInt("in_anim");
					outAnim = bundle.getInt("out_anim");
				}
				if (inAnim == 0 || outAnim == 0) {
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
							R.anim.slide_in_right, R.anim.slide_out_right);
				} else if (inAnim != -1 && outAnim != -1) {
					transaction.setCustomAnimations(inAnim, outAnim, inAnim, outAnim);
				}
			}
			transaction.remove(fragment);
			if (fragment instanceof BaseFragment) {
				((BaseFragment) fragment).setIsAdd(false);
			}
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Reaching the current top runs the full back path instead, so the top fragment can still keep
	 * itself by consuming the press.
	 */
	public void removeFragmentFromStacks(Fragment fragment, boolean byClass) {
		if (mStacks.size() > 0) {
			if (fragment == getCurrentFragment()) {
				this.onBackPressed();
				return;
			}
			Iterator<SoftReference<Fragment>> it = mStacks.iterator();
			while (it.hasNext()) {
				SoftReference<Fragment> stack = it.next();
				Fragment tempFragment = stack.get();
				if (tempFragment == null) {
					it.remove();
					continue;
				}
				if (byClass) {
					// A class match counts only when the requested fragment is a
					// BaseActivityLikeFragment that refuses repeats. Only the first match, the one
					// nearest the bottom, is removed, without animation.
					if (tempFragment.getClass().equals(fragment.getClass())&&BaseActivityLikeFragment.class.isInstance(fragment)) {
					//满足条件，需要判断一下是否可重用
						if(!((BaseActivityLikeFragment)fragment).canRepeatInActivity()){
							it.remove();
							removeFragment(tempFragment, false);
							execStackRemoveCallback(fragment);
							return;
						}
					}
				} else {
					// Identity match; the loop stops after the first removal, and cleared entries
					// met before it are pruned.
					if (tempFragment == fragment) {
						it.remove();
						removeFragment(tempFragment, !it.hasNext());
						execStackRemoveCallback(fragment);
						return;
					}
				}
			}
			return;
		}
	}

	public void removeTopFragment() {
		Fragment fragment = getCurrentFragment();
		if (null != fragment) {
			mStacks.remove(mStacks.size() - 1);
			removeFragment(fragment, true);
			execStackRemoveCallback(fragment);
			Fragment titmpFragment = getCurrentFragment();
			// The stack just became empty, so the activity's onResumeMy is called, pairing with
			// onPauseMy from pushFragment.
			if (null == titmpFragment) {
				FragmentActivity activity = getActivity();
				if ((activity != null) && !activity.isFinishing() && activity instanceof BaseFragmentActivity) {
					((BaseFragmentActivity) activity).onResumeMy();
				}
			}
		}
	}

	public void startFragment(Fragment to, View fromView) {
		if (null != to) {
			// The collected view data is added only when the fragment already has arguments;
			// otherwise it is not recorded.
			if (to.getArguments() != null) {
				to.getArguments().putString("xdcs_data_bundle", XDCSCollectUtil.getXDCSDataFromView(fromView));
			}
			pushFragment(to, 0, 0);
		}
	}

	public void startFragment(Fragment to, View fromView, int inAnim, int outAnim) {
		if (null != to) {
			if (to.getArguments() != null) {
				to.getArguments().putString("xdcs_data_bundle", XDCSCollectUtil.getXDCSDataFromView(fromView));
			}
			pushFragment(to, inAnim, outAnim);

		}
	}

	/**
	 * A given bundle gets the view data and replaces the fragment's arguments. The fragment is
	 * returned, or null when to is null.
	 */
	public Fragment startFragment(Fragment to, Bundle bundle, View fromView) {
		if (null != to) {
			if (to != null && bundle != null) {
				bundle.putString("xdcs_data_bundle", XDCSCollectUtil.getXDCSDataFromView(fromView));
				to.setArguments(bundle);
			}
			startFragment(to);
			return to;
		}
		return null;
	}

	public Fragment startFragment(Fragment to, Bundle bundle, View fromView, int inAnim, int outAnim) {
		if (null != to) {
			if (to != null && bundle != null) {
				bundle.putString("xdcs_data_bundle", XDCSCollectUtil.getXDCSDataFromView(fromView));
				to.setArguments(bundle);
			}
			startFragment(to, inAnim, outAnim);
			return to;
		}
		return null;
	}

	public Fragment startFragment(Fragment to, Bundle bundle) {
		if (null != to) {
			if (to != null && bundle != null) {
				to.setArguments(bundle);
			}
			startFragment(to);
			return to;
		}
		return null;
	}

	/**
	 * Creates the fragment through the no-argument constructor. Returns null when instantiation
	 * throws or the object is not a Fragment; exceptions are swallowed.
	 */
	public Fragment startFragment(Class<?> class1, Bundle bundle) {
		Fragment fragment = null;
		try {
			Object object = class1.newInstance();
			if ((object != null) && (object instanceof Fragment)) {
				fragment = (Fragment) object;
			} else {
				fragment = null;
			}
			if ((fragment != null) && (bundle != null)) {
				fragment.setArguments(bundle);
			}
			if (null != fragment) {
				startFragment(fragment);
			} else {
				Logger.log("fragment生成失败！！！");
			}
		} catch (Exception e) {
		}

		return fragment;
	}

	public void startFragment(Fragment to) {
		pushFragment(to, 0, 0);
	}

	public void startFragment(Fragment to, int inAnim_, int outAnim_) {
		pushFragment(to, inAnim_, outAnim_);
	}

	/**
	 * If hasCur is true and the top is live, only the top is made visible and the method returns.
	 * Otherwise the entry beneath the top is made visible, or with a single entry the activity's
	 * showFragment is called. hasPlay true toggles just the view's visibility; false goes through
	 * FragmentUtil with the flag false.
	 */
	public void showPreFragment(boolean hasCur, boolean hasPlay) {
		if (getCurrentFragment() != null) {
			if (mStacks.size() >= 1) { // 当前
				SoftReference<Fragment> current = mStacks.get(mStacks.size() - 1);
				if (current.get() != null) {
					if (hasCur) {
						if (hasPlay) {
							View view = current.get().getView();
							if (view != null) {
								view.setVisibility(View.VISIBLE);
							}
						} else {
							FragmentUtil.hideOrShowFragment(current.get(), false);
						}
						return;
					}
				}
			}

			if (mStacks.size() >= 2) { // 前一个
				SoftReference<Fragment> previous = mStacks.get(mStacks.size() - 2);
				if (previous.get() != null) {
					if (hasPlay) {
						View view = previous.get().getView();
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
					} else {
						FragmentUtil.hideOrShowFragment(previous.get(), false);
					}
				}
			} else if (mStacks.size() == 1) {
				// 栈内只剩当前Fragment，交由Activity处理
				FragmentActivity activity = getActivity();
				if ((activity != null) && !activity.isFinishing() && activity instanceof IBaseActivityExtra) {
					((IBaseActivityExtra) activity).showFragment(hasPlay);
				} else {
					// Debug builds show a toast when no suitable activity can take the request.
					if (ConstantsOpenSdk.isDebug) {
						CustomToast.showToast("此处可能出现导致白屏222");
					}
				}
			}
		} else if (hasCur) {
			FragmentActivity activity = getActivity();
			if ((activity != null) && !activity.isFinishing() && activity instanceof IBaseActivityExtra) {
				((IBaseActivityExtra) activity).showFragment(hasPlay);
			} else {
				if (ConstantsOpenSdk.isDebug) {
					CustomToast.showToast("此处可能出现导致白屏111");
				}
			}
		}
	}

	/**
	 * Mirror of showPreFragment: the same cases hide instead, using View.GONE or FragmentUtil with
	 * the flag true.
	 */
	public void hidePreFragment(boolean hasCur, boolean hasPlay) {
		if (getCurrentFragment() != null) {
			if (mStacks.size() >= 1) { // 当前
				SoftReference<Fragment> current = mStacks.get(mStacks.size() - 1);
				if (current.get() != null) {
					if (hasCur) {
						if (hasPlay) {
							View view = current.get().getView();
							if (view != null) {
								view.setVisibility(View.GONE);
							}
						} else {
							FragmentUtil.hideOrShowFragment(current.get(), true);
						}
						return;
					}
				}
			}

			if (mStacks.size() >= 2) { // 前一个
				SoftReference<Fragment> previous = mStacks.get(mStacks.size() - 2);
				if (previous.get() != null) {
					if (hasPlay) {
						View view = previous.get().getView();
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else {
						FragmentUtil.hideOrShowFragment(previous.get(), true);
					}
				}
			} else if (mStacks.size() == 1) {
				// 栈内只剩当前Fragment，交由Activity处理
				FragmentActivity activity = getActivity();
				if ((activity != null) && !activity.isFinishing() && activity instanceof IBaseActivityExtra) {
					((IBaseActivityExtra) activity).hideFragment(hasPlay);
				}
			}
		} else if (hasCur) {
			FragmentActivity activity = getActivity();
			if ((activity != null) && !activity.isFinishing() && activity instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) activity).hideFragment(hasPlay);
			}
		}
	}

	/**
	 * 获取栈内元素个数
	 * 
	 * @return 元素个数
	 */
	public int getStackNum() {
		return mStacks.size();
	}

	/**
	 * Single callback fired from initUi once this fragment's UI is built.
	 */
	public interface IManageFragmeStateChange {
		public void onCreated();
	}

	public void setManageFragmeStateChange(IManageFragmeStateChange mManageFragmeStateChange) {
		this.mManageFragmeStateChange = mManageFragmeStateChange;
	}
}
