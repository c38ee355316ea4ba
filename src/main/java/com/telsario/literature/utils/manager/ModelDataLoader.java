/*
 * Loads the render data for one category's modules in three chained requests: the keys for the
 * category, then the list of module classes for those keys, then each module's block data, one
 * module at a time. Every request runs on the io scheduler and delivers on the Android main
 * thread, so each following step and the final callback start on the main thread. The steps share
 * the callback and the modelClasses list, and startLoad must set the callback before the chain
 * runs. Each module's result is written onto its own entry, and that same list is finally handed
 * to LoadCallback.
 */
package com.telsario.literature.utils.manager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.model.bean.Keys;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.ModelClass;
import com.telsario.literature.model.bean.ModelListData;
import com.telsario.literature.model.data.repository.HomeRepository;

import java.util.List;

public class ModelDataLoader {

    private LoadCallback callback;
    /**
     * Filled by loadModelClasses and changed in place as each module's data arrives; it keeps its
     * previous value (null on a fresh loader) when the key or class request fails.
     */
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
        // Later steps read the callback stored here from inside the observers, so it must be
        // assigned before loadKeys subscribes.
        this.callback = callback;
        loadKeys(categoryId, categoryKey);
    }

    private void loadKeys(int categoryId, String categoryKey) {
        HomeRepository.getInstance()
                .getKeys(categoryId + "", categoryKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    public void onKeys(Keys keys) {
                        // The two keys from the response become the filters for the module-class
                        // request; nothing is cached, so each startLoad repeats the key request.
                        loadModelClasses(keys.key1, keys.key2);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed key request ends the chain at once and reports whatever
                        // modelClasses already holds.
                        notifyCallback();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Observer receives Object, so onNext casts it and hands it to the
                        // typed handler; every observer in this class follows this pattern.
                        onKeys((Keys) o);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void loadModelClasses(String key1, String key2) {
        HomeRepository.getInstance().getModelClasses(key1, key2, 1, Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    public void onModelClasses(ListData<ModelClass> listData) {
                        modelClasses = listData.list;
                        // An empty or missing list finishes straight away instead of starting the
                        // per-module loop, which begins by reading modelClasses.get(0).
                        if (modelClasses == null || modelClasses.isEmpty()) {
                            notifyCallback();
                        } else {
                            loadModelData(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Has the same effect as notifyCallback: the listener gets modelClasses as
                        // it stood before this request.
                        if (callback != null) {
                            callback.onLoaded(modelClasses);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onModelClasses((ListData<ModelClass>) o);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // 依次加载每个模块的数据，全部完成后回调
    private void loadModelData(final int index) {
        if (modelClasses == null || index >= modelClasses.size()) {
            notifyCallback();
        }
        // Each module is requested by its type, classId and id, with the last two sent as strings.
        HomeRepository.getInstance().loadBlockList(modelClasses.get(index).type, modelClasses.get(index).classId + "", modelClasses.get(index).id + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    public void onModelData(ModelListData modelListData) {
                        modelClasses.get(index).modelData = modelListData;
                        // The last index ends the loop. With 3 modules, index 2 satisfies 2 >= 2
                        // and notifies, while index 0 and index 1 move on to the next module.
                        if (index >= modelClasses.size() - 1) {
                            notifyCallback();
                        } else {
                            loadModelData(index + 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed module is skipped rather than ending the chain: its modelData
                        // stays unset and the loop continues, so the callback still fires once
                        // after the last module.
                        if (index >= modelClasses.size() - 1) {
                            notifyCallback();
                        } else {
                            loadModelData(index + 1);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onModelData((ModelListData) o);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void notifyCallback() {
        if (callback != null) {
            callback.onLoaded(modelClasses);
        }
    }


    /**
     * Receives the shared list, which may be null, empty, or hold modules without modelData when
     * their request failed.
     */
    public static interface LoadCallback {
        void onLoaded(List<ModelClass> modelClasses);
    }
}
