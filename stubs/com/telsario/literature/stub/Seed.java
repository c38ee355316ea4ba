package com.telsario.literature.stub;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's book server (and the WeChat/QQ OAuth hosts), which can't be had here:
 * the data it starts with, read with Gson from seed.json next to this class on the class path.
 * Links in it without a scheme are relative to the server's base URL.
 */
class Seed {

    Version version;
    List<BookClass> classes;
    List<Person> people;
    List<Book> books;
    List<HotWord> hotWords;
    List<Page> pages;
    List<Channel> channels;
    List<Menu> menus;
    List<Subject> subjects;
    List<PayType> payTypes;
    List<Amount> amounts;
    Map<String, String> payConfig;
    String payConfigKey;
    List<Plan> batchPlans;
    List<Prop> props;
    SignIn signIn;
    int firstLoginTicketFee;
    int bindPhoneTicketFee;
    int inviteBindTicketFee;
    int inviteProfitFee;
    List<SeedComment> comments;

    static class Version {
        String latest;
        String minimum;
        String download;
    }

    static class BookClass {
        String id;
        String name;
        String parentId;
    }

    /** Authors and seed readers; they are users of the server like any other. */
    static class Person {
        String userId;
        String userName;
        String nickName;
        String icon;
        String introduce;
    }

    static class Book {
        String id;
        String name;
        String authorId;
        String classId;
        List<String> tags;
        String intro;
        String cover;
        /** "free": every chapter free; "chapter": priced chapters sold one by one or in batches; "book": sold whole at price. */
        String sale;
        int price;
        /** "on" or "off" (taken off sale). */
        String status;
        int heat;
        String updateTime;
        List<SeedChapter> chapters;
    }

    static class SeedChapter {
        String name;
        int fee;
        String text;
    }

    static class HotWord {
        String name;
        int count;
    }

    /** A template page: GetIds answers key1/key2 for its PageFlag; blocks are listed under key2. */
    static class Page {
        String pageFlag;
        String key1;
        String key2;
        List<Block> blocks;
    }

    /** type 0 and 7 hold books (7 = ranked by heat), 1 adverts, 6 the sign-in gifts. */
    static class Block {
        int id;
        int type;
        int classId;
        List<String> books = new ArrayList<>();
        List<Advert> adverts = new ArrayList<>();
    }

    /** funcType "1" opens book funcId, "2" the web page linkUrl, "3" the recharge screen, "4" the welfare screen, "5" the subject list of tag. */
    static class Advert {
        String title;
        String cover;
        int width;
        int height;
        String funcType;
        String funcId;
        String link;
        String tag;
        int again;
    }

    static class Channel {
        String id;
        String name;
        String templateChannelId;
    }

    static class Menu {
        String id;
        String name;
        String pageFlag;
    }

    static class Subject {
        String id;
        String name;
        String tag;
        String intro;
        List<String> books;
    }

    static class PayType {
        String id;
        String tag;
    }

    static class Amount {
        String id;
        String typeId;
        String money;
        int fee;
        int firstRechargeFee;
    }

    static class Plan {
        String id;
        int count;
        int discount;
        String rebate;
    }

    /** type 1 props cost price each; type 2 props are given with a prop ticket. */
    static class Prop {
        String id;
        String name;
        int price;
        int type;
    }

    static class SignIn {
        String activityId;
        int classId;
        String ruleId;
        String ruleTitle;
        String rule;
        /** Make-up sign-ins allowed each month. */
        int retroActives;
        List<Gift> gifts;
        List<Card> cards;
    }

    static class Gift {
        String id;
        int day;
        String cardId;
    }

    static class Card {
        String id;
        List<Voucher> vouchers;
    }

    /** type 1 adds fee to the ticket balance; type 2 is a ticket for the prop propId. */
    static class Voucher {
        String id;
        String name;
        int fee;
        int type;
        String propId;
        int validDays;
    }

    static class SeedComment {
        String novelId;
        String userId;
        String message;
        String time;
        List<SeedReply> replies = new ArrayList<>();
    }

    static class SeedReply {
        String userId;
        String message;
        String time;
    }

    static Seed load() {
        try (Reader reader = new InputStreamReader(Seed.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not found next to " + Seed.class.getName() + " on the class path", e);
        }
    }
}
