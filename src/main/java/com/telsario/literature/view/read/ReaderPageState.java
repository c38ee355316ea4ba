package com.telsario.literature.view.read;

import com.telsario.literature.model.bean.Chapter;

import java.util.HashMap;
import java.util.Map;

/**
 * What the reader holds: the chapter on screen, its previous and next chapters, and a pool of
 * other chapters fetched ahead, by code. The presenter fills it from io threads too, so every
 * member is synchronized. The screen draws the text itself (ReadActivity.showChapterContent).
 */
public class ReaderPageState {

    private Chapter currentChapter;
    private Chapter prevChapter;
    private Chapter nextChapter;
    private final Map<String, Chapter> pool = new HashMap<>();
    private String chapterCode;
    private boolean showing;

    /** Drops every chapter held. */
    public synchronized void clear() {
        currentChapter = null;
        prevChapter = null;
        nextChapter = null;
        pool.clear();
    }

    /** Starts again at code, with no neighbours yet. */
    public synchronized void resetChapter(String code) {
        chapterCode = code;
        prevChapter = null;
        nextChapter = null;
    }

    public synchronized void setPrevChapter(Chapter chapter) {
        prevChapter = chapter;
    }

    public synchronized Chapter getPrevChapter() {
        return prevChapter;
    }

    public synchronized void setNextChapter(Chapter chapter) {
        nextChapter = chapter;
    }

    public synchronized Chapter getNextChapter() {
        return nextChapter;
    }

    public synchronized void putChapter(Chapter chapter) {
        addChapter(chapter);
    }

    /** Keeps a chapter in the pool; a newer copy of the previous or next chapter also takes its slot. */
    public synchronized void addChapter(Chapter chapter) {
        if (chapter == null) {
            return;
        }
        pool.put(chapter.chapterCode, chapter);
        if (prevChapter != null && chapter.chapterCode.equals(prevChapter.chapterCode)) {
            prevChapter = chapter;
        }
        if (nextChapter != null && chapter.chapterCode.equals(nextChapter.chapterCode)) {
            nextChapter = chapter;
        }
    }

    /** The plain reader shows a chapter as one scrolling page, so there is no page to move to. */
    public void setPageIndex(int index) {
    }

    public synchronized void setCurrentChapter(Chapter chapter) {
        currentChapter = chapter;
    }

    /** The screen reads the text from the path showChapterContent gives it. */
    public void setReadPath(String path) {
    }

    /** The screen redraws in showChapterContent. */
    public void reload() {
    }

    /** Whether the reader is on screen (set by the screen). */
    public synchronized boolean isShowing() {
        return showing;
    }

    public synchronized void setShowing(boolean showing) {
        this.showing = showing;
    }

    public synchronized void setChapterCode(String code) {
        chapterCode = code;
    }

    public synchronized String getChapterCode() {
        return chapterCode;
    }

    /** The update of chapter code has been seen: each copy held takes updateTime as preUpdateTime. */
    public synchronized void markUpdated(String code) {
        for (Chapter chapter : new Chapter[]{currentChapter, prevChapter, nextChapter, pool.get(code)}) {
            if (chapter != null && code.equals(chapter.chapterCode)) {
                chapter.preUpdateTime = chapter.updateTime;
            }
        }
    }
}
