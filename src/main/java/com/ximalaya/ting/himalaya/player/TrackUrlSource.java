/*
 * Asks the server for a track's play address by its data id and returns it. When the reply marks
 * the address internal, it is first passed through PlayUrlDecryptUtils. Any failure comes back as
 * null.
 */
package com.ximalaya.ting.himalaya.player;

import com.evbevo.ting.base.network.ApiClient;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.utils.PlayUrlDecryptUtils;
import com.ximalaya.ting.player.Player;
import com.ximalaya.ting.player.Track;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * The player's source for the address of an episode listed without one (a paid episode): the
 * server gives it once the account may play it.
 */
public class TrackUrlSource implements Player.UrlSource {

    @Override
    public String fetchPlayUrl(Track track) {
        try {
            // execute() returns the Response itself, so this call blocks the calling thread until
            // the reply arrives.
            Response response = ApiClient.getInstance()
                    .url(ApiConstants.PATH_TRACK_URL)
                    .addParam("trackId", track.getDataId())
                    .execute();
            JSONObject reply = new JSONObject(response.body().string());
            // Only ret 0 counts. A missing ret reads as -1, so a reply without it also gives null.
            JSONObject data = reply.optInt("ret", -1) == 0 ? reply.optJSONObject("data") : null;
            if (data == null) {
                return null;
            }
            String url = data.getString("filePathMobile");
            // A missing isInternal reads false and leaves filePathMobile as it is. When it is
            // true, domain, the path and ep must all be present, or getString throws and the catch
            // returns null.
            return data.optBoolean("isInternal") ? PlayUrlDecryptUtils.decrypt(data.getString("domain"), url,
                    data.getString("ep")) : url;
        } catch (Exception e) {
            // Network, parse and decode failures all end here, so the caller sees each of them
            // only as null.
            return null;
        }
    }
}
