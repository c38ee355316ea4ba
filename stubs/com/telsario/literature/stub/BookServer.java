package com.telsario.literature.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.ResultBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's book server (and the WeChat/QQ OAuth hosts), which can't be had here.
 * It listens on 127.0.0.1, answers every endpoint the app's data layer calls with the envelopes
 * its beans read, and works from the seed (seed.json) and what requests change in memory.
 * Paths are matched case-insensitively with "//" collapsed; GET and POST (query and form) alike.
 * Tests start it in-process with start(0); main() starts it alone.
 */
public class BookServer {

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** One request: its parameters (query and form, names case-insensitive) and headers. */
    static class Req {
        final String path;
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final HttpExchange exchange;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            // The request line as sent: URI parsing would take "//Product/..." for a host.
            String target = exchange.getRequestURI().toString();
            int query = target.indexOf('?');
            path = (query < 0 ? target : target.substring(0, query)).replaceAll("/{2,}", "/").toLowerCase(Locale.ROOT);
            parse(query < 0 ? null : target.substring(query + 1));
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            }
        }

        private void parse(String encoded) throws IOException {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** The parameter, or "" when absent. */
        String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        int i(String name, int absent) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return absent;
            }
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }
    }

    /** A body that is not JSON. */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store = new Store(Seed.load());
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private final BookHandlers books;

    private BookServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        books = new BookHandlers(store);
        UserHandlers users = new UserHandlers(store);
        SocialHandlers social = new SocialHandlers(store);
        OAuthHandlers oauth = new OAuthHandlers(store);

        // TemplateApi
        route("/Template/GetIds.aspx", books::templateIds);
        route("/Template/RelationClassList.aspx", books::templateBlocks);
        route("/Template/RelationClassDetail.aspx", books::blockContent);
        route("/Template/GetMenu.aspx", books::menus);
        route("/Template/GetChannelItem.aspx", books::channels);
        // ProductApi
        route("/Product/Detail.aspx", books::detail);
        route("/Product/NewList.aspx", books::bookList);
        route("/Product/TagBookList.aspx", books::tagBooks);
        route("/Product/Rank/List.aspx", books::rank);
        route("/Product/Class/SubClassList.aspx", books::subClasses);
        route("/Product/HotSearch/List.aspx", books::hotSearch);
        route("/Product/CheckList.aspx", books::updateChecks);
        route("/Product/Chapter/NewList.aspx", books::chapterList);
        route("/Product/Chapter/Content.aspx", books::chapterContent);
        route("/Product/Chapter/Range.aspx", books::chapterRange);
        route("/User/Order/Chapter.aspx", books::buyChapter);
        route("/User/Order/Novel.aspx", books::buyBook);
        route("/Product/BatchBuy/GetBuyInfos.aspx", books::batchPlans);
        route("/Product/BatchBuy/GetFee.aspx", books::batchFee);
        route("/Product/BatchBuy/buy.aspx", books::batchBuy);
        route("/Product/BatchDownLoad/list.aspx", books::downloadInfo);
        route("/Product/BatchDownLoad/ChapterList.aspx", books::downloadChapterList);
        route("/Product/BatchDownLoad/DownLoadNew.aspx", books::downloadRange);
        route("/Product/BatchDownLoad/DownLoadChapter.aspx", books::downloadSigned);
        route("/User/Bookmark/Add.aspx", users::shelfAdd);
        route("/User/Bookmark/Delete.aspx", users::shelfDelete);
        route("/User/Bookmark/List.aspx", users::shelfList);
        // RecommendApi
        route("/Product/Recommend/List.aspx", books::recommend);
        route("/Template/GetTemplateChannelIds.aspx", books::channels);
        route("/Product/channellog.aspx", books::channelLog);
        route("/User/Visit.aspx", users::visit);
        route("/Subject/GetSubjects.aspx", books::subjects);
        route("/Subject/Page.aspx", books::subjectPage);
        // CommentApi
        route("/Product/Comment/List.aspx", social::comments);
        route("/Product/Comment/Detail.aspx", social::comment);
        route("/Product/Comment/Send.aspx", social::sendComment);
        route("/Product/Comment/Reply/Send.aspx", social::sendReply);
        route("/Product/Comment/Reply/List.aspx", social::replies);
        route("/Product/Comment/Good/ModifyStatus.aspx", social::like);
        // RewardApi
        route("/Product/Props/List.aspx", social::props);
        route("/User/Order/Present.aspx", social::present);
        route("/Rank/Novel/List.aspx", social::novelRewards);
        route("/Rank/Author/List.aspx", social::authorRewards);
        // UserApi
        route("/User/Auth/Login.aspx", users::login);
        route("/User/Auth/SecondRegUser.aspx", users::register);
        route("/User/Auth/Wechat/Union/SecondRegUser.aspx", users::register);
        route("/User/I/Detail.aspx", users::myDetail);
        route("/User/I/GetFee.aspx", users::myDetail);
        route("/User/Detail.aspx", users::otherDetail);
        route("/User/I/UpdateIcon.aspx", users::updateIcon);
        route("/User/I/UpdateNickName.aspx", users::updateNickName);
        route("/User/I/UpdateIntroduce.aspx", users::updateIntroduce);
        route("/User/I/UpdateSex.aspx", users::updateSex);
        route("/Product/Chapter/ReadRecordList.aspx", users::readRecords);
        route("/Product/ReadRecord/Delete.aspx", users::deleteReadRecords);
        route("/user/LastChapter/add.aspx", users::lastChapter);
        route("/User/ValidateCode.aspx", users::sendCode);
        route("/Lottery/User/BindPhone.aspx", users::bindPhone);
        route("/User/Ticket/GetBindPhoneFee.aspx", users::bindPhoneFee);
        route("/User/Ticket/GetBindPhoneTicket.aspx", users::claimBindGift);
        route("/User/Order/FeeTypeList.aspx", users::payTypes);
        route("/User/Order/FeeList.aspx", users::amounts);
        route("/User/Order/Config/Detail.aspx", users::payConfig);
        route("/User/Order/Generate.aspx", users::createOrder);
        route("/User/Order/List.aspx", users::orders);
        route("/User/Order/ConsumeList.aspx", users::costs);
        route("/User/Order/ConsumeQueryList.aspx", users::consumes);
        route("/User/Order/ConsumeChapterDetail.aspx", users::bookConsumes);
        route("/User/Activity/NewSignIn/List.aspx", users::signInGifts);
        route("/User/Activity/NewSignIn/GetSignInCards.aspx", users::signInCards);
        route("/User/Activity/NewSignIn/UserSignIn.aspx", users::signIn);
        route("/User/Activity/NewSignIn/BindSignInTicket.aspx", users::bindSignInTicket);
        route("/User/Activity/NewSignIn/GetSignInSpecification.aspx", users::signInRule);
        route("/User/Ticket/NewList.aspx", users::vouchers);
        route("/User/Ticket/MergerList.aspx", users::propTickets);
        route("/User/Activity/Invite/BindInviteMsg.aspx", users::inviteMsg);
        route("/User/Activity/Invite/InviteDetailMsg.aspx", users::inviteDetail);
        route("/User/Activity/Invite/BindInviteCode.aspx", users::bindInviteCode);
        route("/User/Activity/Invite/InviteProfitList.aspx", users::inviteProfits);
        route("/User/Fans/List.aspx", social::fans);
        route("/User/Follower/List.aspx", social::following);
        route("/User/Follower/Add.aspx", social::follow);
        route("/User/Follower/Cancel.aspx", social::unfollow);
        route("/User/Remind/List.aspx", social::reminds);
        route("/User/Remind/GetUnReadCount.aspx", social::unreadReminds);
        // VersionApi
        route("/User/VersionCheckNoUser.aspx", users::versionCheck);
        route("/" + store.seed.version.download, users::apk);
        // WeChat and QQ OAuth hosts
        route("/sns/oauth2/access_token", oauth::wechatAccessToken);
        route("/sns/userinfo", oauth::wechatUserInfo);
        route("/oauth2.0/me", oauth::qqMe);

        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "book-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    private void route(String path, Handler handler) {
        routes.put(path.toLowerCase(Locale.ROOT), handler);
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static BookServer start(int port) throws IOException {
        BookServer server = new BookServer(port);
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:port/". */
    public String baseUrl() {
        return store.base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The code last "sent" by SMS to this phone, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** Sets the balances of the user with this (plain) user name. */
    public void setBalance(String userName, int userFee, int ticketFee) {
        synchronized (store) {
            Store.User user = store.user(userName);
            if (user == null) {
                throw new IllegalArgumentException("no user " + userName);
            }
            user.userFee = userFee;
            user.ticketFee = ticketFee;
        }
    }

    public static void main(String[] args) throws IOException {
        BookServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Book server stand-in listening on " + server.baseUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Req req = new Req(exchange);
            Handler handler = req.path.startsWith("/images/") ? books::image : routes.get(req.path);
            if (handler == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("No such endpoint: " + req.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer;
            synchronized (store) {
                try {
                    answer = handler.handle(req);
                } catch (Store.Refusal refusal) {
                    answer = result(refusal.code, refusal.getMessage());
                }
            }
            if (answer instanceof Raw) {
                send(exchange, 200, ((Raw) answer).type, ((Raw) answer).body);
            } else if (answer instanceof String) {
                send(exchange, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- answers ----

    private static Map<String, Object> result(String code, String message) {
        ResultBean result = new ResultBean();
        result.setRetCode(code);
        result.setRetMsg(message);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        return answer;
    }

    /**
     * A success envelope: result{retCode "1"} plus the given members, named as the envelope
     * beans name them ("detail", "list", "bookDetail", "chapterDetail", "userInfo", ...).
     */
    static Map<String, Object> reply(Object... namesAndValues) {
        Map<String, Object> answer = result("1", "成功");
        answer.putAll(record(namesAndValues));
        return answer;
    }

    /** An entity as name/value pairs. */
    static Map<String, Object> record(Object... namesAndValues) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    /** Page pageIndex (from 1) of pageSize items; a pageSize of 0 or less means all. */
    static ListData<Object> page(List<?> all, int pageIndex, int pageSize) {
        int total = all.size();
        int size = pageSize > 0 ? pageSize : Math.max(total, 1);
        int index = Math.max(pageIndex, 1);
        long from = Math.min((long) (index - 1) * size, total);
        ListData<Object> data = new ListData<>();
        data.list = new ArrayList<Object>(all.subList((int) from, (int) Math.min(from + size, total)));
        data.pageIndex = index;
        data.pageCount = (int) ((total + (long) size - 1) / size);
        data.totalCount = total;
        data.count = data.list.size();
        return data;
    }

    /** Sets a bean field that has no setter; a renamed field fails here rather than going missing. */
    static <T> T set(T bean, String name, Object value) {
        try {
            Field field = bean.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(bean, value);
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(bean.getClass().getName() + "." + name, e);
        }
    }
}
