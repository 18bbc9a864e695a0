/*
 * Collects optional toolbar actions as Runnables plus an integer menu mode, for other code to read
 * through the getters. Instances come only from with(); each setter stores its Runnable, null
 * included, and returns the builder so calls can be chained. Any action never set reads back as
 * null.
 */
package com.ximalaya.ting.himalaya.manager;

public class ToolBarActionBuilder {

    //搜索
    private Runnable searchAction = null;
    //删除
    private Runnable deleteAction = null;
    //分享
    private Runnable shareAction = null;
    //取消
    private Runnable cancelAction = null;
    //发送
    private Runnable sendAction = null;
    //批量下载
    private Runnable batchDownloadAction = null;
    //更多
    private Runnable moreAction;

    //菜单模式
    private int menuMode = 1;

    /**
     * Private so callers go through with(); the mode is 1 until menuMode() changes it.
     */
    private ToolBarActionBuilder() {
        menuMode = 1;
    }

    public static ToolBarActionBuilder with() {
        return new ToolBarActionBuilder();
    }

    /**
     * Stored as given; no range is checked here.
     */
    public ToolBarActionBuilder menuMode(int menuMode) {
        this.menuMode = menuMode;
        return this;
    }

    /**
     * Calling a setter again replaces the earlier Runnable; passing null clears it.
     */
    public ToolBarActionBuilder searchAction(Runnable searchAction) {
        this.searchAction = searchAction;
        return this;
    }

    public ToolBarActionBuilder deleteAction(Runnable deleteAction) {
        this.deleteAction = deleteAction;
        return this;
    }

    public ToolBarActionBuilder shareAction(Runnable shareAction) {
        this.shareAction = shareAction;
        return this;
    }

    public ToolBarActionBuilder cancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
        return this;
    }

    public ToolBarActionBuilder batchDownloadAction(Runnable batchDownloadAction) {
        this.batchDownloadAction = batchDownloadAction;
        return this;
    }

    public ToolBarActionBuilder moreAction(Runnable moreAction) {
        this.moreAction = moreAction;
        return this;
    }

    public ToolBarActionBuilder sendAction(Runnable sendAction) {
        this.sendAction = sendAction;
        return this;
    }

    public int getMenuMode() {
        return menuMode;
    }

    public Runnable getSearchAction() {
        return searchAction;
    }

    public Runnable getDeleteAction() {
        return deleteAction;
    }

    public Runnable getBatchDownloadAction() {
        return batchDownloadAction;
    }

    public Runnable getShareAction() {
        return shareAction;
    }

    public Runnable getCancelAction() {
        return cancelAction;
    }


    public Runnable getMoreAction() {
        return moreAction;
    }

    public Runnable getSendAction() {
        return sendAction;
    }

    /**
     * Clears every action and puts the mode back to 1, leaving the builder as with() returns it,
     * so the stored Runnables and whatever they capture are no longer held here.
     */
    public void destroy() {
        searchAction = null;
        deleteAction = null;
        shareAction = null;
        cancelAction = null;
        batchDownloadAction = null;
        moreAction = null;
        sendAction = null;
        menuMode = 1;
    }
}
