/*
 * A single shared object keeps the channel list as JSON in the private preferences file "channels"
 * under the key "channels". saveChannels writes the list, and getChannels reads it back on a later
 * start.
 */
package com.telsario.literature.utils.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.model.bean.Channel;

import java.util.List;

/**
 * The last channel list the server sent, kept for the next start.
 */
public class ChannelManager {

    /**
     * The preferences are opened when the instance is made, so ReaderApplication.context must
     * already be set by then.
     */
    private final SharedPreferences prefs = ReaderApplication.context.getSharedPreferences("channels", Context.MODE_PRIVATE);

    /**
     * The holder class loads on the first getInstance call, and class initialisation makes exactly
     * one instance, even across threads.
     */
    private static class SingletonHolder {
        private static final ChannelManager INSTANCE = new ChannelManager();
    }

    public static ChannelManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** Null when none was saved. */
    public List<Channel> getChannels() {
        // With nothing saved, Gson gets null and returns null.
        return new Gson().fromJson(prefs.getString("channels", null), new TypeToken<List<Channel>>() {
        }.getType());
    }

    public void saveChannels(List<Channel> channels) {
        // apply writes to disk in the background, but a getChannels call right after already sees
        // the new list.
        prefs.edit().putString("channels", new Gson().toJson(channels)).apply();
    }
}
