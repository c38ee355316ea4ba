package com.telsario.literature.model.bean;

/**
 * A book in the download queue; downloadStatus is -1 while downloading and 1 when done.
 */
public class DownloadBookData {
    public String novelId;
    public int downloadStatus;
    public int downloadedCount;
    public int totalCount;
    public int requestNum;
    public int totalRequestNum;
}
