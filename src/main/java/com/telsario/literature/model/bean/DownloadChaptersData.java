package com.telsario.literature.model.bean;

/**
 * A range of chapters in the download queue; downloadStatus is 1 when done.
 */
public class DownloadChaptersData {
    public String novelId;
    public String userId;
    public String chapterCode;
    public String minChapterCode;
    public String maxChapterCode;
    public int downloadStatus;
}
