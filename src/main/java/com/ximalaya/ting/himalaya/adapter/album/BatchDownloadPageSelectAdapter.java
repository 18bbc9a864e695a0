/*
 * Supplies a list adapter of page-range cells for batch downloading, where each cell shows a range
 * such as "1-20" and the cell whose page matches the current page id is highlighted.
 * computePagerIndex splits a total item count into 1-based ranges of a fixed page size, and
 * setPageId changes which page is highlighted. getView builds plain TextViews in code, so the
 * layout id returns 0 and the holder and binding hooks do nothing.
 */
package com.ximalaya.ting.himalaya.adapter.album;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.adapter.HolderAdapter;
import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.himalaya.R;

import java.util.ArrayList;
import java.util.List;

public class BatchDownloadPageSelectAdapter extends HolderAdapter<BatchDownloadPageSelectAdapter.PageIndex> {

    /**
     * One page's range: a 1-based page number, inclusive 1-based start and end item numbers, and
     * the label shown in the cell.
     */
    public static class PageIndex {

        private int pageIndex ;
        private int startIndex ;
        private int endIndex ;
        public String pageString;

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }

        public String getPageString() {
            return pageString;
        }

        public void setPageString(String pageString) {
            this.pageString = pageString;
        }

    }

    /**
     * 1-based number of the highlighted page, compared against PageIndex.pageIndex in getView.
     */
    private int mPageId = 1;
    public BatchDownloadPageSelectAdapter(Context context, List<PageIndex> list) {
        super(context, list);
        // Field initializers run before this body, so these dp-to-pixel values replace the raw
        // defaults declared further down.
        padding15 = BaseUtil.dp2px(context, 15);
        padding6 = BaseUtil.dp2px(context, 6);
    }

    public static List<PageIndex> computePagerIndex(int pageSize,int totalCount){
        List<PageIndex> pageIndexList = new ArrayList<>();
        // Float division followed by ceil rounds up, so a partial last page still gets a range:
        // totalCount 45 with pageSize 20 gives 3 pages, and totalCount 0 gives an empty list.
        int pageCount = (int) Math.ceil((float)totalCount/pageSize);
        for(int i = 0; i<pageCount; i++){
            PageIndex pageIndex = new PageIndex();
            pageIndex.setPageIndex(i + 1);
            // For 0-based page i, the start is i*pageSize+1 and the end is capped at totalCount;
            // with 45 items and size 20 the labels are 1-20, 21-40 and 41-45.
            pageIndex.setStartIndex(i*pageSize + 1);
            pageIndex.setEndIndex(Math.min(((i+1)*pageSize), totalCount));
            pageIndex.setPageString(pageIndex.getStartIndex() + "-" + pageIndex.getEndIndex());
            pageIndexList.add(pageIndex);
        }
        return pageIndexList;
    }
    public void setPageId(int pageId){
        mPageId=pageId;
    }

    @Override
    public int getConvertViewId() {
        // Returns 0 because getView below builds its views in code instead of inflating a layout.
        return 0;
    }

    @Override
    public void onClick(View arg0, PageIndex arg1, int arg2, BaseViewHolder arg3) {

    }

    private int padding15=15;
    private int padding6=6;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // A new cell is built once with a fixed 30dp height and centered single-line text; a
        // recycled cell reuses its TextView and only has its text, background and color updated
        // below.
        if (convertView == null) {
            tv = new TextView(context);
            convertView=tv;
            tv.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            tv.setHeight(BaseUtil.dp2px(context, 30));
            tv.setTextSize(12);
            tv.setTextColor(Color.parseColor("#f5f8fa"));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine();

            tv.setPadding(0,padding6,0,padding6);
            tv.setBackgroundResource(R.drawable.bg_rect_gray);
        }else {
            tv=(TextView)convertView;
        }

        PageIndex model = listData.get(position);
        tv.setText(model.pageString);
        // Background and text color are set on every bind, not just for the match, so a recycled
        // cell that was highlighted goes back to gray with dark text.
        int bg = R.drawable.bg_rect_gray;
        if(model.pageIndex==mPageId){
            bg = R.drawable.bg_rect_orange;
        }
        tv.setBackgroundResource(bg);
        String textColor="#333333";
        if(model.pageIndex==mPageId){
            textColor="#ffffff";
        }
        tv.setTextColor(Color.parseColor(textColor));
        return convertView;
    }

    @Override
    public BaseViewHolder buildHolder(View convertView) {
        return new BaseViewHolder();
    }

    @Override
    public void bindViewDatas(BaseViewHolder arg0, PageIndex arg1, int arg2) {

    }
}
