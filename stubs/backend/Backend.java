/*
 * Stand-in for the app's backend: the server behind the API interfaces in
 * com.zalnerix.socialnetwork.api, which can't be had. It answers every call at
 * http://127.0.0.1:PORT/Backend/<path> from an in-memory state loaded from seed.json,
 * keeps what it is sent and serves the pictures it was sent back under /Backend/image/<folder>/<name>.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend implements HttpHandler {
    /** Every list comes in pages of this many items. */
    private static final int PAGE_SIZE = 5;

    private final HttpServer server;
    private final JsonObject state;
    /** Pictures by their path under /Backend/, e.g. "image/home/p17.jpg". */
    private final Map<String, byte[]> images = new HashMap<>();
    private int lastID;

    private Backend(HttpServer server, JsonObject state) {
        this.server = server;
        this.state = state;
        state.add("tokens", new JsonObject());
        for (String list : new String[]{"posts", "comments", "messages"}) {
            for (JsonElement e : arr(list)) {
                lastID = Math.max(lastID, num(e.getAsJsonObject(), "id"));
            }
        }
        for (JsonElement e : arr("conversations")) {
            lastID = Math.max(lastID, num(e.getAsJsonObject(), "ConversationID"));
        }
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the state in seedPath. */
    public static Backend start(int port, String seedPath) {
        try (Reader reader = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
            JsonObject state = new JsonParser().parse(reader).getAsJsonObject();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            Backend backend = new Backend(server, state);
            server.createContext("/Backend/", backend);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The live state: the seed's lists as changed by the calls, plus "tokens" (token -> user id). */
    public JsonObject state() {
        return state;
    }

    /** Args: port (8080), seed path (stubs/backend/seed.json). */
    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println("Backend on port " + backend.port());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/Backend/".length());
        if (path.startsWith("image/") || path.startsWith("video/")) {
            byte[] picture = images.get(path);
            send(exchange, picture == null ? 404 : 200, picture == null ? new byte[0] : picture, "image/jpeg");
            return;
        }
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (boundary.find()) {
                parseMultipart(body, boundary.group(1), params, files);
            }
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        JsonElement answer;
        if (path.equals("users/login")) {
            answer = login(params.get("userName"), params.get("userPassword"));
        } else if (path.equals("users/password/reset")) {
            answer = resetPassword(params.get("email"));
        } else {
            String token = exchange.getRequestHeaders().getFirst("token");
            JsonElement me = token == null ? null : state.getAsJsonObject("tokens").get(token);
            if (me == null) {
                send(exchange, 401, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            answer = route(path, params, files, me.getAsInt());
        }
        if (answer == null) {
            send(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
        } else {
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        }
    }

    /** The answer to a call made with a known token, or null when there is no such path or item. */
    private JsonElement route(String path, Map<String, String> p, Map<String, byte[]> files, int me) {
        JsonObject user = find("users", "id", me);
        switch (path) {
            case "global/terms":
                return done(true, str(state, "terms"));
            case "users/info": {
                JsonObject u = find("users", "id", num(p, "userID"));
                return u == null ? null : userOut(u, me);
            }
            case "users/mention":
                for (JsonElement e : arr("users")) {
                    if (str(e.getAsJsonObject(), "userName").equalsIgnoreCase(p.get("userName"))) {
                        return userOut(e.getAsJsonObject(), me);
                    }
                }
                JsonObject nobody = new JsonObject();
                nobody.addProperty("id", 0);
                return nobody;
            case "users/online":
            case "users/offline":
                user.addProperty("userStatus", path.substring("users/".length()));
                return done(true, "Status updated");
            case "users/regid":
                user.addProperty("regID", p.get("regID"));
                return done(true, "Registered");
            case "users/rating": {
                JsonObject rating = new JsonObject();
                rating.addProperty("userID", me);
                rating.addProperty("userName", p.get("userName"));
                rating.addProperty("rating", p.get("rating"));
                rating.addProperty("message", p.get("message"));
                arr("ratings").add(rating);
                JsonObject answer = new JsonObject();
                answer.addProperty("success", true);
                answer.addProperty("message", "Thank you for your feedback");
                return answer;
            }
            case "users/update":
                return updateProfile(user, p, files);
            case "users/friends":
            case "users/friends/chat":
                return page(usersOut(related(me, "friends", true, true), me), p);
            case "users/friends/user":
                return page(usersOut(related(num(p, "userID"), "friends", true, true), me), p);
            case "users/blocked":
                return page(usersOut(related(me, "blocked", true, false), me), p);
            case "users/requests/new":
                return page(usersOut(related(me, "request", false, true), me), p);
            case "users/requests/sent":
                return page(usersOut(related(me, "request", true, false), me), p);
            case "users/search": {
                String query = p.containsKey("query") ? p.get("query").toLowerCase() : "";
                // "Suggestions" (the app's query while little is typed) suggests every other user.
                boolean suggest = query.equals("suggestions");
                JsonArray found = new JsonArray();
                for (JsonElement e : arr("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (num(u, "id") != me && (suggest || str(u, "userName").toLowerCase().contains(query)
                            || String.valueOf(str(u, "fullName")).toLowerCase().contains(query))) {
                        found.add(userOut(u, me));
                    }
                }
                return found;
            }
            case "posts/all":
            case "posts/favorites":
            case "posts/user":
            case "posts/gallery": {
                List<JsonElement> list = new ArrayList<>();
                JsonArray posts = arr("posts");
                for (int i = posts.size() - 1; i >= 0; i--) {
                    JsonObject post = posts.get(i).getAsJsonObject();
                    boolean byUser = num(post, "holderID") == num(p, "userID");
                    if (path.equals("posts/all")
                            || path.equals("posts/favorites") && post.getAsJsonArray("likedBy").contains(new JsonPrimitive(me))
                            || path.equals("posts/user") && byUser
                            || path.equals("posts/gallery") && byUser && str(post, "feedFile") != null) {
                        list.add(postOut(post, me));
                    }
                }
                return page(list, p);
            }
            case "posts/single": {
                JsonObject post = find("posts", "id", num(p, "postID"));
                return post == null ? null : postOut(post, me);
            }
            case "posts/publish": {
                JsonObject post = new JsonObject();
                post.addProperty("id", ++lastID);
                post.addProperty("holderID", me);
                if (p.containsKey("text") && !p.get("text").isEmpty()) {
                    post.addProperty("feedStatus", p.get("text"));
                }
                post.addProperty("feedType", files.containsKey("image") ? "1" : "0");
                if (files.containsKey("image")) {
                    post.addProperty("feedFile", keepPicture("image/home/", files.get("image")));
                }
                post.addProperty("date", now());
                post.add("likedBy", new JsonArray());
                arr("posts").add(post);
                return done(true, "Post published");
            }
            case "posts/like":
            case "posts/unlike": {
                JsonObject post = find("posts", "id", num(p, "postID"));
                if (post == null) {
                    return done(false, "No such post");
                }
                JsonArray likedBy = post.getAsJsonArray("likedBy");
                JsonPrimitive liker = new JsonPrimitive(me);
                if (path.equals("posts/like")) {
                    boolean added = !likedBy.contains(liker);
                    if (added) {
                        likedBy.add(liker);
                    }
                    return done(added, added ? "Liked" : "Already liked");
                }
                boolean removed = likedBy.remove(liker);
                return done(removed, removed ? "Unliked" : "Not liked");
            }
            case "posts/edit":
            case "posts/delete": {
                JsonObject post = find("posts", "id", num(p, "postID"));
                if (post == null || num(post, "holderID") != me) {
                    return done(false, "You can only change your own posts");
                }
                if (path.equals("posts/delete")) {
                    arr("posts").remove(post);
                    return done(true, "Post deleted");
                }
                post.addProperty("feedStatus", p.get("text"));
                return done(true, "Post updated");
            }
            case "posts/comments": {
                JsonArray comments = new JsonArray();
                for (JsonElement e : arr("comments")) {
                    JsonObject comment = e.getAsJsonObject();
                    if (num(comment, "FeedID") == num(p, "postID")) {
                        JsonObject out = copy(comment);
                        JsonObject holder = find("users", "id", num(comment, "holderID"));
                        out.add("holderUserName", holder.get("userName"));
                        out.add("holderFullName", holder.get("fullName"));
                        out.add("holderImage", holder.get("userImage"));
                        comments.add(out);
                    }
                }
                return comments;
            }
            case "posts/comments/add": {
                if (find("posts", "id", num(p, "postID")) == null) {
                    return done(false, "No such post");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("id", ++lastID);
                comment.addProperty("FeedID", num(p, "postID"));
                comment.addProperty("holderID", me);
                comment.addProperty("comment", p.get("comment"));
                comment.addProperty("date", now());
                arr("comments").add(comment);
                return done(true, "Comment added");
            }
            case "posts/comments/report":
            case "posts/report": {
                JsonObject report = new JsonObject();
                report.addProperty("userID", me);
                String key = path.equals("posts/report") ? "postID" : "commentID";
                report.addProperty(key, num(p, key));
                report.addProperty("reason", p.get("reason"));
                report.addProperty("otherReason", p.get("otherReason"));
                arr("reports").add(report);
                return done(true, "Thank you, the report was sent");
            }
            case "chat/conversations":
            case "chat/conversations/search": {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonElement e : arr("conversations")) {
                    if (e.getAsJsonObject().getAsJsonArray("users").contains(new JsonPrimitive(me))) {
                        mine.add(e.getAsJsonObject());
                    }
                }
                Collections.sort(mine, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return lastMessageID(b) - lastMessageID(a);
                    }
                });
                String query = p.containsKey("query") ? p.get("query").toLowerCase() : null;
                List<JsonElement> list = new ArrayList<>();
                for (JsonObject c : mine) {
                    JsonObject out = conversationOut(c, me);
                    if (query == null || str(out, "RecipientUserName").toLowerCase().contains(query)
                            || String.valueOf(str(out, "RecipientFullName")).toLowerCase().contains(query)) {
                        list.add(out);
                    }
                }
                return query == null ? page(list, p) : page(list, null);
            }
            case "chat/messages": {
                JsonArray messages = new JsonArray();
                JsonObject c = conversation(num(p, "conversationID"), me, num(p, "recipientID"));
                if (c != null) {
                    for (JsonElement e : arr("messages")) {
                        if (num(e.getAsJsonObject(), "conversationID") == num(c, "ConversationID")) {
                            messages.add(messageOut(e.getAsJsonObject()));
                        }
                    }
                }
                return messages;
            }
            case "chat/messages/add": {
                int recipient = num(p, "recipientID");
                JsonObject c = conversation(num(p, "conversationID"), me, recipient);
                if (c == null && num(p, "conversationID") != 0) {
                    return done(false, "No such conversation");
                }
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("ConversationID", ++lastID);
                    JsonArray users = new JsonArray();
                    users.add(new JsonPrimitive(me));
                    users.add(new JsonPrimitive(recipient));
                    c.add("users", users);
                    arr("conversations").add(c);
                }
                JsonObject message = new JsonObject();
                message.addProperty("id", ++lastID);
                message.addProperty("conversationID", num(c, "ConversationID"));
                message.addProperty("holderID", me);
                message.addProperty("reply", p.containsKey("message") ? p.get("message") : "");
                if (files.containsKey("image")) {
                    message.addProperty("image", keepPicture("image/home/", files.get("image")));
                }
                message.addProperty("date", now());
                message.addProperty("status", 0);
                arr("messages").add(message);
                return done(true, "Message sent");
            }
            case "chat/messages/delete": {
                JsonObject message = find("messages", "id", num(p, "messageID"));
                if (message == null || conversation(num(message, "conversationID"), me, 0) == null) {
                    return done(false, "No such message");
                }
                arr("messages").remove(message);
                return done(true, "Message deleted");
            }
            case "chat/conversations/delete": {
                JsonObject c = conversation(num(p, "conversationID"), me, num(p, "recipientID"));
                if (c == null) {
                    return done(false, "No such conversation");
                }
                arr("conversations").remove(c);
                JsonArray messages = arr("messages");
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (num(messages.get(i).getAsJsonObject(), "conversationID") == num(c, "ConversationID")) {
                        messages.remove(i);
                    }
                }
                return done(true, "Conversation deleted");
            }
            case "chat/messages/status": {
                JsonObject c = conversation(num(p, "conversationID"), me, num(p, "recipientID"));
                if (c == null) {
                    return done(false, "No such conversation");
                }
                for (JsonElement e : arr("messages")) {
                    JsonObject message = e.getAsJsonObject();
                    if (num(message, "conversationID") == num(c, "ConversationID") && num(message, "holderID") != me) {
                        message.addProperty("status", 1);
                    }
                }
                return done(true, "Messages seen");
            }
            default:
                return null;
        }
    }

    private JsonObject login(String userName, String password) {
        JsonObject answer = new JsonObject();
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "userName").equals(userName) && str(u, "password").equals(password)) {
                String token = UUID.randomUUID().toString();
                state.getAsJsonObject("tokens").addProperty(token, num(u, "id"));
                answer.addProperty("success", true);
                answer.addProperty("token", token);
                answer.addProperty("userID", num(u, "id"));
                answer.addProperty("message", "Welcome " + userName);
                return answer;
            }
        }
        answer.addProperty("success", false);
        answer.addProperty("message", "Wrong user name or password");
        return answer;
    }

    private JsonObject resetPassword(String email) {
        for (JsonElement e : arr("users")) {
            if (str(e.getAsJsonObject(), "userEmail").equalsIgnoreCase(email)) {
                arr("passwordResets").add(new JsonPrimitive(email));
                return done(true, "A link to reset the password was sent to " + email);
            }
        }
        return done(false, "No account uses this e-mail");
    }

    private JsonObject updateProfile(JsonObject user, Map<String, String> p, Map<String, byte[]> files) {
        for (JsonElement e : arr("users")) {
            if (e != user && str(e.getAsJsonObject(), "userName").equals(p.get("userName"))) {
                return done(false, "This user name is taken");
            }
        }
        for (String key : new String[]{"userName", "userEmail", "fullName", "userJob", "userAddress"}) {
            if (p.containsKey(key)) {
                user.addProperty(key, p.get(key));
            }
        }
        if (p.containsKey("password") && !p.get("password").isEmpty()) {
            user.addProperty("password", p.get("password"));
        }
        if (files.containsKey("userImage")) {
            user.addProperty("userImage", keepPicture("image/profile/", files.get("userImage")));
        }
        if (files.containsKey("userCover")) {
            user.addProperty("userCover", keepPicture("image/cover/", files.get("userCover")));
        }
        return done(true, "Profile updated");
    }

    /** Users tied to u by friendships in the given state: where u is "from" (asFrom) or "to" (asTo). */
    private List<JsonObject> related(int u, String kind, boolean asFrom, boolean asTo) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : arr("friendships")) {
            JsonObject f = e.getAsJsonObject();
            if (kind.equals(str(f, "state"))) {
                if (asFrom && num(f, "from") == u) {
                    users.add(find("users", "id", num(f, "to")));
                } else if (asTo && num(f, "to") == u) {
                    users.add(find("users", "id", num(f, "from")));
                }
            }
        }
        return users;
    }

    /** The caller's conversation with that id, or (id 0) with that user; null if none. */
    private JsonObject conversation(int id, int me, int other) {
        for (JsonElement e : arr("conversations")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray users = c.getAsJsonArray("users");
            if (users.contains(new JsonPrimitive(me))
                    && (id != 0 ? num(c, "ConversationID") == id : users.contains(new JsonPrimitive(other)))) {
                return c;
            }
        }
        return null;
    }

    private int lastMessageID(JsonObject c) {
        int last = 0;
        for (JsonElement e : arr("messages")) {
            if (num(e.getAsJsonObject(), "conversationID") == num(c, "ConversationID")) {
                last = Math.max(last, num(e.getAsJsonObject(), "id"));
            }
        }
        return last;
    }

    private JsonObject userOut(JsonObject u, int me) {
        JsonObject out = copy(u);
        out.remove("password");
        out.remove("regID");
        out.addProperty("friendsCounter", related(num(u, "id"), "friends", true, true).size());
        out.addProperty("mine", num(u, "id") == me);
        return out;
    }

    private List<JsonElement> usersOut(List<JsonObject> users, int me) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject u : users) {
            out.add(userOut(u, me));
        }
        return out;
    }

    private JsonObject postOut(JsonObject post, int me) {
        JsonObject out = copy(post);
        JsonArray likedBy = (JsonArray) out.remove("likedBy");
        JsonObject holder = find("users", "id", num(post, "holderID"));
        int comments = 0;
        for (JsonElement e : arr("comments")) {
            if (num(e.getAsJsonObject(), "FeedID") == num(post, "id")) {
                comments++;
            }
        }
        out.add("holderUserName", holder.get("userName"));
        out.add("holderFullName", holder.get("fullName"));
        out.add("holderImage", holder.get("userImage"));
        out.addProperty("likes", likedBy.size());
        out.addProperty("comments", comments);
        out.addProperty("Liked", likedBy.contains(new JsonPrimitive(me)));
        return out;
    }

    private JsonObject messageOut(JsonObject message) {
        JsonObject out = copy(message);
        JsonObject holder = find("users", "id", num(message, "holderID"));
        out.add("holderUsername", holder.get("userName"));
        out.add("holderImage", holder.get("userImage"));
        return out;
    }

    /** A conversation as the caller sees it: the other user, the last message and the unread count. */
    private JsonObject conversationOut(JsonObject c, int me) {
        JsonArray users = c.getAsJsonArray("users");
        int other = users.get(0).getAsInt() == me ? users.get(1).getAsInt() : users.get(0).getAsInt();
        JsonObject recipient = find("users", "id", other);
        JsonObject last = find("messages", "id", lastMessageID(c));
        int unread = 0;
        for (JsonElement e : arr("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "conversationID") == num(c, "ConversationID") && num(m, "holderID") != me && num(m, "status") == 0) {
                unread++;
            }
        }
        JsonObject out = new JsonObject();
        out.add("ConversationID", c.get("ConversationID"));
        out.addProperty("Status", last == null ? "0" : String.valueOf(num(last, "status")));
        out.addProperty("MessageDate", last == null ? "" : str(last, "date"));
        out.addProperty("LastMessage", last == null ? "" : str(last, "reply"));
        out.add("RecipientFullName", recipient.get("fullName"));
        out.add("RecipientUserName", recipient.get("userName"));
        out.add("RecipientImage", recipient.get("userImage"));
        out.add("UserStatus", recipient.get("userStatus"));
        out.addProperty("UnreadMessageCounter", String.valueOf(unread));
        out.addProperty("RecipientID", other);
        return out;
    }

    /** The page the "page" parameter asks for (from 1); with no parameters, the whole list. */
    private static JsonArray page(List<JsonElement> items, Map<String, String> p) {
        int from = 0;
        int to = items.size();
        if (p != null) {
            from = Math.min(to, (Math.max(1, num(p, "page")) - 1) * PAGE_SIZE);
            to = Math.min(to, from + PAGE_SIZE);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : items.subList(from, to)) {
            out.add(e);
        }
        return out;
    }

    private static JsonObject done(boolean done, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("done", done);
        answer.addProperty("message", message);
        return answer;
    }

    /** Keeps a picture under a new name in that folder and returns the name. */
    private String keepPicture(String folder, byte[] bytes) {
        String name = "p" + (++lastID) + ".jpg";
        images.put(folder + name, bytes);
        return name;
    }

    private JsonArray arr(String name) {
        return state.getAsJsonArray(name);
    }

    private JsonObject find(String list, String key, int id) {
        for (JsonElement e : arr(list)) {
            if (num(e.getAsJsonObject(), key) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject copy(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            out.add(e.getKey(), e.getValue());
        }
        return out;
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static int num(Map<String, String> p, String key) {
        return p.containsKey(key) && !p.get(key).trim().isEmpty() ? Integer.parseInt(p.get(key).trim()) : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart/form-data body: parts with a filename go to files, the others to fields. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
            int start = text.indexOf("\r\n", at) + 2;
            int end = text.indexOf("\r\n" + delimiter, start);
            if (end < 0) {
                return;
            }
            int split = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, split);
            byte[] content = text.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(headers, "name");
            if (headerValue(headers, "filename") != null) {
                files.put(name, content);
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = end + 2;
        }
    }

    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
