/*
 * A book's ids, author, cover, reading position and chapter code range, with an optional chapter
 * list. free is private and read through isFree.
 */
package com.telsario.literature.model.bean;

import java.util.List;

public class Books {
    public String bookId;
    public String bookName;
    public String authorId;
    public String authorName;
    public String cover;
    public String intro;
    public String classId;
    public String chapterId;
    public String chapterCode;
    public int readPosition;
    public String recentReadTime;
    public String commentCount;
    public int minChapterCode;
    public int maxChapterCode;
    private boolean free;
    public List<Chapter> chapterList;

    public boolean isFree() {
        return free;
    }
}
