package com.telsario.literature.stub;

import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.BatchBuyFee;
import com.telsario.literature.model.bean.BatchPayChapter;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.ChapterChildModel;
import com.telsario.literature.model.bean.ChapterRange;
import com.telsario.literature.model.bean.Keys;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.ModelClass;
import com.telsario.literature.model.bean.ModelListData;
import com.telsario.literature.model.bean.Search;
import com.telsario.literature.model.bean.SubjectInfo;
import com.telsario.literature.model.bean.UpdateCheck;
import com.telsario.literature.stub.BookServer.Raw;
import com.telsario.literature.stub.BookServer.Req;
import com.telsario.literature.stub.Store.User;
import com.telsario.literature.utils.AppConfig;
import com.telsario.literature.utils.DownloadRecorder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static com.telsario.literature.stub.BookServer.page;
import static com.telsario.literature.stub.BookServer.record;
import static com.telsario.literature.stub.BookServer.reply;
import static com.telsario.literature.stub.BookServer.set;
import static com.telsario.literature.stub.Store.refuse;

/**
 * Stand-in for the app's book server (and the WeChat/QQ OAuth hosts), which can't be had here:
 * template pages, the catalogue, chapter texts behind the paywall, purchases, downloads,
 * recommendations, subjects and pictures.
 */
class BookHandlers {

    /** A 1x1 PNG, the picture of every seed image path. */
    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private final Store store;

    BookHandlers(Store store) {
        this.store = store;
    }

    // ---- template pages ----

    /** PageFlag → the page's keys; the search page's key1 is the word its box shows, the most searched one. */
    Object templateIds(Req req) {
        for (Seed.Page page : store.seed.pages) {
            if (page.pageFlag.equals(req.p("PageFlag"))) {
                Keys keys = new Keys();
                keys.key1 = "7".equals(page.pageFlag) ? topWords().get(0) : page.key1;
                keys.key2 = page.key2;
                return reply("detail", keys);
            }
        }
        throw refuse("10900");
    }

    /** The blocks of the page whose key2 is TemplateId. */
    Object templateBlocks(Req req) {
        for (Seed.Page page : store.seed.pages) {
            if (page.key2.equals(req.p("TemplateId"))) {
                List<ModelClass> classes = new ArrayList<>();
                for (Seed.Block block : page.blocks) {
                    ModelClass modelClass = new ModelClass();
                    modelClass.type = block.type;
                    modelClass.classId = block.classId;
                    modelClass.id = block.id;
                    classes.add(modelClass);
                }
                return reply("list", page(classes, req.i("PageIndex", 1), req.i("PageSize", 0)));
            }
        }
        throw refuse("10900");
    }

    /** The content of block ID (ClassType and ClassId must be the block's): adverts, chosen books or the books by heat. */
    Object blockContent(Req req) {
        for (Seed.Page page : store.seed.pages) {
            for (Seed.Block block : page.blocks) {
                if (block.id == req.i("ID", -1) && block.classId == req.i("ClassId", -1) && block.type == req.i("ClassType", -1)) {
                    ModelListData<Object> data = new ModelListData<>();
                    data.classType = block.type;
                    data.list = new ArrayList<>();
                    for (Seed.Advert advert : block.adverts) {
                        data.list.add(advert(advert));
                    }
                    for (String bookId : block.books) {
                        Seed.Book book = store.books.get(bookId);
                        if (book != null && Store.isOn(book)) {
                            data.list.add(recommended(book));
                        }
                    }
                    if (block.type == 7) {
                        for (Seed.Book book : sorted(onSale(), "hot")) {
                            data.list.add(recommended(book));
                        }
                    }
                    return reply("list", data);
                }
            }
        }
        throw refuse("10900");
    }

    Object menus(Req req) {
        List<Object> menus = new ArrayList<>();
        for (Seed.Menu menu : store.seed.menus) {
            menus.add(record("menuId", menu.id, "menuName", menu.name, "pageFlag", menu.pageFlag));
        }
        return reply("list", page(menus, 1, 0));
    }

    Object channels(Req req) {
        List<Object> channels = new ArrayList<>();
        for (Seed.Channel channel : store.seed.channels) {
            channels.add(record("channelId", channel.id, "channelName", channel.name, "templateChannelId", channel.templateChannelId));
        }
        return reply("list", page(channels, 1, 0));
    }

    // ---- catalogue ----

    /** A book off sale answers "0". */
    Object detail(Req req) {
        Seed.Book book = store.book(req.p("novelid"));
        if (!Store.isOn(book)) {
            throw new Store.Refusal("0", "该书已下架");
        }
        return reply("bookDetail", store.books(book, store.user(req.p("UN"))));
    }

    /** By Keyword (also counted as a search), AuthorId or ClassId (a class or its parent); Sort "hot" or "new". */
    Object bookList(Req req) {
        String keyword = req.p("Keyword").trim();
        List<Seed.Book> found = new ArrayList<>();
        for (Seed.Book book : onSale()) {
            if ((keyword.isEmpty() || matches(book, keyword))
                    && (req.p("AuthorId").isEmpty() || req.p("AuthorId").equals(book.authorId))
                    && (req.p("ClassId").isEmpty() || inClass(book, req.p("ClassId")))) {
                found.add(book);
            }
        }
        if (!keyword.isEmpty() && req.i("PageIndex", 1) <= 1) {
            store.hotWords.merge(keyword, 1, Integer::sum);
        }
        return bookPage(sorted(found, req.p("Sort")), req);
    }

    Object tagBooks(Req req) {
        List<Seed.Book> found = new ArrayList<>();
        for (Seed.Book book : onSale()) {
            if (book.tags.contains(req.p("TagName"))) {
                found.add(book);
            }
        }
        return bookPage(found, req);
    }

    /** type "reward" ranks by props given, "new" by update time, anything else by heat; classSpeType narrows to a class. */
    Object rank(Req req) {
        List<Seed.Book> found = new ArrayList<>();
        for (Seed.Book book : onSale()) {
            if (req.p("classSpeType").isEmpty() || inClass(book, req.p("classSpeType"))) {
                found.add(book);
            }
        }
        if ("reward".equals(req.p("type"))) {
            found.sort(Comparator.comparingInt((Seed.Book book) -> store.rewardFee(book.id)).reversed());
        } else {
            found = sorted(found, "new".equals(req.p("type")) ? "new" : "hot");
        }
        return bookPage(found, req);
    }

    /** The classes under ClassId ("" or "0": the top ones). */
    Object subClasses(Req req) {
        String parentId = req.p("ClassId").isEmpty() ? "0" : req.p("ClassId");
        if (!"0".equals(parentId) && store.className(parentId).isEmpty()) {
            throw refuse("10900");
        }
        List<Object> classes = new ArrayList<>();
        for (Seed.BookClass bookClass : store.seed.classes) {
            if (bookClass.parentId.equals(parentId)) {
                int count = 0;
                for (Seed.Book book : onSale()) {
                    if (inClass(book, bookClass.id)) {
                        count++;
                    }
                }
                classes.add(record("classId", bookClass.id, "className", bookClass.name, "parentId", bookClass.parentId, "bookCount", count));
            }
        }
        return reply("list", page(classes, 1, 0));
    }

    /** The searched words, most searched first; searches add to them. */
    Object hotSearch(Req req) {
        List<Search> words = new ArrayList<>();
        for (String word : topWords()) {
            Search search = new Search();
            search.name = word;
            words.add(search);
        }
        return reply("list", page(words, req.i("PageIndex", 1), req.i("PageSize", 0)));
    }

    /** The books on UN's shelf updated after Date. */
    Object updateChecks(Req req) {
        User user = store.need(req.p("UN"));
        List<UpdateCheck> updated = new ArrayList<>();
        for (String novelId : user.shelf) {
            if (store.books.get(novelId).updateTime.compareTo(req.p("Date")) > 0) {
                UpdateCheck check = new UpdateCheck();
                check.novelId = novelId;
                updated.add(check);
            }
        }
        return reply("list", page(updated, req.i("PageIndex", 1), req.i("PageSize", 0)));
    }

    /**
     * The catalogue: chapters after ChapterCode (all when empty), only those updated after
     * RecordTime when given, Sort "desc" reversed; isRead for the user of the UN header.
     */
    Object chapterList(Req req) {
        Seed.Book book = store.book(req.p("NovelId"));
        User user = store.user(req.header("UN"));
        List<Chapter> chapters = new ArrayList<>();
        for (int code = req.i("ChapterCode", 0) + 1; code <= book.chapters.size(); code++) {
            if (req.p("RecordTime").isEmpty() || book.updateTime.compareTo(req.p("RecordTime")) > 0) {
                chapters.add(chapter(book, code, user));
            }
        }
        if ("desc".equalsIgnoreCase(req.p("Sort"))) {
            Collections.reverse(chapters);
        }
        ListData<Object> data = page(chapters, req.i("PageIndex", 1), req.i("PageSize", 0));
        data.requestTime = Store.now();
        return reply("list", data);
    }

    /**
     * Chapter ChapterCode, or the one before/after it (Direction "pre"/"next"). A chapter UN may
     * not read comes with isRead "no" and only its opening lines. A book off sale answers "2".
     */
    Object chapterContent(Req req) {
        Seed.Book book = store.book(req.p("NovelId"));
        if (!Store.isOn(book)) {
            throw new Store.Refusal("2", "该书已下架");
        }
        int code = req.i("ChapterCode", -1) + ("pre".equals(req.p("Direction")) ? -1 : "next".equals(req.p("Direction")) ? 1 : 0);
        if (Store.chapter(book, code) == null) {
            throw refuse("10360");
        }
        User user = store.user(req.p("UN"));
        Chapter chapter = chapter(book, code, user);
        String text = Store.chapter(book, code).text;
        chapter.content = chapter.isRead() ? text : text.substring(0, Math.min(60, text.length())) + "……";
        return reply("chapterDetail", chapter, "userInfoDetail", store.balances(user));
    }

    /** First and last codes, and where UN last read (lastChapterCode -1 and lastClientID "0" for nowhere). */
    Object chapterRange(Req req) {
        Seed.Book book = store.books.get(req.p("NovelId"));
        if (book == null || !Store.isOn(book)) {
            throw new Store.Refusal("10392", "该书已下架");
        }
        ChapterRange range = new ChapterRange();
        range.minChaptercode = 1;
        range.maxChaptercode = book.chapters.size();
        range.lastChapterCode = -1;
        range.chapterName = "";
        range.lastClientID = "0";
        User user = store.user(req.p("UN"));
        Store.ReadRecord read = user == null ? null : user.reads.get(book.id);
        if (read != null && Store.chapter(book, read.chapterCode) != null) {
            range.lastChapterCode = read.chapterCode;
            range.chapterName = Store.chapter(book, read.chapterCode).name;
            range.lastClientID = read.clientId;
        }
        return reply("detail", range);
    }

    // ---- purchases ----

    /** Signed; UN in Base64. Books sold whole refuse 11020, readable chapters 11060, short balances 10242. */
    Object buyChapter(Req req) {
        User user = store.needEncoded(req.p("UN"));
        checkSign(req.p("Sign"), user.userName, req.p("novelId"), req.p("ChapterCode"));
        Seed.Book book = store.onSale(req.p("novelId"));
        int code = req.i("ChapterCode", -1);
        if (Store.chapter(book, code) == null) {
            throw refuse("10360");
        }
        if ("book".equals(book.sale)) {
            throw refuse("11020");
        }
        if (Store.readable(user, book, code)) {
            throw refuse("11060");
        }
        int fee = Store.chapter(book, code).fee;
        int[] paid = store.charge(user, fee);
        user.boughtChapters.computeIfAbsent(book.id, id -> new HashSet<>()).add(code);
        store.consume(user, 1, book.id, code, 1, fee, paid);
        return reply();
    }

    /** Signed; UN in Base64. Books sold by chapter refuse 11010, free or bought books 11070, short balances 10242. */
    Object buyBook(Req req) {
        User user = store.needEncoded(req.p("UN"));
        checkSign(req.p("Sign"), user.userName, req.p("novelId"));
        Seed.Book book = store.onSale(req.p("novelId"));
        if ("chapter".equals(book.sale)) {
            throw refuse("11010");
        }
        if ("free".equals(book.sale) || user.boughtBooks.contains(book.id)) {
            throw refuse("11070");
        }
        int[] paid = store.charge(user, book.price);
        user.boughtBooks.add(book.id);
        store.consume(user, 2, book.id, 1, book.chapters.size(), book.price, paid);
        return reply();
    }

    /** The batch plans from the first locked chapter at or after ChapterCode, with UN's balances; nothing locked answers 10395. */
    Object batchPlans(Req req) {
        User user = store.need(req.p("UN"));
        Seed.Book book = store.onSale(req.p("NovelId"));
        List<Integer> locked = batch(user, book, req.i("ChapterCode", 1), 0);
        List<BatchPayChapter> plans = new ArrayList<>();
        for (Seed.Plan plan : store.seed.batchPlans) {
            BatchPayChapter payChapter = new BatchPayChapter();
            payChapter.id = plan.id;
            payChapter.count = plan.count;
            payChapter.rebate = plan.rebate;
            plans.add(payChapter);
        }
        ListData<Object> data = page(plans, 1, 0);
        data.startChapterCode = String.valueOf(locked.get(0));
        data.startChapterName = Store.chapter(book, locked.get(0)).name;
        data.fee = String.valueOf(user.userFee);
        data.ticketFee = String.valueOf(user.ticketFee);
        set(data, "canBuyChapterCount", locked.size());
        return reply("list", data);
    }

    /** The last chapter of the next BatchBuyCount locked chapters from ChapterCode (0: all of them). */
    Object batchFee(Req req) {
        User user = store.need(req.p("UN"));
        Seed.Book book = store.onSale(req.p("NovelId"));
        List<Integer> batch = batch(user, book, req.i("ChapterCode", 1), req.i("BatchBuyCount", 0));
        return reply("detail", batchBuyFee(batch));
    }

    /**
     * Signed; UN in Base64. Buys the batch batchFee describes at the discount of plan BatchBuyId
     * (none for another id), 10242 when the balances fall short.
     */
    Object batchBuy(Req req) {
        User user = store.needEncoded(req.p("UN"));
        checkSign(req.p("Sign"), user.userName, req.p("NovelId"));
        Seed.Book book = store.onSale(req.p("NovelId"));
        List<Integer> batch = batch(user, book, req.i("ChapterCode", 1), req.i("BatchBuyCount", 0));
        int discount = 100;
        for (Seed.Plan plan : store.seed.batchPlans) {
            if (plan.id.equals(req.p("BatchBuyId"))) {
                discount = plan.discount;
            }
        }
        int fee = 0;
        for (int code : batch) {
            fee += Store.chapter(book, code).fee;
        }
        fee = fee * discount / 100;
        int[] paid = store.charge(user, fee);
        user.boughtChapters.computeIfAbsent(book.id, id -> new HashSet<>()).addAll(batch);
        store.consume(user, 3, book.id, batch.get(0), batch.size(), fee, paid);
        return reply("detail", batchBuyFee(batch));
    }

    /** The first count (0: all) locked chapters from code on; books sold whole refuse 11020, nothing locked 10395. */
    private List<Integer> batch(User user, Seed.Book book, int code, int count) {
        if ("book".equals(book.sale)) {
            throw refuse("11020");
        }
        List<Integer> locked = Store.lockedFrom(user, book, code);
        if (locked.isEmpty()) {
            throw new Store.Refusal("10395", "没有可购买的章节");
        }
        return new ArrayList<>(count > 0 && count < locked.size() ? locked.subList(0, count) : locked);
    }

    private static BatchBuyFee batchBuyFee(List<Integer> batch) {
        BatchBuyFee fee = new BatchBuyFee();
        fee.maxChapterCode = String.valueOf(batch.get(batch.size() - 1));
        return fee;
    }

    private static void checkSign(String sign, String... parts) {
        if (!DownloadRecorder.sign(String.join("|", parts) + "|" + AppConfig.signSalt).equalsIgnoreCase(sign)) {
            throw refuse("10501");
        }
    }

    // ---- downloads ----

    /** What downloading the book means for UN: its chapters, how many UN may read, and what the rest would cost. */
    Object downloadInfo(Req req) {
        User user = store.user(req.p("UN"));
        Seed.Book book = store.onSale(req.p("novelid"));
        int readable = 0;
        int lockedFee = 0;
        for (int code = 1; code <= book.chapters.size(); code++) {
            if (Store.readable(user, book, code)) {
                readable++;
            } else {
                lockedFee += Store.chapter(book, code).fee;
            }
        }
        return reply("detail", record("novelId", book.id, "minChapterCode", 1, "maxChapterCode", book.chapters.size(),
                "chapterCount", book.chapters.size(), "readableCount", readable, "lockedFee", lockedFee,
                "userFee", user == null ? 0 : user.userFee, "ticketFee", user == null ? 0 : user.ticketFee));
    }

    /** The chapters StartNum..EndNum of a download group; startChapterCode echoes StartNum. */
    Object downloadChapterList(Req req) {
        Seed.Book book = store.onSale(req.p("novelid"));
        int start = req.i("StartNum", -1);
        int end = req.i("EndNum", -1);
        if (Store.chapter(book, start) == null || Store.chapter(book, end) == null || start > end) {
            throw refuse("10360");
        }
        List<ChapterChildModel> chapters = new ArrayList<>();
        for (int code = start; code <= end; code++) {
            ChapterChildModel child = new ChapterChildModel();
            child.chapterCode = String.valueOf(code);
            chapters.add(child);
        }
        ListData<Object> data = page(chapters, 1, 0);
        data.startChapterCode = req.p("StartNum");
        return reply("list", data);
    }

    /** Chapters MinChapterCode..MaxChapterCode; the text only of those UN may read. */
    Object downloadRange(Req req) {
        Seed.Book book = store.onSale(req.p("NovelId"));
        int min = req.i("MinChapterCode", -1);
        int max = req.i("MaxChapterCode", -1);
        if (Store.chapter(book, min) == null || Store.chapter(book, max) == null || min > max) {
            throw refuse("10360");
        }
        List<Chapter> chapters = new ArrayList<>();
        for (int code = min; code <= max; code++) {
            chapters.add(download(book, code, store.user(req.p("UN"))));
        }
        return reply("list", page(chapters, 1, 0));
    }

    /** Signed; un in Base64. The chapters of ChapterCode (one code or several, comma separated); text only where readable. */
    Object downloadSigned(Req req) {
        User user = store.needEncoded(req.p("un"));
        checkSign(req.p("Sign"), user.userName, req.p("novelid"));
        Seed.Book book = store.onSale(req.p("novelid"));
        List<Chapter> chapters = new ArrayList<>();
        for (String code : req.p("ChapterCode").split(",")) {
            int number = parse(code);
            if (Store.chapter(book, number) == null) {
                throw refuse("10360");
            }
            chapters.add(download(book, number, user));
        }
        return reply("list", page(chapters, 1, 0));
    }

    private Chapter download(Seed.Book book, int code, User user) {
        Chapter chapter = chapter(book, code, user);
        if (chapter.isRead()) {
            chapter.content = Store.chapter(book, code).text;
        }
        return chapter;
    }

    // ---- recommendations and subjects ----

    /** Books on sale that UN has neither shelved nor read, of ClassId if given; Sort "new" by update time, else by heat. */
    Object recommend(Req req) {
        User user = store.user(req.p("UN"));
        List<Seed.Book> found = new ArrayList<>();
        for (Seed.Book book : onSale()) {
            if ((user == null || !user.shelf.contains(book.id) && !user.reads.containsKey(book.id))
                    && (req.p("ClassId").isEmpty() || inClass(book, req.p("ClassId")))) {
                found.add(book);
            }
        }
        List<Object> books = new ArrayList<>();
        for (Seed.Book book : sorted(found, "new".equals(req.p("Sort")) ? "new" : "hot")) {
            books.add(recommended(book));
        }
        return reply("list", page(books, req.i("PageIndex", 1), req.i("PageSize", 0)));
    }

    /** Counts uses of a channel function. */
    Object channelLog(Req req) {
        store.channelLogs.merge(req.p("TemplateChannelId") + "/" + req.p("Fid") + "/" + req.p("FunctionType"), 1, Integer::sum);
        return reply();
    }

    /** Subjects (of TagName if given), each with the address of its page. */
    Object subjects(Req req) {
        List<SubjectInfo> subjects = new ArrayList<>();
        for (Seed.Subject subject : store.seed.subjects) {
            if (req.p("TagName").isEmpty() || req.p("TagName").equals(subject.tag)) {
                SubjectInfo info = new SubjectInfo();
                info.name = subject.name;
                info.url = store.link("Subject/Page.aspx?Id=" + subject.id);
                subjects.add(info);
            }
        }
        return reply("list", page(subjects, req.i("PageIndex", 1), req.i("PageSize", 0)));
    }

    /** A subject's web page; its books open through the app's JS bridge (PzRead.openBooksDetail). */
    Object subjectPage(Req req) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
        for (Seed.Subject subject : store.seed.subjects) {
            if (subject.id.equals(req.p("Id"))) {
                html.append("<title>").append(subject.name).append("</title></head><body><h1>").append(subject.name)
                        .append("</h1><p>").append(subject.intro).append("</p><ul>");
                for (String bookId : subject.books) {
                    Seed.Book book = store.books.get(bookId);
                    if (Store.isOn(book)) {
                        html.append("<li><a href=\"javascript:PzRead.openBooksDetail('").append(book.id).append("')\">")
                                .append(book.name).append("</a> ").append(store.author(book).nickName).append("<br>")
                                .append(book.intro).append("</li>");
                    }
                }
                return new Raw("text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Raw("text/html; charset=utf-8", html.append("<title>专题</title></head><body><p>专题不存在</p></body></html>")
                .toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Pictures: an uploaded one, otherwise the placeholder. */
    Object image(Req req) {
        byte[] uploaded = store.images.get(req.path.substring("/images/".length()));
        return new Raw(uploaded != null && req.path.endsWith(".jpg") ? "image/jpeg" : "image/png", uploaded != null ? uploaded : PLACEHOLDER_PNG);
    }

    // ---- beans ----

    private Object bookPage(List<Seed.Book> found, Req req) {
        User user = store.user(req.header("UN"));
        List<Books> books = new ArrayList<>();
        for (Seed.Book book : found) {
            books.add(store.books(book, user));
        }
        return reply("list", page(books, req.i("PageIndex", 1), req.i("PageSize", 0)));
    }

    /** A catalogue entry, without text. */
    private static Chapter chapter(Seed.Book book, int code, User user) {
        Chapter chapter = new Chapter();
        chapter.novelId = book.id;
        chapter.chapterId = Store.chapterId(book, code);
        chapter.chapterCode = String.valueOf(code);
        chapter.chapterName = Store.chapter(book, code).name;
        chapter.isRead = Store.readable(user, book, code) ? "yes" : "no";
        chapter.fee = String.valueOf(Store.chapter(book, code).fee);
        chapter.updateTime = book.updateTime;
        return chapter;
    }

    /** A book in a template block or a recommendation list. */
    Map<String, Object> recommended(Seed.Book book) {
        return record("bookId", book.id, "bookName", book.name, "authorId", book.authorId, "authorName", store.author(book).nickName,
                "cover", store.link(book.cover), "intro", book.intro, "classId", book.classId, "className", store.className(book.classId),
                "isFree", "free".equals(book.sale) ? "yes" : "no");
    }

    private Adverts advert(Seed.Advert seeded) {
        Adverts advert = new Adverts();
        advert.adTitle = seeded.title;
        advert.adCover = store.link(seeded.cover);
        advert.adWidth = String.valueOf(seeded.width);
        advert.adHeight = String.valueOf(seeded.height);
        advert.funcType = seeded.funcType;
        advert.funcId = seeded.funcId;
        advert.linkUrl = store.link(seeded.link);
        advert.tag = seeded.tag;
        return set(advert, "againTime", seeded.again);
    }

    private List<Seed.Book> onSale() {
        List<Seed.Book> books = new ArrayList<>();
        for (Seed.Book book : store.books.values()) {
            if (Store.isOn(book)) {
                books.add(book);
            }
        }
        return books;
    }

    /** "hot": by heat; "new": by update time; otherwise as they are. */
    private List<Seed.Book> sorted(List<Seed.Book> books, String sort) {
        List<Seed.Book> sorted = new ArrayList<>(books);
        if ("hot".equals(sort)) {
            sorted.sort(Comparator.comparingInt(store::heat).reversed());
        } else if ("new".equals(sort)) {
            sorted.sort(Comparator.comparing((Seed.Book book) -> book.updateTime).reversed());
        }
        return sorted;
    }

    private boolean matches(Seed.Book book, String keyword) {
        return book.name.contains(keyword) || store.author(book).nickName.contains(keyword)
                || book.tags.contains(keyword) || store.className(book.classId).contains(keyword);
    }

    private boolean inClass(Seed.Book book, String classId) {
        for (Seed.BookClass bookClass : store.seed.classes) {
            if (bookClass.id.equals(book.classId)) {
                return bookClass.id.equals(classId) || bookClass.parentId.equals(classId);
            }
        }
        return false;
    }

    private List<String> topWords() {
        List<String> words = new ArrayList<>(store.hotWords.keySet());
        words.sort(Comparator.comparingInt((String word) -> store.hotWords.get(word)).reversed());
        return words;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
