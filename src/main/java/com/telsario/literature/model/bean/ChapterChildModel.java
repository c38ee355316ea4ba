package com.telsario.literature.model.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A chapter on the download screen; download is 1 when its text is saved on the device. It is
 * parsed by Gson, so it keeps its own observer list (transient) instead of extending Observable.
 */
public class ChapterChildModel implements Observer {
    public String chapterCode;
    public int download;
    public transient boolean selected;
    public transient DownloadChaptersData downloadChaptersData;
    private transient List<Observer> observers;

    public boolean isDownload() {
        return download == 1;
    }

    /**
     * Tells the observing groups.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (observers != null) {
            for (Observer observer : observers) {
                observer.update(null, this);
            }
        }
    }

    public void setDownloadChaptersData(DownloadChaptersData downloadChaptersData) {
        this.downloadChaptersData = downloadChaptersData;
    }

    /**
     * The queue entry that downloads this one chapter.
     */
    public DownloadChaptersData toChapter(String bookId, String userId) {
        DownloadChaptersData data = new DownloadChaptersData();
        data.novelId = bookId;
        data.userId = userId;
        data.chapterCode = chapterCode;
        data.minChapterCode = chapterCode;
        data.maxChapterCode = chapterCode;
        data.downloadStatus = download;
        return data;
    }

    public void addObserver(Observer observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    /**
     * The group passes its selection on.
     */
    @Override
    public void update(Observable group, Object selected) {
        this.selected = (Boolean) selected;
    }
}
