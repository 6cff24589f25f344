// Stand-in for Umeng share (com.umeng.socialize, not served here): a video to share.
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {
    public UMVideo(String url) {
        this.url = url;
    }
}
