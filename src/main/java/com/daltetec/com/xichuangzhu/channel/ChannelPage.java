/*
 * Holds one paginated channel list whose page index starts at 1. It appends batches and copies a
 * subscribed flag onto the first channel sharing the given object id.
 */
package com.daltetec.com.xichuangzhu.channel;

import com.daltetec.com.xichuangzhu.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelPage {
    public int pageIndex = 1;
    public List<Channel> channels = new ArrayList<>();

    public void addChannels(List<Channel> more) {
        this.channels.addAll(more);
    }
    public void updateSubscription(Channel channel) {
        for (Channel c : channels) {
            if (c.getObjectId().equals(channel.getObjectId())) {
                c.setSubscribed(channel.isSubscribed());
                break;
            }
        }
    }
}
