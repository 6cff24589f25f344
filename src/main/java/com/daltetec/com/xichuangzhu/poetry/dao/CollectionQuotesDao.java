/*
 * ORMLite reads of quotes and reviews through one DbHelper, with CollectionQuotes rows turned into
 * Review objects by addQuotesAsReviews. getQuotesByCollection and getReviewsByAuthor return null
 * on failure. getQuotesByKind and the two searches always return a list, which is empty when input
 * is blank, helper is null or the query throws. Keyword searches run in SQL as LIKE '%keyword%'
 * over several columns, so in SQLite they ignore ASCII case, unlike the in-memory matching in
 * CollectionDao.
 */
package com.daltetec.com.xichuangzhu.poetry.dao;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

public class CollectionQuotesDao {
	private DbHelper helper;
	private Context context;

	public CollectionQuotesDao(Context context) {
		super();
		this.context = context;
		try {
			// If getInstance throws, helper stays null. The list-returning methods check for that
			// and return an empty list.
			helper = DbHelper.getInstance(context, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the quotes of one collection in ascending show_order, or null on failure.
	 */
	public List<CollectionQuotes> getQuotesByCollection(String collection_id) {

		List<CollectionQuotes> quotes = null;
		try {
			QueryBuilder<CollectionQuotes, ?> builder = helper
					.createDao(CollectionQuotes.class).queryBuilder();

			builder.where().eq("collection_id", collection_id);
			builder.orderBy("show_order", true);
			PreparedQuery<CollectionQuotes> queryQuotes = builder.prepare();

			quotes = helper.createDao(CollectionQuotes.class).query(
					queryQuotes);

		} catch (Exception e) {
			e.printStackTrace();
			quotes = null;
		}

		return quotes;

	}

	/**
	 * Returns every review with this author_id, unordered, or null on failure.
	 */
	public List<Review> getReviewsByAuthor(String author_id) {

		List<Review> reviews = null;
		try {
			QueryBuilder<Review, ?> builder = helper
					.createDao(Review.class).queryBuilder();

			builder.where().eq("author_id", author_id);
			PreparedQuery<Review> queryReviews = builder.prepare();

			reviews = helper.createDao(Review.class).query(queryReviews);

		} catch (Exception e) {
			e.printStackTrace();
			reviews = null;
		}

		return reviews;

	}

	public List<Review> getQuotesByKind(String kindId, long offset, long limit) {
		List<Review> reviews = new ArrayList<>();
		if (TextUtils.isEmpty(kindId) || helper == null) {
			return reviews;
		}
		try {
			QueryBuilder<CollectionQuotes, ?> builder = helper
					.createDao(CollectionQuotes.class).queryBuilder();
			builder.where().eq("collection_kind_id", kindId);
			builder.orderBy("show_order", true);
			// A non-positive offset or limit is ignored. For example, offset 20 with limit 10
			// returns rows 21 to 30 in show_order, and limit 0 returns all rows.
			if (offset > 0) {
				builder.offset(offset);
			}
			if (limit > 0) {
				builder.limit(limit);
			} else if (offset > 0) {
				// SQLite needs a limit with an offset; this one does not cap the rows.
				builder.limit(Long.MAX_VALUE);
			}
			final PreparedQuery<CollectionQuotes> query = builder.prepare();
			addQuotesAsReviews(reviews, helper.createDao(CollectionQuotes.class).query(query));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reviews;
	}

	public List<Review> searchReviews(String authorId, String keyword, long limit) {
		List<Review> reviews = new ArrayList<>();
		if (TextUtils.isEmpty(authorId) || TextUtils.isEmpty(keyword) || helper == null) {
			return reviews;
		}
		final Integer author;
		try {
			// An id that is not an integer, such as "abc", yields an empty list, while " 12 "
			// parses to 12.
			author = Integer.parseInt(authorId.trim());
		} catch (NumberFormatException ignored) {
			return reviews;
		}
		try {
			// A keyword " moon " becomes "%moon%", which matches it anywhere in the column.
			final String keywordValue = "%" + keyword.trim() + "%";
			final QueryBuilder<Review, Integer> builder = helper.createDao(Review.class).queryBuilder();
			// author_id = ? AND (quote LIKE ? OR quote_tr LIKE ? OR work_title LIKE ? OR work_title_tr LIKE ?)
			final Where<Review, Integer> where = builder.where();
			where.and(where.eq("author_id", author),
					where.or(where.like("quote", keywordValue), where.like("quote_tr", keywordValue),
							where.like("work_title", keywordValue), where.like("work_title_tr", keywordValue)));
			// Results come in ascending id, and a limit of zero or less leaves them uncapped.
			builder.orderBy("id", true);
			if (limit > 0) {
				builder.limit(limit);
			}
			final PreparedQuery<Review> query = builder.prepare();
			final List<Review> rows = helper.createDao(Review.class).query(query);
			if (rows != null) {
				reviews.addAll(rows);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reviews;
	}

	/**
	 * Same shape as getQuotesByKind, but filtered by keyword over the quote text, author and work,
	 * in both the plain and the _tr columns.
	 */
	public List<Review> searchQuotes(String kindId, String keyword, long limit) {
		List<Review> reviews = new ArrayList<>();
		if (TextUtils.isEmpty(kindId) || TextUtils.isEmpty(keyword) || helper == null) {
			return reviews;
		}
		try {
			final String keywordValue = "%" + keyword.trim() + "%";
			final QueryBuilder<CollectionQuotes, ?> builder = helper
					.createDao(CollectionQuotes.class).queryBuilder();
			// The seven placeholders take the seven SelectArg values in order: the kind id first,
			// then the same pattern for each of the six LIKE columns. Adding a column needs both a
			// new ? and a new argument.
			builder.where().raw("collection_kind_id = ? AND "
					+ "(quote LIKE ? OR quote_tr LIKE ? OR quote_author LIKE ?"
					+ " OR quote_author_tr LIKE ? OR quote_work LIKE ? OR quote_work_tr LIKE ?)",
					new SelectArg(SqlType.STRING, kindId),
					new SelectArg(SqlType.STRING, keywordValue),
					new SelectArg(SqlType.STRING, keywordValue),
					new SelectArg(SqlType.STRING, keywordValue),
					new SelectArg(SqlType.STRING, keywordValue),
					new SelectArg(SqlType.STRING, keywordValue),
					new SelectArg(SqlType.STRING, keywordValue));
			builder.orderBy("show_order", true);
			if (limit > 0) {
				builder.limit(limit);
			}
			final PreparedQuery<CollectionQuotes> query = builder.prepare();
			addQuotesAsReviews(reviews, helper.createDao(CollectionQuotes.class).query(query));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reviews;
	}

	/**
	 * Appends in query order, skipping null rows and any conversion that gives null or a Review
	 * without an id.
	 */
	private void addQuotesAsReviews(List<Review> reviews, List<CollectionQuotes> quotes) {
		if (quotes == null) {
			return;
		}
		for (CollectionQuotes quote : quotes) {
			if (quote == null) {
				continue;
			}
			Review review = quote.toReview();
			if (review != null && review.getId() != null) {
				reviews.add(review);
			}
		}
	}

}
