/*
 * Keeps nine string lists in one lazily created, process-wide instance. The getters return the
 * lists themselves, not copies, so a change made through one caller is seen by every other caller.
 */
package cn.draromex.browser.model.items;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel lists shared by the home tabs: the subscribed (local) channels, the ones that can be
 * added (select) and all the server's channels. The lists are live; callers change them in place.
 */
public class ChannelManager {

    private static ChannelManager instance;

    private List<String> localNames = new ArrayList<>();
    private List<String> localChannelIdList = new ArrayList<>();
    private List<String> localUrlList = new ArrayList<>();
    private List<String> selectNames = new ArrayList<>();
    private List<String> selectChannelIdList = new ArrayList<>();
    private List<String> selectUrlList = new ArrayList<>();
    private List<String> allChannelId = new ArrayList<>();
    private List<String> allChannelNames = new ArrayList<>();
    private List<String> allChannelUrl = new ArrayList<>();

    /**
     * synchronized, so concurrent first calls cannot create two instances. This does not guard the
     * ArrayLists, which are not thread-safe.
     */
    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public List<String> getLocalNames() {
        return localNames;
    }

    public List<String> getLocalChannelIdList() {
        return localChannelIdList;
    }

    public List<String> getLocalUrlList() {
        return localUrlList;
    }

    public List<String> getSelectNames() {
        return selectNames;
    }

    public List<String> getSelectChannelIdList() {
        return selectChannelIdList;
    }

    public List<String> getSelectUrlList() {
        return selectUrlList;
    }

    public List<String> getAllChannelId() {
        return allChannelId;
    }

    public List<String> getAllChannelNames() {
        return allChannelNames;
    }

    public List<String> getAllChannelUrl() {
        return allChannelUrl;
    }
}
