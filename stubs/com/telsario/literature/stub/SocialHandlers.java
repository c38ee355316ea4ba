/*
 * Answers comments, replies, likes, prop gifts with their giver rankings, follows and reminders,
 * reading and changing the Store that BookServer locks around each call. Every write method except
 * unfollow takes the acting user from store.need with UN, throws a Store.refuse code on bad input
 * and then records a reminder through store.remind for the user concerned. Lists are built as
 * name/value records and cut with BookServer.page. reminds builds its answer before marking that
 * page read, so isRead shows the earlier state and a second call shows "yes".
 */
package com.telsario.literature.stub;

import com.telsario.literature.stub.BookServer.Req;
import com.telsario.literature.stub.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.telsario.literature.stub.BookServer.page;
import static com.telsario.literature.stub.BookServer.record;
import static com.telsario.literature.stub.BookServer.reply;
import static com.telsario.literature.stub.Store.refuse;

/**
 * Stand-in for the app's book server (and the WeChat/QQ OAuth hosts), which can't be had here:
 * comments, replies and likes, props given to books and their rankings, follows, and the
 * reminders these leave for the users concerned.
 */
class SocialHandlers {

    private final Store store;

    SocialHandlers(Store store) {
        this.store = store;
    }

    // ---- comments ----

    /** Comments, newest first, on book NovelId or on the books of AuthorId (all when neither); isGood for UN. */
    Object comments(Req req) {
        User viewer = store.user(req.p("UN"));
        List<Object> comments = new ArrayList<>();
        for (Store.Comment comment : store.comments) {
            if ((req.p("NovelId").isEmpty() || req.p("NovelId").equals(comment.novelId))
                    && (req.p("AuthorId").isEmpty() || req.p("AuthorId").equals(store.books.get(comment.novelId).authorId))) {
                comments.add(comment(comment, viewer));
            }
        }
        return reply("list", page(comments, req.i("pageindex", 1), req.i("pagesize", 0)));
    }

    Object comment(Req req) {
        return reply("detail", comment(find(req.p("CommentId")), store.user(req.p("UN"))));
    }

    /** A comment on a book on sale (10350); an empty Message is refused with 10390. The author is reminded. */
    Object sendComment(Req req) {
        User user = store.need(req.p("UN"));
        Seed.Book book = store.onSale(req.p("NovelId"));
        if (req.p("Message").trim().isEmpty()) {
            throw refuse("10390");
        }
        Store.Comment comment = new Store.Comment();
        comment.id = store.newId();
        comment.novelId = book.id;
        comment.userId = user.userId;
        comment.message = req.p("Message").trim();
        comment.images = req.p("ImageList");
        comment.time = Store.now();
        store.comments.add(0, comment);
        store.remind(store.author(book), "comment", user, comment.message, book.id, comment.id);
        return reply();
    }

    /** A reply to comment CommentId, or to its reply ReplyId when given (10341 for either missing, 10390 for no text). */
    Object sendReply(Req req) {
        User user = store.need(req.p("UN"));
        Store.Comment comment = find(req.p("CommentId"));
        Store.Reply repliedTo = req.p("ReplyId").isEmpty() ? null : findReply(comment, req.p("ReplyId"));
        if (req.p("Message").trim().isEmpty()) {
            throw refuse("10390");
        }
        Store.Reply reply = new Store.Reply();
        reply.id = store.newId();
        reply.userId = user.userId;
        reply.replyToId = repliedTo == null ? "" : repliedTo.id;
        reply.message = req.p("Message").trim();
        reply.time = Store.now();
        comment.replies.add(reply);
        store.remind(store.byId(repliedTo == null ? comment.userId : repliedTo.userId), "reply", user, reply.message, comment.novelId, comment.id);
        return reply();
    }

    /** The replies to a comment, oldest first, or only those to reply ReplyId. */
    Object replies(Req req) {
        Store.Comment comment = find(req.p("CommentId"));
        if (!req.p("ReplyId").isEmpty()) {
            findReply(comment, req.p("ReplyId"));
        }
        List<Object> replies = new ArrayList<>();
        for (Store.Reply reply : comment.replies) {
            if (req.p("ReplyId").isEmpty() || req.p("ReplyId").equals(reply.replyToId)) {
                User author = store.byId(reply.userId);
                User repliedTo = reply.replyToId.isEmpty() ? null : store.byId(findReply(comment, reply.replyToId).userId);
                replies.add(record("replyId", reply.id, "commentId", comment.id, "replyToId", reply.replyToId,
                        "userId", author.userId, "nickName", author.nickName, "userIcon", store.link(author.icon),
                        "replyToNickName", repliedTo == null ? "" : repliedTo.nickName, "message", reply.message, "createTime", reply.time));
            }
        }
        return reply("list", page(replies, req.i("pageindex", 1), req.i("pagesize", 0)));
    }

    /** One like per user and comment (10380 for a second); the commenter is reminded. */
    Object like(Req req) {
        User user = store.need(req.p("UN"));
        Store.Comment comment = find(req.p("CommentId"));
        if (!comment.likes.add(user.userId)) {
            throw refuse("10380");
        }
        store.remind(store.byId(comment.userId), "good", user, comment.message, comment.novelId, comment.id);
        return reply();
    }

    private Map<String, Object> comment(Store.Comment comment, User viewer) {
        User author = store.byId(comment.userId);
        return record("commentId", comment.id, "novelId", comment.novelId, "bookName", store.books.get(comment.novelId).name,
                "userId", author.userId, "nickName", author.nickName, "userIcon", store.link(author.icon),
                "message", comment.message, "imageList", comment.images, "goodCount", comment.likes.size(),
                "isGood", viewer != null && comment.likes.contains(viewer.userId) ? "yes" : "no",
                "replyCount", comment.replies.size(), "createTime", comment.time);
    }

    private Store.Comment find(String commentId) {
        for (Store.Comment comment : store.comments) {
            if (comment.id.equals(commentId)) {
                return comment;
            }
        }
        throw refuse("10341");
    }

    private static Store.Reply findReply(Store.Comment comment, String replyId) {
        for (Store.Reply reply : comment.replies) {
            if (reply.id.equals(replyId)) {
                return reply;
            }
        }
        throw refuse("10341");
    }

    // ---- props and rewards ----

    Object props(Req req) {
        List<Object> props = new ArrayList<>();
        for (Seed.Prop prop : store.seed.props) {
            props.add(record("propsId", prop.id, "propsName", prop.name, "price", prop.price, "propType", prop.type));
        }
        return reply("list", page(props, 1, 0));
    }

    /**
     * Gives PropsCount of prop PropsId (of type PropType) to book NovelId. Type 1 props cost their
     * price each (10242 when the balances fall short); type 2 props each use one of UN's prop
     * tickets for it, PropsTicketId first (12010 when there are too few). 10400 for no such prop,
     * 10410 for a count below 1.
     */
    Object present(Req req) {
        User user = store.need(req.p("UN"));
        Seed.Prop prop = prop(store, req.p("PropsId"));
        if (prop == null || prop.type != req.i("PropType", -1)) {
            throw refuse("10400");
        }
        int count = req.i("PropsCount", 0);
        if (count < 1) {
            throw refuse("10410");
        }
        Seed.Book book = store.onSale(req.p("NovelId"));
        int fee = 0;
        if (prop.type == 2) {
            List<Store.Ticket> tickets = new ArrayList<>();
            for (Store.Ticket ticket : user.tickets) {
                if (!ticket.used && prop.id.equals(ticket.voucher.propId)) {
                    tickets.add(ticket.id.equals(req.p("PropsTicketId")) ? 0 : tickets.size(), ticket);
                }
            }
            if (tickets.size() < count || !req.p("PropsTicketId").isEmpty() && !tickets.get(0).id.equals(req.p("PropsTicketId"))) {
                throw refuse("12010");
            }
            for (Store.Ticket ticket : tickets.subList(0, count)) {
                ticket.used = true;
            }
        } else {
            fee = prop.price * count;
            store.consume(user, 4, book.id, 0, 0, fee, store.charge(user, fee));
        }
        Store.Reward reward = new Store.Reward();
        reward.userId = user.userId;
        reward.novelId = book.id;
        reward.prop = prop;
        reward.count = count;
        reward.fee = fee;
        reward.time = Store.now();
        store.rewards.add(reward);
        store.remind(store.author(book), "reward", user, prop.name + " x" + count, book.id, "");
        return reply();
    }

    static Seed.Prop prop(Store store, String propId) {
        for (Seed.Prop prop : store.seed.props) {
            if (prop.id.equals(propId)) {
                return prop;
            }
        }
        return null;
    }

    /** Who gave book NovelId the most, by fee then count. */
    Object novelRewards(Req req) {
        store.onSale(req.p("NovelId"));
        return rewardRanking(req, req.p("NovelId"), null);
    }

    /** Who gave the books of AuthorId the most. */
    Object authorRewards(Req req) {
        if (store.byId(req.p("AuthorId")) == null) {
            throw refuse("10290");
        }
        return rewardRanking(req, null, req.p("AuthorId"));
    }

    private Object rewardRanking(Req req, String novelId, String authorId) {
        Map<String, Map<String, Object>> perUser = new LinkedHashMap<>();
        for (Store.Reward reward : store.rewards) {
            if (reward.novelId.equals(novelId) || store.books.get(reward.novelId).authorId.equals(authorId)) {
                Map<String, Object> entry = perUser.get(reward.userId);
                if (entry == null) {
                    User giver = store.byId(reward.userId);
                    entry = record("userId", giver.userId, "nickName", giver.nickName, "userIcon", store.link(giver.icon),
                            "totalFee", 0, "propsCount", 0);
                    perUser.put(reward.userId, entry);
                }
                entry.put("totalFee", (Integer) entry.get("totalFee") + reward.fee);
                entry.put("propsCount", (Integer) entry.get("propsCount") + reward.count);
            }
        }
        List<Map<String, Object>> ranking = new ArrayList<>(perUser.values());
        ranking.sort((a, b) -> a.get("totalFee").equals(b.get("totalFee"))
                ? (Integer) b.get("propsCount") - (Integer) a.get("propsCount")
                : (Integer) b.get("totalFee") - (Integer) a.get("totalFee"));
        return reply("list", page(ranking, req.i("PageIndex", 1), req.i("PageSize", 0)));
    }

    // ---- follows and reminders ----

    /** Who follows UserId (10620 for no such user); isFollow tells whether LDUN follows each of them. */
    Object fans(Req req) {
        User user = userById(req.p("UserId"));
        List<User> fans = new ArrayList<>();
        for (User other : store.users.values()) {
            if (other.follows.contains(user.userId)) {
                fans.add(other);
            }
        }
        return people(req, fans);
    }

    /** Whom UserId follows. */
    Object following(Req req) {
        User user = userById(req.p("UserId"));
        List<User> followed = new ArrayList<>();
        for (String userId : user.follows) {
            followed.add(store.byId(userId));
        }
        return people(req, followed);
    }

    /** UN follows FollowerId (10620 for no such user or oneself, 10600 when already); they are reminded. */
    Object follow(Req req) {
        User user = store.need(req.p("UN"));
        User followed = userById(req.p("FollowerId"));
        if (followed == user) {
            throw refuse("10620");
        }
        if (!user.follows.add(followed.userId)) {
            throw refuse("10600");
        }
        store.remind(followed, "follow", user, user.nickName + " 关注了你", "", "");
        return reply();
    }

    /** 10610 when UN does not follow FollowerId. */
    Object unfollow(Req req) {
        User user = store.need(req.p("UN"));
        if (!user.follows.remove(req.p("FollowerId"))) {
            throw refuse("10610");
        }
        return reply();
    }

    private User userById(String userId) {
        User user = store.byId(userId);
        if (user == null) {
            throw refuse("10620");
        }
        return user;
    }

    private Object people(Req req, List<User> users) {
        User viewer = store.user(req.p("LDUN"));
        List<Object> people = new ArrayList<>();
        for (User user : users) {
            people.add(record("userId", user.userId, "nickName", user.nickName, "userIcon", store.link(user.icon),
                    "isFollow", viewer != null && viewer.follows.contains(user.userId) ? "yes" : "no"));
        }
        return reply("list", page(people, req.i("pageindex", 1), req.i("pagesize", 0)));
    }

    /** UN's reminders, newest first; the page answered is marked read (isRead tells how it was before). */
    Object reminds(Req req) {
        User user = store.need(req.p("UN"));
        int pageIndex = req.i("pageindex", 1);
        int pageSize = req.i("pagesize", 0);
        List<Object> reminds = new ArrayList<>();
        for (Store.Remind remind : user.reminds) {
            User from = store.byId(remind.fromUserId);
            reminds.add(record("remindId", remind.id, "remindType", remind.type, "fromUserId", from.userId,
                    "fromNickName", from.nickName, "content", remind.content, "novelId", remind.novelId,
                    "commentId", remind.commentId, "isRead", remind.read ? "yes" : "no", "createTime", remind.time));
        }
        Object answer = reply("list", page(reminds, pageIndex, pageSize));
        for (Object shown : page(user.reminds, pageIndex, pageSize).list) {
            ((Store.Remind) shown).read = true;
        }
        return answer;
    }

    Object unreadReminds(Req req) {
        int unread = 0;
        for (Store.Remind remind : store.need(req.p("UN")).reminds) {
            if (!remind.read) {
                unread++;
            }
        }
        return reply("unReadCount", record("count", unread));
    }
}
