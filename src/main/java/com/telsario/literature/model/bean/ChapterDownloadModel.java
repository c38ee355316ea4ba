package com.telsario.literature.model.bean;

/**
 * What downloading a book means for the user: its chapters, how many the user may read, what the
 * locked ones cost, and the user's balances.
 */
public class ChapterDownloadModel {
    public int chapterCount;
    public int readableCount;
    public int lockedFee;
    public int userFee;
    public int ticketFee;
}
