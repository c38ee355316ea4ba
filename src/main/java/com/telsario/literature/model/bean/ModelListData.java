package com.telsario.literature.model.bean;

import java.util.List;

/**
 * The content of a template block; classType 1 is an advert block.
 */
public class ModelListData<T> {
    public int classType;
    public List<T> list;
}
