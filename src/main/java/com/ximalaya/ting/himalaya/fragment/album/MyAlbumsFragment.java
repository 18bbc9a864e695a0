/*
 * Shows a paged list of albums loaded through AlbumChoosePresenter, with a count header and
 * actions to share, edit or delete an album. onRefresh fetches the first page and onLoadMore the
 * next one, while onAlbumsLoaded hands each reply to the list and works out whether more remain.
 * Removals and album edits reported on RxBus keep the list and the count in step, and a refresh
 * from the first page runs when one is needed.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.callback.AlbumChooseView;
import com.ximalaya.ting.himalaya.adapter.album.MyAlbumsAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.data.event.AlbumInfoChangeEvent;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.share.AlbumShareModel;
import com.ximalaya.ting.himalaya.fragment.ShareDialogFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.presenter.AlbumChoosePresenter;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;

import rx.Subscription;
import rx.functions.Action1;

public class MyAlbumsFragment extends ToolBarRecycleViewFragment
  implements AlbumChooseView
{
  /**
   * Page size used for refreshes and for the check after a removal; onLoadMore repeats the same
   * value 20 as a literal.
   */
  private final int pageSize = 20;

  @BindView(R.id.tv_album_count)
  TextView mTvAlbumCount;
  /**
   * Total number of albums reported by the server, lowered by one on each local removal.
   */
  private int totalCount;

  public static MyAlbumsFragment newInstance()
  {
    MyAlbumsFragment fragment = new MyAlbumsFragment();
    fragment.setArguments(new Bundle());
    return fragment;
  }

  // Reloads the list when one of the shown albums was edited elsewhere.
  private void subscribeAlbumChanges()
  {
    // The handler scans dataList for the edited album's id and refreshes only on a match, so
    // events about albums not shown are ignored.
    Subscription subscription = RxBus.getInstance().toObservable(AlbumInfoChangeEvent.class).subscribe(new Action1()
    {
      @Override
      public void call(Object event)
      {
        onAlbumInfoChanged((AlbumInfoChangeEvent)event);
      }

      public void onAlbumInfoChanged(AlbumInfoChangeEvent event)
      {
        AlbumModel newAlbum = event.getNewAlbum();
        for (int i = 0; ; i++)
        {
          if (i >= MyAlbumsFragment.this.dataList.size())
            return;
          if (((AlbumModel)MyAlbumsFragment.this.dataList.get(i)).getAlbumId() == newAlbum.getAlbumId())
          {
            MyAlbumsFragment.this.startRefresh();
            break;
          }
        }
      }
    });
    // Registered with RxBus under this fragment, next to any other subscriptions it holds.
    RxBus.getInstance().addSubscription(this, subscription);
  }

  private void updateAlbumCount(int count)
  {
    this.totalCount = count;
    this.mTvAlbumCount.setText(this.mContext.getResources().getQuantityString(R.plurals.albums_count, this.totalCount, Integer.valueOf(this.totalCount)));
    // The count line is hidden whenever the total is zero or below.
    this.mTvAlbumCount.setVisibility(this.totalCount <= 0 ? View.GONE : View.VISIBLE);
  }

  @Override
  protected BaseRecyclerAdapter createAdapter()
  {
    return newAdapter();
  }

  @Override
  protected void onLoadMore()
  {
    int page;
    int size;
    // A list made of whole pages asks for the next page; for example, 40 albums give page 3 with
    // size 20. If a removal leaves 39, the page becomes 40 with size 1, which fetches only the
    // 40th album.
    if (this.dataList.size() % 20 == 0)
    {
      page = this.dataList.size() / 20 + 1;
      size = 20;
    }
    else
    {
      // A partly filled page is continued one album at a time.
      page = this.dataList.size() + 1;
      size = 1;
    }
    ((AlbumChoosePresenter)this.mPresenter).loadAlbums(page, size);
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_my_albums;
  }

  @Override
  protected ErrorPagePropertiesEnum getErrorPageProperties()
  {
    return ErrorPagePropertiesEnum.NO_PODCAST;
  }

  @Override
  protected void initPresenter()
  {
    this.mPresenter = new AlbumChoosePresenter(this.mContext, this);
    ((AlbumChoosePresenter)this.mPresenter).init();
  }

  @Override
  public void initView()
  {
    showHeaderState(R.string.nav_my_podcasts);
    subscribeAlbumChanges();
  }

  protected MyAlbumsAdapter newAdapter()
  {
    return new MyAlbumsAdapter(this, this.dataList);
  }

  @Override
  public void onAlbumRemoved(long albumId)
  {
    // Only the first album with a matching id is removed.
    for (int i = 0; i < this.dataList.size(); i++)
    {
      if (((AlbumModel)this.dataList.get(i)).getAlbumId() == albumId)
      {
        this.dataList.remove(i);
        break;
      }
    }
    // Pushes the shortened list back to the list view.
    onMoreDataLoaded(this.dataList);
    updateAlbumCount(this.totalCount - 1);
    // If the list has fallen below one page while the server has more, it is reloaded from page 1;
    // for example, removing one of 20 loaded albums leaves 19 and triggers a refresh.
    if ((isBottomHasMore()) && (this.dataList.size() < this.pageSize))
      startRefresh();
  }

  @Override
  public void onAlbumsLoaded(BaseListModel<AlbumModel> result)
  {
    boolean hasMore = false;
    // A missing reply only clears the pending load state.
    if ((result == null) || (result.list == null))
    {
      resetPendingLoad();
      return;
    }
    // A refresh reply is counted on its own, and a load-more reply is counted together with what
    // is already shown. With 45 albums in total, a refresh of 20 leaves more to load, while 40
    // shown plus 5 loaded reaches 45 and ends paging.
    if (isRefreshing())
    {
      if (result.list.size() < result.totalCount)
        hasMore = true;
    }
    else if (this.dataList.size() + result.list.size() < result.totalCount)
      hasMore = true;
    onLoadFinished(result.list, hasMore, isHeaderLoadEnabled());
    // The count follows the server total on every reply, replacing any value lowered by earlier
    // local removals.
    updateAlbumCount(result.totalCount);
  }

  @Override
  public void onLoadFailed(String code, String message)
  {
    showLoadError(0);
    SnackbarUtil.showToast(this.mContext, message);
  }

  @Override
  public void onRefresh()
  {
    ((AlbumChoosePresenter)this.mPresenter).loadAlbums(1, this.pageSize);
  }

  // Only empty albums are deleted; others are opened in the detail page instead.
  public void showAlbumActions(final AlbumModel album)
  {
    if (album.getTracks() == 0)
      CommonDialogBuilder.with(this.mActivity).setMessage(R.string.dialog_delete_the_album).setOkBtn(R.string.dialog_btn_ok, new CommonDialogBuilder.DialogCallback()
      {
        @Override
        public void onExecute()
        {
          // The presenter is checked again when the dialog is confirmed, since that can happen
          // later.
          if (MyAlbumsFragment.this.mPresenter != null)
            ((AlbumChoosePresenter)MyAlbumsFragment.this.mPresenter).deleteAlbum(album.getAlbumId());
        }
      }).setCancelBtn(R.string.dialog_btn_cancel).showConfirm();
    else
      CommonDialogBuilder.with(this.mActivity).setMessage(R.string.dialog_album_contains_episodes).setOkBtn(R.string.dialog_btn_yes, new CommonDialogBuilder.DialogCallback()
      {
        @Override
        public void onExecute()
        {
          MyAlbumsFragment.this.startFragment(AlbumDetailFragment.newInstance(album.getAlbumId(), true));
        }
      }).setCancelBtn(R.string.dialog_btn_cancel).showConfirm();
  }

  @Override
  public void showProgress(CharSequence message)
  {
  }

  public void shareAlbum(AlbumModel album)
  {
    ShareDialogFragment shareDialog = new ShareDialogFragment();
    shareDialog.setShareModel(new AlbumShareModel(album));
    shareDialog.show(getFragmentManager(), "ShareDialogFragment");
  }

  public void editAlbum(AlbumModel album)
  {
    // The edit screen receives the album's id, original cover, title and category name.
    startFragment(AlbumEditFragment.newInstance(album.getAlbumId(), album.getCoverOrigin(), album.getTitle(), album.getCategoryName()));
  }

  @Override
  public void hideProgress()
  {
  }

  @Override
  protected void readArguments()
  {
    if (getArguments() != null)
    {
    }
  }
}
