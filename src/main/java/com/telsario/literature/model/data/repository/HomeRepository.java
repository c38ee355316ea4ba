/*
 * Wraps the home screen's REST endpoints for blocks, template keys, class listings, menus and
 * channels as RxJava Observables. Each method calls one endpoint on a shared proxy and maps the
 * response envelope to its payload. A null envelope or null payload becomes an ApiException with
 * code "9999", which reaches subscribers as an error. Channels alone are also cached: getChannels
 * first emits the list held by ChannelManager, then the network result, which fetchChannels writes
 * back to ChannelManager.
 */
package com.telsario.literature.model.data.repository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.api.ApiClient;
import com.telsario.literature.api.ApiException;
import com.telsario.literature.model.api.TemplateApi;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.Channel;
import com.telsario.literature.model.bean.Keys;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.Menu;
import com.telsario.literature.model.bean.ModelClass;
import com.telsario.literature.model.bean.ModelListData;
import com.telsario.literature.model.bean.RecommendBooks;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.BaseTemplateList;
import com.telsario.literature.utils.manager.ChannelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * getInstance returns one shared instance; the holder class is initialised only on first access,
 * so the JVM's class initialisation creates that instance lazily and once.
 */
public class HomeRepository {

    private TemplateApi api;

    public HomeRepository() {
        // The proxy is built once per instance from ApiClient's configuration and is used by every
        // method below.
        api = ApiClient.getInstance().create(TemplateApi.class);
    }

    public static HomeRepository getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final HomeRepository instance = new HomeRepository();
    }

    /**
     * 根据板块id加载数据
     *
     * @param blockId 板块id
     */
    public Observable<ModelListData> loadBlockList(int blockId, String classId, String id) {
        // 板块 0 和 7 加载书籍，其余加载广告
        if (blockId == 0 || blockId == 7) {
            // The block id is sent as a string, so 7 becomes "7". The book and advert branches
            // differ only in endpoint and element type; both map to ModelListData and both send
            // ReaderApplication.templateParam.
            return api.getRelatedBooks(blockId + "", classId, id, ReaderApplication.templateParam).map(new Function<BaseTemplateList<RecommendBooks>, ModelListData>() {
                @Override
                public ModelListData apply(BaseTemplateList<RecommendBooks> baseTemplateList) throws Exception {
                    // An exception thrown inside map ends the stream with onError instead of
                    // emitting, so callers see a failed load rather than a null list.
                    if (baseTemplateList == null || baseTemplateList.list == null) {
                        throw new ApiException("9999", "网络错误");
                    } else {
                        return baseTemplateList.list;
                    }
                }
            });
        } else {
            return api.getRelatedAdverts(blockId + "", classId, id, ReaderApplication.templateParam).map(new Function<BaseTemplateList<Adverts>, ModelListData>() {
                @Override
                public ModelListData apply(BaseTemplateList<Adverts> baseTemplateList) throws Exception {
                    if (baseTemplateList == null || baseTemplateList.list == null) {
                        throw new ApiException("9999", "网络错误");
                    } else {
                        return baseTemplateList.list;
                    }
                }
            });
        }
    }

    /**
     * 获取所有keys
     */
    public Observable<Keys> getKeys(String pageFlag, String templateChannelId) {
        // Unlike loadBlockList, this request carries ReaderApplication.commonParam rather than
        // templateParam.
        return api.getTemplateIds(pageFlag, templateChannelId, ReaderApplication.commonParam).map(new Function<BaseDetailData<Keys>, Keys>() {
            @Override
            public Keys apply(BaseDetailData<Keys> keysBaseDetailData) throws Exception {
                if (keysBaseDetailData == null || keysBaseDetailData.detail == null) {
                    throw new ApiException("9999", "网络错误");
                } else {
                    return keysBaseDetailData.detail;
                }
            }
        });
    }

    /**
     * 获取分类数据
     */
    public Observable<ListData<ModelClass>> getModelClasses(String templateChannelId, String templateId, int pageIndex, int pageSize) {
        // Paging values are passed straight through, and no shared parameter object is added to
        // this request.
        return api.getRelatedClasses(templateChannelId, templateId, pageIndex, pageSize).map(new Function<BaseListData<ModelClass>, ListData<ModelClass>>() {
            @Override
            public ListData<ModelClass> apply(BaseListData<ModelClass> modelClassBaseListData) throws Exception {
                if (modelClassBaseListData == null || modelClassBaseListData.list == null) {
                    throw new ApiException("9999", "网络错误");
                } else {
                    return modelClassBaseListData.list;
                }
            }
        });
    }

    /**
     * 获取菜单数据
     */
    public Observable<ListData<Menu>> getMenus() {
        return api.getMenu(ReaderApplication.commonParam).map(new Function<BaseListData<Menu>, ListData<Menu>>() {
            @Override
            public ListData<Menu> apply(BaseListData<Menu> menuBaseListData) throws Exception {
                if (menuBaseListData == null || menuBaseListData.list == null) {
                    throw new ApiException("9999", "网络错误");
                } else {
                    return menuBaseListData.list;
                }
            }
        });
    }

    public Observable<List<Channel>> getChannels() {
        // concat subscribes to the network request only after the cached Observable completes.
        // Subscribers therefore receive two lists in order, cached then fresh. If the fetch fails,
        // the cached list has already been delivered before the error.
        return Observable.concat(getCachedChannels(), fetchChannels());
    }


    public Observable<List<Channel>> getCachedChannels() {
        // The cache is read when getCachedChannels is called, which in getChannels happens when
        // the Observable is assembled, not when it is subscribed.
        List<Channel> channels = ChannelManager.getInstance().getChannels();
        if (channels == null) {
            channels = new ArrayList<>();
        }
        // A one-element array makes fromArray emit exactly one list, possibly empty, and then
        // complete.
        return Observable.fromArray(new List[]{channels});
    }

    public Observable<List<Channel>> fetchChannels() {
        return api.getChannelItems(ReaderApplication.commonParam).map(new Function<BaseListData<Channel>, List<Channel>>() {
            @Override
            public List<Channel> apply(BaseListData<Channel> channelListData) throws Exception {
                if (channelListData == null || channelListData.list == null) {
                    throw new ApiException("9999", "网络错误");
                } else {
                    // The channels sit one level deeper than in the other responses, inside the
                    // ListData held by the envelope.
                    List<Channel> channels = channelListData.list.list;
                    // The size check holds for any list, so every non-null list, including an
                    // empty one, replaces the stored channels.
                    if (channels != null && channels.size() >= 0) {
                        ChannelManager.getInstance().saveChannels(channels);
                    }
                    // A null inner list becomes an empty one. Only a null envelope or outer list
                    // throws.
                    return channels != null ? channels : new ArrayList<Channel>();
                }
            }
        });
    }
}
