package com.telsario.literature.model.bean;

/**
 * The book's chapter codes, and the chapter last read on the client with id lastClientID.
 */
public class ChapterRange {
    public int minChaptercode;
    public int maxChaptercode;
    public int lastChapterCode;
    public String chapterName;
    public String lastClientID;
}
