package com.daltetec.com.xichuangzhu.reader;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.playback.ParsedWorks;
import com.daltetec.com.xichuangzhu.playback.ReadProgress;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import app.reader.prefs.ReaderBridge;

/**
 * The EPUB reader's calls into the app (registered by ReaderUtils before the reader opens): a text
 * selection opens the dictionary popup, and "play" reads the current page aloud, as the text
 * reader does.
 */
class ReaderCallback implements ReaderBridge.Delegate {

    /** Nothing in the EPUB reader calls this. */
    @Override
    public void onShow(Activity context, ViewGroup target, String url, String html) {
    }

    /** A selection: (activity, selected text, work id of the page). */
    @Override
    public void onEvent(Activity context, String selectedText, String workId) {
        if (TextUtils.isEmpty(selectedText)) {
            return;
        }
        DictionaryPopupHelper.show(context, selectedText, workId);
    }

    /** Playback start: (activity, work id, book id, bought, page text, chapter index, book title). */
    @Override
    public void onRequest(Activity context, String workId, String bookId, boolean hasBought, String pageText,
                          int chapterIndex, String bookTitle) {
        String content = pageText == null ? "" : pageText;
        Works works = new Works();
        if (!TextUtils.isEmpty(workId)) {
            works.setObjectId(workId);
        }
        works.setContent(content);
        ParsedWorks.fillMissingFields(works, content);
        ReadProgress readProgress = new ReadProgress();
        readProgress.bookId = bookId;
        readProgress.chapterIndex = chapterIndex;
        readProgress.bookTitle = bookTitle;
        readProgress.setAuthor(content);
        readProgress.setOffline(hasBought);
        readProgress.setWorks(works);
        SpeechContent speechContent = new SpeechContent();
        speechContent.setProgress(readProgress);
        SpeechPlayer.startSpeech(context, speechContent);
    }
}
