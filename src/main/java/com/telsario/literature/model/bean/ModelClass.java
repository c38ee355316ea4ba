package com.telsario.literature.model.bean;

/**
 * A block of a template page; type 0 and 7 hold books, 1 adverts, 6 the sign-in gifts.
 */
public class ModelClass {
    public int type;
    public int classId;
    public int id;
    public ModelListData modelData;
}
