package com.telsario.literature.download;

import com.telsario.literature.model.bean.DownloadBookData;
import com.telsario.literature.model.bean.DownloadChaptersData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A download queue: books in order, each with its chapter ranges. A range's downloadStatus is 0
 * while waiting and -1 once handed to a service. The services work on the head book.
 */
public class DownloadQueue {

    private final List<DownloadBookData> books = new ArrayList<>();
    private final List<DownloadChaptersData> ranges = new ArrayList<>();

    /** Queues the ranges of their book (each range counts as one request of the book). */
    public synchronized void addChapters(String novelId, List<DownloadChaptersData> chapters) {
        DownloadBookData book = null;
        for (DownloadBookData data : books) {
            if (data.novelId.equals(novelId)) {
                book = data;
            }
        }
        if (book == null) {
            book = new DownloadBookData();
            book.novelId = novelId;
            books.add(book);
        }
        for (DownloadChaptersData chapter : chapters) {
            chapter.novelId = novelId;
            chapter.downloadStatus = 0;
            ranges.add(chapter);
            book.totalRequestNum++;
        }
    }

    public synchronized List<DownloadBookData> getDownloadBooks() {
        return new ArrayList<>(books);
    }

    /** Hands out up to max waiting ranges of the book. */
    public synchronized List<DownloadChaptersData> getDownloadChapters(String novelId, int max) {
        List<DownloadChaptersData> list = new ArrayList<>();
        for (DownloadChaptersData chapter : ranges) {
            if (list.size() < max && chapter.novelId.equals(novelId) && chapter.downloadStatus == 0) {
                chapter.downloadStatus = -1;
                list.add(chapter);
            }
        }
        return list;
    }

    public synchronized DownloadChaptersData getNextDownloadChapters(String novelId) {
        List<DownloadChaptersData> list = getDownloadChapters(novelId, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** As getDownloadChapters, for ChaptersDownloadService: each range is one chapter of the book's totalCount. */
    public synchronized List<DownloadChaptersData> getUndownloadedChapters(String novelId, int max) {
        List<DownloadChaptersData> list = getDownloadChapters(novelId, max);
        for (DownloadBookData book : books) {
            if (book.novelId.equals(novelId)) {
                book.totalCount += list.size();
            }
        }
        return list;
    }

    public synchronized DownloadChaptersData getNextUndownloadedChapters(String novelId) {
        List<DownloadChaptersData> list = getUndownloadedChapters(novelId, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The book's chain ended: it leaves the queue; returns its downloadStatus (1 when done, 0 when not queued). */
    public synchronized int updateDownloadState(String novelId) {
        int state = 0;
        for (DownloadBookData book : books) {
            if (book.novelId.equals(novelId)) {
                state = book.downloadStatus;
            }
        }
        cancelDownloading(novelId);
        stopDownload(novelId);
        return state;
    }

    /** Drops the book's ranges. */
    public synchronized void cancelDownloading(String novelId) {
        for (Iterator<DownloadChaptersData> it = ranges.iterator(); it.hasNext(); ) {
            if (it.next().novelId.equals(novelId)) {
                it.remove();
            }
        }
    }

    /** Drops the book. */
    public synchronized void stopDownload(String novelId) {
        for (Iterator<DownloadBookData> it = books.iterator(); it.hasNext(); ) {
            if (it.next().novelId.equals(novelId)) {
                it.remove();
            }
        }
    }
}
