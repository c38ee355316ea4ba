package com.telsario.literature.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telsario.literature.model.bean.AlipayData;
import com.telsario.literature.model.bean.BindInfo;
import com.telsario.literature.model.bean.BookReadRecord;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.InviteCodeMsg;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.MoneyData;
import com.telsario.literature.model.bean.PayInfo;
import com.telsario.literature.model.bean.PayTypeInfo;
import com.telsario.literature.model.bean.SignedGift;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.bean.WechatData;
import com.telsario.literature.model.bean.gsonData.OrderInfoData;
import com.telsario.literature.model.bean.gsonData.VersonData;
import com.telsario.literature.stub.BookServer.Req;
import com.telsario.literature.stub.Store.User;
import com.telsario.literature.utils.DownloadRecorder;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.telsario.literature.stub.BookServer.page;
import static com.telsario.literature.stub.BookServer.record;
import static com.telsario.literature.stub.BookServer.reply;
import static com.telsario.literature.stub.Store.refuse;

/**
 * Stand-in for the app's book server (and the WeChat/QQ OAuth hosts), which can't be had here:
 * accounts (third-party sign-in, profile, phone), the shelf and reading records, recharge
 * (orders are created but never paid), consumption records, sign-in, vouchers and invites, and
 * the version check.
 */
class UserHandlers {

    private final Store store;
    private final Random random = new Random();

    UserHandlers(Store store) {
        this.store = store;
    }

    // ---- sign-in with WeChat or QQ ----

    /**
     * Registers the third-party account (Platform + UnionId, or OpenId when UnionId is absent) if
     * it is new; an existing one is left as it is. Refused with 10150 without credentials, 10170
     * without a nickname.
     */
    Object register(Req req) {
        checkCredentials(req);
        if (req.p("NickName").trim().isEmpty()) {
            throw refuse("10170");
        }
        if (thirdPartyUser(req) == null) {
            User user = store.newUser(req.p("NickName").trim(), req.p("Icon"));
            user.platform = req.p("Platform");
            user.openId = req.p("OpenId");
            user.unionId = req.p("UnionId");
        }
        return reply();
    }

    /**
     * Signs the third-party account in, creating it when new. The first sign-in credits
     * firstLoginTicketFee to the ticket balance and reports it with loginCount 0; loginCount is
     * the number of earlier sign-ins.
     */
    Object login(Req req) {
        checkCredentials(req);
        User user = thirdPartyUser(req);
        if (user == null) {
            user = store.newUser("书友", null);
            user.nickName = "书友" + user.userId;
            user.platform = req.p("Platform");
            user.openId = req.p("OpenId");
            user.unionId = req.p("UnionId");
        }
        int gift = user.loginCount == 0 ? store.seed.firstLoginTicketFee : 0;
        user.ticketFee += gift;
        UserInfo info = store.info(user);
        info.firstLoginTickFee = gift;
        user.loginCount++;
        return reply("userInfo", info);
    }

    private static void checkCredentials(Req req) {
        if (req.p("Platform").isEmpty() || req.p("OpenId").isEmpty() || req.p("Token").isEmpty()) {
            throw refuse("10150");
        }
    }

    private User thirdPartyUser(Req req) {
        for (User user : store.users.values()) {
            if (req.p("Platform").equals(user.platform)
                    && (req.p("UnionId").isEmpty() ? req.p("OpenId").equals(user.openId) : req.p("UnionId").equals(user.unionId))) {
                return user;
            }
        }
        return null;
    }

    /**
     * Answers the update state for the app version in the V header ("1" below the minimum, "2"
     * below the latest, "3" otherwise or when V is empty), the client id of the device UCode
     * (given once per device), and the user UN names (in Base64) or else the device's guest,
     * created on its first check (userId "0").
     */
    Object versionCheck(Req req) {
        VersonData.Version version = new VersonData.Version();
        version.updatestatus = compare(req.header("V"), store.seed.version.minimum) < 0 ? "1"
                : compare(req.header("V"), store.seed.version.latest) < 0 ? "2" : "3";
        version.download = store.link(store.seed.version.download);
        String device = req.p("UCode");
        long clientId = device.isEmpty() ? 0 : store.clientIds.computeIfAbsent(device, d -> store.newClientId());
        User user;
        try {
            user = store.user(new String(Base64.getDecoder().decode(req.p("UN")), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            user = null;
        }
        if (user == null && !device.isEmpty()) {
            user = store.user(store.guests.get(device));
            if (user == null) {
                user = store.newUser("游客", null);
                user.nickName = "游客" + user.userId;
                user.guest = true;
                store.guests.put(device, user.userName);
            }
        }
        return reply("version", version, "clientid", clientId, "userInfo", user == null ? null : store.info(user));
    }

    /** The update versionCheck links to: a placeholder, not a working APK. */
    Object apk(Req req) {
        return new BookServer.Raw("application/vnd.android.package-archive", ("reader " + store.seed.version.latest).getBytes(StandardCharsets.UTF_8));
    }

    /** Dotted versions compared number by number; an empty or unreadable one counts as up to date. */
    private static int compare(String version, String other) {
        try {
            String[] a = version.split("\\.");
            String[] b = other.split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int difference = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
                if (difference != 0) {
                    return difference;
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- profile ----

    /** UN's own user, balances included (also User/I/GetFee.aspx). */
    Object myDetail(Req req) {
        return reply("userInfo", store.info(store.need(req.p("UN"))));
    }

    /** Another user as others see them; 10290 when there is none. */
    Object otherDetail(Req req) {
        User user = store.byId(req.p("UserId"));
        if (user == null) {
            throw refuse("10290");
        }
        return reply("userInfo", store.publicInfo(user));
    }

    /** Icon is the picture in Base64; it is kept and served under images/. */
    Object updateIcon(Req req) {
        User user = store.need(req.p("UN"));
        if (req.p("Icon").isEmpty()) {
            throw refuse("10710");
        }
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(req.p("Icon"));
        } catch (IllegalArgumentException e) {
            throw refuse("10730");
        }
        String path = "user/" + user.userName + "-" + store.newId() + "." + (req.p("Extension").isEmpty() ? "jpg" : req.p("Extension").toLowerCase());
        store.images.put(path, picture);
        user.icon = "images/" + path;
        return profile(user);
    }

    /** 10170 when empty, 10243 when another user has the nickname. */
    Object updateNickName(Req req) {
        User user = store.need(req.p("UN"));
        String nickName = req.p("NickName").trim();
        if (nickName.isEmpty()) {
            throw refuse("10170");
        }
        for (User other : store.users.values()) {
            if (other != user && nickName.equals(other.nickName)) {
                throw refuse("10243");
            }
        }
        user.nickName = nickName;
        return profile(user);
    }

    Object updateIntroduce(Req req) {
        User user = store.need(req.p("UN"));
        user.introduce = req.p("Introduce");
        return profile(user);
    }

    /** Sex "0" (unset), "1" or "2"; anything else 10241. */
    Object updateSex(Req req) {
        User user = store.need(req.p("UN"));
        if (!req.p("Sex").matches("[012]")) {
            throw refuse("10241");
        }
        user.sex = req.p("Sex");
        return profile(user);
    }

    private Object profile(User user) {
        return reply("mUserIcon", store.info(user));
    }

    // ---- phone ----

    /** "Sends" a six-digit code to Phone (11 digits from 1, else 10210); the server keeps it. */
    Object sendCode(Req req) {
        if (!req.p("Phone").matches("1\\d{10}")) {
            throw refuse("10210");
        }
        store.smsCodes.put(req.p("Phone"), String.format("%06d", random.nextInt(1000000)));
        return reply();
    }

    /**
     * UN in Base64. Binds Phone with the code sent to it (10250 none given, 10260 wrong), which is
     * then used up; 10232 when it is already UN's, 10230 when another user has it. detail.ticketFee
     * is the gift the bound phone can claim (0 once claimed).
     */
    Object bindPhone(Req req) {
        User user = store.needEncoded(req.p("UN"));
        String phone = req.p("Phone");
        if (!phone.matches("1\\d{10}")) {
            throw refuse("10210");
        }
        if (req.p("ValidateCode").isEmpty()) {
            throw refuse("10250");
        }
        if (!req.p("ValidateCode").equals(store.smsCodes.get(phone))) {
            throw refuse("10260");
        }
        if (phone.equals(user.phone)) {
            throw refuse("10232");
        }
        for (User other : store.users.values()) {
            if (phone.equals(other.phone)) {
                throw refuse("10230");
            }
        }
        store.smsCodes.remove(phone);
        user.phone = phone;
        return reply("detail", bindInfo(user.bindGiftClaimed ? 0 : store.seed.bindPhoneTicketFee));
    }

    /** The gift for binding a phone (0 for a user who has claimed it). */
    Object bindPhoneFee(Req req) {
        User user = store.user(req.p("UN"));
        return reply("detail", bindInfo(user != null && user.bindGiftClaimed ? 0 : store.seed.bindPhoneTicketFee));
    }

    /** Credits the bind-phone gift to the ticket balance once: 10200 without a bound phone, 10920 when claimed. */
    Object claimBindGift(Req req) {
        User user = store.need(req.p("UN"));
        if (user.phone == null) {
            throw refuse("10200");
        }
        if (user.bindGiftClaimed) {
            throw refuse("10920");
        }
        user.bindGiftClaimed = true;
        user.ticketFee += store.seed.bindPhoneTicketFee;
        return reply("detail", bindInfo(store.seed.bindPhoneTicketFee));
    }

    private static BindInfo bindInfo(int ticketFee) {
        BindInfo info = new BindInfo();
        info.ticketFee = ticketFee;
        return info;
    }

    // ---- shelf and reading records ----

    /** JsonData [{novelid, chapterid, chaptercode, position, recentreadtime}]: shelves each book; a chaptercode from 1 on is also recorded as read there. */
    Object shelfAdd(Req req) {
        User user = store.need(req.p("UN"));
        for (JsonObject item : items(req.p("JsonData"))) {
            Seed.Book book = store.onSale(string(item, "novelid"));
            user.shelf.remove(book.id);
            user.shelf.add(book.id);
            int code = number(item, "chaptercode");
            if (Store.chapter(book, code) != null) {
                read(user, book.id, code, number(item, "position"), req.header("ClientId"));
            }
        }
        return reply();
    }

    /** jsondata [{novelid}]: takes the books off the shelf. */
    Object shelfDelete(Req req) {
        User user = store.need(req.p("UN"));
        for (JsonObject item : items(req.p("jsondata"))) {
            user.shelf.remove(string(item, "novelid"));
        }
        return reply();
    }

    /** The shelf, last shelved first, with where each book was last read. */
    Object shelfList(Req req) {
        User user = store.need(req.p("UN"));
        List<Books> books = new ArrayList<>();
        for (String novelId : user.shelf) {
            books.add(0, store.books(store.books.get(novelId), user));
        }
        return reply("list", page(books, req.i("PageIndex", 1), req.i("PageSize", 0)));
    }

    /** Reading history, last read first. */
    Object readRecords(Req req) {
        User user = store.need(req.p("UN"));
        List<BookReadRecord> records = new ArrayList<>();
        for (Store.ReadRecord read : user.reads.values()) {
            BookReadRecord record = new BookReadRecord();
            record.bookId = read.novelId;
            record.bookName = store.books.get(read.novelId).name;
            record.chapterCode = read.chapterCode;
            record.chapterTotal = store.books.get(read.novelId).chapters.size();
            record.isBookMark = user.shelf.contains(read.novelId) ? 1 : 0;
            records.add(0, record);
        }
        return reply("list", page(records, req.i("pageindex", 1), req.i("pagesize", 0)));
    }

    /** DelMode "all" clears the history; otherwise jsondata [{novelid}] names what to drop. The shelf stays. */
    Object deleteReadRecords(Req req) {
        User user = store.need(req.p("UN"));
        if ("all".equals(req.p("DelMode"))) {
            user.reads.clear();
        } else if (!req.p("jsondata").trim().isEmpty()) {
            for (JsonObject item : items(req.p("jsondata"))) {
                user.reads.remove(string(item, "novelid"));
            }
        } else {
            throw refuse("10290");
        }
        return reply();
    }

    /** Records where UN is reading, with the client id of the ClientId header (Range.aspx reports both). */
    Object lastChapter(Req req) {
        User user = store.need(req.p("UN"));
        Seed.Book book = store.book(req.p("NovelId"));
        if (Store.chapter(book, req.i("ChapterCode", -1)) == null) {
            throw refuse("10360");
        }
        read(user, book.id, req.i("ChapterCode", -1), req.i("Position", 0), req.header("ClientId"));
        return reply();
    }

    private static void read(User user, String novelId, int chapterCode, int position, String clientId) {
        Store.ReadRecord read = new Store.ReadRecord();
        read.novelId = novelId;
        read.chapterCode = chapterCode;
        read.position = position;
        read.clientId = clientId.isEmpty() ? "0" : clientId;
        read.time = Store.now();
        user.reads.remove(novelId);
        user.reads.put(novelId, read);
    }

    Object visit(Req req) {
        store.need(req.p("UN")).lastVisit = Store.now();
        return reply();
    }

    private static List<JsonObject> items(String json) {
        List<JsonObject> items = new ArrayList<>();
        try {
            for (JsonElement element : new Gson().fromJson(json, JsonArray.class)) {
                items.add(element.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            throw refuse("10290");
        }
        return items;
    }

    private static String string(JsonObject item, String name) {
        return item.has(name) ? item.get(name).getAsString() : "";
    }

    private static int number(JsonObject item, String name) {
        try {
            return Integer.parseInt(string(item, name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- recharge (billing answers unpaid) ----

    Object payTypes(Req req) {
        List<PayTypeInfo> types = new ArrayList<>();
        for (Seed.PayType type : store.seed.payTypes) {
            PayTypeInfo info = new PayTypeInfo();
            info.id = type.id;
            info.tag = type.tag;
            types.add(info);
        }
        return reply("list", page(types, 1, 0));
    }

    /** The amounts of pay type TypeId, whose tag must be PayType (else 10510); isFirstRecharge "yes" until an order is paid. */
    Object amounts(Req req) {
        Seed.PayType type = payType(req.p("TypeId"));
        if (type == null || !type.tag.equals(req.p("PayType"))) {
            throw refuse("10510");
        }
        List<MoneyData> amounts = new ArrayList<>();
        for (Seed.Amount amount : store.seed.amounts) {
            if (amount.typeId.equals(type.id)) {
                MoneyData money = new MoneyData();
                money.id = amount.id;
                money.money = amount.money;
                money.firstRechargeFee = amount.firstRechargeFee;
                amounts.add(money);
            }
        }
        ListData<Object> data = page(amounts, req.i("pageindex", 1), req.i("pagesize", 0));
        data.isFirstRecharge = paidOrders(store.user(req.p("UN"))).isEmpty() ? "yes" : "no";
        return reply("list", data);
    }

    /** The payment settings, each value in Base64, for a Sign of MD5(Date + "|" + the pay config key); else 10520. */
    Object payConfig(Req req) {
        if (!DownloadRecorder.sign(req.p("Date") + "|" + store.seed.payConfigKey).equalsIgnoreCase(req.p("Sign"))) {
            throw refuse("10520");
        }
        Map<String, String> config = store.seed.payConfig;
        AlipayData alipay = new AlipayData();
        alipay.alipayprId = encode(config.get("alipayPrId"));
        alipay.alipayPrSecret = encode(config.get("alipayPrSecret"));
        alipay.alipayUrl = encode(config.get("alipayUrl"));
        WechatData wechat = new WechatData();
        wechat.wechatId = encode(config.get("wechatId"));
        wechat.wechatSecret = encode(config.get("wechatSecret"));
        wechat.wechatKey = encode(config.get("wechatKey"));
        wechat.mchId = encode(config.get("mchId"));
        wechat.wechatUrl = encode(config.get("wechatUrl"));
        PayInfo info = new PayInfo();
        info.mAlipayData = alipay;
        info.mWechatData = wechat;
        return reply("payInfo", info);
    }

    private static String encode(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /** An order for amount RFCID of pay type paytype (10510) at Money (10530 when it is not that amount's); it stays unpaid. */
    Object createOrder(Req req) {
        User user = store.need(req.p("UN"));
        Seed.Amount amount = null;
        for (Seed.Amount candidate : store.seed.amounts) {
            if (candidate.id.equals(req.p("RFCID"))) {
                amount = candidate;
            }
        }
        if (amount == null) {
            throw refuse("10530");
        }
        if (!payType(amount.typeId).tag.equals(req.p("paytype"))) {
            throw refuse("10510");
        }
        try {
            if (new BigDecimal(amount.money).compareTo(new BigDecimal(req.p("Money").trim())) != 0) {
                throw refuse("10530");
            }
        } catch (NumberFormatException e) {
            throw refuse("10530");
        }
        Store.Order order = new Store.Order();
        order.orderId = "R" + System.currentTimeMillis() + store.newId();
        order.amount = amount;
        order.payType = req.p("paytype");
        order.name = req.p("Name");
        order.time = Store.now();
        user.orders.add(0, order);
        OrderInfoData.PayOrderInfo info = new OrderInfoData.PayOrderInfo();
        info.orderId = order.orderId;
        return reply("payOrderInfo", info);
    }

    /** UN's orders whose status is Status ("yes" paid, "no" unpaid). */
    Object orders(Req req) {
        User user = store.need(req.p("UN"));
        List<Object> orders = new ArrayList<>();
        for (Store.Order order : user.orders) {
            if (order.status.equals(req.p("Status"))) {
                orders.add(record("orderId", order.orderId, "money", order.amount.money, "fee", order.amount.fee,
                        "payType", order.payType, "name", order.name, "status", order.status, "createTime", order.time));
            }
        }
        return reply("list", page(orders, req.i("pageindex", 1), req.i("pagesize", 0)));
    }

    private static List<Store.Order> paidOrders(User user) {
        List<Store.Order> paid = new ArrayList<>();
        if (user != null) {
            for (Store.Order order : user.orders) {
                if ("yes".equals(order.status)) {
                    paid.add(order);
                }
            }
        }
        return paid;
    }

    private Seed.PayType payType(String id) {
        for (Seed.PayType type : store.seed.payTypes) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }

    // ---- consumption ----

    /** What UN spent, one entry per book. */
    Object costs(Req req) {
        User user = store.need(req.p("UN"));
        Map<String, Map<String, Object>> perBook = new LinkedHashMap<>();
        for (Store.Consume consume : user.consumes) {
            Map<String, Object> cost = perBook.get(consume.novelId);
            if (cost == null) {
                cost = record("novelId", consume.novelId, "bookName", store.books.get(consume.novelId).name,
                        "totalFee", 0, "consumeCount", 0, "lastTime", consume.time);
                perBook.put(consume.novelId, cost);
            }
            cost.put("totalFee", (Integer) cost.get("totalFee") + consume.fee);
            cost.put("consumeCount", (Integer) cost.get("consumeCount") + 1);
        }
        return reply("list", page(new ArrayList<>(perBook.values()), req.i("pageindex", 1), req.i("pagesize", 0)));
    }

    /** UN's purchases of OrderType (1 chapter, 2 book, 3 batch, 4 props; 0 all), newest first. */
    Object consumes(Req req) {
        User user = store.need(req.p("UN"));
        List<Object> consumes = new ArrayList<>();
        for (Store.Consume consume : user.consumes) {
            if (req.i("OrderType", 0) == 0 || consume.orderType == req.i("OrderType", 0)) {
                consumes.add(consume(consume));
            }
        }
        return reply("list", page(consumes, req.i("pageindex", 1), req.i("pagesize", 0)));
    }

    /** UN's purchases in book NovelId. */
    Object bookConsumes(Req req) {
        User user = store.need(req.p("UN"));
        List<Object> consumes = new ArrayList<>();
        for (Store.Consume consume : user.consumes) {
            if (consume.novelId.equals(req.p("NovelId"))) {
                consumes.add(consume(consume));
            }
        }
        return reply("list", page(consumes, req.i("pageindex", 1), req.i("pagesize", 0)));
    }

    private Map<String, Object> consume(Store.Consume consume) {
        Seed.Book book = store.books.get(consume.novelId);
        Seed.SeedChapter chapter = Store.chapter(book, consume.chapterCode);
        return record("orderId", consume.orderId, "orderType", consume.orderType, "novelId", consume.novelId,
                "bookName", book.name, "chapterCode", consume.chapterCode, "chapterName", chapter == null ? "" : chapter.name,
                "chapterCount", consume.chapterCount, "fee", consume.fee, "userFee", consume.paidUserFee,
                "ticketFee", consume.paidTicketFee, "createTime", consume.time);
    }

    // ---- sign-in activity and vouchers ----

    /**
     * The activity of class ClassId (10900 for another): its gifts by day, UN's sign-ins this
     * month, whether UN signed in today, the make-up sign-ins left this month, and defaultCardId,
     * the card whose vouchers UN can pick from (today's until one is bound, else the next sign-in's).
     */
    Object signInGifts(Req req) {
        Seed.SignIn signIn = store.seed.signIn;
        if (!String.valueOf(signIn.classId).equals(req.p("ClassId"))) {
            throw refuse("10900");
        }
        User user = store.need(req.p("UN"));
        int count = thisMonth(user.signDays);
        List<SignedGift> gifts = new ArrayList<>();
        String nextCardId = "";
        for (Seed.Gift seeded : signIn.gifts) {
            SignedGift gift = new SignedGift();
            gift.id = seeded.id;
            gift.day = String.valueOf(seeded.day);
            gift.isSign = seeded.day <= count;
            gift.signInActivityId = signIn.activityId;
            gift.cardId = seeded.cardId;
            gifts.add(gift);
            if (seeded.day == count + 1) {
                nextCardId = seeded.cardId;
            }
        }
        ListData<Object> data = page(gifts, 1, 0);
        data.defaultCardId = user.pendingCardId != null ? user.pendingCardId : nextCardId;
        data.signInactivityId = signIn.activityId;
        data.signInCount = count;
        data.retroActiveCount = signIn.retroActives - thisMonth(user.retroDays);
        data.signInStatus = user.signDays.contains(Store.today()) ? "yes" : "no";
        return reply("list", data);
    }

    /** The vouchers of card CardId (10900 for none). */
    Object signInCards(Req req) {
        for (Seed.Card card : store.seed.signIn.cards) {
            if (card.id.equals(req.p("CardId"))) {
                List<Object> vouchers = new ArrayList<>();
                for (Seed.Voucher voucher : card.vouchers) {
                    vouchers.add(record("ticketId", voucher.id, "ticketName", voucher.name, "fee", voucher.fee,
                            "ticketType", voucher.type, "validDays", voucher.validDays));
                }
                return reply("list", page(vouchers, 1, 0));
            }
        }
        throw refuse("10900");
    }

    /**
     * Signs UN in for today (10930 for another activity); when today is signed, for the latest
     * missed day of this month, using one of the month's make-ups (10920 when none is left or
     * missed). The n-th sign-in of the month earns the card of the day-n gift, from which one
     * voucher can then be bound.
     */
    Object signIn(Req req) {
        User user = store.need(req.p("UN"));
        if (!store.seed.signIn.activityId.equals(req.p("SignActivityId"))) {
            throw refuse("10930");
        }
        String day = Store.today();
        if (user.signDays.contains(day)) {
            day = thisMonth(user.retroDays) < store.seed.signIn.retroActives ? missedDay(user) : null;
            if (day == null) {
                throw refuse("10920");
            }
            user.retroDays.add(day);
        }
        user.signDays.add(day);
        user.pendingCardId = null;
        for (Seed.Gift gift : store.seed.signIn.gifts) {
            if (gift.day == thisMonth(user.signDays)) {
                user.pendingCardId = gift.cardId;
            }
        }
        return reply();
    }

    private static int thisMonth(List<String> days) {
        int count = 0;
        for (String day : days) {
            if (day.startsWith(Store.today().substring(0, 8))) {
                count++;
            }
        }
        return count;
    }

    /** The latest day of this month before today that UN has not signed, or null. */
    private static String missedDay(User user) {
        for (LocalDate day = LocalDate.now().minusDays(1); day.getMonth() == LocalDate.now().getMonth(); day = day.minusDays(1)) {
            if (!user.signDays.contains(day.toString())) {
                return day.toString();
            }
        }
        return null;
    }

    /**
     * Binds voucher TicketId of the card earned today (12010 when there is none left to bind,
     * 12030 for a voucher not on it, 14000 when SignInTicketFee is not its value): a type 1
     * voucher adds its fee to the ticket balance, a type 2 one becomes a prop ticket.
     */
    Object bindSignInTicket(Req req) {
        User user = store.need(req.p("UN"));
        if (user.pendingCardId == null) {
            throw refuse("12010");
        }
        Seed.Voucher voucher = null;
        for (Seed.Card card : store.seed.signIn.cards) {
            if (card.id.equals(user.pendingCardId)) {
                for (Seed.Voucher candidate : card.vouchers) {
                    if (candidate.id.equals(req.p("TicketId"))) {
                        voucher = candidate;
                    }
                }
            }
        }
        if (voucher == null) {
            throw refuse("12030");
        }
        if (!String.valueOf(voucher.fee).equals(req.p("SignInTicketFee").trim())) {
            throw refuse("14000");
        }
        Store.Ticket ticket = new Store.Ticket();
        ticket.id = store.newId();
        ticket.voucher = voucher;
        ticket.time = Store.now();
        ticket.expireTime = Store.daysLater(voucher.validDays);
        user.tickets.add(0, ticket);
        if (voucher.type == 1) {
            user.ticketFee += voucher.fee;
        }
        user.pendingCardId = null;
        return reply();
    }

    Object signInRule(Req req) {
        Seed.SignIn signIn = store.seed.signIn;
        if (!signIn.ruleId.equals(req.p("Id"))) {
            throw refuse("10900");
        }
        return reply("detail", record("id", signIn.ruleId, "title", signIn.ruleTitle, "content", signIn.rule));
    }

    /** UN's bound vouchers of TicketType. */
    Object vouchers(Req req) {
        User user = store.need(req.p("UN"));
        List<Object> vouchers = new ArrayList<>();
        for (Store.Ticket ticket : user.tickets) {
            if (String.valueOf(ticket.voucher.type).equals(req.p("TicketType"))) {
                vouchers.add(record("ticketId", ticket.id, "ticketName", ticket.voucher.name, "fee", ticket.voucher.fee,
                        "ticketType", ticket.voucher.type, "used", ticket.used ? "yes" : "no",
                        "createTime", ticket.time, "expireTime", ticket.expireTime));
            }
        }
        return reply("list", page(vouchers, req.i("pageindex", 1), req.i("pagesize", 0)));
    }

    /** UN's unused prop tickets (TicketType 2); ticketId is what User/Order/Present.aspx takes as PropsTicketId. */
    Object propTickets(Req req) {
        User user = store.need(req.p("UN"));
        List<Object> props = new ArrayList<>();
        for (Store.Ticket ticket : user.tickets) {
            if (!ticket.used && ticket.voucher.type == 2 && String.valueOf(ticket.voucher.type).equals(req.p("TicketType"))) {
                Seed.Prop prop = SocialHandlers.prop(store, ticket.voucher.propId);
                props.add(record("ticketId", ticket.id, "propsId", prop.id, "propsName", prop.name, "propType", prop.type,
                        "expireTime", ticket.expireTime));
            }
        }
        return reply("list", page(props, req.i("pageindex", 1), req.i("pagesize", 0)));
    }

    // ---- invites (a user's invite code is their userId) ----

    Object inviteMsg(Req req) {
        store.need(req.p("UN"));
        return reply("detail", inviteCodeMsg(store.seed.inviteBindTicketFee));
    }

    Object inviteDetail(Req req) {
        User user = store.need(req.p("UN"));
        int invited = 0;
        for (User other : store.users.values()) {
            if (user.userId.equals(other.invitedBy)) {
                invited++;
            }
        }
        int profit = 0;
        for (Store.Earning earning : user.earnings) {
            profit += earning.fee;
        }
        return reply("detail", record("inviteCode", user.userId, "inviteCount", invited, "profitFee", profit,
                "bindInviteCode", user.invitedBy == null ? "" : user.invitedBy));
    }

    /**
     * Binds another user's invite code once: 21001 for no such user (or one's own), 10920 when
     * already bound. The binder gets inviteBindTicketFee, the inviter inviteProfitFee.
     */
    Object bindInviteCode(Req req) {
        User user = store.need(req.p("UN"));
        User inviter = store.byId(req.p("InviteCode").trim());
        if (inviter == null || inviter == user || inviter.guest) {
            throw refuse("21001");
        }
        if (user.invitedBy != null) {
            throw refuse("10920");
        }
        user.invitedBy = inviter.userId;
        user.ticketFee += store.seed.inviteBindTicketFee;
        inviter.ticketFee += store.seed.inviteProfitFee;
        Store.Earning earning = new Store.Earning();
        earning.fromUserId = user.userId;
        earning.fee = store.seed.inviteProfitFee;
        earning.time = Store.now();
        inviter.earnings.add(0, earning);
        store.remind(inviter, "invite", user, user.nickName + " 填写了你的邀请码", "", "");
        return reply("detail", inviteCodeMsg(store.seed.inviteBindTicketFee));
    }

    Object inviteProfits(Req req) {
        User user = store.need(req.p("UN"));
        List<Object> earnings = new ArrayList<>();
        for (Store.Earning earning : user.earnings) {
            User from = store.byId(earning.fromUserId);
            earnings.add(record("userId", from.userId, "nickName", from.nickName, "fee", earning.fee, "createTime", earning.time));
        }
        return reply("list", page(earnings, req.i("pageindex", 1), req.i("pagesize", 0)));
    }

    private static InviteCodeMsg inviteCodeMsg(int fee) {
        InviteCodeMsg message = new InviteCodeMsg();
        message.bindTicketFee = String.valueOf(fee);
        return message;
    }
}
