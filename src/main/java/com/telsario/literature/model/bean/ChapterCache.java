/*
 * Records the identifying fields of a saved chapter.
 */
package com.telsario.literature.model.bean;

/**
 * A chapter whose text is saved on the device.
 */
public class ChapterCache {
    public String chapterId;
    public String chapterCode;
    public String chapterName;
    public String isRead;

    /**
     * Only id, code, name and isRead are copied. content and the other Chapter fields keep their
     * defaults, so content is null.
     */
    public Chapter toChapter() {
        Chapter chapter = new Chapter();
        chapter.chapterId = chapterId;
        chapter.chapterCode = chapterCode;
        chapter.chapterName = chapterName;
        chapter.isRead = isRead;
        return chapter;
    }
}
