package com.telsario.literature.utils.manager;

import b.a.n;

import com.telsario.literature.model.bean.Keys;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.ModelClass;
import com.telsario.literature.model.bean.ModelListData;
import com.telsario.literature.model.data.repository.HomeRepository;

import java.util.List;

public class ModelDataLoader {

    private LoadCallback callback;
    List<ModelClass> modelClasses;
    private String categoryKey;

    /**
     * 获取分类的模块渲染数据列表
     *
     * @param categoryId  分类id
     * @param categoryKey 分类key
     */
    public void startLoad(int categoryId, String categoryKey, LoadCallback callback) {
        this.categoryKey = categoryKey;
        this.callback = callback;
        loadKeys(categoryId, categoryKey);
    }

    private void loadKeys(int categoryId, String categoryKey) {
        HomeRepository.getInstance()
                .getKeys(categoryId + "", categoryKey)
                .b(b.a.h.a_2.b())
                .a(b.a.a.b.a_2.a())
                .b(new n() {
                    @Override
                    public void a(b.a.b.b_2 d) {

                    }

                    public void onKeys(Keys keys) {
                        loadModelClasses(keys.key1, keys.key2);
                    }

                    @Override
                    public void a(Throwable e) {
                        notifyCallback();
                    }

                    @Override
                    public void a_(Object o) {
                        onKeys((Keys) o);
                    }

                    @Override
                    public void d_() {

                    }
                });
    }

    private void loadModelClasses(String key1, String key2) {
        HomeRepository.getInstance().getModelClasses(key1, key2, 1, Integer.MAX_VALUE)
                .b(b.a.h.a_2.b())
                .a(b.a.a.b.a_2.a())
                .b(new n() {
                    @Override
                    public void a(b.a.b.b_2 d) {

                    }

                    public void onModelClasses(ListData<ModelClass> listData) {
                        modelClasses = listData.list;
                        if (modelClasses == null || modelClasses.isEmpty()) {
                            notifyCallback();
                        } else {
                            loadModelData(0);
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        if (callback != null) {
                            callback.onLoaded(modelClasses);
                        }
                    }

                    @Override
                    public void a_(Object o) {
                        onModelClasses((ListData<ModelClass>) o);
                    }

                    @Override
                    public void d_() {

                    }
                });
    }

    // 依次加载每个模块的数据，全部完成后回调
    private void loadModelData(final int index) {
        if (modelClasses == null || index >= modelClasses.size()) {
            notifyCallback();
        }
        HomeRepository.getInstance().loadBlockList(modelClasses.get(index).type, modelClasses.get(index).classId + "", modelClasses.get(index).id + "")
                .b(b.a.h.a_2.b())
                .a(b.a.a.b.a_2.a())
                .b(new n() {

                    @Override
                    public void a(b.a.b.b_2 d) {

                    }

                    public void onModelData(ModelListData modelListData) {
                        modelClasses.get(index).modelData = modelListData;
                        if (index >= modelClasses.size() - 1) {
                            notifyCallback();
                        } else {
                            loadModelData(index + 1);
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        if (index >= modelClasses.size() - 1) {
                            notifyCallback();
                        } else {
                            loadModelData(index + 1);
                        }
                    }

                    @Override
                    public void a_(Object o) {
                        onModelData((ModelListData) o);
                    }

                    @Override
                    public void d_() {

                    }
                });

    }

    private void notifyCallback() {
        if (callback != null) {
            callback.onLoaded(modelClasses);
        }
    }


    public static interface LoadCallback {
        void onLoaded(List<ModelClass> modelClasses);
    }
}
