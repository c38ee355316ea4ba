package com.telsario.literature.model.bean;

/**
 * A catalogue entry or a chapter with its text. isRead is "yes" when the user may read it, and is
 * also the name of the folder its text is saved in.
 */
public class Chapter {
    /**
     * The code of the book's cover page, which comes before the first chapter.
     */
    public static final String BOOKCOVERCODE = "-1";

    public String novelId;
    public String chapterId;
    public String chapterCode;
    public String chapterName;
    public String content;
    public String isRead;
    public String fee;
    public boolean isUndercarriage;
    public String updateTime;
    /**
     * The updateTime the reader last saw.
     */
    public String preUpdateTime;
    public String readPath;
    private transient boolean error;

    public static Chapter getErrorChapter() {
        Chapter chapter = new Chapter();
        chapter.error = true;
        return chapter;
    }

    public boolean isErrorChapter() {
        return error;
    }

    public boolean isRead() {
        return "yes".equals(isRead);
    }

    /**
     * Whether the chapter changed on the server since the reader last saw it.
     */
    public boolean isUpdate() {
        return preUpdateTime != null && !preUpdateTime.equals(updateTime);
    }
}
