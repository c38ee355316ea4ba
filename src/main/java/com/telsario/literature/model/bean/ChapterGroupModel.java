package com.telsario.literature.model.bean;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A group of chapters on the download screen. It observes its chapters and is selected while all
 * of them are; its chapters observe it.
 */
public class ChapterGroupModel extends Observable implements Observer {
    public String name;
    public int startNum;
    public String minChapterCode;
    public String maxChapterCode;
    /**
     * Whether every chapter of the group is saved on the device.
     */
    public boolean isDownload;
    public boolean selected;
    public List<ChapterChildModel> childs;

    /**
     * A chapter's selection changed.
     */
    @Override
    public void update(Observable o, Object arg) {
        selected = true;
        for (ChapterChildModel child : childs) {
            selected &= child.selected;
        }
    }
}
