/*
 * Keeps the user's collected albums in memory and mirrors them to shared preferences as one JSON
 * string under the key "COLLECT_ALLBUM". A single instance is created on first use and loads the
 * stored list at that point. Every add, delete or clear rewrites the whole stored list, so memory
 * and storage stay in step. Albums are matched by id, and new ones go to the front, so the list
 * runs newest first.
 */
package com.ximalaya.ting.android.framework.manager;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.himalaya.utils.SharedPreferencesUtil;
import com.ximalaya.ting.android.player.cdn.CdnUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AlbumCollectManager {

	private Context mCon;
	/**
	 * Stays null until updateData runs with a non-null context; after that it holds at least an
	 * empty LinkedList.
	 */
	private List<Album>mAlbumList;
	/**
	 * the max allow counts that user collect.
	 */
	private static final int MAX_ALLOW_COUNT=20;
	
	/**
	 * The instance is built when getInstance first touches this holder class, so construction and
	 * the initial load happen once, lazily.
	 */
	private static class HolderClass 
	{
		private final static AlbumCollectManager instance = new AlbumCollectManager();
	}
	private AlbumCollectManager()
	{
		mAlbumList = null;
		// Uses the application context, so the stored list does not depend on which caller asked
		// first.
		mCon = BaseApplication.mAppInstance;
		updateData();
	}
	/**
	 * The context argument is ignored; every caller gets the same instance.
	 */
	public static AlbumCollectManager getInstance(Context mContext) 
	{
		return HolderClass.instance;
	}
	
	 
	/**
	 * clear all collect.
	 */
	public void clearAll()
	{
		if(mAlbumList!=null)
		{
			mAlbumList.clear();
			saveData();
		}
	}
	
	/**
	 * delete a album
	 * @param position
	 */
	public void deleteAlbum(int position)
	{
		// Positions at or past the end are ignored, and nothing is saved in that case.
		if(mAlbumList!=null&&position<mAlbumList.size())
		{
			mAlbumList.remove(position);
			saveData();
		}
	}
	
	/**
	 * delete a album by its id
	 * @param album
	 */
	public void deleteAlbum(Album album)
	{ 
		if(mAlbumList == null || album == null)
			return;
		if(mAlbumList.size() == 0)
			return;
		for (Iterator<Album> iterator = mAlbumList.iterator(); iterator.hasNext();)
		{
			Album itAlbum = iterator.next();
			// Removes only the first album with a matching id. The list is saved whether or not
			// anything matched.
			if(itAlbum != null && itAlbum.getId() == album.getId())
			{
				iterator.remove();
				break;
			}
		}
		saveData();
	}
	
	/**
	 * 根据专辑id查找专辑
	 *
	 */
	public Album getAlbum(long albumId)
	{ 
		if(mAlbumList == null )
			return null;
		if(mAlbumList.size() == 0)
			return null;
		for (Iterator<Album> iterator = mAlbumList.iterator(); iterator.hasNext();)
		{
			Album itAlbum = iterator.next();
			if(itAlbum.getId() == albumId)
				return itAlbum;
		}
		return null;
	}
	
	/**
	 * get the whole album list.
	 * @return
	 */
	public List<Album> getAlbumList()
	{
		// An empty list triggers a reload from preferences before returning, so callers see the
		// stored state.
		if(mAlbumList==null||mAlbumList.size()==0)
		{
			updateData();
		}
		return mAlbumList;
	}
	
	
	/**
	 * put a album int collect pool.
	 * @param album
	 */
	public void putAlbum(Album album)
	{
		if(mAlbumList==null||album==null)
		{
			return;
		}
		for (Iterator<Album> iterator = mAlbumList.iterator(); iterator.hasNext();)
		{
			Album itAlbum = iterator.next();
			if(itAlbum.getId() == album.getId())
				return;
		}
		// Index 0 keeps the newest album first. An id already present returns earlier without
		// saving, so the list never holds two albums with the same id.
		mAlbumList.add(0, album);
		saveData();
	}

	/**
	 * check if a album already colltect;
	 * @param album
	 * @return
	 */
	public boolean isCollect(Album album)
	{
		if(mAlbumList==null||album==null)
		{
			return false;
		}
		for (Iterator<Album> iterator = mAlbumList.iterator(); iterator.hasNext();)
		{
			Album itAlbum = iterator.next();
			if(itAlbum.getId() == album.getId())
				return true;
		}
		return false;
	}
	private void updateData()
	{
		if(mCon!=null)
		{
			String str_Data = SharedPreferencesUtil.getInstance(mCon).getString("COLLECT_ALLBUM");
			
			Log.e("COLLECT_ALLBUM", str_Data);
			
			// A missing or empty stored string leaves the current list as is. A JSON parse failure
			// is swallowed, and the null check below then falls back to an empty list.
			if(str_Data!=null&&!str_Data.equals(""))
			{
				try
				{
					Gson gson = new Gson();
					mAlbumList = gson.fromJson(str_Data,
							new TypeToken<List<Album>>()
							{
							}.getType());
				} 
				catch (Exception e)
				{
				}
			}
			
			if(mAlbumList==null)
			{
				mAlbumList = new LinkedList<Album>();
			}
		}
	
	}
	private void saveData()
	{
		// Without this option Gson throws on NaN or infinite float fields. With it, such albums
		// can still be saved.
		Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
		try 
		{
			String as_album_info = gson.toJson(mAlbumList);
			SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(mCon);
			sp.saveString("COLLECT_ALLBUM",
					as_album_info);
		} 
		catch (Exception e)
		{
			Logger.e("AlbumCollectManager",CdnUtil.exception2String(e));
		}
	}

	public boolean isCountExceedAllow()
	{
		List<Album> albums = getAlbumList();
		// Returns true once the count reaches 20 or more; for example, 20 albums gives true and 19
		// gives false.
		if(albums!=null&&albums.size()>=MAX_ALLOW_COUNT)
		{
			return true;
		}
		return false;
	}
}
