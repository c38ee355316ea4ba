/*
 * Drives the search screen by loading hot keys, hot search words and search history on start,
 * running keyword book searches, and saving or clearing history through the book repository. Each
 * request delivers its result on the Android main thread, where a handler passes it to the view.
 * Hot words are cached in searchData after a successful fetch and then paged ten at a time by
 * nextPage, with pageOffset holding the position between calls. After detachView nulls the view,
 * late results reach no view.
 */
package com.telsario.literature.ui.search;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.api.ApiException;
import com.telsario.literature.model.data.repository.HomeRepository;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.Keys;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.Search;
import com.telsario.literature.model.facade.BookRepository;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter implements SearchContract.Presenter{
    private List<Search> pageItems = new ArrayList<>();
    private List<Search> hotWords = new ArrayList<>();
    /**
     * Cached hot-word response; it stays null until a fetch delivers one, and nextPage reads only
     * from it.
     */
    private ListData<Search> searchData;
    /**
     * Start index of the next hot-word page in searchData.list; it only grows by 10 and goes back
     * to 0 after the last page.
     */
    private int pageOffset = 0;
    private SearchContract.View view;

    public SearchPresenter(SearchContract.View view)
    {
        this.view=view;
    }

    // Returns the next page of up to 10 entries and wraps back to the start after the last one
    private List<Search> nextPage(){
        // With 25 entries, offset 0 returns entries 0–10 and moves to 10, then 10–20 and moves to
        // 20; at 20 the check 25 > 30 fails, so the last branch returns 20–25 and resets to 0. A
        // list of exactly 10 always takes the last branch and comes back whole. Callers must check
        // that searchData is non-null first.
        if(searchData.list!=null&&searchData.list.size()>pageOffset+10){
            // subList returns a view backed by searchData.list, not a copy.
            List<Search> res = searchData.list.subList(pageOffset,pageOffset+10);
            pageOffset+=10;
            return res;
        }else if(searchData.list == null || searchData.list.size() <= 0){
            return null;
        }else{
            List<Search> res = searchData.list.subList(pageOffset,searchData.list.size());
            pageOffset = 0;
            return res;
        }
    }

    private void loadHotKeys() {
        // Only an emitted Keys value reaches the view; errors and completion trigger no view call.
        HomeRepository.getInstance()
                .getKeys("7",null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Keys>() {
                          @Override
                          public void onComplete() {
                          }

                          @Override
                          public void onNext(Keys keys) {
                              handleKeys(keys);
                          }

                          @Override
                          public void onError(Throwable e) {
                          }

                          @Override
                          public void onSubscribe(Disposable disposable) {
                          }
                      }
                );
    }

    private void handleKeys(Keys result) {
        // Only key1 of the response is shown.
        if(view!=null)
            view.showHotKey(result.key1);
    }

    @Override
    public void start() {
        pageItems.clear();
        hotWords.clear();
        // A cached searchData makes loadHotWords show the next page instead of fetching again.
        // Calling start again therefore advances the hot-word page.
        loadHotWords();
        loadHistory();
        loadHotKeys();
    }

    @Override
    public void saveHistory(String search) {
        // Only stores the keyword; the history on screen is not refreshed until loadHistory runs
        // again.
        BookRepository.getInstance().saveKeywordInBackground(search);
    }

    @Override
    public void searchBooks(String key,int start){
        BookRepository.getInstance().getBookListByType(key,start)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListData<Books>>() {
                          @Override
                          public void onComplete() {
                          }

                          @Override
                          public void onNext(ListData<Books> booksListData) {
                              handleBooks(booksListData);
                          }

                          @Override
                          public void onError(Throwable e) {
                              if (view == null) return;
                              // An API error is shown as an empty result through handleBooks, and
                              // any other failure shows the load-error state.
                              if (e instanceof ApiException) {
                                  handleBooks(null);
                              } else {
                                  view.showLoadError();
                              }
                          }

                          @Override
                          public void onSubscribe(Disposable disposable) {
                          }
                      }
                );
    }

    private void handleBooks(ListData<Books> bookList){
        if (view == null) return;
        // A null response, a null list and an empty list all become showSearchResult(null), so the
        // view has a single empty case.
        if (bookList == null || bookList.list == null || bookList.list.size() == 0) {
            view.showSearchResult(null);
        } else {
            view.showSearchResult(bookList);
        }
    }

    @Override
    public void detachView() {
        // Requests already in flight are not cancelled; their handlers see the null view and skip
        // the update.
        view = null;
    }

    @Override
    public void loadHistory() {
        // No subscribeOn is applied, so the history query runs on the scheduler the repository's
        // observable uses, or on the calling thread if it sets none.
        BookRepository.getInstance()
                .getSearchHistory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Search>>() {
                          @Override
                          public void onComplete() {
                          }

                          @Override
                          public void onNext(List<Search> result) {
                              handleHistory(result);
                          }

                          @Override
                          public void onError(Throwable e) {
                              if (view == null) return;
                              view.showHistory(null);
                          }

                          @Override
                          public void onSubscribe(Disposable disposable) {
                          }
                      }
                );
    }

    private void handleHistory(List<Search> history) {
        if(view == null) return;
        view.showHistory(history);
    }

    @Override
    public void loadHotWords() {
        // With no view attached the call returns before any fetch, so searchData stays unfilled.
        if(view == null) return;
        if(searchData != null){
            // The more flag comes from the server's totalCount, not from the cached list size, and
            // is true only above 10.
            view.showHotWords(nextPage(),searchData.totalCount > 10);
        }else {
            BookRepository.getInstance()
                    .getHotSearchWords()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ListData<Search>>() {
                              @Override
                              public void onComplete() {
                              }

                              @Override
                              public void onNext(ListData<Search> result) {
                                  handleHotWords(result);
                              }

                              @Override
                              public void onError(Throwable e) {
                                  // On failure searchData stays null, so the next loadHotWords call
                                  // requests the data again.
                                  if (view == null) return;
                                  view.showHotWords(null, false);
                              }

                              @Override
                              public void onSubscribe(Disposable disposable) {
                              }
                          }
                    );
        }
    }

    private void handleHotWords(ListData<Search> searchListData){
        // The response is cached before the view check, so a result that arrives after detachView
        // still fills searchData for later paging.
        searchData = searchListData;
        if(view == null) return;
        if(searchListData!=null){
            view.showHotWords(nextPage(),searchListData.totalCount > 10);
        }else {
            view.showHotWords(null,false);
        }
    }

    @Override
    public void clearHistory() {
        // With the view detached nothing is cleared; otherwise the stored keywords are cleared and
        // the view shows an empty history directly, without a reload.
        if(view == null) return;
        BookRepository.getInstance().clearKeywords();
        view.showHistory(null);
    }
}
