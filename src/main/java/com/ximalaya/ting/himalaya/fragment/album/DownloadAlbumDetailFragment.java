/*
 * Shows one downloaded album in two pager tabs, its downloaded episodes and its details, and owns
 * the bottom delete button, whose tap goes to the episodes tab. The package-visible hooks
 * onEnterEditMode and setBrowsingEnabled, along with handleEmptyList, let the episodes side reset
 * the delete button, lock the pager and tabs, or close the page. Resume and pause are passed to
 * the episodes tab as show and hide, and back presses go to it first.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyViewPager;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * One downloaded album: its downloaded episodes and its details in two tabs. The episodes tab
 * drives the bottom delete bar while it is in edit mode; the page closes when no download is left.
 */
public class DownloadAlbumDetailFragment extends ToolBarFragment<IPresenter> {

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.vp_content)
    LazyViewPager mViewPager;
    @BindView(R.id.layout_bottom)
    View mBottomArea;
    @BindView(R.id.tv_delete)
    TextView mTvDelete;

    private long mAlbumId;
    private String mAlbumTitle;
    /**
     * Kept so the delete button, visibility changes and back presses can reach the episodes tab.
     * It is null until the view is created.
     */
    private DownloadAlbumDetailListFragment mListFragment;

    public static void start(BaseFragment host, long albumId, String albumTitle, ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(host, DownloadAlbumDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putLong("album_id", albumId);
        bundle.putString("album_title", albumTitle);
        bundle.putParcelable("key_view_data_model", viewDataModel);
        intent.setArguments(bundle);
        host.startFragment(intent);
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        mAlbumId = bundle.getLong("album_id");
        mAlbumTitle = bundle.getString("album_title");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_album_detail;
    }

    @Override
    protected String getPageType() {
        return "download-channel";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing title shows as an empty toolbar title.
        setTitle(mAlbumTitle == null ? "" : mAlbumTitle);
        mListFragment = DownloadAlbumDetailListFragment.newInstance(mAlbumId, screenDataModel);
        final DownloadAlbumDetailIntroFragment introFragment =
                DownloadAlbumDetailIntroFragment.newInstance(mAlbumId, false, screenDataModel);
        // Both tab fragments are built once here, and the adapter returns these same instances.
        // The array order is therefore the tab order: episodes first, details second.
        final Fragment[] pages = {mListFragment, introFragment};
        final String[] titles = {getString(R.string.album_tab_all_episodes), getString(R.string.nav_details)};
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Builds one tab per adapter page, titled from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        // the details tab shows the album as the server has it
        HttpManager.getInstance().getService().getSimpleAlbumInfo(ApiConstants.getApiAlbumSimpleInfo(), mAlbumId)
                .enqueue(new HttpCallback<AlbumDetailModel>() {
                    @Override
                    public void onSuccess(AlbumDetailModel data) {
                        // The result is dropped, and never retried, if the details tab has no
                        // view, if ret is non-zero, or if the album is missing.
                        if (introFragment.getView() != null && data.getRet() == 0 && data.getData() != null
                                && data.getData().album != null) {
                            introFragment.bindAlbum(data.getData().album);
                        }
                    }
                });
        // The delete bar starts hidden and its button disabled, since nothing is selected when the
        // page opens.
        mBottomArea.setVisibility(View.GONE);
        mTvDelete.setEnabled(false);
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        if (mListFragment != null) {
            // Passes page visibility on to the episodes tab.
            mListFragment.show();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (mListFragment != null) {
            mListFragment.hide();
        }
    }

    /** The episodes tab entered edit mode: nothing is checked yet. */
    void onEnterEditMode() {
        mTvDelete.setEnabled(false);
    }

    /** While episodes are being picked for deletion the other tab can't be reached. */
    void setBrowsingEnabled(boolean enabled) {
        mViewPager.setCanScroll(enabled);
        // The first child of the TabLayout is its tab strip. Disabling each tab view blocks taps
        // on the tabs, while setCanScroll blocks swipes. A missing strip is skipped.
        ViewGroup strip = (ViewGroup) mTabLayout.getChildAt(0);
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setEnabled(enabled);
        }
    }

    /** The last download of the album is gone: the page has nothing left to show. */
    public void handleEmptyList() {
        if (canUpdateUi()) {
            // Closes only while the UI can still update; otherwise the call is ignored.
            finishFragment();
        }
    }

    @OnClick(R.id.tv_delete)
    void onClickDelete() {
        if (mListFragment != null) {
            mListFragment.showDeleteDialog();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The episodes tab gets the back press first, and the page handles it normally only when
        // the tab does not consume it.
        return (mListFragment != null && mListFragment.handleBack()) || super.onBackPressed();
    }
}
