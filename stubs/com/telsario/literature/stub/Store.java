package com.telsario.literature.stub;

import com.telsario.literature.api.ErrorMessages;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.UserInfo;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's book server (and the WeChat/QQ OAuth hosts), which can't be had here:
 * everything it knows, in memory. The seed is loaded once; users, purchases, records and the rest
 * are created by requests. Callers hold the store's lock (BookServer serves one request at a time).
 */
class Store {

    /** A refusal: the answer carries only result{retCode, retMsg}. */
    static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Refusal refuse(String code) {
        String message = ErrorMessages.MESSAGES.get(code);
        return new Refusal(code, message == null ? "出错了，请重试" : message);
    }

    static class User {
        String userId;
        String userName;
        String nickName;
        String icon;
        String phone;
        String sex = "0";
        String introduce = "";
        String platform;
        String openId;
        String unionId;
        boolean guest;
        int userFee;
        int ticketFee;
        int loginCount;
        boolean bindGiftClaimed;
        /** userId of the user whose invite code this one bound. */
        String invitedBy;
        /** The card of today's sign-in gift until one of its vouchers is bound. */
        String pendingCardId;
        String lastVisit;
        final Set<String> boughtBooks = new HashSet<>();
        final Map<String, Set<Integer>> boughtChapters = new HashMap<>();
        final Map<String, ReadRecord> reads = new LinkedHashMap<>();
        final Set<String> shelf = new LinkedHashSet<>();
        final List<Consume> consumes = new ArrayList<>();
        final List<Ticket> tickets = new ArrayList<>();
        final Set<String> follows = new LinkedHashSet<>();
        final List<String> signDays = new ArrayList<>();
        /** The days of signDays signed by a make-up sign-in. */
        final List<String> retroDays = new ArrayList<>();
        final List<Remind> reminds = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Earning> earnings = new ArrayList<>();
    }

    static class ReadRecord {
        String novelId;
        int chapterCode;
        int position;
        String clientId = "0";
        String time;
    }

    /** orderType 1 chapter, 2 book, 3 batch, 4 props given. */
    static class Consume {
        String orderId;
        int orderType;
        String novelId;
        int chapterCode;
        int chapterCount;
        int fee;
        int paidUserFee;
        int paidTicketFee;
        String time;
    }

    /** A bound voucher: type 1 added fee to the ticket balance, type 2 is a prop ticket until used. */
    static class Ticket {
        String id;
        Seed.Voucher voucher;
        boolean used;
        String time;
        String expireTime;
    }

    static class Remind {
        String id;
        String type;
        String fromUserId;
        String content;
        String novelId;
        String commentId;
        boolean read;
        String time;
    }

    /** A recharge order; billing here never pays, so status stays "no". */
    static class Order {
        String orderId;
        Seed.Amount amount;
        String payType;
        String name;
        String status = "no";
        String time;
    }

    static class Earning {
        String fromUserId;
        int fee;
        String time;
    }

    static class Comment {
        String id;
        String novelId;
        String userId;
        String message;
        String images;
        String time;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static class Reply {
        String id;
        String userId;
        String replyToId;
        String message;
        String time;
    }

    static class Reward {
        String userId;
        String novelId;
        Seed.Prop prop;
        int count;
        int fee;
        String time;
    }

    final Seed seed;
    String base;
    final Map<String, Seed.Book> books = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Integer> hotWords = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Reward> rewards = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Long> clientIds = new HashMap<>();
    final Map<String, String> guests = new HashMap<>();
    final Map<String, String[]> wechatTokens = new HashMap<>();
    final Map<String, Integer> channelLogs = new HashMap<>();
    /** Uploaded pictures by path under images/. */
    final Map<String, byte[]> images = new HashMap<>();
    private int nextUserId = 100001;
    private long nextClientId = 5001;
    private int nextId = 1;

    Store(Seed seed) {
        this.seed = seed;
        for (Seed.Book book : seed.books) {
            books.put(book.id, book);
        }
        for (Seed.HotWord word : seed.hotWords) {
            hotWords.put(word.name, word.count);
        }
        for (Seed.Person person : seed.people) {
            User user = new User();
            user.userId = person.userId;
            user.userName = person.userName;
            user.nickName = person.nickName;
            user.icon = person.icon;
            user.introduce = person.introduce;
            users.put(user.userName, user);
        }
        for (Seed.SeedComment seeded : seed.comments) {
            Comment comment = new Comment();
            comment.id = newId();
            comment.novelId = seeded.novelId;
            comment.userId = seeded.userId;
            comment.message = seeded.message;
            comment.images = "";
            comment.time = seeded.time;
            for (Seed.SeedReply seededReply : seeded.replies) {
                Reply reply = new Reply();
                reply.id = newId();
                reply.userId = seededReply.userId;
                reply.replyToId = "";
                reply.message = seededReply.message;
                reply.time = seededReply.time;
                comment.replies.add(reply);
            }
            comments.add(comment);
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    long newClientId() {
        return nextClientId++;
    }

    User newUser(String nickName, String icon) {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.userName = "u" + user.userId;
        user.nickName = nickName;
        user.icon = icon;
        users.put(user.userName, user);
        return user;
    }

    // ---- users ----

    /** The user with this plain user name, or null. */
    User user(String userName) {
        return userName == null ? null : users.get(userName);
    }

    /** The user with this plain user name; refused with 10110 when there is none. */
    User need(String userName) {
        User user = user(userName);
        if (user == null) {
            throw refuse("10110");
        }
        return user;
    }

    /** The user whose name the app sent in Base64 (AppConfig.encodeUserName). */
    User needEncoded(String encoded) {
        try {
            return need(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw refuse("10110");
        }
    }

    User byId(String userId) {
        for (User user : users.values()) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    UserInfo info(User user) {
        UserInfo info = new UserInfo();
        info.userId = user.guest ? "0" : user.userId;
        info.userName = user.userName;
        info.nickName = user.nickName;
        info.userIcon = link(user.icon);
        info.userPhone = user.phone;
        info.userFee = user.userFee;
        info.ticketFee = user.ticketFee;
        info.getAwardStatus = user.bindGiftClaimed ? 1 : 0;
        info.loginCount = user.loginCount;
        info.platForm = user.platform;
        info.openId = user.openId;
        info.unionId = user.unionId;
        info.sex = user.sex;
        info.introduce = user.introduce;
        return info;
    }

    /** What others may see of a user. */
    UserInfo publicInfo(User user) {
        UserInfo info = new UserInfo();
        info.userId = user.userId;
        info.nickName = user.nickName;
        info.userIcon = link(user.icon);
        info.sex = user.sex;
        info.introduce = user.introduce;
        return info;
    }

    UserInfo balances(User user) {
        UserInfo info = new UserInfo();
        if (user != null) {
            info.userFee = user.userFee;
            info.ticketFee = user.ticketFee;
        }
        return info;
    }

    /**
     * Takes fee from the balances, the ticket balance first; refused with 10242 when both together
     * fall short. Returns {from userFee, from ticketFee}.
     */
    int[] charge(User user, int fee) {
        if (user.userFee + user.ticketFee < fee) {
            throw refuse("10242");
        }
        int fromTicket = Math.min(user.ticketFee, fee);
        user.ticketFee -= fromTicket;
        user.userFee -= fee - fromTicket;
        return new int[]{fee - fromTicket, fromTicket};
    }

    void consume(User user, int orderType, String novelId, int chapterCode, int chapterCount, int fee, int[] paid) {
        Consume consume = new Consume();
        consume.orderId = newId();
        consume.orderType = orderType;
        consume.novelId = novelId;
        consume.chapterCode = chapterCode;
        consume.chapterCount = chapterCount;
        consume.fee = fee;
        consume.paidUserFee = paid[0];
        consume.paidTicketFee = paid[1];
        consume.time = now();
        user.consumes.add(0, consume);
    }

    void remind(User to, String type, User from, String content, String novelId, String commentId) {
        if (to == null || to == from) {
            return;
        }
        Remind remind = new Remind();
        remind.id = newId();
        remind.type = type;
        remind.fromUserId = from.userId;
        remind.content = content;
        remind.novelId = novelId;
        remind.commentId = commentId;
        remind.time = now();
        to.reminds.add(0, remind);
    }

    // ---- books ----

    /** The book with this id, on sale or not; refused with 10350 when there is none. */
    Seed.Book book(String novelId) {
        Seed.Book book = books.get(novelId);
        if (book == null) {
            throw refuse("10350");
        }
        return book;
    }

    /** The book with this id; refused with 10350 when there is none or it is off sale. */
    Seed.Book onSale(String novelId) {
        Seed.Book book = book(novelId);
        if (!isOn(book)) {
            throw refuse("10350");
        }
        return book;
    }

    static boolean isOn(Seed.Book book) {
        return "on".equals(book.status);
    }

    /** Chapter codes run from 1 to the number of chapters. */
    static Seed.SeedChapter chapter(Seed.Book book, int code) {
        return code >= 1 && code <= book.chapters.size() ? book.chapters.get(code - 1) : null;
    }

    static String chapterId(Seed.Book book, int code) {
        return book.id + String.format("%03d", code);
    }

    /** Free book, free chapter, the book bought or the chapter bought. */
    static boolean readable(User user, Seed.Book book, int code) {
        if ("free".equals(book.sale) || chapter(book, code).fee == 0) {
            return true;
        }
        if (user == null) {
            return false;
        }
        Set<Integer> bought = user.boughtChapters.get(book.id);
        return user.boughtBooks.contains(book.id) || bought != null && bought.contains(code);
    }

    /** Locked chapters from code on, in order. */
    static List<Integer> lockedFrom(User user, Seed.Book book, int code) {
        List<Integer> locked = new ArrayList<>();
        for (int c = Math.max(code, 1); c <= book.chapters.size(); c++) {
            if (!readable(user, book, c)) {
                locked.add(c);
            }
        }
        return locked;
    }

    User author(Seed.Book book) {
        return byId(book.authorId);
    }

    String className(String classId) {
        for (Seed.BookClass bookClass : seed.classes) {
            if (bookClass.id.equals(classId)) {
                return bookClass.name;
            }
        }
        return "";
    }

    /** A book, with where user last read it. */
    Books books(Seed.Book book, User user) {
        Books books = new Books();
        books.bookId = book.id;
        books.bookName = book.name;
        books.authorId = book.authorId;
        books.authorName = author(book).nickName;
        books.cover = link(book.cover);
        books.intro = book.intro;
        books.classId = book.classId;
        books.commentCount = String.valueOf(commentCount(book.id));
        books.minChapterCode = 1;
        books.maxChapterCode = book.chapters.size();
        BookServer.set(books, "free", "free".equals(book.sale));
        ReadRecord read = user == null ? null : user.reads.get(book.id);
        if (read != null) {
            books.chapterCode = String.valueOf(read.chapterCode);
            books.chapterId = chapterId(book, read.chapterCode);
            books.readPosition = read.position;
            books.recentReadTime = read.time;
        }
        return books;
    }

    /** Seed heat plus shelves, sales and props given. */
    int heat(Seed.Book book) {
        int heat = book.heat;
        for (User user : users.values()) {
            if (user.shelf.contains(book.id)) {
                heat += 10;
            }
            for (Consume consume : user.consumes) {
                if (book.id.equals(consume.novelId)) {
                    heat += 5;
                }
            }
        }
        return heat + rewardFee(book.id) / 10;
    }

    int rewardFee(String novelId) {
        int fee = 0;
        for (Reward reward : rewards) {
            if (reward.novelId.equals(novelId)) {
                fee += reward.fee;
            }
        }
        return fee;
    }

    int commentCount(String novelId) {
        int count = 0;
        for (Comment comment : comments) {
            if (comment.novelId.equals(novelId)) {
                count++;
            }
        }
        return count;
    }

    // ---- helpers ----

    /** Seed links without a scheme are relative to the server. */
    String link(String link) {
        return link == null || link.isEmpty() || link.contains("://") ? link : base + link;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String daysLater(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }
}
