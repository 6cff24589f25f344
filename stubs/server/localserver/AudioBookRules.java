package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud-function rules of the audio and books part (book collections, albums, search in a book):
 * getAllBookCollectionsWithSomeBooks (each BookCollection with its first Books, those whose bookCollection points at it),
 * getXTAlbumTagsWithAlbums {page, perPage} (a page of XTAlbumTags, each with the XTAlbums whose tag points at it),
 * searchBookContent {bookId, keyword} (each place the keyword stands in the book's BookArticles, in catalog order:
 * {title, snippet, catalogIndex}), getBookTagsByBook {bookId} (the BookTag the book names in its tag, as
 * getBooksByCategoryAndTag reads it; none for a book without one).
 */
final class AudioBookRules extends Rules {

    /** Books shown per collection on the books page. */
    private static final int SOME_BOOKS = 4;
    /** Characters of text kept on each side of a hit. */
    private static final int AROUND = 12;

    AudioBookRules(LeanCloudServer server) {
        super(server);
    }

    @Override
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        switch (name) {
            case "getAllBookCollectionsWithSomeBooks": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> collection : find("BookCollection", null, null, -1, 0)) {
                    List<Object> books = new ArrayList<>();
                    for (Map<String, Object> book : find("Book", "bookCollection", collection.get("objectId"), SOME_BOOKS, 0)) {
                        books.add(store.render("Book", book, null, null, true));
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("bookCollection", store.render("BookCollection", collection, null, null, true));
                    m.put("books", books);
                    out.add(m);
                }
                return out;
            }
            case "getXTAlbumTagsWithAlbums": {
                int perPage = num(params.get("perPage"), 20);
                int page = Math.max(1, num(params.get("page"), 1));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> tag : find("XTAlbumTag", null, null, perPage, (page - 1) * perPage)) {
                    List<Object> albums = new ArrayList<>();
                    for (Map<String, Object> album : find("XTAlbum", "tag", tag.get("objectId"), -1, 0)) {
                        albums.add(store.render("XTAlbum", album, null, null, true));
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("tag", store.render("XTAlbumTag", tag, null, null, true));
                    m.put("albums", albums);
                    out.add(m);
                }
                return out;
            }
            case "searchBookContent":
                return searchBook(str(params, "bookId"), str(params, "keyword"));
            case "getBookTagsByBook": {
                List<Object> out = new ArrayList<>();
                Map<String, Object> book = str(params, "bookId") == null ? null : store.get("Book", str(params, "bookId"));
                Map<String, Object> tag = book == null || book.get("tag") == null ? null : store.get("BookTag", String.valueOf(Store.plain(book.get("tag"))));
                if (tag != null) {
                    out.add(store.render("BookTag", tag, null, null, true));
                }
                return out;
            }
            default:
                return NONE;
        }
    }

    @SuppressWarnings("unchecked")
    private List<Object> searchBook(String bookId, String keyword) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> book = bookId == null ? null : store.get("Book", bookId);
        if (book == null || keyword == null || keyword.trim().isEmpty()) {
            return out;
        }
        keyword = keyword.trim();
        List<String> catalog = new ArrayList<>();
        if (book.get("catalog") instanceof List) {
            for (Object entry : (List<Object>) book.get("catalog")) {
                catalog.add(entry instanceof Map ? String.valueOf(((Map<String, Object>) entry).get("id")) : null);
            }
        }
        List<Map<String, Object>> articles = find("BookArticle", "book", bookId, -1, 0);
        articles.sort((a, b) -> Integer.compare(indexIn(catalog, a), indexIn(catalog, b)));
        for (Map<String, Object> article : articles) {
            String text = article.get("content") == null ? "" : String.valueOf(article.get("content"));
            for (int at = text.indexOf(keyword); at >= 0; at = text.indexOf(keyword, at + keyword.length())) {
                Map<String, Object> hit = new LinkedHashMap<>();
                hit.put("title", article.get("title"));
                hit.put("snippet", text.substring(Math.max(0, at - AROUND),
                        Math.min(text.length(), at + keyword.length() + AROUND)).replace('\n', ' '));
                int index = catalog.indexOf(String.valueOf(article.get("objectId")));
                if (index >= 0) {
                    hit.put("catalogIndex", index);
                }
                out.add(hit);
            }
        }
        return out;
    }

    private static int indexIn(List<String> catalog, Map<String, Object> article) {
        int i = catalog.indexOf(String.valueOf(article.get("objectId")));
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    /** The objects of cls (oldest first), those whose field equals value when field is given. */
    private List<Map<String, Object>> find(String cls, String field, Object value, int limit, int skip) {
        Store.Query q = new Store.Query();
        q.className = cls;
        q.order = "createdAt";
        q.limit = limit;
        q.skip = skip;
        if (field != null) {
            q.where.put(field, value);
        }
        return store.find(q);
    }

    private static int num(Object v, int fallback) {
        try {
            return v == null ? fallback : (int) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
