package com.telsario.literature.model.bean.gsonData;

import com.telsario.literature.model.bean.ModelListData;

/**
 * A template block's content; T is the element type of its list (books or adverts).
 */
public class BaseTemplateList<T> {
    public ModelListData<T> list;
}
